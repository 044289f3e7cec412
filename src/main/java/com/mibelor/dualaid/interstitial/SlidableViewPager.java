package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可以用来禁止左右滑动的ViewPager
 */
public class SlidableViewPager extends ViewPager {

    /**
     * Starts enabled, so the pager swipes like a plain ViewPager until setSlide(false) is called.
     */
    private boolean slideEnabled = true;

    public SlidableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidableViewPager(Context context) {
        this(context, null);
    }

    /**
     * Takes effect from the next touch event; a drag the pager has already intercepted is not
     * cancelled.
     */
    public void setSlide(boolean slide) {
        slideEnabled = slide;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception and the pager's own touch handling are blocked; touches still reach child
        // views, and setCurrentItem still changes pages when sliding is off.
        if (slideEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (slideEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

}
