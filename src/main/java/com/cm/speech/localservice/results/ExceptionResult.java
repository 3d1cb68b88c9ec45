/*
 * Holds the same sections as ResultBean: recognition content, recognition parameters, speech
 * synthesis parameters and a translation string, each reachable only through getters and setters.
 * It differs in three ways. Here nbest is a single string rather than a list, there is no
 * voiceprint section or lang field, and all three inner classes are non-static.
 */
package com.cm.speech.localservice.results;

public class ExceptionResult {

    private Asr_contentEntity asr_content;
    private Asr_paramEntity asr_param;
    private Tts_paramEntity tts_param;
    private String mt_result;

    public void setTts_param(Tts_paramEntity tts_param) {
        this.tts_param = tts_param;
    }

    public void setMt_result(String mt_result) {
        this.mt_result = mt_result;
    }

    public void setAsr_param(Asr_paramEntity asr_param) {
        this.asr_param = asr_param;
    }

    public void setAsr_content(Asr_contentEntity asr_content) {
        this.asr_content = asr_content;
    }

    public Tts_paramEntity getTts_param() {
        return tts_param;
    }

    public String getMt_result() {
        return mt_result;
    }

    public Asr_paramEntity getAsr_param() {
        return asr_param;
    }

    public Asr_contentEntity getAsr_content() {
        return asr_content;
    }

    /**
     * Non-static, so constructing one needs an enclosing ExceptionResult instance, as in new
     * ExceptionResult().new Tts_paramEntity().
     */
    public class Tts_paramEntity {

        private int tts_idx;
        private int tts_percent;
        private String tts_sn;
        /**
         * Stays 0 unless set, since no int field here is initialized to anything else.
         */
        private int err_no;
        private String tts_body;

        public void setTts_idx(int tts_idx) {
            this.tts_idx = tts_idx;
        }

        public void setTts_percent(int tts_percent) {
            this.tts_percent = tts_percent;
        }

        public void setTts_sn(String tts_sn) {
            this.tts_sn = tts_sn;
        }

        public void setErr_no(int err_no) {
            this.err_no = err_no;
        }

        public void setTts_body(String tts_body) {
            this.tts_body = tts_body;
        }

        public int getTts_idx() {
            return tts_idx;
        }

        public int getTts_percent() {
            return tts_percent;
        }

        public String getTts_sn() {
            return tts_sn;
        }

        public int getErr_no() {
            return err_no;
        }

        public String getTts_body() {
            return tts_body;
        }
    }

    public class Asr_contentEntity {

        private String resource;
        private String backend;
        /**
         * A single string here, whereas ResultBean keeps nbest as a list of candidate texts.
         */
        private String nbest;

        public void setResource(String resource) {
            this.resource = resource;
        }

        public void setBackend(String backend) {
            this.backend = backend;
        }

        public void setNbest(String nbest) {
            this.nbest = nbest;
        }

        public String getResource() {
            return resource;
        }

        public String getBackend() {
            return backend;
        }

        public String getNbest() {
            return nbest;
        }
    }

    /**
     * Has the same fields as ResultBean.Asr_paramEntity except lang. ResultParser checks the
     * equivalent err_no in ResultBean, where 0 means no error.
     */
    public class Asr_paramEntity {

        private int end_flag;
        private int cpid;
        private String error;
        private int idx;
        private int err_no;
        private String pkg_type;
        private String sid;
        private int status;

        public void setEnd_flag(int end_flag) {
            this.end_flag = end_flag;
        }

        public void setCpid(int cpid) {
            this.cpid = cpid;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public void setErr_no(int err_no) {
            this.err_no = err_no;
        }

        public void setPkg_type(String pkg_type) {
            this.pkg_type = pkg_type;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getEnd_flag() {
            return end_flag;
        }

        public int getCpid() {
            return cpid;
        }

        public String getError() {
            return error;
        }

        public int getIdx() {
            return idx;
        }

        public int getErr_no() {
            return err_no;
        }

        public String getPkg_type() {
            return pkg_type;
        }

        public String getSid() {
            return sid;
        }

        public int getStatus() {
            return status;
        }
    }


}
