package com.mivolor.etoolc.bean;

import lombok.Data;

/**
 * Log-in reply: status fields and the signed-in user (id, token, phone, device bind code).
 */
@Data
public class LoginBean {
    private int ret;
    private String msg;
    private String toast;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private String userId;
        private String authorization;
        private String phone;
        /** hex, at least 16 bytes; sent to the device when it connects */
        private String deviceBindCode;
    }
}
