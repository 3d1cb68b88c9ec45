/*
 * Callback types the ResponseHandler observers forward to; each receives the Disposable at
 * subscription, so a caller can cancel the request.
 */
package com.welnonix.lib_base.retrofit.api;

import io.reactivex.disposables.Disposable;

/**
 * The download callback reports progress as an int and success as a String; the result and upload
 * callbacks have the same three methods and differ only in the observer that feeds them.
 */
public interface SubscriberCallbacks {

    /**
     * 上传
     */
    interface UploadSubscriberCallback<T> {

        /**
         * 订阅
         */
        void onSubscribe(Disposable d);

        /**
         * 请求成功
         */
        void onNext(T t);

        /**
         * 请求失败
         */
        void onError(Throwable e);
    }

    /**
     * 下载
     */
    interface FileSubscriberCallback {

        /**
         * 订阅
         */
        void onSubscribe(Disposable d);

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

    }

    /**
     * 请求返回数据
     */
    interface ResultCallback<T> {

        /**
         * 订阅
         */
        void onSubscribe(Disposable d);

        /**
         * 请求成功
         */
        void onNext(T t);

        /**
         * 请求失败
         */
        void onError(Throwable e);

    }
}
