/*
 * Configurable confirmation dialog on BaseDialog: callers chain setTitle, setMessage and the
 * button setters, then call show. Title, message and the no button end up visible only if their
 * setter ran before show, since show hides each part whose flag is still false; the sure button is
 * never hidden here. Clicking sure dismisses unless setKeepOpen was called, clicking no always
 * dismisses, and both then call the caller's listener.
 */
package com.mivolor.etoolc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.welnonix.lib_base.view.dialog.BaseDialog;
import com.mivolor.etoolc.R;

/**
 * 通用的命令对话框。
 */
public class CommandDialog extends BaseDialog {

    private TextView titleView;
    private TextView messageView;
    private TextView sureButton;
    private TextView noButton;

    /**
     * Set by the setters and read in show; nothing here turns a hidden view visible again.
     */
    private boolean showNo;
    private boolean showTitle;
    private boolean showMessage;

    /**
     * When true the sure button leaves the dialog open; no method clears it again.
     */
    private boolean keepOpen;

    public CommandDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_command;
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
        messageView = rootView.findViewById(R.id.dialog_command_tv_msg);
        noButton = rootView.findViewById(R.id.dialog_command_tv_no);
        sureButton = rootView.findViewById(R.id.dialog_command_tv_sure);
    }

    @Override
    public void show() {
        // Hiding runs after super.show, so each flag's value at that moment decides visibility; a
        // setter called afterwards changes text, but a part already set GONE stays hidden.
        super.show();
        if (!showNo) {
            noButton.setVisibility(View.GONE);
        }
        if (!showTitle) {
            titleView.setVisibility(View.GONE);
        }
        if (!showMessage) {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes to messageView, so this must run after initView has looked up the views; the same
     * holds for every setter below.
     */
    public CommandDialog setMessage(String message) {
        showMessage = true;
        messageView.setText(message);

        return this;
    }

    public CommandDialog setTitle(String title) {
        showTitle = true;
        titleView.setText(title);

        return this;
    }

    public CommandDialog setKeepOpen() {
        this.keepOpen = true;
        return this;
    }

    public CommandDialog setSureButton(String text, View.OnClickListener listener) {
        sureButton.setText(text);
        sureButton.setOnClickListener(view -> onSureClicked(listener, view));
        return this;
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener sees it already closing;
     * with keepOpen it stays open and only the listener runs.
     */
    private void onSureClicked(View.OnClickListener listener, View view) {
        if (!keepOpen) {
            dismiss();
        }
        listener.onClick(view);
    }

    public CommandDialog setNoButton(String text, View.OnClickListener listener) {
        showNo = true;
        noButton.setText(text);
        noButton.setOnClickListener(view -> onNoClicked(listener, view));
        return this;
    }

    public CommandDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setSureButton(text, listener);
    }

    public CommandDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setNoButton(text, listener);
    }

    /**
     * Hides the no button again; a later setNoButton shows it.
     */
    public CommandDialog hideBtnOne() {
        showNo = false;
        return this;
    }

    /**
     * keepOpen is not consulted here: the no button always dismisses before calling the listener.
     */
    private void onNoClicked(View.OnClickListener listener, View view) {
        dismiss();
        listener.onClick(view);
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
