/*
 * Reads two facts about the running app from its ApplicationInfo: whether the debuggable flag is
 * set, and an integer meta-data value returned as text.
 */
package com.cm.speech.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppUtil {
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = ctx.getApplicationInfo();
            // Bit test on FLAG_DEBUGGABLE; any exception leaves the answer false.
            debuggable = (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }

        return debuggable;
    }

    public static String getMetaInt(Context context, String key) {
        String value = null;
        if (context != null) {
            try {
                ApplicationInfo ai = null;
                if (context != null) {
                    ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                }
                // Null when there is no meta-data. A key that is missing or not an int reads as 0,
                // which gives "0".
                if (ai.metaData != null) {
                    int v = ai.metaData.getInt(key);
                    value = String.valueOf(v);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

}
