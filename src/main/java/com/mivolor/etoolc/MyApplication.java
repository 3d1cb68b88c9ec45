/*
 * Application subclass that supplies settings to BaseApplication's hooks. Once base initialisation
 * completes, it sets up storage paths, the local database, BLE, crash and analytics reporting,
 * push, HTTP cookie and login listeners, and the speech SDK. It also serves as the HTTP layer's
 * cookie and other-login listener: it saves the user ID and token from cookies into the user
 * config and opens a logout screen when the session is taken elsewhere. Network and Bluetooth
 * status changes from the base class are rebroadcast as EventBus events.
 */
package com.mivolor.etoolc;

import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;

import com.welnonix.lib_alipush.PushHelper;
import com.welnonix.lib_alipush.PushListener;
import com.welnonix.lib_base.base.BaseApplication;
import com.welnonix.lib_base.logging.LogConfig;
import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.XRetrofit;
import com.welnonix.lib_base.retrofit.api.CookieListener;
import com.welnonix.lib_base.retrofit.observer.ResponseHandler;
import com.cm.speech.sdk.OrionSDK;
import com.welnonix.lib_base.util.CrashHandler2;
import com.mivolor.etoolc.activity.LogOutAct;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.event.BleEvents;
import com.mivolor.etoolc.notification.NotificationHelper;
import com.mivolor.etoolc.wxapi.WxApiHelper;
import com.meituan.android.walle.WalleChannelReader;
import com.starot.lib_ble.baseble.BleManager;
import com.starot.lib_bugly.BuglyHelper;
import com.zhytek.AppConfig;
import com.zhytek.lib_mtalog.MtaLogHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class MyApplication extends BaseApplication implements CookieListener, ResponseHandler.LoginListener {
    /**
     * Assigned in onInitComplete and null before then; the push warning callback uses it to build
     * notifications.
     */
    public static Context appContext;
    private String logDir;

    @Override
    protected boolean isPrivacyAgreed() {
        return true;
    }

    @Override
    protected int getConnectTimeout() {
        return 10;
    }

    @Override
    protected int getWriteTimeout() {
        return 10;
    }

    @Override
    protected int getReadTimeout() {
        return 10;
    }

    @Override
    protected int getCacheSize() {
        return 0;
    }

    @Override
    protected void onInitComplete() {
        appContext = this;
        // Must run before initLifecycleWatcher, which builds the crash-log folder from this
        // storage path.
        initStoragePaths();
        LitePal.initialize(this);
        // initBle reads the saved serial number from the user config.
        initBle();
        initAppConfig();
        initMultidex();
        initOnePx();
        initNetworkMonitor();
        initLifecycleWatcher();
        WxApiHelper.register(this, "YOUR_WECHAT_APP_ID");
        initSettings();
        initRetrofit();
        // the speech SDK's recognition (the study drill) runs on the app's context
        OrionSDK.init(this, null);
        registerBluetoothReceiver();
    }

    private void registerBluetoothReceiver() {
        // Sets up push and attaches a listener that logs success and failure, and turns warnings
        // into a local notification.
        PushHelper.initPush(this);
        PushHelper.setListener(new PushListener() {
            @Override
            public void onPushSuccess() {
                Logger2.logError("[push] success");
            }

            @Override
            public void onPushFailed(String code, String msg) {
                Logger2.logError("[push] error code %s, msg %S", code, msg);
            }

            @Override
            public void onPushWarning(String title, String summary) {
                Logger2.logError("[push] title %s summary %s", title, summary);
                new NotificationHelper(appContext).showNotification(title, summary);
            }
        });
    }

    private void initRetrofit() {
        // Forwards messages from Logger2's log listener into the crash reporter's log.
        Logger2.setLogListener((format, argv) -> logToCrashReport(format, argv));
    }

    private static void logToCrashReport(String format, Object[] argv) {

        // String.format throws if the format and arguments disagree, for example a message with a
        // stray % sign.
        BuglyHelper.log(String.format(format, argv));
    }

    private void initSettings() {
        String channel = WalleChannelReader.getChannel(this);

        // A missing channel tag falls back to "TEST", so analytics still initialise on unsigned
        // builds.
        if (channel != null) {
            MtaLogHelper.getInstance(this).init(this, true, "YOUR_MTA_APP_KEY", channel);
        } else {
            MtaLogHelper.getInstance(this).init(this, true, "YOUR_MTA_APP_KEY", "TEST");
        }

    }

    private void initAppConfig() {
        String channel = WalleChannelReader.getChannel(this);
        // Same channel fallback as initSettings, applied to crash reporting.
        if (channel != null) {
            BuglyHelper.init(this, "YOUR_BUGLY_APP_ID", "com.mivolor.etoolc", "1.1.0", channel, AppConfig.debugMode);
        } else {
            BuglyHelper.init(this, "YOUR_BUGLY_APP_ID", "com.mivolor.etoolc", "1.1.0", "TEST", AppConfig.debugMode);
        }
    }

    private void initLifecycleWatcher() {
        if (AppConfig.logToFile)
            CrashHandler2.getInstance().init(this, TtsComponent.getInstance().getTtsConfig().getStoragePath() + "/log");
    }

    @Override
    protected void onOnePxChanged(boolean foreground) {

    }

    @Override
    protected boolean needsOnePx() {
        return true;
    }

    private void initOnePx() {
        // Registers this object as the HTTP client's cookie listener, so that onCookie receives
        // cookies.
        XRetrofit.getInstance().cookie(this);
    }


    private void initNetworkMonitor() {
        // Registers this object to receive onOtherLogin notifications.
        XRetrofit.getInstance().loginOther(this);
    }

    @Override
    protected boolean isDebugMode() {
        return true;
    }

    @Override
    protected LogConfig getAppConfig() {
        LogConfig logConfig = new LogConfig();
        logConfig.setEnabled(true);
        logConfig.setFolder("logs");
        logConfig.setMaxSize(5);
        logConfig.setMaxFiles(5);
        // This resolves to the storage path plus Spark/log, the same folder the crash handler
        // writes to; the tag field carries the full path.
        logDir = getStoragePath() + File.separator + "Spark" + File.separator + "log";
        logConfig.setTag(logDir);

        return logConfig;
    }

    @Override
    protected void onForegroundChanged(boolean foreground) {

        // The TTS config is marked as background whenever the app leaves the foreground.
        TtsComponent.getInstance().getTtsConfig().setBackground(!foreground);
    }

    /**
     * 网络变化
     *
     * @param isMobileConn
     * @param isWifiConn
     */
    @Override
    protected void onNetworkChanged(boolean isMobileConn, boolean isWifiConn) {
        Logger2.logError("[网络变化] isMobileConn " + isMobileConn + " isWifiConn：" + isWifiConn);
        // Posts the combined result of isNetworkConnected rather than the two flags, so
        // subscribers see a single boolean.
        EventBus.getDefault().post(new BleEvents.Enablement(isNetworkConnected()));
    }

    /**
     * 蓝牙广播变化
     */
    @Override
    protected void onBluetoothStatus(int status) {
        Logger2.logError("[蓝牙广播变化] status " + status);
        // The raw status integer is passed on unchanged inside a SignalLevel event.
        EventBus.getDefault().post(new BleEvents.SignalLevel(status));
    }

    private void initStoragePaths() {
        TtsComponent.getInstance().getTtsConfig().setStoragePath(getStoragePath() + "/Spark");
    }


    private void initMultidex() {
        MultiDex.install(this);
    }


    private void initBle() {
        // Allows a single connection, with no connect or operate retries and timeouts of 5000,
        // 10000 and 5000 for scan, connect and operate.
        BleManager.config()
                .setScanTimeout(5000)
                .setConnectTimeout(10000)
                .setOperateTimeout(5000)
                .setConnectRetryCount(0)
                .setConnectRetryInterval(0)
                .setOperateRetryCount(0)
                .setOperateRetryInterval(500)
                .setMaxConnectCount(1);
        // The builder settings above are applied before init is called.
        BleManager.getInstance().init(this); // 初始化BleManager
        String sn = UserConfigComponent.getInstance().getUserConfig().getSn();
        BleManager.getInstance().setSn(sn);
    }

    /**
     * token userId
     *
     * @param cookie
     */
    @Override
    public void onCookie(String cookie) {
        // Only the first cookie attribute is parsed: "user_id=42; Path=/" splits on ";" then "="
        // into ["user_id", "42"] and saves 42. If that first pair has no "=", indexing [1] throws.
        if (cookie.contains("user_id")) {
            String[] userIds = cookie.split(";")[0].split("=");
            Logger2.logError("[user_id] is %s", userIds[1]);
            UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.UserId, userIds[1]);

        } else if (cookie.contains("access_token")) {
            String[] tokens = cookie.split(";")[0].split("=");
            Logger2.logError("[access_token] received");
            UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.Token, tokens[1]);
        }
    }

    /**
     * 在别处登录通知
     */
    @Override
    public void onOtherLogin() {
        Logger2.logError("[MyApplication] onOtherLogin");
        Intent intent = new Intent(this, LogOutAct.class);
        // NEW_TASK is required when starting an activity from an Application context rather than
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
