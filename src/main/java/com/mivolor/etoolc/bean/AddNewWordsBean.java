/*
 * Carries one word row: the word text, its info, a type, a word id and a selection flag, with
 * equality and hashing over all five fields.
 */
package com.mivolor.etoolc.bean;

import lombok.Data;

@Data

public class AddNewWordsBean {

    /**
     * Starts at 1, not the int default 0, and takes part in equals and hashCode like the other
     * fields.
     */
    private int isSelect=1;
    private String words;
    private String info;
    private int type;
    private int word_id;

    protected boolean canEqual(Object obj) {
        return obj instanceof AddNewWordsBean;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof AddNewWordsBean)) return false;
        final AddNewWordsBean other = (AddNewWordsBean) obj;
        if (!other.canEqual((Object) this)) return false;
        // Primitive fields compare with != and the two strings with a null-safe equals, so two
        // beans with null words match on that field.
        if (this.getIsSelect() != other.getIsSelect()) return false;
        final Object this$words = this.getWords();
        final Object other$words = other.getWords();
        if (this$words == null ? other$words != null : !((Object) this$words).equals(other$words)) return false;
        final Object this$info = this.getInfo();
        final Object other$info = other.getInfo();
        if (this$info == null ? other$info != null : !((Object) this$info).equals(other$info)) return false;
        if (this.getType() != other.getType()) return false;
        if (this.getWord_id() != other.getWord_id()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Fields are folded in the same order equals checks them; a field added to one must be
        // added to the other so equal beans keep equal hashes. A fresh bean steps through 60,
        // 3583, 211440, 12474960 and ends at 736022640.
        result = result * PRIME + this.getIsSelect();
        final Object $words = this.getWords();
        result = result * PRIME + ($words == null ? 43 : $words.hashCode());
        final Object $info = this.getInfo();
        result = result * PRIME + ($info == null ? 43 : $info.hashCode());
        result = result * PRIME + this.getType();
        result = result * PRIME + this.getWord_id();
        return result;
    }

    @Override
    public String toString() {
        return "AddNewWordsBean(isSelect=" + this.getIsSelect() + ", words=" + this.getWords() + ", info=" + this.getInfo() + ", type=" + this.getType() + ", word_id=" + this.getWord_id() + ")";
    }

    public int getIsSelect() {
        return this.isSelect;
    }

    public String getWords() {
        return this.words;
    }

    public String getInfo() {
        return this.info;
    }

    public int getType() {
        return this.type;
    }

    public int getWord_id() {
        return this.word_id;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWord_id(int word_id) {
        this.word_id = word_id;
    }

    /**
     * The parameter is named word but sets the words field.
     */
    public void setWords(String word) {
        this.words = word;
    }
}
