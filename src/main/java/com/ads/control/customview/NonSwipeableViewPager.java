/*
 * Blocks the user's swipes while swiping is off, but still lets the code change pages.
 */
package com.ads.control.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that follows swipes only while swiping is enabled; setCurrentItem works either way.
 */
public class NonSwipeableViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes like a plain ViewPager until setSwipeEnabled(false) is
     * called.
     */
    private boolean swipeEnabled = true;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, the short-circuit skips ViewPager's drag logic. Returning false
        // leaves the touch with the child views.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled means the pager neither consumes nor starts a drag, so no
        // page change can come from a touch.
        return swipeEnabled && super.onTouchEvent(event);
    }
}
