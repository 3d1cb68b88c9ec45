/*
 * Holds the string trans_nbest and two nullable Integer codes, from_type and to_type, with value
 * equality and hashing over all three.
 */
package com.mivolor.etoolc.bean;

import lombok.Data;

@Data
public class MTResultBean {

    private String trans_nbest;
    /**
     * Boxed Integer, so unlike an int it can be null, and null is a distinct value in equals.
     */
    private Integer from_type;
    private Integer to_type;

    protected boolean canEqual(Object obj) {
        return obj instanceof MTResultBean;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof MTResultBean)) return false;
        final MTResultBean other = (MTResultBean) obj;
        if (!other.canEqual((Object) this)) return false;
        final Object this$trans_nbest = this.getTrans_nbest();
        final Object other$trans_nbest = other.getTrans_nbest();
        if (this$trans_nbest == null ? other$trans_nbest != null : !((Object) this$trans_nbest).equals(other$trans_nbest))
            return false;
        // The Integers are compared with equals, not ==, so two separately boxed 1000 values still
        // match; == would compare references and fail outside the small cached range.
        final Object this$from_type = this.getFrom_type();
        final Object other$from_type = other.getFrom_type();
        if (this$from_type == null ? other$from_type != null : !((Object) this$from_type).equals(other$from_type))
            return false;
        final Object this$to_type = this.getTo_type();
        final Object other$to_type = other.getTo_type();
        if (this$to_type == null ? other$to_type != null : !((Object) this$to_type).equals(other$to_type))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // An Integer hashes to its own value; with trans_nbest null, from_type 1 and to_type 2 the
        // steps are 102, 6019 and 355123.
        final int PRIME = 59;
        int result = 1;
        final Object $trans_nbest = this.getTrans_nbest();
        result = result * PRIME + ($trans_nbest == null ? 43 : $trans_nbest.hashCode());
        final Object $from_type = this.getFrom_type();
        result = result * PRIME + ($from_type == null ? 43 : $from_type.hashCode());
        final Object $to_type = this.getTo_type();
        result = result * PRIME + ($to_type == null ? 43 : $to_type.hashCode());
        return result;
    }

    public void setFrom_type(Integer from_type) {
        this.from_type = from_type;
    }

    public void setTo_type(Integer to_type) {
        this.to_type = to_type;
    }

    public void setTrans_nbest(String trans_nbest) {
        this.trans_nbest = trans_nbest;
    }

    @Override
    public String toString() {
        // A null Integer prints as "null" here.
        return "MTResultBean(trans_nbest=" + this.getTrans_nbest() + ", from_type=" + this.getFrom_type() + ", to_type=" + this.getTo_type() + ")";
    }

    public String getTrans_nbest() {
        return this.trans_nbest;
    }

    public Integer getFrom_type() {
        return this.from_type;
    }

    public Integer getTo_type() {
        return this.to_type;
    }
}
