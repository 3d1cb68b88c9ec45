/*
 * A five-level picker built from a RangeSeekBar between two images, plus five separate tap targets
 * that each pick one level. Levels map to seek bar values in steps of 25, so setValue multiplies
 * by 25 and the drag handler divides by 25. setOnSelect wires both paths to one
 * OnVoiceSelectListener. A drag release reports the level under the thumb, and a tap reports its
 * fixed index. The dragging field connects the move events of a drag to the release that follows
 * them.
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

import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public class RangeMusicView extends ConstraintLayout {

    private ViewHolder viewHolder;

    public RangeMusicView(Context context) {
        super(context);
        initView(context);
    }

    public RangeMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RangeMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.view_range_music, this,true);
        viewHolder = new ViewHolder(contentView);
    }

    /**
     * 设置 seekbar
     */
    public void setValue(int value) {
        // Level to seek value: for example, level 3 becomes 75 and level 0 becomes 0.
        float value2 = value * 25.0F;
        viewHolder.rangeSeekBar.setValue(value2);
    }

    public void setProgressImages(int left, int right) {
        viewHolder.viewProgressImgLeft.setImageResource(left);
        viewHolder.viewProgressImgRight.setImageResource(right);
    }


    /**
     * Move events set this field, and the next non-move event clears it. As a result only a change
     * that ends a drag reports a level, and a non-move change with no move before it is ignored.
     */
    private boolean dragging = false;

    /**
     * A later call replaces the seek bar's range listener. With a null listener, drags and taps
     * still run but report nothing.
     */
    public void setOnSelect(OnVoiceSelectListener listener) {

        viewHolder.rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float value, float rightValue, boolean ismove) {
                if(ismove){
                    //正在拖动中.
                    dragging = true;
                    return;
                }
                if(dragging){
                    //拖动结束的抬起事件.
                    dragging = false;
                    int old = UserConfigComponent.getInstance().getUserConfig().getVoiceLevel();
                    // The cast truncates, so a thumb short of the next step rounds down. For
                    // example, 74.9 / 25 is 2.996, which gives level 2, and 100 gives 4.
                    int selected = (int) (value / 25);
                    if(old != selected){
                        if(listener != null){
                            listener.onChange(selected);
                        }
                    }else{
                        //相等的时候也要回调.
                        if(listener != null){
                            listener.onChange(selected);
                        }
                    }
                    return;
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        // Taps report fixed levels, seekbarVosice1 giving 0 up to seekbarVosice5 giving 4. They do
        // not move the seek bar's thumb.
        ViewClicks.throttleClicks(viewHolder.seekbarVosice1, 1000L, (view)
                -> notifyVoice1(listener,view));
        ViewClicks.throttleClicks(viewHolder.seekbarVosice2, 1000L, (view)
                -> notifyVoice2(listener,view));
        ViewClicks.throttleClicks(viewHolder.seekbarVosice3, 1000L, (view)
                -> notifyVoice3(listener,view));
        ViewClicks.throttleClicks(viewHolder.seekbarVosice4, 1000L, (view)
                -> notifyVoice4(listener,view));
        ViewClicks.throttleClicks(viewHolder.seekbarVosice5, 1000L, (view)
                -> notifyVoice5(listener,view));
    }

    /**
     * These helpers ignore view and only forward their level, so a null listener makes them do
     * nothing.
     */
    private static void notifyVoice1(OnVoiceSelectListener listener,View view) {
        if (listener != null){
            listener.onChange(0);
        }
    }
    private static void notifyVoice2(OnVoiceSelectListener listener,View view) {
        if (listener != null){
            listener.onChange(1);
        }
    }
    private static void notifyVoice3(OnVoiceSelectListener listener,View view) {
        if (listener != null){
            listener.onChange(2);
        }
    }
    private static void notifyVoice4(OnVoiceSelectListener listener,View view) {
        if (listener != null){
            listener.onChange(3);
        }
    }
    private static void notifyVoice5(OnVoiceSelectListener listener,View view) {
        if (listener != null){
            listener.onChange(4);
        }
    }


    static class ViewHolder {
        @BindView(R.id.view_progress_img_left)
        ImageView viewProgressImgLeft;
        @BindView(R.id.view_progress_img_right)
        ImageView viewProgressImgRight;
        @BindView(R.id.view_progress_range)
        RangeSeekBar rangeSeekBar;

        @BindView(R.id.seekbar_vosice_1)
        View seekbarVosice1;
        @BindView(R.id.seekbar_vosice_2)
        View seekbarVosice2;
        @BindView(R.id.seekbar_vosice_3)
        View seekbarVosice3;
        @BindView(R.id.seekbar_vosice_4)
        View seekbarVosice4;
        @BindView(R.id.seekbar_vosice_5)
        View seekbarVosice5;

        ViewHolder(View root) {
            ButterKnife.bind(this, root);
        }
    }



    /**
     * Receives the chosen level: 0 to 4 from the taps, and the truncated value / 25 from drags.
     */
    public interface OnVoiceSelectListener {
        void onChange(int select);
    }
}
