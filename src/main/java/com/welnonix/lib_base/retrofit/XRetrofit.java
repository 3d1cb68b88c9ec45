/*
 * Singleton facade that sends GET, form POST, JSON POST, download and upload requests through one
 * ApiService and hands the results to caller callbacks. Each request gets its parameters from its
 * callback, subscribes on the io scheduler and wraps the caller's callback in a ResponseHandler
 * observer. get, post and postJson deliver results on the main thread, while download and upload
 * add no observeOn. The Disposable of the latest request, download and upload is kept in one field
 * each, and cancel and cancelAll dispose these.
 */
package com.welnonix.lib_base.retrofit;

import com.welnonix.lib_base.retrofit.api.ApiCallback;
import com.welnonix.lib_base.retrofit.api.ApiService;
import com.welnonix.lib_base.retrofit.api.CookieListener;
import com.welnonix.lib_base.retrofit.api.SubscriberCallbacks;
import com.welnonix.lib_base.retrofit.api.TransferCallbacks;
import com.welnonix.lib_base.retrofit.client.CacheManager;
import com.welnonix.lib_base.retrofit.client.MultipartHelper;
import com.welnonix.lib_base.retrofit.client.RetrofitClient;
import com.welnonix.lib_base.retrofit.observer.ResponseHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Shared request facade; baseUrl must run before get, post, postJson, download or upload, or
 * apiService is still null.
 */
public class XRetrofit {

    /**
     * Rebuilt on every baseUrl call; createService leaves it unchanged.
     */
    private ApiService apiService;
    /**
     * Only get puts this in front of its url; post, postJson, download and upload pass url as
     * given.
     */
    private String baseUrl;
    /**
     * Each of these fields holds only the newest subscription of its kind, so a new call of the
     * same kind overwrites it and cancel reaches only the latest.
     */
    private Disposable downloadDisposable;
    private Disposable uploadDisposable;
    private Disposable requestDisposable;


    private static XRetrofit instance;

    private XRetrofit() {

    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static XRetrofit getInstance() {
        if (instance == null) {
            synchronized (XRetrofit.class) {
                instance = new XRetrofit();
            }
        }
        return instance;
    }

    /**
     * 设置cookie实现类
     */
    public void cookie(CookieListener cookieListener) {
        RetrofitClient.getInstance().cookie(cookieListener);
    }

    /**
     * 设置登录回调监听
     */
    public void loginOther(ResponseHandler.LoginListener listener) {
        ResponseHandler.setLoginListener(listener);
    }

    /**
     * 设置Base_url
     */
    public XRetrofit baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // Sets the base URL on the shared RetrofitClient before creating the service, and returns
        // this so calls can be chained.
        apiService = RetrofitClient.getInstance().baseUrl(baseUrl).createService(ApiService.class);
        return this;
    }

    /**
     * 创建ApiService
     *
     * @param baseUrl 访问url
     */
    public <T> T createService(String baseUrl, Class<T> tClass) {
        // Returns a separate service of any interface type; this facade's apiService and baseUrl
        // fields stay untouched.
        T createApiService = RetrofitClient.getInstance().baseUrl(baseUrl).createService(tClass);
        return createApiService;
    }

    /**
     * 设置统一添加的参数
     */
    public XRetrofit setCommonParams(Map<String, String> commonParams) {
        // The map is passed to RetrofitClient.setHeaders, which decides how it is applied.
        RetrofitClient.getInstance().setHeaders(commonParams);
        return this;
    }

