/*
 * Turns Retrofit's raw ResponseBody streams into callbacks. The download observer saves each body
 * through CacheManager; the other two read the body as text and parse it with Gson into the
 * caller's class. Each observer forwards the Disposable on subscribe and sends errors to its
 * callback. onComplete does nothing, because all work happens per body in onNext. A static
 * LoginListener, shared by every instance, is told when a parsed result carries ret equal to 3.
 */
package com.welnonix.lib_base.retrofit.observer;

import android.util.Log;

import com.welnonix.lib_base.retrofit.api.SubscriberCallbacks.FileSubscriberCallback;
import com.welnonix.lib_base.retrofit.api.SubscriberCallbacks.ResultCallback;
import com.welnonix.lib_base.retrofit.api.SubscriberCallbacks.UploadSubscriberCallback;
import com.welnonix.lib_base.retrofit.client.CacheManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ResponseHandler {

    /**
     * Static, so one listener set with setLoginListener serves every handler; null turns the
     * notice off.
     */
    private static LoginListener loginListener;

    /**
     * Returns a new handler each time; handlers hold no state of their own.
     */
    public static ResponseHandler create() {
        return new ResponseHandler();
    }

    /**
     * 下载
     */
    public Observer<ResponseBody> downloadObserver(final String baseUrl, final String disposition, final FileSubscriberCallback callback) {

        return new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {
                callback.onSubscribe(d);
            }

            @Override
            public void onNext(ResponseBody response) {
                handleResponse(response);
            }

            @Override
            public void onError(java.lang.Throwable e) {
                Log.e("XRetrofit","error by rxJava");
                // Download errors go to CacheManager together with the callback rather than
                // straight to callback.onError.
                CacheManager.getInstance().handleError(e, callback);
            }

            public void handleResponse(ResponseBody response) {
                // The target location is computed per body from the base URL and the disposition
                // given when the observer was made.
                String url = buildUrl(baseUrl, disposition);
                CacheManager.getInstance().save(response, url, callback);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    public static String buildUrl(String baseUrl, String disposition) {

        String url = CacheManager.getInstance().resolveBase(baseUrl);
        //不包含协议头时直接拼接在 baseUrl 后，包含时先经 resolveUrl 处理再拼接
        if (disposition.contains("https://") ||
                disposition.contains("http://") ||
                disposition.contains("ftp://") ||
                disposition.contains("rtsp://") ||
                disposition.contains("mms://")) {
            url = url + CacheManager.getInstance().resolveUrl(disposition);
        } else {
            url += disposition;
        }
        return url;
    }

    /**
     * 请求
     */
    public <T> Observer<? super ResponseBody> observeValue(final Class<T> clazz,final ResultCallback<T> callback) {

        return new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {
                callback.onSubscribe(d);
            }

            @Override
            public void onNext(ResponseBody response) {
                handleResponse(response);
            }

            @Override
            public void onError(java.lang.Throwable e) {
                callback.onError(e);
            }

            public void handleResponse(ResponseBody response) {
                try {
                    Gson gson = new Gson();
                    // string() consumes the body and can be read only once, so the text is kept
                    // and reused for both the Gson pass and the ret check.
                    String result = response.string();
                    T t = gson.fromJson(result, clazz);
                    // The caller gets the parsed value before any login notice; only an
                    // IOException while reading reaches onError through the catch.
                    callback.onNext(t);

                    JsonParser parser = new JsonParser();
                    JsonElement root = parser.parse(result);
                    // The ret check applies only when the body is a JSON object with a numeric
                    // "ret" field; other bodies skip it.
                    JsonElement retElement = root.isJsonObject() ? root.getAsJsonObject().get("ret") : null;
                    boolean hasRet = retElement != null && retElement.isJsonPrimitive()
                            && retElement.getAsJsonPrimitive().isNumber();

                    // For example, {"ret":3} triggers onOtherLogin, while {"ret":"3"} holds a
                    // string and skips it.
                    if (hasRet && retElement.getAsInt() == 3 && loginListener != null) {
                        loginListener.onOtherLogin();
                    }
                } catch (IOException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onComplete() {

            }
        };
    }

    public static void setLoginListener(LoginListener listener) {
        ResponseHandler.loginListener = listener;
    }

    /**
     * 上传
     */
    public <T> Observer<? super ResponseBody> observeObject(final Class<T> clazz, final UploadSubscriberCallback<T> callback) {

        return new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {
                callback.onSubscribe(d);
            }

            @Override
            public void onNext(ResponseBody response) {
                handleResponse(response);
            }

            @Override
            public void onError(java.lang.Throwable e) {
                callback.onError(e);
            }

            // This works like observeValue but without the ret check, so upload responses never
            // trigger onOtherLogin.
            public void handleResponse(ResponseBody response) {
                try {
                    Gson gson = new Gson();
                    String result = response.string();
                    T t = gson.fromJson(result, clazz);
                    callback.onNext(t);
                } catch (IOException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onComplete() {

            }
        };
    }

    public interface LoginListener {
        void onOtherLogin();
    }
}
