/*
 * Non-cancelable dialog with one agree control. next attaches the caller's listener through
 * ViewClicks.throttleClicks with a 1000 ms window, and the listener receives agreeView rather than
 * the clicked view. Nothing here dismisses the dialog, so closing it on agree is up to the
 * listener.
 */
package com.mivolor.etoolc.ui.consent;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.BaseDialog;
import com.mivolor.etoolc.R;

/**
 * 用户隐私、使用声明
 */
public class NextDialog extends BaseDialog {

    private View agreeView;

    public NextDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_next;
    }

    @Override
    protected boolean isCancelable() {
        return false;
    }

    @Override
    protected double getWidthScale() {
        return 0.8;
    }

    @Override
    protected View findCardView(View rootView) {
        return rootView.findViewById(R.id.dialog_command_card);
    }

    @Override
    protected void initView(View rootView) {
        agreeView = rootView.findViewById(R.id.dialog_command_tv_agree);
    }

    /**
     * Needs agreeView from initView first; a null listener is accepted and clicks then do nothing.
     */
    public void next(View.OnClickListener listener) {
        ViewClicks.throttleClicks(agreeView, 1000L, view -> onAgreeClicked(listener, view));
    }

    private void onAgreeClicked(View.OnClickListener listener, View view) {
        if (null != listener) {
            listener.onClick(agreeView);
        }
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected boolean isBottomGravity() {
        return false;
    }

    @Override
    protected void onDialogCreated(Dialog selfDialog) {
    }
}
