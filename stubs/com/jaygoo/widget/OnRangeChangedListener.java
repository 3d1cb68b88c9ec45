// Stand-in for jaygoo's RangeSeekBar library (com.jaygoo.widget), which no registry serves: only the
// members the app calls.
package com.jaygoo.widget;

/** What a RangeSeekBar reports: values while the thumb moves (isFromUser) and when it is let go. */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
