// Stand-in for the MTA analytics helper (com.zhytek.lib_mtalog): MTA is an outside analytics
// service, so this plain stand-in keeps its settings and sends nothing.
package com.zhytek.lib_mtalog;

import android.content.Context;
import android.util.Log;

/** Analytics: one per process, set up once with the app key and channel. */
public class MtaLogHelper {
    private static MtaLogHelper instance;

    public static synchronized MtaLogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MtaLogHelper();
        }
        return instance;
    }

    public void init(Context context, boolean debug, String appKey, String channel) {
        Log.i("MtaLog", "init channel " + channel + (debug ? " (debug)" : ""));
    }
}
