/*
 * Non-cancelable consent dialog with a title, a body, a policy link line and agree and disagree
 * controls. The caller fills the text and registers listeners with cancel, agree and
 * showPolicyText; the dialog never dismisses itself, so closing is left to those listeners. Agree
 * and disagree clicks are throttled to one per 1000 ms and hand the control's own view to the
 * listener.
 */
package com.mivolor.etoolc.ui.consent;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.BaseDialog;
import com.welnonix.lib_base.widget.ClickableText;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.base.MyBaseAct;

/**
 * 用户隐私、使用声明
 */
public class PrivacyDialog extends BaseDialog {


    private TextView titleView;
    private TextView bodyView;
    private TextView policyLink;
    private TextView disagreeView;
    private TextView agreeView;

    public PrivacyDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_privacy;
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
        titleView = rootView.findViewById(R.id.dialog_command_tv_title);
        bodyView = rootView.findViewById(R.id.dialog_command_tv_body);
        policyLink = rootView.findViewById(R.id.dialog_command_tv_button);
        disagreeView = rootView.findViewById(R.id.dialog_command_tv_agree_no);
        agreeView = rootView.findViewById(R.id.dialog_command_tv_agree);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBody(String body) {
        bodyView.setText(body);
    }

    /**
     * Only registers the disagree handler; nothing is dismissed here, and a null listener makes
     * those clicks no-ops.
     */
    public void cancel(View.OnClickListener listener) {
        ViewClicks.throttleClicks(disagreeView, 1000L, view -> onDisagreeClicked(listener, view));
    }

    private void onDisagreeClicked(View.OnClickListener listener, View view) {
        if (null != listener) {
            listener.onClick(disagreeView);
        }
    }

    public void agree(View.OnClickListener listener) {
        ViewClicks.throttleClicks(agreeView, 1000L, view -> onAgreeClicked(listener, view));
    }

    private void onAgreeClicked(View.OnClickListener listener, View view) {
        if (null != listener) {
            listener.onClick(agreeView);
        }
    }

    public void showPolicyText(MyBaseAct act, View.OnClickListener listener) {
        // Builds the link line from three pieces: the prompt string and the closing full stop
        // share one colour, the policy name gets another, and the callback given to applyTo
        // forwards to onPolicyClicked.
        new ClickableText().newBuilder().append(act.loadString(R.string.dialog_user_you_can), Color.parseColor("#1A1A1A"))
                .append(act.loadString(R.string.user_privacy_policy), Color.parseColor("#007AFF"))
                .append("。", Color.parseColor("#1A1A1A")).applyTo(policyLink, s -> {
                    onPolicyClicked(listener, s);
                });
    }

    /**
     * The clicked text s is not used; the listener always receives policyLink, and these clicks
     * are not throttled.
     */
    private void onPolicyClicked(View.OnClickListener listener, String s) {
        listener.onClick(policyLink);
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
