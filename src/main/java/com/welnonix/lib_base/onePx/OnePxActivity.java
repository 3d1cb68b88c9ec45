/*
 * onCreate shrinks the window to one pixel and registers for the finish broadcast; onDestroy
 * unregisters it. The receiver lives exactly as long as the activity, so no broadcast reaches a
 * destroyed activity.
 */
package com.welnonix.lib_base.onePx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * The one-pixel activity OnePixelReceiver opens while the screen is off, so the process keeps
 * foreground priority; it closes on the "finish" broadcast sent when the screen turns on.
 */
public class OnePxActivity extends Activity {
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window is placed at the top-left corner and sized 1 by 1 pixel, so it covers almost
        // nothing.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // The receiver matches only this exact action name.
        IntentFilter filter = new IntentFilter("finish");
        // API 33 added the overload with an export flag; RECEIVER_NOT_EXPORTED means no other app
        // can deliver to this receiver. Older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving it registered would leak the receiver
        // after the activity is destroyed.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
