package com.mibelor.dualaid.shortcut;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The launch animation's circle: it grows from the tapped point until it covers the screen, and
 * shrinks back to that point on collapse.
 */
public class ClickAnimView extends View {

    private static final long DURATION = 400L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float originX;
    private float originY;
    private float radius;

    public ClickAnimView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    /** Starts the growing circle at (x, y) in screen pixels. */
    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
        animateTo(maxRadius());
    }

    public void collapse() {
        animateTo(0f);
    }

    private float maxRadius() {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // The screen diagonal, so no point on screen is farther than this from an origin on
        // screen; for example, 1080×1920 gives about 2203.
        return (float) Math.hypot(w, h);
    }

    private void animateTo(float target) {
        // Starts from the current radius, so a collapse during the grow shrinks from wherever the
        // circle is.
        ValueAnimator animator = ValueAnimator.ofFloat(radius, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            radius = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(originX, originY, radius, paint);
    }
}
