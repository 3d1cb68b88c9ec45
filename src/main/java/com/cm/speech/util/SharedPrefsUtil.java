/*
 * Stores, reads and removes single values in a named private SharedPreferences file. The typed
 * accessor is chosen from the value's simple class name, so callers pass plain Objects. setParam
 * and getParam handle String, Integer, Boolean, Float and Long.
 */
package com.cm.speech.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cm.speech.ashmem.log.CLog;

public final class SharedPrefsUtil {
    public static void setParam(Context context, String prefsName, String key, Object data) {
        SharedPreferences sp;
        // A null context or null data is logged and nothing is written.
        if (context == null || data == null) {
            CLog.d("CommSharePreferenceUtil", "CommSharePreferenceUtil setparam param is null");
            return;
        }

        String type = data.getClass().getSimpleName();
        sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Any other type, such as Double, puts nothing, yet the commit below still runs.
        if ("String".equals(type)) {
            editor.putString(key, (String) data);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) data);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, ((Boolean) data).booleanValue());
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) data);
        } else if ("Long".equals(type)) {
            editor.putLong(key, ((Long) data).longValue());
        }

        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static void remove(Context context, String prefsName, String key) {
        // Removing a key that is absent changes nothing.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public static Object getParam(Context context, String prefsName, String key, Object defaultValue) {
        if (context == null) {
            CLog.d("CommSharePreferenceUtil", "context为空");
            // A null context returns the empty string, whatever the type of defaultValue.
            return "";
        }

        // defaultValue must be non-null, because its class picks the getter and it is returned
        // when the key is absent.
        String type = defaultValue.getClass().getSimpleName();
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return preferences.getString(key, (String) defaultValue);
        } else if ("Integer".equals(type)) {
            return Integer.valueOf(preferences.getInt(key, (Integer) defaultValue));
        } else if ("Boolean".equals(type)) {
            return Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultValue));
        } else if ("Float".equals(type)) {
            return Float.valueOf(preferences.getFloat(key, (Float) defaultValue));
        } else {
            if ("Long".equals(type)) {
                return Long.valueOf(preferences.getLong(key, ((Long) defaultValue).longValue()));
            }
            // Unsupported default types give null.
            return null;
        }

    }
}
