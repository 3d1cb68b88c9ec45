package com.mivolor.etoolc.bean;

import lombok.Data;

/**
 * Reply with the user's current textbook; textbook_id 0 means none is chosen yet.
 */
@Data
public class CheckUserBookBean {
    private int ret;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private int textbook_id;
        private int textbook_type;
    }
}
