package com.mivolor.etoolc.bean;

import lombok.Data;

/**
 * Reply of the firmware check: whether the device is on the latest firmware, whether the update is
 * mandatory, the latest firmware's name and the download URLs of the firmware and its resource
 * package (either may be empty).
 */
@Data
public class DevUpdateBean {
    private int ret;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private boolean latest_version;
        private boolean mandatory;
        private String latest_firm;
        private String firm;
        private String res;
    }
}
