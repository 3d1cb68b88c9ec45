/*
 * Keeps the app's Bluetooth Low Energy link alive as a sticky foreground service that runs on the
 * main thread. On creation it registers with EventBus, starts a foreground notification and
 * installs two static callbacks. Status reports go to dispatchBleStatus, which corrects the
 * connection through BleConnectManager and rebroadcasts the status, while command reports renew a
 * partial wake lock. Adapter on/off events arrive through onMessageEvent and either tear down the
 * link or reconnect to the saved device address. The static scan helpers drive BleScanner directly
 * and touch no service state.
 */
package com.mivolor.etoolc.server;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.TickTimer;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.ble.command.BleScanner;
import com.mivolor.etoolc.ble.config.EBleConnectionStatus;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.event.BleEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *    服务   运行在  app进程  主线程
 */
public class BluetoothLeService extends Service {

    /**
     * Static, so whichever code calls setOnBleStatusListener last wins; onCreate points it at
     * dispatchBleStatus.
     */
    private static OnBleStatusListener bleStatusListener;   //蓝牙状态监听
    /**
     * Also public; onCreate binds it to this instance's renewWakeLock, so the static field holds a
     * reference to the running service.
     */
    public static OnBleCmdListener bleCmdListener;   //蓝牙指令监听
    private String cancelChannelId = "cancel_id";            //8.0 通知栏消失标志
    /**
     * Non-null only while a lock acquired by acquireWakeLock has not been released yet.
     */
    private PowerManager.WakeLock wakeLock;    //锁
    private TickTimer keepAliveTimer;     //定时器
    /**
     * Epoch millis of the last time the release timer was restarted; starting at 0 makes the first
     * renewal always schedule a timer.
     */
    private long lastWakeLockTime;   //上次唤醒时间

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null redelivery does not matter.
        return Service.START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // 连接成功与失败监听
        Logger2.logError("[ble service] onCreate");
        // Balanced by the unregister in onDestroy; EventBus delivers to the @Subscribe method
        // onMessageEvent.
        EventBus.getDefault().register(this);   //注册到观察者列表

        //1 8.0 以下  通知栏消失 固定模式
        startForegroundNotice();

