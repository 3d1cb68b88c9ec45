/*
 * Static helpers that register one shared connectivity broadcast receiver and check whether an
 * active network is usable right now; register and unregister share the static receiver field.
 */
package com.welnonix.lib_base.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkChangeReceiver receiver;

    /**
     * 注册网络监听
     */
    public static void register(Context context, NetworkChangeListener listener) {
        // While a receiver is held, a second register call is ignored, so its listener never
        // receives events.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new NetworkChangeReceiver(listener);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 注销网络监听
     */
    public static void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so that a later register call can create and register a fresh receiver.
            receiver = null;
        }
    }

    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false when there is no active network or it reports itself unavailable.
        return (info != null && info.isAvailable());
    }
}
