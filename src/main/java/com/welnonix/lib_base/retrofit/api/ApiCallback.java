package com.welnonix.lib_base.retrofit.api;

import java.util.Map;

/**
 * retrofit2的回调接口
 */

public interface ApiCallback<T> {

    /**
     * 请求成功
     */
    void onSuccess(T data);

    /**
     * 请求失败
     */
    void onError(Throwable e);

    /**
     * 请求参数
     */
    void addParams(Map<String, Object> data);

}
