/*
 * Builds an ampersand-separated platform descriptor from device build fields and the current
 * network type; CFun.pfm delegates here.
 */
package com.cm.speech.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 工具类
 */
public final class Util {
    
    /** pfm字段格式: Android&型号&系统版本&SDK版本&1(末尾的1表示wifi联网, 否则末尾是3). */
    public static String pfm(Context context) throws SecurityException {
        StringBuilder pfm = new StringBuilder(generatePlatformString());
        // Example: model "A B", release R and SDK level N on wifi give "Android&A+B&R&N&1"; any
        // other network, or none, gives the same string ending in 3.
        return (isUsingWifi(context)) ? pfm.append('&').append('1').toString() : pfm.append('&').append('3').toString();
    }

    private static String generatePlatformString() {
        StringBuilder platform = new StringBuilder("Android");
        try {
            // URL-encoding keeps spaces and ampersands in the model or release from breaking the
            // field layout, since a space becomes + and & becomes %26.
            platform.append('&')
                    .append(URLEncoder.encode(Build.MODEL, "utf-8"))
                    .append('&')
                    .append(URLEncoder.encode(Build.VERSION.RELEASE, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return platform.append('&').append(Build.VERSION.SDK_INT).toString();
    }

    /**
     * 判断手机是否正在使用wifi联网
     * 
     * @param context
     * @return
     */
    public static boolean isUsingWifi(Context context) {
        ConnectivityManager conman = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission, hence the
        // SecurityException declared on pfm.
        NetworkInfo networkinfo = conman.getActiveNetworkInfo();

        // No active network, mobile, or any other transport all give false.
        if (networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
}
