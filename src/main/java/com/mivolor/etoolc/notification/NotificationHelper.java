/*
 * Posts user notifications that open MainStudyAct when tapped. On Android 8.0 and later it uses
 * the platform builder with a channel, and below that it uses the compat builder. showNotification
 * drives the flow: it makes the PendingIntent, creates the channel when needed, builds through one
 * of the two builder methods and posts through a NotificationManager fetched on first use. Each
 * helper instance keeps its own counter of notification ids.
 */
package com.mivolor.etoolc.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.MainStudyAct;

/**
 * 辅助类
 */
public class NotificationHelper extends ContextWrapper {

    /**
     * Fetched on first use by getNotificationManager and reused afterwards.
     */
    private NotificationManager notificationManager;   //通知管理器
    /**
     * Incremented after every post, so each notification from this instance gets a new id and adds
     * to the shade instead of replacing the last one; a new helper starts again at 1.
     */
    private int notificationId = 1;

    public NotificationHelper(Context context) {
        super(context);
    }

    //创建通道
    public void createChannel() {
        // The id "channel_1" must match the channel id passed in buildNotification, or
        // notifications built there have no existing channel on 8.0 and later.
        NotificationChannel channel = new NotificationChannel("channel_1",
                "词汇练习",
                NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(channel);

    }

    private NotificationManager getNotificationManager(){
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    //创建通知
    public Notification.Builder buildNotification(String title,String message,PendingIntent pendingIntent) {
        // The two-argument constructor exists only from API 26, so callers must stay behind the
        // version check in showNotification.
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), "channel_1")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.logo)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        return builder;
    }

    //获取创建通知(兼容)
    public NotificationCompat.Builder buildCompatNotification(String title,
                                                         String message,
                                                         PendingIntent pendingIntent) {
        // No channel id is given, which only fits the pre-8.0 path that uses this builder.
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.logo)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    //发送通知
    public void showNotification(String title, String message) {
        // Request code 0 and the same target Intent mean every call gets the same PendingIntent
        // back, with FLAG_UPDATE_CURRENT refreshing it and FLAG_IMMUTABLE keeping its Intent
        // fixed.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                new Intent(this, MainStudyAct.class),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called on every post; creating a channel whose id already exists leaves the existing
            // channel in place, so repeat calls add no channels.
            createChannel();
            Notification notification = buildNotification(title, message, pi).build();
            getNotificationManager().notify(notificationId, notification);
        } else {
            Notification notification = buildCompatNotification(title, message, pi).build();
            getNotificationManager().notify(notificationId, notification);
        }

        notificationId ++;
    }

}
