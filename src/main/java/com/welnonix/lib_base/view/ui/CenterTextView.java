/*
 * Centres its text on both axes from construction.
 */
package com.welnonix.lib_base.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text is always centred in both directions.
 */
public class CenterTextView extends AppCompatTextView {
    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super has read the XML attributes, so it overrides any gravity given there.
        setGravity(Gravity.CENTER);
    }
}
