/*
 * Declares the Retrofit endpoints that createService turns into a client. Each returns the raw
 * ResponseBody as an RxJava Observable, so callers choose how to parse it. GET calls take a full
 * or relative URL. POST calls put the path into the template unescaped and send either form fields
 * or a prepared body.
 */
package com.welnonix.lib_base.retrofit.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * get方式获取的数据
     */
    @GET
    Observable<ResponseBody> fetch(@Url String url);

    /**
     * 从服务器上拉取数据
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ResponseBody> postForm(@Path(value = "path", encoded = true) String url, @FieldMap Map<String, Object> fields);

    /**
     * 从服务器上拉取数据
     */
    @POST("{path}")
    Observable<ResponseBody> postBody(@Path(value = "path", encoded = true) String url, @Body RequestBody body);

    /**
     * 直接返回原来服务器的数据
     */
    @GET
    Observable<ResponseBody> getRaw(@Url String url);

    /**
     * 直接返回原来服务器的数据
     */
    @POST
    Observable<ResponseBody> postRaw(@Url String url, @Body RequestBody body);

}
