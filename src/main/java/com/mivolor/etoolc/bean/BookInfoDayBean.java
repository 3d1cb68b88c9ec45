/*
 * Models a response whose result holds one textbook record: the envelope has msg, ret and toast,
 * and the nested ResultBean carries press, textbook, version and image fields. Both classes define
 * value equality and hashing over every field. The outer class compares and hashes the nested
 * result through ResultBean's own methods, so two envelopes match only when their results match
 * field by field.
 */
package com.mivolor.etoolc.bean;

import lombok.Data;

@Data
public class BookInfoDayBean {

    private String msg;
    private ResultBean result;
    /**
     * Primitive int, so it defaults to 0 rather than null, unlike the string fields.
     */
    private int ret;
    private String toast;

    protected boolean canEqual(Object obj) {
        return obj instanceof BookInfoDayBean;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof BookInfoDayBean)) return false;
        final BookInfoDayBean other = (BookInfoDayBean) obj;
        // canEqual is asked of the other object, so a subclass that narrows canEqual refuses
        // equality in both directions.
        if (!other.canEqual((Object) this)) return false;
        final Object this$msg = this.getMsg();
        final Object other$msg = other.getMsg();
        if (this$msg == null ? other$msg != null : !((Object) this$msg).equals(other$msg)) return false;
        // Delegates to ResultBean.equals; two null results count as equal, a null and a non-null
        // do not.
        final Object this$result = this.getResult();
        final Object other$result = other.getResult();
        if (this$result == null ? other$result != null : !((Object) this$result).equals(other$result)) return false;
        if (this.getRet() != other.getRet()) return false;
        final Object this$toast = this.getToast();
        final Object other$toast = other.getToast();
        if (this$toast == null ? other$toast != null : !((Object) this$toast).equals(other$toast)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 59 is the multiplier and 43 is added for each null field; an empty instance gives 102
        // after msg, 6061 after result, 357599 after ret and 21098384 after toast.
        final int PRIME = 59;
        int result = 1;
        final Object $msg = this.getMsg();
        result = result * PRIME + ($msg == null ? 43 : $msg.hashCode());
        final Object $result = this.getResult();
        // Uses the nested hashCode, keeping hashes in step with equals, which also compares
        // results by value.
        result = result * PRIME + ($result == null ? 43 : $result.hashCode());
        result = result * PRIME + this.getRet();
        final Object $toast = this.getToast();
        result = result * PRIME + ($toast == null ? 43 : $toast.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // String concatenation calls ResultBean.toString for the nested record and prints null
        // when it is absent.
        return "BookInfoDayBean(msg=" + this.getMsg() + ", result=" + this.getResult() + ", ret=" + this.getRet() + ", toast=" + this.getToast() + ")";
    }

    public String getMsg() {
        return this.msg;
    }

    /**
     * Returns null until a result is set, so callers reading its fields must check first.
     */
    public ResultBean getResult() {
        return this.result;
    }

    public int getRet() {
        return this.ret;
    }

    public String getToast() {
        return this.toast;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Stores the reference as given; changing the nested bean later also changes this bean's
     * equals and hashCode.
     */
    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    /**
     * Static, so instances need no enclosing BookInfoDayBean and can be created on their own.
     */
    @Data
    public static class ResultBean {

        private int mywords;
        private int version;
        private String press_name;
        private int press_id;
        private int textbook_id;
        private String textbook_name;
        private int textbook_num;
        private int textbook_type;
        private String image;

        protected boolean canEqual(Object obj) {
            return obj instanceof ResultBean;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof ResultBean)) return false;
            final ResultBean other = (ResultBean) obj;
            if (!other.canEqual((Object) this)) return false;
            // Int fields are compared directly and the three strings null-safely; the check
            // returns false at the first field that differs.
            if (this.getMywords() != other.getMywords()) return false;
            if (this.getVersion() != other.getVersion()) return false;
            final Object this$press_name = this.getPress_name();
            final Object other$press_name = other.getPress_name();
            if (this$press_name == null ? other$press_name != null : !((Object) this$press_name).equals(other$press_name))
                return false;
            if (this.getPress_id() != other.getPress_id()) return false;
            if (this.getTextbook_id() != other.getTextbook_id()) return false;
            final Object this$textbook_name = this.getTextbook_name();
            final Object other$textbook_name = other.getTextbook_name();
            if (this$textbook_name == null ? other$textbook_name != null : !((Object) this$textbook_name).equals(other$textbook_name))
                return false;
            if (this.getTextbook_num() != other.getTextbook_num()) return false;
            if (this.getTextbook_type() != other.getTextbook_type()) return false;
            final Object this$image = this.getImage();
            final Object other$image = other.getImage();
            if (this$image == null ? other$image != null : !((Object) this$image).equals(other$image)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // Nine fields are folded in at 59 each; by textbook_id an empty instance is already at
            // 715073982, and the next step passes the int range and wraps silently, so hashes can
            // be negative.
            result = result * PRIME + this.getMywords();
            result = result * PRIME + this.getVersion();
            final Object $press_name = this.getPress_name();
            result = result * PRIME + ($press_name == null ? 43 : $press_name.hashCode());
            result = result * PRIME + this.getPress_id();
            result = result * PRIME + this.getTextbook_id();
            final Object $textbook_name = this.getTextbook_name();
            result = result * PRIME + ($textbook_name == null ? 43 : $textbook_name.hashCode());
            result = result * PRIME + this.getTextbook_num();
            result = result * PRIME + this.getTextbook_type();
            final Object $image = this.getImage();
            result = result * PRIME + ($image == null ? 43 : $image.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "BookInfoDayBean.ResultBean(mywords=" + this.getMywords() + ", version=" + this.getVersion() + ", press_name=" + this.getPress_name() + ", press_id=" + this.getPress_id() + ", textbook_id=" + this.getTextbook_id() + ", textbook_name=" + this.getTextbook_name() + ", textbook_num=" + this.getTextbook_num() + ", textbook_type=" + this.getTextbook_type() + ", image=" + this.getImage() + ")";
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getMywords() {
            return this.mywords;
        }

        public int getVersion() {
            return this.version;
        }

        public String getPress_name() {
            return this.press_name;
        }

        public int getPress_id() {
            return this.press_id;
        }

        public int getTextbook_id() {
            return this.textbook_id;
        }

        public String getTextbook_name() {
            return this.textbook_name;
        }

        public int getTextbook_num() {
            return this.textbook_num;
        }

        public int getTextbook_type() {
            return this.textbook_type;
        }

        public String getImage() {
            return this.image;
        }

        public void setMywords(int mywords) {
            this.mywords = mywords;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setPress_name(String press_name) {
            this.press_name = press_name;
        }

        public void setPress_id(int press_id) {
            this.press_id = press_id;
        }

        public void setTextbook_id(int textbook_id) {
            this.textbook_id = textbook_id;
        }

        public void setTextbook_name(String textbook_name) {
            this.textbook_name = textbook_name;
        }

        public void setTextbook_num(int textbook_num) {
            this.textbook_num = textbook_num;
        }

        public void setTextbook_type(int textbook_type) {
            this.textbook_type = textbook_type;
        }
    }
}
