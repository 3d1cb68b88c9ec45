/*
 * A compound row that inflates view_et_text into itself and shows a title and a read-only value
 * with a hint. It forwards taps on a container view to a caller's listener. Each constructor runs
 * initView, which inflates the layout and binds the ViewHolder, so every public method can rely on
 * viewHolder being set. Text goes in through setMsg and comes back out through getMsg, both on the
 * same tv_2 field.
 */
package com.mivolor.etoolc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;

public class EtTextView extends ConstraintLayout {

    private ViewHolder viewHolder;

    public EtTextView(Context context) {
        super(context);
        initView(context);
    }

    public EtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's views are added under this ConstraintLayout, and
        // the returned view is this layout itself, which ButterKnife then searches for the bound
        // ids.
        View contentView = inflater.inflate(R.layout.view_et_text, this,true);
        viewHolder = new ViewHolder(contentView);
    }

    public void setTitleAndHint(String title,String hint) {
        viewHolder.tv_1.setText(title);
        viewHolder.tv_2.setHint(hint);
    }

    public void setOnClick(OnClickListener listener) {
        ViewClicks.throttleClicks(viewHolder.view, 1000L, v
                -> dispatchClick(listener,v));
    }

    private void dispatchClick(OnClickListener listener,View v) {
        // The caller's listener receives viewHolder.view, the bound container, not this
        // EtTextView.
        listener.onClick(viewHolder.view);
    }

    public void setMsg(String msg) {
        viewHolder.tv_2.setText(msg);
    }

    public String getMsg() {
        return viewHolder.tv_2.getText().toString();
    }

    static class ViewHolder {
        @BindView(R.id.view_setting_ll)
        View view;
        @BindView(R.id.view_et_title)
        TextView tv_1;
        @BindView(R.id.view_et_et)
        TextView tv_2;

        ViewHolder(View root) {
            ButterKnife.bind(this, root);
        }
    }



}
