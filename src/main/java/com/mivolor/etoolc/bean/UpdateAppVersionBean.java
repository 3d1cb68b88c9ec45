package com.mivolor.etoolc.bean;

import lombok.Data;

/**
 * Reply of the app version check: upgrade 0 up to date, 1 a newer version, 2 an update that is
 * required; what is new and where to download it.
 */
@Data
public class UpdateAppVersionBean {
    private int ret;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private int upgrade;
        private String content;
        private String dl_url;
    }
}
