package com.mivolor.etoolc.bean;

import lombok.Data;

/**
 * The address of the repair page.
 */
@Data
public class WxiuXiuBean {
    private int ret;
    private String msg;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private String maintain_url;
    }
}
