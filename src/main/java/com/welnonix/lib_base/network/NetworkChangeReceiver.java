/*
 * Reads the active network when a connectivity broadcast arrives and reports two flags, mobile and
 * Wi-Fi. Both are false whenever there is no service, no active network or no connection.
 */
package com.welnonix.lib_base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener, on each connectivity broadcast, whether the active network is a connected
 * mobile one and whether it is a connected Wi-Fi one.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final NetworkChangeListener listener;

    public NetworkChangeReceiver(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, info is null and both flags are false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // A connected Wi-Fi network gives (false, true), and a connected mobile network gives
        // (true, false). Any other type, such as ethernet, gives (false, false).
        listener.onNetworkChanged(connected && info.getType() == ConnectivityManager.TYPE_MOBILE,
                connected && info.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
