/*
 * A centred message dialog on BaseDialog that cannot be cancelled: it inflates dialog_pay at 0.8
 * of the width and keeps the icon, title, message and two buttons for its setters to fill. Several
 * setters are aliases of one another, so any of these pairs sets the same view.
 */
package com.mivolor.etoolc.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonix.lib_base.view.dialog.BaseDialog;
import com.mivolor.etoolc.R;

/**
 * 带图标的提示对话框：标题、内容、一个或两个按钮。Its setters may run after show().
 */
public class PayDialog extends BaseDialog {
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private TextView btnOne;
    private TextView btnTwo;

    public PayDialog(Activity activity) {
        super(activity);
    }

    /**
     * Returns this same dialog for chaining and creates nothing; the views come from initView.
     */
    public PayDialog build() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pay;
    }

    @Override
    protected boolean isCancelable() {
        // Returns false, and so does isCanceledOnTouchOutside, so neither back nor a touch outside
        // is meant to close the dialog.
        return false;
    }

    @Override
    protected double getWidthScale() {
        return 0.8;
    }

    @Override
    protected View findCardView(View rootView) {
        return rootView.findViewById(R.id.dialog_pay_card);
    }

    @Override
    protected void initView(View rootView) {
        // The setters use these fields, so they work only after initView has run; before that the
        // fields are null.
        iconView = rootView.findViewById(R.id.dialog_pay_img);
        titleView = rootView.findViewById(R.id.dialog_pay_title);
        messageView = rootView.findViewById(R.id.dialog_pay_msg);
        btnOne = rootView.findViewById(R.id.dialog_pay_btn_one);
        btnTwo = rootView.findViewById(R.id.dialog_pay_btn_two);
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

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitleImage(int resId) {
        // Same as setIcon.
        setIcon(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setContent(String content) {
        // Same as setMessage.
        setMessage(content);
    }

    public void setBtnOne(String text, View.OnClickListener listener) {
        btnOne.setText(text);
        btnOne.setOnClickListener(listener);
    }

    /**
     * Fills the second button; setBtnTwo does the same thing.
     */
    public void setSureButton(String text, View.OnClickListener listener) {
        btnTwo.setText(text);
        btnTwo.setOnClickListener(listener);
    }

    public void setBtnTwo(String text, View.OnClickListener listener) {
        setSureButton(text, listener);
    }

    /**
     * Leaves only the second (sure) button.
     */
    public void hideBtnOne() {
        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        btnOne.setVisibility(View.GONE);
    }

    public void setSingleButton() {
        // Same as hideBtnOne.
        hideBtnOne();
    }
}
