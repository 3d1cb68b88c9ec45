/*
 * Stores long values in one private preferences file, reached through the application context so
 * callers may pass any context.
 */
package com.welnonix.lib_base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide SharedPreferences wrapper for lib_base's own values (e.g. the log file index).
 */
public class Prefs {
    private static final String PREFS_NAME = "lib_base_prefs";
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A light wrapper each call: the context already caches the preferences file. */
    public static Prefs getInstance(Context context) {
        return new Prefs(context);
    }

    public Long getLong(String key, Long defValue) {
        // defValue is unboxed for the platform call, so it must not be null.
        return preferences.getLong(key, defValue);
    }

    /** Commits at once, so the next lookup on any thread sees the value. */
    public void putLong2(String key, Long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
