package com.welnonix.lib_base.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivolor.etoolc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An action sheet at the bottom of the screen: an optional title, one row per item and a cancel
 * row. A click on an item closes the sheet and reports the item's position (from 1).
 */
public class IosSheetDialog {

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Activity activity;
    private final List<Object[]> items = new ArrayList<>();
    private Dialog dialog;
    private LinearLayout content;
    private TextView titleView;
    private TextView cancelView;
    private float itemTextSize = 18;

    public IosSheetDialog(Activity activity) {
        this.activity = activity;
    }

    public IosSheetDialog builder() {
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        titleView = row("", Color.GRAY, 14);
        titleView.setVisibility(View.GONE);
        content.addView(titleView);
        cancelView = row(activity.getString(R.string.cancel), Color.BLACK, 18);
        cancelView.setVisibility(View.GONE);
        cancelView.setOnClickListener(v -> dialog.cancel());

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content, new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.START | Gravity.BOTTOM);
        }
        return this;
    }

    private TextView row(String text, int color, float size) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public IosSheetDialog setBackgroundResource(int resId) {
        content.setBackgroundResource(resId);
        return this;
    }

    public IosSheetDialog setBackground(int resId) {
        return setBackgroundResource(resId);
    }

    public IosSheetDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public IosSheetDialog setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public IosSheetDialog setCancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    public IosSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public IosSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Called when the sheet closes with no item chosen: the cancel row, back or a touch outside. */
    public IosSheetDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    /** Shows the cancel row under the items. */
    public IosSheetDialog prepare() {
        cancelView.setVisibility(View.VISIBLE);
        return this;
    }

    public IosSheetDialog showCancelButton() {
        return prepare();
    }

    public IosSheetDialog setCancelTextColor(int color) {
        cancelView.setTextColor(color);
        return this;
    }

    public IosSheetDialog setCancelColor(int color) {
        return setCancelTextColor(color);
    }

    /** Item text size in sp. */
    public IosSheetDialog setTextSize(int size) {
        itemTextSize = size;
        return this;
    }

    public IosSheetDialog setItemTextSize(int size) {
        return setTextSize(size);
    }

    public IosSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        items.add(new Object[]{text, color == null ? SheetItemColor.Blue : color, listener});
        return this;
    }

    public void show() {
        content.removeViews(1, content.getChildCount() - 1);
        for (int i = 0; i < items.size(); i++) {
            Object[] item = items.get(i);
            TextView view = row((String) item[0], Color.parseColor(((SheetItemColor) item[1]).getName()), itemTextSize);
            final int which = i + 1;
            final OnSheetItemClickListener listener = (OnSheetItemClickListener) item[2];
            view.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            });
            content.addView(view, content.getChildCount());
        }
        content.addView(cancelView);
        dialog.show();
    }
}
