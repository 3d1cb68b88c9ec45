/*
 * Holds one shared Retrofit instance built over an OkHttp client. The client's interceptors, TLS
 * setup and timeouts come from RetrofitConfig and from the headers and cookie listener set on this
 * object. Order matters: setHeaders and cookie must run before baseUrl, because baseUrl reads them
 * when it builds the client. createService needs baseUrl to have run, since retrofit is assigned
 * only there. Calling baseUrl again replaces the Retrofit instance, and services created earlier
 * keep the old one.
 */
package com.welnonix.lib_base.retrofit.client;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.welnonix.lib_base.retrofit.RetrofitConfig;
import com.welnonix.lib_base.retrofit.api.CookieListener;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 采用双重检查方式生成单例
 */

public class RetrofitClient {

    /**
     * volatile keeps the double-checked lock in getInstance from handing out a partly built
     * object.
     */
    private static volatile RetrofitClient instance = null;
    private CookieListener cookieListener;
    private Map<String, String> headers;
    private Retrofit retrofit;

    private RetrofitClient() {

    }

    /**
     * 获取实例
     */
    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    /**
     * 注入地址
     */
    public RetrofitClient baseUrl(String url) {
        // The RxJava 2 adapter lets ApiService methods return Observable; Gson converts only types
        // other than ResponseBody, which Retrofit passes through itself.
        retrofit = new Retrofit.Builder()
                .client(buildClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                // Call.enqueue answers on the main thread, as Retrofit does on Android itself.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .baseUrl(url)
                .build();
        return this;
    }

    /**
     * 创建OkHttpClient对象
     */
    private OkHttpClient buildClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Application interceptors run in the order added, so the logger sees the request before
        // the header interceptor adds its headers.
        if (RetrofitConfig.isDebug())
            builder.addInterceptor(Interceptors.loggingInterceptor());

        if (headers != null && headers.size() > 0)
            builder.addInterceptor(Interceptors.headerInterceptor(headers));

        // This interceptor calls the listener without a null check, so it is added only when
        // cookie(...) was set before baseUrl.
        if (cookieListener != null)
            builder.addInterceptor(Interceptors.cookieInterceptor(cookieListener));

        // With an SSL config, its socket factory and trust manager replace the defaults, and host
        // checks go to the platform default verifier.
        if (RetrofitConfig.sslConfig != null) {
            builder.sslSocketFactory(RetrofitConfig.sslConfig.sslSocketFactory, RetrofitConfig.sslConfig.trustManager);
            builder.hostnameVerifier((hostname, session) -> verifyHost(hostname, session));
        }

        // All three timeouts are read as seconds.
        return builder.readTimeout(RetrofitConfig.getReadTimeout(), TimeUnit.SECONDS)
                .writeTimeout(RetrofitConfig.getWriteTimeout(), TimeUnit.SECONDS)
                .connectTimeout(RetrofitConfig.getConnectTimeout(), TimeUnit.SECONDS).build();
    }

    // 使用系统默认的主机名校验
    private static boolean verifyHost(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * 构造请求的Query部分
     *
     * @param params 参数
     * @return query
     */
    public String toQueryString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();

        if (params.isEmpty()) return "";

        Set<String> key = params.keySet();
        // Pairs are joined as key=value with & in the map's iteration order, with values written
        // via String.valueOf and nothing percent-encoded; a LinkedHashMap of a→1, b→x gives
        // "a=1&b=x".
        for (String aKey : key) {
            Object value = params.get(aKey);
            if (sb.length() < 1) {
                sb.append(aKey).append("=").append(value);
            } else {
                sb.append("&").append(aKey).append("=").append(value);
            }
        }
        return sb.toString();
    }

    /**
     * 注入api
     */
    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * 设置请求头
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * cookie回调
     */
    public void cookie(CookieListener cookie) {
        this.cookieListener = cookie;
    }
}
