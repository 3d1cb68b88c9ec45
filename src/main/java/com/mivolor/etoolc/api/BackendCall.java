/*
 * Adapts SimpleCallback callers to XRetrofit's ApiCallback. get and post are the only ways to
 * build one, and each request gets its own instance holding its parameters. When XRetrofit asks
 * for parameters, the user fields from StudyUnitApi.addUser go in first and the request's own
 * follow.
 */
package com.mivolor.etoolc.api;

import com.welnonix.lib_base.retrofit.XRetrofit;
import com.welnonix.lib_base.retrofit.api.ApiCallback;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;

import java.util.Map;

/**
 * One request to the app's backend (http://service.example/1/api/) for the signed-in user and the
 * device, answered to a SimpleCallback.
 */
class BackendCall<T> implements ApiCallback<T> {
    static final String API = "http://service.example/1/api/";

    private final Map<String, Object> params;
    private final SimpleCallback<T> callback;

    private BackendCall(Map<String, Object> params, SimpleCallback<T> callback) {
        this.params = params;
        this.callback = callback;
    }

    static <T> void get(Class<T> type, String path, Map<String, Object> params, SimpleCallback<T> callback) {
        // get and post differ only in calling XRetrofit's get or its request method.
        XRetrofit.getInstance().baseUrl(API).get(type, path, new BackendCall<>(params, callback));
    }

    static <T> void post(Class<T> type, String path, Map<String, Object> params, SimpleCallback<T> callback) {
        XRetrofit.getInstance().baseUrl(API).request(type, path, new BackendCall<>(params, callback));
    }

    @Override
    public void addParams(Map<String, Object> data) {
        StudyUnitApi.addUser(data);
        // putAll runs after addUser, so a request key equal to one of the user fields replaces
        // that field.
        data.putAll(params);
    }

    @Override
    public void onSuccess(T data) {
        callback.onSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        callback.onError(e);
    }
}
