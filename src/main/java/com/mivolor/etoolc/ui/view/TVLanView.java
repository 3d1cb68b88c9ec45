/*
 * A two-label language toggle. Each constructor inflates a layout into this view and binds its two
 * text views and background container through a holder. setTv then decides which label shows which
 * language. The holder is created during construction, so setTv relies on inflation having
 * finished first.
 */
package com.mivolor.etoolc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivolor.etoolc.R;

public class TVLanView extends ConstraintLayout {

    private ViewHolder holder;

    public TVLanView(Context context) {
        super(context);
        inflateView(context);
    }

    public TVLanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public TVLanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }


    private void inflateView(Context context) {
        // Passing attachToRoot true adds the inflated views as children of this layout, so the
        // holder binds against them.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tv_language, this, true);
        holder = new ViewHolder(view);
    }

    /**
     * true puts En in tv_1 and 中 in tv_2, and false swaps the two labels. Colors and background
     * are the same in both branches, so only the text placement changes.
     */
    public void setTv(boolean first) {
        if (first) {
            holder.tv_1.setTextColor(Color.BLACK);
            holder.tv_2.setTextColor(Color.WHITE);
            holder.ll.setBackgroundResource(R.mipmap.act_main_item_language_2);
            holder.tv_1.setText("En");
            holder.tv_2.setText("中");
        } else {
            holder.tv_2.setTextColor(Color.WHITE);
            holder.tv_1.setTextColor(Color.BLACK);
            holder.ll.setBackgroundResource(R.mipmap.act_main_item_language_2);
            holder.tv_2.setText("En");
            holder.tv_1.setText("中");
        }

    }

    static class ViewHolder {
        @BindView(R.id.tv_1)
        TextView tv_1;
        @BindView(R.id.tv_2)
        TextView tv_2;
        @BindView(R.id.tv_cl)
        ConstraintLayout ll;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
