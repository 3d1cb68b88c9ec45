/*
 * Builds the OkHttp interceptors RetrofitClient installs: body-level logging, fixed request
 * headers, and a hook that hands response cookies to a listener. Each factory returns a new
 * interceptor. The header and cookie interceptors keep a reference to the map or listener they
 * were given, so later changes to that map show up in later requests.
 */
package com.welnonix.lib_base.retrofit.client;

import android.util.Log;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.RetrofitConfig;
import com.welnonix.lib_base.retrofit.api.CookieListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class Interceptors {

    public static HttpLoggingInterceptor loggingInterceptor() {

        // Every log line goes both to the Android log under the configured tag and to Logger2.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.e(RetrofitConfig.getTag(), "retrofitBack -> " + message);
                Logger2.logError("[\uD83D\uDE4F\uD83D\uDE4F\uD83D\uDE4F] 网络请求 %s",message);
            }
        });
        // BODY level records request and response lines, headers and full bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }

    /**
     * 请求头拦截器
     */
    public static Interceptor headerInterceptor(final Map<String, String> headers) {

        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                // One builder collects all headers, so the request built on the last pass carries
                // every entry; header() replaces any earlier value with the same name.
                Request.Builder b = chain.request().newBuilder();

                Request request = null;

                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    request = b.header(entry.getKey(), entry.getValue()).build();
                }
                return chain.proceed(request);
            }
        };
    }

    /**
     * Cookie拦截器，把响应中的每个 Set-Cookie 交给回调
     */
    public static Interceptor cookieInterceptor(final CookieListener cookieListener) {

        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request request = chain.request();
                // Cookies are read after proceed returns, so the listener sees the response
                // headers, once per Set-Cookie line in the order received.
                Response response = chain.proceed(request);
                //这里获取cookie
                List<String> cookies = response.headers("Set-Cookie");

                if (cookies != null && cookies.size() > 0) {

                    for (int i = 0; i < cookies.size(); i++) {

                        String cookie = cookies.get(i);
                        if (RetrofitConfig.isDebug()) {
                            Log.e(RetrofitConfig.getTag(), "Cookie -> " + cookie);
                        }
                        cookieListener.onCookie(cookie);
                    }
                }
                return response;
            }
        };
    }
}
