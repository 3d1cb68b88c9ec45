// Stand-in for the orhanobut logger library (com.orhanobut.logger): only the members Logger2 calls.
package com.orhanobut.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Formats each message and hands it to every registered adapter. */
public final class Logger {
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void d(Object object) {
        // This stub prints an array as its type and hash, unlike the library, which lists its
        // elements.
        log(Log.DEBUG, String.valueOf(object));
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, format(message, args));
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, format(message, args));
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, format(message, args));
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    private static void log(int priority, String message) {
        for (LogAdapter adapter : adapters) {
            if (adapter.isLoggable(priority, null)) {
                adapter.log(priority, null, message);
            }
        }
    }
}