        // Both listeners are installed only here, so they are set only after the service has been
        // created at least once.
        setOnBleStatusListener(BluetoothLeService::dispatchBleStatus);
        setOnBleCmdListener(BluetoothLeService.this::renewWakeLock);
    }

    //分发蓝牙连接状态  到 用户模块
    private static void dispatchBleStatus(EBleConnectionStatus status) {
        Logger2.logError("[ble service]蓝牙连接状态 status:" + status);
        // CONNECT_REFUSED and CONNECT_FAILED drop the link, CONNECT_DISMISS tries to restore it,
        // and any other status is only rebroadcast.
        switch (status) {
            case CONNECT_REFUSED:
                BleConnectManager.getInstance().disconnect();
                break;
            case CONNECT_DISMISS:
                BleConnectManager.getInstance().reconnect();
                break;
            case CONNECT_FAILED:
                BleConnectManager.getInstance().disconnect();
                break;
        }

        // Posted for every status, after the corrective action has been started.
        EventBus.getDefault().post(new BleEvents.ConnectionStatus(status));
    }

    //续防睡眠机制锁
    private void renewWakeLock() {
        System.out.println("【Ble服务】开始 锁 唤醒");
        acquireWakeLock();
        long now = System.currentTimeMillis();
        // Restarts the release timer at most once per 240 s, while the 300 s window still has 60 s
        // left. Example: a command at t=0 acquires and schedules release at 300 s; one at t=100 s
        // only re-checks the lock; one at t=250 s cancels the old timer and moves release to 550
        // s.
        if (now - lastWakeLockTime > 1000 * 240) {
            lastWakeLockTime = now;
            if (this.keepAliveTimer != null) {
                // The old timer is cancelled first so its earlier timeout cannot release the lock
                // that the new window is meant to keep.
                this.keepAliveTimer.cancel();
            }
            this.keepAliveTimer = new TickTimer();
            // 锁300秒后释放
            this.keepAliveTimer.startDelayed(1000 * 300, this::onKeepAliveTimeout);
        }
    }

    private void onKeepAliveTimeout(long tick) {
        this.releaseWakeLock();
    }

    /// 用于锁定设备防止休眠
    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock() {
        // Holds at most one lock, and repeat calls while it is held do nothing. The lock is
        // acquired without a timeout and stays until releaseWakeLock runs.
        if (this.wakeLock == null) {
            System.out.println("【Ble服务】锁 唤醒");
            PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
            assert  manager != null;
            this.wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"PARTIAL_WAKE_LOCK");
            this.wakeLock.acquire();
        }
    }

    /// 释放唤醒锁
    public void releaseWakeLock() {
        // Clearing the field after release lets the next acquireWakeLock create a fresh lock.
        if (this.wakeLock!=null&&this.wakeLock.isHeld()) {
            System.out.println("【Ble服务】锁 释放");
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }


    //8.0 以下  通知栏消失 固定模式
    private void startForegroundNotice(){
        // On 8.0 and later the notification needs a channel; IMPORTANCE_NONE with no badge keeps
        // it from being shown while the service still runs in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(cancelChannelId, "服务通知",
                    NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .build();
            // Builds an android.resource Uri from the package name and the raw resource id, used
            // as the channel sound.
            String path = "android.resource://" + getPackageName() + "/" + R.raw.phone_disconnected;
            channel.setSound(Uri.parse(path), audioAttributes);

            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
            // Id 1337 is shared with CancelNoticeService, whose cancel(1337) depends on it.
            startForeground(1337, new Notification.Builder(getApplicationContext(), cancelChannelId)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.app_name))
                    .setAutoCancel(true)
                    .build()
            );

        }else {
            startForeground(1337,  new NotificationCompat.Builder(this)
                    .setContentText("Ready to work...")
                    .build());
            // Below 8.0 the helper service posts under the same id 1337, then withdraws it after a
            // second.
            startService(new Intent(this, CancelNoticeService.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so EventBus stops delivering events to a destroyed
        // service.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients use startService and the static methods.
        return null;
    }




    ////蓝牙状态回调方法  start//////////////////////

    //停止蓝牙连接
    public static void stopBleConnection() {
        BleScanner.getInstance().stopScan();
    }

    //开始连接
    public static void startBleConnection() {
        BleScanner.getInstance().startScan();
    }

    //重新扫描连接
    public static void reset() {
        // Stops any running scan before starting a new one.
        stopBleConnection();
        startBleConnection();
    }

    public interface OnBleStatusListener {
        void onBleConnectStatus(EBleConnectionStatus status);
    }

    public interface OnBleCmdListener {
        void onCmd();
    }

    public static void setOnBleStatusListener(OnBleStatusListener element) {
        bleStatusListener = element;
    }
    // 获取连接状态监听
    public static OnBleStatusListener getOnBleStatusListener() {
        return bleStatusListener;
    }

    public static void setOnBleCmdListener(OnBleCmdListener element) {
        bleCmdListener = element;
    }
    // 获取指令监听
    public static OnBleCmdListener getOnBleCmdListener() {
        return bleCmdListener;
    }

    ////蓝牙状态回调方法  end//////////////////////

    // 蓝牙信号接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BleEvents.SignalLevel signalLevel) {
        // 蓝牙 关闭
        if (signalLevel.getLevel() == 4) {
            // Level 4 is treated as the adapter switched off. A connected device is first reported
            // as CONNECT_DISMISS through the status listener, and the link is then disconnected
            // either way.
            Logger2.logError("[ble service] 蓝牙被关闭 清除连接的deviceMirror");
            if (DeviceComponent.getInstance().isConnected()) {
                BluetoothLeService.bleStatusListener.onBleConnectStatus(EBleConnectionStatus.CONNECT_DISMISS);
            }
            BleConnectManager.getInstance().disconnect();
        }
        // 蓝牙开启
        else if (signalLevel.getLevel() == 1) {
            Logger2.logError("[ble service] 蓝牙被打开");
            // Level 1 is treated as the adapter switched on and reconnects to the MAC saved in the
            // user config. Other levels are ignored.
            String address = UserConfigComponent.getInstance().getUserConfig().getDeviceMac();
            BleConnectManager.getInstance().connectByAddress(address);
        }
    }
}
