/*
 * Builds a dialog in code holding a progress spinner and, when enabled, a white message under it
 * on a translucent dark box. Only LoadingDialogBuilder can create one. Its setters record options,
 * and create applies them all to a new dialog, so changes made after create do not reach that
 * dialog.
 */
package com.welnonix.lib_base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message, built by LoadingDialogBuilder.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static class LoadingDialogBuilder {
        private final Context context;
        /**
         * By default both back and a touch outside close the dialog, and an empty message row is
         * shown.
         */
        private boolean cancelable = true;
        private boolean cancelOutside = true;
        private String message = "";
        private boolean showMessage = true;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialogBuilder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The Boolean is unboxed into the field, so null must not be passed.
         */
        public LoadingDialogBuilder setShowMessage(Boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            // The title feature has to be requested before setContentView, so this comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            // 24 dp of padding in pixels, e.g. 48 at a density of 2.
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            // An ARGB color: black with alpha 0xCC, so what lies behind shows through slightly.
            layout.setBackgroundColor(0xCC000000);
            layout.addView(new ProgressBar(context));
            // With showMessage false no text row is added, whatever message was set.
            if (showMessage) {
                TextView text = new TextView(context);
                text.setText(message);
                text.setTextColor(Color.WHITE);
                layout.addView(text);
            }
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
