// Stand-in for the Ali push helper (com.welnonix.lib_alipush): Ali push is an outside service, so
// this plain stand-in registers locally; no push server sends anything here.
package com.welnonix.lib_alipush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Push registration; the listener hears the result on the main thread. */
public class PushHelper {
    private static boolean registered;
    private static PushListener listener;

    public static void initPush(Context context) {
        registered = true;
        notifyRegistered();
    }

    public static void setListener(PushListener pushListener) {
        listener = pushListener;
        notifyRegistered();
    }

    private static void notifyRegistered() {
        final PushListener target = listener;
        if (registered && target != null) {
            new Handler(Looper.getMainLooper()).post(target::onPushSuccess);
        }
    }
}
