// Stand-in for willy's SimpleRatingBar library (com.willy.ratingbar), which no registry serves: its
// ScaleRatingBar as the study lists use it, a row of stars filled by setRating, on Android's
// RatingBar.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class ScaleRatingBar extends RatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        // Always read-only, and srb_ layout attributes are ignored, whereas ScaleRatingBar is
        // touchable by default.
        setIsIndicator(true);
    }
}
