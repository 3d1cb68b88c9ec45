/*
 * A response envelope: msg, ret and toast sit at the top level, and the nested ResultBean holds
 * the scored outcome. Both classes are plain getter/setter pairs with no logic, so whatever fills
 * them decides every value.
 */
package com.mivolor.etoolc.bean;

public class ScoreBean {

    private String msg;
    /**
     * A primitive int, so a value that is never set reads as 0. That cannot be told apart from an
     * explicit 0.
     */
    private int ret;
    private String toast;
    private ResultBean result;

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

    /**
     * Static nested, so it holds no reference to an enclosing ScoreBean and can be created on its
     * own.
     */
    public static class ResultBean {

        /**
         * Like word_id and lesson_type, this defaults to 0 when unset, and nothing here checks its
         * range.
         */
        private int score;
        private String err_msg;
        private int word_id;
        private String ret_audio;

        private int lesson_type;


        public String getUser_option() {
            return user_option;
        }

        public void setUser_option(String user_option) {
            this.user_option = user_option;
        }

        /**
         * Declared after its accessors. Field position in Java does not affect access, so this
         * works the same as the fields above.
         */
        private String user_option;

        public String getErr_msg() {
            return err_msg;
        }

        public void setErr_msg(String err_msg) {
            this.err_msg = err_msg;
        }

        public int getLesson_type() {
            return lesson_type;
        }

        public void setLesson_type(int lesson_type) {
            this.lesson_type = lesson_type;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getWord_id() {
            return word_id;
        }

        public void setWord_id(int word_id) {
            this.word_id = word_id;
        }

        public String getRet_audio() {
            return ret_audio;
        }

        public void setRet_audio(String ret_audio) {
            this.ret_audio = ret_audio;
        }
    }
}
