/*
 * Handles a forced logout after the account has signed in on another device. When its data loads,
 * it shows a dialog that cannot be cancelled. Confirming logs the user out, clears the stored
 * config and posts progress 1, which MainStudyAct handles by closing itself and opening LogInAct.
 * Then this activity finishes.
 */
package com.mivolor.etoolc.activity;

import android.view.View;
import android.view.Window;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.data.ConfigLoader;
import com.mivolor.etoolc.event.TransferEvents;
import com.mivolor.etoolc.ui.pay.PayDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理强制下线的情况
 */

public class LogOutAct extends MyBaseAct {

    // 账号已在其它设备上登陆
    private PayDialog logoutDialog;

    @Override
    protected int applyStatusBar() {
        // Must be requested before any content is set on the window. The returned 0 means no
        // layout resource is supplied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        // Keeps the notice from being built a second time while one already exists.
        if (logoutDialog != null) {
            return;
        }

        logoutDialog = new PayDialog(this);
        logoutDialog.builder()
                .disableCancel()
                .show();
        logoutDialog.setTitle("下线通知");
        logoutDialog.hideBtnOne();
        logoutDialog.setIcon(R.mipmap.act_buy_language_pay_error);
        logoutDialog.setMessage("账号已在其他设备上登录");
        logoutDialog.setSureButton(loadString(R.string.sure), this::onLogoutConfirm);
    }

    private void onLogoutConfirm(View v) {
        // The dialog is dismissed and its reference cleared before the session and config are
        // wiped. The progress event is posted last so the main screen reacts after the user data
        // is gone.
        logoutDialog.dismiss();
        logoutDialog = null;
        UserConfigComponent.getInstance().logout();
        ConfigLoader.getInstance()
                .getConfig()
                .clear();
        EventBus.getDefault().post(new TransferEvents.Progress(1));
        finish();
    }

    @Override
    protected void initListeners() {

    }
}
