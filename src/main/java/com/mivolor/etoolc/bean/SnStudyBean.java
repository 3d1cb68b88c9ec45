package com.mivolor.etoolc.bean;

import lombok.Data;

/**
 * Reply with the user's study totals: days studied and words learned.
 */
@Data
public class SnStudyBean {
    private int ret;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private int days;
        private int words;
    }
}
