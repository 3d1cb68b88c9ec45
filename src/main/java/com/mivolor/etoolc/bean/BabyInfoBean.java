package com.mivolor.etoolc.bean;

import lombok.Data;

/**
 * The child's profile as the backend keeps it.
 */
@Data
public class BabyInfoBean {
    private int ret;
    private String toast;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private String nickname;
        private String sex;
        private String school;
        private String grade;
    }
}
