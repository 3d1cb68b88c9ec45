// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves
// in a form this build links: only the members the app calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-down header: a title for each state and the time of the last refresh. The labels are read
 * when a header is built, so set them first.
 */
public class ClassicsHeader extends InternalClassics<ClassicsHeader> implements RefreshHeader {
    public static String REFRESH_HEADER_PULLING = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_LOADING = "Loading...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";
    /** A SimpleDateFormat pattern for the last-refresh line. */
    public static String REFRESH_HEADER_UPDATE = "'Last update' M-d HH:mm";

    private final String[] titles;
    private final SimpleDateFormat updateFormat;
    private final TextView timeText;
    /**
     * This stub keeps the last-refresh time only in this object, so the time line stays hidden
     * until a refresh finishes; the library stores it in shared preferences and shows it from the
     * start.
     */
    private Date lastUpdate;

    public ClassicsHeader(Context context) {
        super(context);
        titles = new String[]{REFRESH_HEADER_PULLING, REFRESH_HEADER_RELEASE, REFRESH_HEADER_REFRESHING,
                REFRESH_HEADER_FINISH};
        updateFormat = new SimpleDateFormat(REFRESH_HEADER_UPDATE, Locale.getDefault());
        LinearLayout lines = new LinearLayout(context);
        lines.setOrientation(VERTICAL);
        removeView(titleText);
        lines.addView(titleText);
        timeText = new TextView(context);
        timeText.setVisibility(GONE);
        lines.addView(timeText);
        addView(lines);
        onStateChanged(STATE_PULLING);
    }

    /** Time line size in sp. */
    public ClassicsHeader setTextSizeTime(float size) {
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public ClassicsHeader setTextTimeMarginTop(float dp) {
        ((LinearLayout.LayoutParams) timeText.getLayoutParams()).topMargin = dp(dp);
        return this;
    }

    @Override
    public ClassicsHeader setAccentColor(int color) {
        timeText.setTextColor(color);
        return super.setAccentColor(color);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        titleText.setText(titles[state]);
        if (state == STATE_FINISH) {
            lastUpdate = new Date();
        }
        if (lastUpdate != null) {
            timeText.setText(updateFormat.format(lastUpdate));
            timeText.setVisibility(VISIBLE);
        }
    }
}
