/*
 * A ViewPager whose swiping can be switched off at runtime through setPagingEnabled. Paging stays
 * on until that method is called with false.
 */
package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 在ViewPager的基础上可禁止滑动
 *
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean pagingEnabled = true;

    /**
     * With paging off, && skips super, so the pager neither consumes nor intercepts touches and
     * its children still receive them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
