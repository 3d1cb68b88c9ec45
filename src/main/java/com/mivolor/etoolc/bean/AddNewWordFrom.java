/*
 * Holds a single word with value equality on that word; Lombok's @Data sits above hand-written
 * equals, hashCode, toString and accessors.
 */
package com.mivolor.etoolc.bean;

import lombok.Data;

@Data
public class AddNewWordFrom {

    String word;

    /**
     * Lets equals stay symmetric if a subclass overrides this to refuse equality with plain
     * instances.
     */
    protected boolean canEqual(Object obj) {
        return obj instanceof AddNewWordFrom;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof AddNewWordFrom)) return false;
        final AddNewWordFrom other = (AddNewWordFrom) obj;
        if (!other.canEqual((Object) this)) return false;
        final Object this$word = this.getWord();
        final Object other$word = other.getWord();
        if (this$word == null ? other$word != null : !((Object) this$word).equals(other$word)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $word = this.getWord();
        // A null word adds 43, so an empty instance hashes to 1 * 59 + 43 = 102.
        result = result * PRIME + ($word == null ? 43 : $word.hashCode());
        return result;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public String toString() {
        return "AddNewWordFrom(word=" + this.getWord() + ")";
    }

    public AddNewWordFrom() {
    }

    public String getWord() {
        return this.word;
    }
}
