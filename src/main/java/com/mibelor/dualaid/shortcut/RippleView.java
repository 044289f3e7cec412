package com.mibelor.dualaid.shortcut;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mibelor.dualaid.interstitial.AnimationListener;

/**
 * The launch window's ripple: a circle that grows from the centre once the view is on screen; the
 * listener hears when it starts and when it has filled the view.
 */
public class RippleView extends View {

    private static final long DURATION = 800L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fraction;
    private AnimationListener listener;
    private ValueAnimator animator;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White at alpha 0x40, about a quarter opaque, so the screen beneath shows through.
        paint.setColor(Color.argb(0x40, 0xFF, 0xFF, 0xFF));
    }

    public void setStartAnimationLister(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the ripple now; the listener hears the end as if it had run out.
     */
    public void stopAnimation() {
        // The isStarted check makes a second stop, or a stop before attach, do nothing.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator on every attach, so re-attaching the view replays the ripple from zero.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Listeners go first, so a detach cancels without telling the listener the ripple
            // ended.
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the diagonal reaches the corners from the centre: a 1080x1920 view at fraction 1
        // gives a radius of about 1101, covering it all.
        float radius = (float) Math.hypot(getWidth(), getHeight()) / 2f * fraction;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
