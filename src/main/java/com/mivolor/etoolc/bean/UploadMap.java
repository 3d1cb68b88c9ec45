/*
 * Records one file upload's outcome: the local path, resulting url, success flag and any thrown
 * error.
 */
package com.mivolor.etoolc.bean;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class UploadMap {
    private String path;
    private String url;
    private boolean isSuccess;
    private Throwable throwable;

    /**
     * Outside this package, instances can only be made through the generated builder().
     */
    @Builder
    UploadMap(String path, String url, boolean isSuccess, Throwable throwable) {
        this.path = path;
        this.url = url;
        this.isSuccess = isSuccess;
        this.throwable = throwable;
    }
}
