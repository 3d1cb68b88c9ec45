/*
 * Briefly runs in the foreground under notification id 1337, the same id BluetoothLeService uses
 * below 8.0. After one second on a background thread it drops foreground state, cancels that id
 * and stops itself.
 */
package com.mivolor.etoolc.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.mivolor.etoolc.R;

/**
 * 通知栏显示服务 8.0 以下
 *
 */
public class CancelNoticeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this); //获取一个Notification构造器
        builder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.app_name));                               // 隐藏通知, 让服务设置为前台服务
        // The id must stay equal to BluetoothLeService's 1337, or the cancel in
        // stopNoticeAfterDelay removes nothing.
        startForeground(1337, builder.build());
        // The one-second sleep runs on its own thread so it does not block the main thread that
        // runs onStartCommand.
        new Thread(this::stopNoticeAfterDelay).start();
        return super.onStartCommand(intent, flags, startId);
    }

    //停止通知
    private void stopNoticeAfterDelay() {
        SystemClock.sleep(1000);
        stopForeground(true);           // 去掉前台
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); // 去掉通知
        manager.cancel(1337);
        stopSelf();
    }
}
