package com.mivolor.etoolc.data;

import android.graphics.Color;

import com.welnonix.lib_base.base.BaseActivity;
import com.welnonix.lib_base.base.BaseCore;
import com.mivolor.etoolc.R;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class RefreshStyles {

    /**
     * Configures a refresh layout for loading more at the bottom with a black bar and white text.
     */
    public static void applyFooterStyle(final BaseActivity activity,i smartRefresh){
        smartRefresh.k(false);
        smartRefresh.l(false);
        ClassicsFooter ball = new ClassicsFooter(activity);
        ball.b(Color.BLACK);
        ball.d(Color.WHITE);
        ball.c(16.0F);
        // The int overload and the float overload of e set different properties; keep both calls.
        ball.e(500);
        ball.e(20.0F);
        ball.f(20.0F);
        ball.g(20.0F);
        ball.d(20.0F);
        smartRefresh.b(ball);
    }

    /**
     * Configures the pull-down header; the label strings are static, so they change every header
     * created afterwards, not just this one.
     */
    public static void applyHeaderStyle(final BaseCore core, i smartRefresh){

        smartRefresh.l(false);
        smartRefresh.i(true);
        smartRefresh.h(true);

        smartRefresh.e(250);


        // The labels must be assigned before the header is constructed for the new text to be
        // used.
        ClassicsHeader.a = core.getStringById(R.string.main_per_ptr_down_can_add);
        ClassicsHeader.b_3 = core.getStringById(R.string.main_per_ptr_refing);
        ClassicsHeader.c = core.getStringById(R.string.main_per_ptr_loading);
        ClassicsHeader.d = core.getStringById(R.string.main_per_ptr_ref_to_notify);
        ClassicsHeader.e = core.getStringById(R.string.main_per_ptr_notify_ok);
        ClassicsHeader.g = core.getStringById(R.string.main_per_ptr_last_time);

        ClassicsHeader pointBall = new ClassicsHeader(core.getHostContext());
        pointBall.c(14.0F);
        pointBall.a(14.0F);
        pointBall.b(4.0F);
        pointBall.e(Color.TRANSPARENT);
        pointBall.c(R.mipmap.act_main_ptr_point);
        pointBall.f(26.0F);
        smartRefresh.b(pointBall);
    }
}
