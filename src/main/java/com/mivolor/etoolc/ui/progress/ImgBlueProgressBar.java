/*
 * A horizontal bar from ImgProgressBar whose progress is tinted study_blue when it is constructed.
 */
package com.mivolor.etoolc.ui.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.mivolor.etoolc.R;

/**
 * The listening bar of the study screens, in the study blue.
 */
public class ImgBlueProgressBar extends ImgProgressBar {
    public ImgBlueProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressTintList(ColorStateList.valueOf(context.getColor(R.color.study_blue)));
    }
}
