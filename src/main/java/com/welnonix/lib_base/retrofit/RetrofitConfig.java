/*
 * Static configuration store for the network layer: the application, the debug flag, a log tag,
 * three timeouts and optional SSL parameters. getApplication returns null until one of the init
 * overloads has run, because the application is set only there.
 */
package com.welnonix.lib_base.retrofit;

import android.app.Application;

import com.welnonix.lib_base.retrofit.util.SslHelper;

import java.io.InputStream;

public class RetrofitConfig {

    private static Application application;
    /**
     * Fixed log tag; no setter exists for it.
     */
    private static String tag = "XRetrofit";
    /**
     * Each timeout stays at 10 until its setter runs.
     */
    private static int connectTimeout = 10;
    private static int readTimeout = 10;
    private static int writeTimeout = 10;

    private static boolean debug;

    public static void init(Application application, boolean isDebug) {
        setApplication(application);
        setDebug(isDebug);
    }

    /**
     * Stays null unless the init overload that takes resId has run.
     */
    public static SslHelper.SslParams sslConfig;

    /**
     * 使用raw资源中的证书初始化SSL配置
     */
    public static void init(Application application, boolean isDebug, int resId) {
        setApplication(application);
        setDebug(isDebug);
        // Opens the raw resource as the only certificate stream; the other two arguments are
        // passed as null.
        sslConfig = SslHelper.getSslParams(new InputStream[]{application.getResources().openRawResource(resId)}, null, null);
    }

    public static String getTag() {
        return tag;
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static void setConnectTimeout(int connectTimeout) {
        RetrofitConfig.connectTimeout = connectTimeout;
    }

    public static int getReadTimeout() {
        return readTimeout;
    }

    public static void setReadTimeout(int readTimeout) {
        RetrofitConfig.readTimeout = readTimeout;
    }

    public static int getWriteTimeout() {
        return writeTimeout;
    }

    public static void setWriteTimeout(int writeTimeout) {
        RetrofitConfig.writeTimeout = writeTimeout;
    }

    public static Application getApplication() {
        return application;
    }

    private static void setApplication(Application application) {
        RetrofitConfig.application = application;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        RetrofitConfig.debug = debug;
    }
}