    /**
     * GET方式
     */
    public <T> void get(final Class<T> tClass, String url, final ApiCallback<T> apiCallback) {
        HashMap<String, Object> params = new HashMap<>();
        // The callback fills the empty map; if it adds no entries, the url gets no query part.
        apiCallback.addParams(params);
        String requestUrl = baseUrl + url;
        if (params.size() > 0) {
            // Example: baseUrl "B/" and url "list" give "B/list"; if the callback adds id=1, the
            // text from toQueryString is appended after "?", unless that text is blank.
            String mapToGetRequest = RetrofitClient.getInstance().toQueryString(params);
            if (mapToGetRequest.trim().length() >= 1) {
                requestUrl += "?" + mapToGetRequest;
            }
        }
        // The request runs on the io scheduler and results are delivered on the main thread, where
        // ResponseHandler passes the parsed T to onNext or the failure to onError.
        apiService.fetch(requestUrl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResponseHandler.create().observeValue(tClass, new SubscriberCallbacks.ResultCallback<T>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored so that cancel(Request) or cancelAll can stop this call.
                        requestDisposable = disposable;
                    }

                    @Override
                    public void onNext(T t) {
                        apiCallback.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        apiCallback.onError(e);
                    }
                }));
    }

    /**
     * 取消
     */
    public void cancelAll() {
        // Each block disposes its field and then nulls it, so calling this again does nothing.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            requestDisposable = null;
        }

        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
            uploadDisposable = null;
        }

        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
            downloadDisposable = null;
        }
    }

    /**
     * All delegates to cancelAll and each other value disposes only its own field; a null argument
     * matches no branch and does nothing.
     */
    public void cancel(CancelEnum cancelEnum) {
        if (cancelEnum == CancelEnum.All) {
            cancelAll();
        } else if (cancelEnum == CancelEnum.DOWNN_LOAD) {
            if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
                downloadDisposable.dispose();
                downloadDisposable = null;
            }
        } else if (cancelEnum == CancelEnum.UPLOAD) {
            if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
                uploadDisposable.dispose();
                uploadDisposable = null;
            }
        } else if (cancelEnum == CancelEnum.Request) {
            if (requestDisposable != null && !requestDisposable.isDisposed()) {
                requestDisposable.dispose();
                requestDisposable = null;
            }
        }
    }

    public enum CancelEnum {
        Request, All, DOWNN_LOAD, UPLOAD
    }

    /**
     * Post方式
     */
    public <T> void post(final Class<T> tClass, String url, final ApiCallback<T> apiCallback) {
        HashMap<String, Object> params = new HashMap<>();
        apiCallback.addParams(params);
        // Form fields travel in the params map, and url is passed without the baseUrl prefix that
        // get adds.
        apiService.postForm(url, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResponseHandler.create().observeValue(tClass, new SubscriberCallbacks.ResultCallback<T>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        requestDisposable = disposable;
                    }

                    @Override
                    public void onNext(T t) {
                        apiCallback.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        apiCallback.onError(e);
                    }
                }));
    }

    /**
     * 表单请求，同 post
     */
    public <T> void request(Class<T> tClass, String url, ApiCallback<T> apiCallback) {
        // Alias of post, with the same callbacks and thread handling.
        post(tClass, url, apiCallback);
    }

    /**
     * Json Post方式
     */
    public <T> void postJson(final Class<T> tClass, String url, final ApiCallback<T> apiCallback) {
        HashMap<String, Object> params = new HashMap<>();
        apiCallback.addParams(params);
        /**
         * 直接传递json参数
         */
        JSONObject paramObject = new JSONObject(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), paramObject.toString());
        apiService.postBody(url, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResponseHandler.create().observeValue(tClass, new SubscriberCallbacks.ResultCallback<T>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        requestDisposable = disposable;
                    }

                    @Override
                    public void onNext(T t) {
                        apiCallback.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        apiCallback.onError(e);
                    }
                }));
    }

    /**
     * 下载，文件已存在时直接回调
     *
     * @param url              下载的路径
     * @param filePath         保存文件路径
     * @param downloadCallback
     */
    public void download(final String url, final String filePath, final TransferCallbacks.DownloadCallback downloadCallback) {
        // When CacheManager reports the file as cached for this url, onFile runs at once on the
        // caller's thread and no network call is made.
        if (CacheManager.getInstance().isCached(filePath, url)) {
            downloadCallback.onFile(ResponseHandler.buildUrl(filePath, url));
        } else {
            final SubscriberCallbacks.FileSubscriberCallback callback = new SubscriberCallbacks.FileSubscriberCallback() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so that cancel(DOWNN_LOAD) or cancelAll can stop the transfer.
                    downloadDisposable = d;
                }

                @Override
                public void onProgress(int progress) {
                    downloadCallback.onProgress(progress);
                }

                @Override
                public void onError(Throwable e) {
                    downloadCallback.onError(e);
                }

                @Override
                public void onFile(String filePath) {
                    downloadCallback.onFile(filePath);
                }
            };

            // There is no observeOn here, so progress, file and error callbacks arrive on whatever
            // thread the download observer uses.
            apiService
                    .getRaw(url)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .subscribe(ResponseHandler.create().downloadObserver(filePath, url, callback));

        }

    }

    /**
     * 上传
     */
    public <T> void upload(final Class<T> tClass, final String url, final TransferCallbacks.UploadCallback<T> uploadCallback) {
        // Text fields and files are collected from the callback, then MultipartHelper combines
        // them into one multipart body.
        HashMap<String, String> params = new HashMap<>();
        ArrayList<File> filesPram = new ArrayList<>();
        uploadCallback.addParams(params);
        uploadCallback.addFiles(filesPram);
        MultipartBody requestBody = MultipartHelper.getInstance().buildMultipart(params, filesPram);
        apiService
                .postRaw(url, requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(ResponseHandler.create().observeObject(tClass, new SubscriberCallbacks.UploadSubscriberCallback<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        uploadDisposable = d;
                    }

                    @Override
                    public void onNext(T t) {
                        uploadCallback.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        uploadCallback.onError(e);
                    }
                }));
    }
}
