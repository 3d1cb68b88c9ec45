/*
 * The app's Application extends this and supplies settings, timeouts and event handlers. onCreate
 * first sets up logging and the request client, then registers four watchers: activity starts and
 * stops for foreground, network changes, Bluetooth state broadcasts and screen on/off broadcasts.
 * Each watcher turns its raw event into a simple value before calling the subclass's abstract
 * handler. The privacy check comes last, so all watchers are registered whether or not
 * onInitComplete runs.
 */
package com.welnonix.lib_base.base;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.welnonix.lib_base.logging.LogConfig;
import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.network.NetworkUtils;
import com.welnonix.lib_base.onePx.OnePixelReceiver;
import com.welnonix.lib_base.retrofit.RetrofitConfig;

import java.io.File;

/**
 * Base application: sets up logging and the request client from the subclass's settings, watches
 * foreground, network, Bluetooth and screen changes, and calls onInitComplete once the user has
 * agreed to the privacy terms.
 */
public abstract class BaseApplication extends Application {

    /**
     * Read once, at the end of onCreate. When it is false, onInitComplete is not called here, and
     * the subclass must call it later itself.
     */
    protected abstract boolean isPrivacyAgreed();

    /** Request client timeouts, in seconds. */
    protected abstract int getConnectTimeout();

    protected abstract int getWriteTimeout();

    protected abstract int getReadTimeout();

    /** HTTP cache size; the request client keeps no HTTP cache, so 0 is the only value in use. */
    protected abstract int getCacheSize();

    protected abstract void onInitComplete();

    protected abstract boolean isDebugMode();

    protected abstract LogConfig getAppConfig();

    protected abstract boolean needsOnePx();

    /** True when the screen turns on, false when it turns off. */
    protected abstract void onOnePxChanged(boolean foreground);

    protected abstract void onForegroundChanged(boolean foreground);

    protected abstract void onNetworkChanged(boolean isMobileConn, boolean isWifiConn);

    /** Bluetooth level: 0 turning on, 1 on, 3 turning off, 4 off (see bluetoothLevel). */
    protected abstract void onBluetoothStatus(int status);

    /** BluetoothAdapter's STATE_* as the level the app's subscribers read. */
    private static int bluetoothLevel(int state) {
        // STATE_ON gives 1 and STATE_OFF gives 4. Any other state, including the ERROR default
        // used when the broadcast has no state extra, gives -1, which is passed on unchanged.
        // Level 2 is never produced.
        switch (state) {
            case BluetoothAdapter.STATE_TURNING_ON:
                return 0;
            case BluetoothAdapter.STATE_ON:
                return 1;
            case BluetoothAdapter.STATE_TURNING_OFF:
                return 3;
            case BluetoothAdapter.STATE_OFF:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Number of activities started and not yet stopped. It is changed only by ForegroundWatcher's
     * callbacks, which the platform calls on the main thread.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // Logging is set up first, so the setup steps after it can already log.
        initLogger();
        RetrofitConfig.init(this, isDebugMode());
        // The three timeouts are applied after RetrofitConfig.init, in seconds as the subclass
        // gives them.
        RetrofitConfig.setConnectTimeout(getConnectTimeout());
        RetrofitConfig.setWriteTimeout(getWriteTimeout());
        RetrofitConfig.setReadTimeout(getReadTimeout());
        registerActivityLifecycleCallbacks(new ForegroundWatcher());
        NetworkUtils.register(this, this::onNetworkChanged);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBluetoothStatus(bluetoothLevel(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)));
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // OnePixelReceiver reports screenOff. The value is inverted, so onOnePxChanged receives
        // true when the screen turns on.
        registerReceiver(new OnePixelReceiver(needsOnePx(), screenOff -> onOnePxChanged(!screenOff)), screenFilter);
        if (isPrivacyAgreed()) {
            onInitComplete();
        }
    }

    /**
     * The log folder is the config's tag when set, else its folder under the storage path.
     */
    private void initLogger() {
        LogConfig config = getAppConfig();
        // When set, the tag is the whole log folder. Otherwise, with folder "logs", logs go to the
        // storage path followed by /logs.
        String logDir = config.tag != null ? config.tag
                : getStoragePath() + File.separator + config.getFolder();
        Logger2.setEnabled(config.enabled);
        Logger2.init(this, logDir, config.maxSize, config.maxFiles);
    }

    /**
     * The app's external files folder, or its internal one when no external storage is mounted.
     */
    public String getStoragePath() {
        File dir = getExternalFilesDir(null);
        return (dir != null ? dir : getFilesDir()).getAbsolutePath();
    }

    public boolean isNetworkConnected() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    private class ForegroundWatcher implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment means only the step from 0 to 1 reports foreground. When the app goes
            // from screen A to screen B, B starts before A stops: the count goes 1, 2, 1, and
            // nothing is reported.
            if (startedActivities++ == 0) {
                onForegroundChanged(true);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement means only the step back to 0, the last started activity stopping,
            // reports background.
            if (--startedActivities == 0) {
                onForegroundChanged(false);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
