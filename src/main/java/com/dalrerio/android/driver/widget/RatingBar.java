package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A star rating that can be set to only show its value.
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false makes the stars read-only.
     */
    public void setmClickable(boolean clickable) {
        setIsIndicator(!clickable);
    }
}
