/*
 * A response envelope with msg, ret and toast, plus a ResultBean holding a count, an asr_type, the
 * user's word and a list of entries. The entry type is reused from RefNewBean's nested DataBean
 * instead of being declared here. Both hand-written toString methods chain, so printing the
 * envelope also prints the result and every list element.
 */
package com.mivolor.etoolc.bean;

import java.util.List;

public class SearchNewBean {

    private String msg;
    private int ret;
    private String toast;
    private ResultBean result;

    /**
     * Includes result through its own toString. A null result prints as "null" because string
     * concatenation does not call a method on it.
     */
    @Override
    public String toString() {
        return "SearchNewBean(msg=" + getMsg() + ", ret=" + getRet() + ", toast=" + getToast() + ", result=" + getResult() + ")";
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private int totalCount;
        private int asr_type;
        private String user_word;
        /**
         * Stored by reference and null until set. totalCount is a separate field and is never
         * derived from this list's size, so the two can differ.
         */
        private List<RefNewBean.ResultBean.WordListBean.DataBean> data;

        @Override
        public String toString() {
            // The data list prints through List.toString, which calls each element's toString. A
            // long list makes this output long.
            return "SearchNewBean.ResultBean(totalCount=" + getTotalCount() + ", asr_type=" + getAsr_type() + ", user_word=" + getUser_word() + ", data=" + getData() + ")";
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getAsr_type() {
            return asr_type;
        }

        public void setAsr_type(int asr_type) {
            this.asr_type = asr_type;
        }

        public String getUser_word() {
            return user_word;
        }

        public void setUser_word(String user_word) {
            this.user_word = user_word;
        }

        public List<RefNewBean.ResultBean.WordListBean.DataBean> getData() {
            return data;
        }

        public void setData(List<RefNewBean.ResultBean.WordListBean.DataBean> data) {
            this.data = data;
        }
    }
}
