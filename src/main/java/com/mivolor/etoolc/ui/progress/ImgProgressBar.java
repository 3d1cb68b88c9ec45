/*
 * A ProgressBar that always takes the platform's horizontal style, passed as its default style
 * attribute.
 */
package com.mivolor.etoolc.ui.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal bar that counts down while the device listens.
 */
public class ImgProgressBar extends ProgressBar {
    public ImgProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
