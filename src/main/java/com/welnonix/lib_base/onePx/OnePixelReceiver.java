/*
 * Reacts to screen off and screen on broadcasts by reporting each change to a ScreenStateListener
 * and, when enabled, opening OnePxActivity on screen off and sending a finish broadcast on screen
 * on.
 */
package com.welnonix.lib_base.onePx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnePixelReceiver extends BroadcastReceiver {

    private ScreenStateListener listener;
    private Boolean launchActivity;

    public OnePixelReceiver(boolean openOnePx, ScreenStateListener listener) {
        this.listener = listener;
        launchActivity = openOnePx;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than screen off or screen on is ignored.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            listener.onScreenChanged(true);

            if (launchActivity) {
                Log.e("OnePx", "屏幕关闭启动1像素Activity");
                Intent activity = new Intent(context, OnePxActivity.class);
                activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setFlags replaces the flags set by addFlags, leaving NEW_TASK plus
                // EXCLUDE_FROM_RECENTS; NEW_TASK is needed because a receiver's context is not an
                // activity.
                activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(activity);

            }

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            listener.onScreenChanged(false);
            if (launchActivity) {
                //传给1像素Activity，销毁1像素Activity。
                Log.e("OnePx", "屏幕打开 结束1像素");
                // This broadcast names no component, so any receiver registered for the action
                // "finish" gets it.
                context.sendBroadcast(new Intent("finish"));
            }

        }
    }
}
