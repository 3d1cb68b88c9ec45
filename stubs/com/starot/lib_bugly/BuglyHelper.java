// Stand-in for the Bugly crash-report helper (com.starot.lib_bugly): Bugly is an outside crash
// reporting service, so this plain stand-in keeps its settings and writes the breadcrumbs to logcat.
package com.starot.lib_bugly;

import android.content.Context;
import android.util.Log;

/** Crash reporting: init with the app's identity, then log breadcrumbs. */
public class BuglyHelper {
    private static final String TAG = "Bugly";
    private static boolean initialized;

    public static void init(Context context, String appId, String packageName, String version, String channel,
                            boolean debug) {
        initialized = true;
        Log.i(TAG, "init " + packageName + " " + version + " channel " + channel + (debug ? " (debug)" : ""));
    }

    public static void log(String message) {
        if (initialized) {
            Log.i(TAG, message);
        }
    }
}
