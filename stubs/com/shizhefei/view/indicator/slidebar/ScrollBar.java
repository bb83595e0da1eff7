package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

/**
 * Stand-in for the tab indicator's selection mark: drawn within the selected tab's bounds.
 */
public interface ScrollBar {

    void draw(Canvas canvas, int left, int top, int right, int bottom);
}
