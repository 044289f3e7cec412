package com.mibelor.dualaid.shortcut;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroll view around the app grid: scrolls with an animation (telling a listener when it
 * reaches the end) and stops taking touches while the grid is in delete mode.
 */
public class AnimScrollView extends ScrollView {

    public interface AnimationFinishListener {
        void onFinish(boolean isBottom);
    }

    private AnimationFinishListener animationFinish;
    private boolean deleState;

    public AnimScrollView(Context context) {
        super(context);
    }

    public AnimScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnimationFinish(AnimationFinishListener listener) {
        this.animationFinish = listener;
    }

    public void setDeleState(boolean deleState) {
        this.deleState = deleState;
    }

    /** Scrolls smoothly to y; the listener hears whether the view ended at its bottom. */
    public void animateScrollTo(int x, int y) {
        // Animates from the current scroll position to y over 300 ms. Each frame scrolls to the
        // animated value, so x stays fixed while only y moves.
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), y);
        animator.setDuration(300);
        animator.addUpdateListener(a -> scrollTo(x, (Integer) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (animationFinish != null) {
                    // canScrollVertically(1) is false once no content lies below, so true here
                    // means the view stopped at its bottom.
                    animationFinish.onFinish(!canScrollVertically(1));
                }
            }
        });
        animator.start();
    }

    /**
     * In delete mode the view never intercepts. Drags then reach the grid's children instead of
     * scrolling the grid.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !deleState && super.onInterceptTouchEvent(ev);
    }
}
