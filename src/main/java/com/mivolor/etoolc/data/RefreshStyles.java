/*
 * Configures the classic SmartRefreshLayout footer and header for a screen. applyFooterStyle turns
 * off auto load-more and overscroll bounce and installs a black-and-white footer. applyHeaderStyle
 * enables pull-to-refresh, sets localized header texts and installs a header with its own progress
 * image.
 */
package com.mivolor.etoolc.data;

import android.graphics.Color;

import com.welnonix.lib_base.base.BaseActivity;
import com.welnonix.lib_base.base.BaseCore;
import com.mivolor.etoolc.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class RefreshStyles {

    public static void applyFooterStyle(final BaseActivity activity,RefreshLayout smartRefresh){
        // Load-more then runs only when the user pulls the footer, not automatically at the end of
        // the list.
        smartRefresh.setEnableAutoLoadMore(false);
        smartRefresh.setEnableOverScrollBounce(false);
        ClassicsFooter ball = new ClassicsFooter(activity);
        ball.setPrimaryColor(Color.BLACK);
        ball.setAccentColor(Color.WHITE);
        ball.setTextSizeTitle(16.0F);
        ball.setFinishDuration(500);
        ball.setDrawableMarginRight(20.0F);
        ball.setDrawableArrowSize(20.0F);
        ball.setDrawableProgressSize(20.0F);
        ball.setDrawableSize(20.0F);
        smartRefresh.setRefreshFooter(ball);
    }

    public static void applyHeaderStyle(final BaseCore core, RefreshLayout smartRefresh){

        smartRefresh.setEnableOverScrollBounce(false);
        smartRefresh.setEnableRefresh(true);
        smartRefresh.setEnableHeaderTranslationContent(true);

        // The rebound animation lasts 250 ms.
        smartRefresh.setReboundDuration(250);


        // These are static fields, so the strings are shared by every ClassicsHeader in the
        // process, not just the one built below.
        ClassicsHeader.REFRESH_HEADER_PULLING = core.getStringById(R.string.main_per_ptr_down_can_add);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = core.getStringById(R.string.main_per_ptr_refing);
        ClassicsHeader.REFRESH_HEADER_LOADING = core.getStringById(R.string.main_per_ptr_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = core.getStringById(R.string.main_per_ptr_ref_to_notify);
        ClassicsHeader.REFRESH_HEADER_FINISH = core.getStringById(R.string.main_per_ptr_notify_ok);
        ClassicsHeader.REFRESH_HEADER_UPDATE = core.getStringById(R.string.main_per_ptr_last_time);

        ClassicsHeader pointBall = new ClassicsHeader(core.getHostContext());
        pointBall.setTextSizeTitle(14.0F);
        pointBall.setTextSizeTime(14.0F);
        pointBall.setTextTimeMarginTop(4.0F);
        pointBall.setFinishDuration(Color.TRANSPARENT);
        pointBall.setProgressResource(R.mipmap.act_main_ptr_point);
        pointBall.setDrawableArrowSize(26.0F);
        smartRefresh.setRefreshHeader(pointBall);
    }
}
