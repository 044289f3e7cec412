/*
 * Custom on/off switch drawn from three bitmaps: a background, an "on" overlay drawn only when on,
 * and a thumb that slides horizontally. Taps toggle through onClick, and drags move thumbOffset in
 * onTouch and snap to one end on release. Position changes go through updateThumbPosition or
 * refreshView, which clamp the offset and redraw. Once setSpKey has enabled persistence, they also
 * write the state to the private_toggle preferences.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mibelor.dualaid.R;

public class ToggleSwitch extends View implements View.OnClickListener,
        View.OnTouchListener {

    private boolean on;

    private Bitmap backgroundBitmap, onBitmap, thumbBitmap;
    private Paint paint;
    private float thumbOffset;
    private int downX;
    private int lastX;
    private boolean dragging;
    private Context context;
    private int viewHeight;
    private int viewWidth;
    private int thumbWidth;
    /**
     * Set by setSpKey; while it is false, state changes are not saved.
     */
    public boolean persistEnabled = false;
    /**
     * Guards the first layout with positive sizes, the first point at which viewWidth and
     * thumbWidth are known and the thumb can be placed.
     */
    private boolean laidOut = false;
    private SharedPreferences prefs;
    private String spKey = "is_on";
    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOnTouchListener(this);
        prefs = this.context.getSharedPreferences("private_toggle", 0);
        initBitmaps();
    }

    private void initBitmaps() {
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.le5);
        onBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.jn0);
        thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rk2);
        paint = new Paint();
        paint.setAntiAlias(true);
        this.setOnClickListener(this);

    }

    public int getSavedState() {
        // -1 means nothing is stored yet under spKey; 1 is on and 0 is off.
        return prefs.getInt(spKey, -1);
    }

    /**
     * Changes only the flag. The thumb is not moved or redrawn until updateThumbPosition runs, for
     * example on the first layout.
     */
    public void setOpenOn(boolean open) {
        this.on = open;
    }

    /**
     * Returns true only when the stored value changed, so repeated calls with the same state do
     * not write.
     */
    public boolean saveState(boolean checked) {
        int oldState = prefs.getInt(spKey, -1);
        int newState = checked ? 1 : 0;
        if (oldState != newState) {
            prefs.edit().putInt(spKey, newState).commit();
            return true;
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        if (!dragging) {
            on = !on;
            updateThumbPosition();
        }
    }

    private void updateThumbPosition() {
        setFocusable(on);
        if (on) {
            thumbOffset = viewWidth - thumbWidth;
        } else {
            thumbOffset = 0;
        }

        refreshView();
    }

    private void refreshView() {
        // Clamps the offset to 0..viewWidth-thumbWidth. Before layout both are 0, so the thumb
        // sits at 0.
        if (thumbOffset <= 0.0f) {
            thumbOffset = 0.0f;
        }
        if (thumbOffset >= viewWidth - thumbWidth) {
            thumbOffset = viewWidth - thumbWidth;
        }
        invalidate();
        if (persistEnabled){
            saveState(on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Integer maths: a 100 px height spec gives minH 60, and wrap_content in both directions
        // yields a 126 x 60 switch.
        int minH = hSpecSize / 5 * 3;
        int minW = wSpecSize / 8;

        if (wSpecMode == MeasureSpec.AT_MOST && hSpecMode == MeasureSpec.AT_MOST) {
            //表示设定为wrap_contetn，通过设置大小定位
            setMeasuredDimension((int) (minH * 2.1), minH);
        } else if (wSpecMode == MeasureSpec.AT_MOST) {
            //设置 宽的长度为合适即可。
            setMeasuredDimension(minW, hSpecSize);
        } else if (hSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension((int) (minH * 2.1), minH);
        } else {
            // Exact sizes wider than 2.06:1 are narrowed, e.g. 300 x 100 becomes 206 x 100;
            // narrower ones are used as given.
            double whScale = (wSpecSize * 1.0) / (hSpecSize * 1.0);
            if (whScale > 2.06) {
                setMeasuredDimension((int) (hSpecSize * 2.06), hSpecSize);
            } else {
                setMeasuredDimension(wSpecSize, hSpecSize);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = this.getMeasuredHeight();
        viewWidth = this.getMeasuredWidth();
        // E.g. a 126 px wide view gives an 84 px thumb and 42 px of travel.
        thumbWidth = viewWidth / 3 * 2;// thumb takes two thirds of the width

        if (thumbWidth > 0 && viewHeight > 0) {
            // Bitmaps are rescaled to the measured size on each layout, so onDraw can draw them at
            // 0,0 without scaling.
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,viewWidth,viewHeight,true);
            onBitmap = Bitmap.createScaledBitmap(onBitmap,viewWidth,viewHeight,true);
            thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap,thumbWidth,viewHeight,true);
            if (!laidOut) {
                laidOut = true;
                updateThumbPosition();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(backgroundBitmap, 0, 0,
                paint);

        if (on) {
            canvas.drawBitmap(onBitmap, 0, 0, paint);
        }

        canvas.drawBitmap(thumbBitmap, thumbOffset,0, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                lastX = (int) event.getX();
                dragging = false;
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // Moving more than 5 px from the down point marks a drag, and a drag skips the
                // click path on release.
                if (Math.abs(event.getX() - downX) > 5) {
                    dragging = true;
                }
                int distanceX = (int) (event.getX() - lastX);
                lastX = (int) event.getX();
                thumbOffset += distanceX;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }

                // The snap point is the middle of the travel. With 42 px of travel, the switch
                // turns on when the thumb is past 21 px.
                int halfWidth = (viewWidth - thumbWidth) / 2;
                if (thumbOffset > halfWidth) {
                    on = true;
                } else {
                    on = false;
                }

                updateThumbPosition();
                dragging = false;
                break;
        }
        // Every touch event, each move included, clamps and redraws, and saves the state when
        // persistence is on.
        refreshView();
        return true;    }

    public void setSpKey(String spKey){
        // Enables persistence and loads the stored state; a key that was never saved reads as off.
        persistEnabled = true;
        this.spKey = spKey;
        on = getSavedState()==1;
        updateThumbPosition();
    }
}
