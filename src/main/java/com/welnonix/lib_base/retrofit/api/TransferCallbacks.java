package com.welnonix.lib_base.retrofit.api;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 上传与下载回调
 */

public interface TransferCallbacks {

    /**
     * 下载回调
     */
    interface DownloadCallback {

        /**
         * 下载进度
         */
        void onProgress(int data);

        /**
         * 请求成功
         */
        void onFile(String url);

        /**
         * 请求失败
         */
        void onError(Throwable e);

        /**
         * 跳转链接
         */
        void onRedirect(String url);
    }

    /**
     * 上传回调
     */
    interface UploadCallback<T> {

        /**
         * 请求成功
         */
        void onSuccess(T t);

        /**
         * 请求失败
         */
        void onError(Throwable e);

        /**
         * 请求参数
         */
        void addParams(Map<String, String> data);

        /**
         * 请求的文件列表
         */
        void addFiles(List<File> data);
    }

}
