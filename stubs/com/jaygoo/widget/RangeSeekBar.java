// Stand-in for jaygoo's RangeSeekBar library (com.jaygoo.widget), which no registry serves: only the
// members the app calls. A single-thumb bar from 0 to 100 on Android's SeekBar.
package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Reports each move of the thumb by the user with isFromUser true, and the value where it is let go
 * with isFromUser false; setValue moves the thumb and reports nothing.
 */
public class RangeSeekBar extends SeekBar {
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The range here is always 0 to 100; the library reads its minimum and maximum from the
        // layout attributes.
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onRangeChanged(RangeSeekBar.this, progress, progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(RangeSeekBar.this, true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onRangeChanged(RangeSeekBar.this, getProgress(), getProgress(), false);
                    listener.onStopTrackingTouch(RangeSeekBar.this, true);
                }
            }
        });
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * This stub rounds the value to a whole number, unlike the library's bar, which keeps float
     * values.
     */
    public void setValue(float value) {
        setProgress(Math.round(value));
    }
}
