// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves
// in a form this build links: only the members the app calls.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The classic header and footer: a drawable and a title line on a coloured bar. */
public abstract class InternalClassics<T extends InternalClassics<T>> extends LinearLayout {
    public static final int STATE_PULLING = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_FINISH = 3;

    protected final TextView titleText;
    protected final ImageView progressView;
    protected int finishDuration = 500;

    protected InternalClassics(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
        progressView = new ImageView(context);
        addView(progressView, new LayoutParams(dp(20), dp(20)));
        titleText = new TextView(context);
        titleText.setTextColor(Color.DKGRAY);
        addView(titleText);
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setPrimaryColor(int color) {
        setBackgroundColor(color);
        return self();
    }

    public T setAccentColor(int color) {
        titleText.setTextColor(color);
        return self();
    }

    /** Title size in sp. */
    public T setTextSizeTitle(float size) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return self();
    }

    /** How long the finished state shows before the bar goes, in ms. */
    public T setFinishDuration(int duration) {
        finishDuration = duration;
        return self();
    }

    public T setDrawableMarginRight(float dp) {
        ((LayoutParams) progressView.getLayoutParams()).rightMargin = dp(dp);
        return self();
    }

    public T setDrawableSize(float dp) {
        setDrawableArrowSize(dp);
        return setDrawableProgressSize(dp);
    }

    public T setDrawableArrowSize(float dp) {
        // This stub has no arrow view and resizes the progress image, unlike the library's header,
        // which has a separate arrow.
        return setDrawableProgressSize(dp);
    }

    public T setDrawableProgressSize(float dp) {
        LayoutParams params = (LayoutParams) progressView.getLayoutParams();
        params.width = dp(dp);
        params.height = dp(dp);
        progressView.setLayoutParams(params);
        return self();
    }

    public T setProgressResource(int resId) {
        // This stub shows the image in every state and never spins it, unlike the library, which
        // shows it only while refreshing.
        progressView.setImageResource(resId);
        return self();
    }

    public int getFinishDuration() {
        return finishDuration;
    }
}
