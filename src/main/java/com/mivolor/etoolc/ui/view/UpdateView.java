/*
 * Shows a device update's progress on a round progress bar, plus a result image. Each constructor
 * inflates the layout into this view and binds the holder. setProgress hides the image while
 * progress advances. setTextIsDisplayable then shows the image again with an error or success
 * picture, depending on the state.
 */
package com.mivolor.etoolc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivolor.etoolc.R;

public class UpdateView extends ConstraintLayout {


    public UpdateView(Context context) {
        super(context);
        inflateView(context);
    }

    public UpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public UpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    private ViewHolder holder;

    private void inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_update, this, true);
        holder = new ViewHolder(view);
    }

    /**
     * Only STATE_IDLE and STATE_ACTIVE are handled: idle shows the error image and active shows
     * the success image. Any other state leaves both the bar and the image unchanged.
     */
    public void setTextIsDisplayable(int state) {
        if (state == RoundProgressBar.STATE_IDLE) {
            holder.devUpdateProgressbar.setTextIsDisplayable(RoundProgressBar.STATE_IDLE);
            holder.devUpdateImg.setVisibility(VISIBLE);
            holder.devUpdateImg.setImageResource(R.mipmap.act_update_dev_error);
        } else if (state == RoundProgressBar.STATE_ACTIVE) {
            holder.devUpdateProgressbar.setTextIsDisplayable(RoundProgressBar.STATE_ACTIVE);
            holder.devUpdateImg.setVisibility(VISIBLE);
            holder.devUpdateImg.setImageResource(R.mipmap.act_update_dev_success);
        }
    }

    public void setProgress(int progress) {
        holder.devUpdateProgressbar.setProgress(progress);
        // The result image is hidden on every progress update, so within this view it reappears
        // only through setTextIsDisplayable.
        holder.devUpdateImg.setVisibility(INVISIBLE);
    }


    static class ViewHolder {
        @BindView(R.id.view_dev_update_progressbar)
        RoundProgressBar devUpdateProgressbar;
        @BindView(R.id.dev_update_img)
        ImageView devUpdateImg;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
