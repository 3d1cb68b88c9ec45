/*
 * Non-cancelable dialog with a title and one text field for entering a name. setConfirmListener
 * hands the field's current text to a TextConfirmListener without closing the dialog, while
 * bindCancelButton makes the cancel control close it; until bindCancelButton is called, cancel has
 * no handler. getNameInput returns the field itself to callers.
 */
package com.mivolor.etoolc.ui.rename;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnonix.lib_base.view.dialog.BaseDialog;
import com.mivolor.etoolc.R;

/**
 * 修改名称的对话框。
 */
public class RenameDialog extends BaseDialog {

    private TextView titleView;
    private EditText nameInput;
    private TextView cancelView;
    private TextView confirmView;

    public RenameDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_changename;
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
        nameInput = rootView.findViewById(R.id.view_et);
        cancelView = rootView.findViewById(R.id.dialog_command_tv_no);
        confirmView = rootView.findViewById(R.id.dialog_command_tv_sure);
    }

    public RenameDialog setTitle(String title) {
        titleView.setText(title);

        return this;
    }

    /**
     * Confirm leaves the dialog open, so closing after a valid name is up to the listener; a later
     * call replaces the earlier handler.
     */
    public RenameDialog setConfirmListener(TextConfirmListener listener) {
        confirmView.setOnClickListener(view -> onConfirmClicked(listener, view));
        return this;
    }

    private void onConfirmClicked(TextConfirmListener listener, View view) {
        // The text is read at click time, so every edit up to the click is included; an empty
        // field gives an empty string, not null.
        listener.onClick(nameInput.getText().toString());
    }

    public EditText getNameInput() {
        return nameInput;
    }

    /**
     * Cancel closes the dialog through close rather than dismiss and calls no caller listener.
     */
    public RenameDialog bindCancelButton() {
        cancelView.setOnClickListener(view -> onCancelClicked(view));

        return this;
    }

    private void onCancelClicked(View view) {
        close();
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

    /**
     * Receives the field's text as a String, not the clicked view.
     */
    public interface TextConfirmListener {
        void onClick(String text);
    }
}
