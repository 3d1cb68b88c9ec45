/*
 * Sets a screen's title text and throttles clicks on its back icon, which then either finishes the
 * activity or calls an OnBackListener.
 */
package com.mivolor.etoolc.data;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonix.lib_base.rx.click.ViewClicks;

public class BackClickBinder {

    /**
     * Throttle window in milliseconds handed to ViewClicks, fixed at 2000 by the constructor.
     */
    private int delayMillis;

    public BackClickBinder() {
        delayMillis = 2000;
    }

    public void bindTitleAndBack(final Activity activity, TextView title, ImageView back, String titleStr) {
        title.setText(titleStr);
        ViewClicks.throttleClicks(back, delayMillis, v -> finishActivity(activity, v));
    }

    private static void finishActivity(Activity activity, View v){
        activity.finish();
    }

    public void bindTitleAndCallback(TextView title, ImageView back, String titleStr, final OnBackListener back_listener) {
        title.setText(titleStr);
        // The listener is captured when binding, so a null listener only fails on the first click.
        ViewClicks.throttleClicks(back, delayMillis, v -> invokeBack(back_listener, v));
    }

    private static void invokeBack(OnBackListener backListener, View v){
        backListener.onBack();
    }

    public interface OnBackListener {
        void onBack();
    }
}
