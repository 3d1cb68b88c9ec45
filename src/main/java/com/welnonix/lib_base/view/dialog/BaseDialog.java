/*
 * Supplies the shared setup for layout-based dialogs. builder inflates the subclass's layout into
 * a title-less dialog with a clear window and lets the subclass bind its views. It then applies
 * the cancel rules, card width and gravity from the abstract hooks. builder must run before any
 * other call except isShowing, because the dialog and root view exist only after it; the other
 * public methods forward to the dialog or re-apply the style.
 */
package com.welnonix.lib_base.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base for the app's layout dialogs. builder() creates the dialog and binds the subclass's views,
 * so setters work right after it; the subclass's hooks give the layout, the card to size and the
 * cancel rules.
 */
public abstract class BaseDialog {
    protected final Activity activity;
    private Dialog dialog;
    private View rootView;

    public BaseDialog(Activity activity) {
        this.activity = activity;
    }

    protected abstract int getLayoutId();

    protected abstract boolean isCancelable();

    /** The card's share of the screen width. */
    protected abstract double getWidthScale();

    protected abstract View findCardView(View rootView);

    protected abstract void initView(View rootView);

    protected abstract boolean isCanceledOnTouchOutside();

    protected abstract boolean isBottomGravity();

    protected abstract void onDialogCreated(Dialog selfDialog);

    public BaseDialog builder() {
        // With no parent the root gets no layout params, so findCardView must return a child of
        // the root for the width to be applied.
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // initView runs before the style is applied and onDialogCreated runs last, so that hook
        // sees the dialog fully set up and can still change it.
        initView(rootView);
        setDefaultStyle();
        onDialogCreated(dialog);
        return this;
    }

    public BaseDialog init() {
        return builder();
    }

    /**
     * Applies the subclass's cancel rules, card width and gravity (builder does this too).
     */
    public BaseDialog setDefaultStyle() {
        dialog.setCancelable(isCancelable());
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        View card = findCardView(rootView);
        if (card != null && card.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = card.getLayoutParams();
            // For example, a 1080-pixel-wide screen and a scale of 0.85 give a card of 918 pixels;
            // the cast drops any fraction.
            params.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * getWidthScale());
            card.setLayoutParams(params);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(isBottomGravity() ? Gravity.BOTTOM : Gravity.CENTER);
        }
        return this;
    }

    public BaseDialog initLayout() {
        return setDefaultStyle();
    }

    public BaseDialog bindViews() {
        return setDefaultStyle();
    }

    /** Neither back nor a touch outside closes the dialog. */
    public BaseDialog disableCancel() {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        // Returns false before builder has run instead of touching a dialog that does not exist
        // yet.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void close() {
        dismiss();
    }
}
