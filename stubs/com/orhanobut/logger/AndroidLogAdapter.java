// Stand-in for the orhanobut logger library (com.orhanobut.logger): only the members Logger2 calls.
package com.orhanobut.logger;

import android.util.Log;

/** Writes every line to logcat. */
public class AndroidLogAdapter implements LogAdapter {
    private static final String DEFAULT_TAG = "Logger";

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        // This stub logs the bare message, unlike the library's default adapter, which frames it
        // with thread and method lines.
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, message);
    }
}
