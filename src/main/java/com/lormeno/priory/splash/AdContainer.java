package com.lormeno.priory.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The root of a template ad's layout: it records where the last touch went down and up (sent
 * with a click) and keeps the ad's click mask (above 0: a tap anywhere on it counts as a click).
 */
public class AdContainer extends RelativeLayout {
    private final TouchPosition touchPosition = new TouchPosition();
    private final int[] acc = new int[3];
    private int mask;

    /** The last touch: where it went down and up, and its press type (1 a tap). */
    public static class TouchPosition {
        private float downX;
        private float downY;
        private float upX;
        private float upY;
        private int pressType = 1;

        public float getDownX() {
            return downX;
        }

        public float getDownY() {
            return downY;
        }

        public float getUpX() {
            return upX;
        }

        public float getUpY() {
            return upY;
        }

        public int getPressType() {
            return pressType;
        }
    }

    public AdContainer(Context context) {
        super(context);
    }

    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public TouchPosition getTouchPosition() {
        return touchPosition;
    }

    public int[] getAcc() {
        return acc;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPosition.downX = event.getX();
            touchPosition.downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchPosition.upX = event.getX();
            touchPosition.upY = event.getY();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchPosition.upX = event.getX();
            touchPosition.upY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }
}
