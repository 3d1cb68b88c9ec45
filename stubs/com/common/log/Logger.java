/*
 * With no args, the format is logged as it stands.
 */
package com.common.log;

import android.util.Log;

/**
 * Stand-in for the maker's common log library (not served): writes to logcat.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void d(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
