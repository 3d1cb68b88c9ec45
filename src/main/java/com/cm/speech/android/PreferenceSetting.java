/*
 * Reads and writes string and boolean values in one private SharedPreferences file whose name is
 * derived from FILE_NAME, opening it on every call. The setters use commit, which writes
 * synchronously before returning.
 */
package com.cm.speech.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceSetting {
    
    private static final String FILE_NAME = "dd_speech_setting";
    
    // 在各get/set函数中使用此变量,防止相同的key在使用了错误的文件时取到错误的value.
    private static final String FILE_NAME_MD5 = CipherUtil.toMd5(FILE_NAME.getBytes(), false);
    
    /**
     * 获得systemSettings配置文件值
     * @param key
     * @param defVal
     * @return
     */
    public static String getString(Context context, String key, String defVal) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME_MD5, Context.MODE_PRIVATE);
        // defVal is returned when the key is absent; a key stored under another type throws
        // ClassCastException.
        return settings.getString(key, defVal);
    }
    
    public static boolean getBoolean(Context context, String key, boolean defVal) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME_MD5, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defVal);
    }
    
    /**
     * 设置systemSettings配置文件值
     * @param key
     * @param value
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME_MD5, Context.MODE_PRIVATE);
        // commit's boolean result is discarded, so a failed write is not reported.
        settings.edit().putString(key, value).commit();
    }
    
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME_MD5, Context.MODE_PRIVATE);
        settings.edit().putBoolean(key, value).commit();
    }
}
