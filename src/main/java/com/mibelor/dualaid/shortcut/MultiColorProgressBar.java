/*
 * Draws a horizontal bar whose filled part is split at a marker into two colors, with a third
 * color for the unfilled rest. setMyMemory places the marker on the same scale as getMax(), and
 * the regular progress value sets how far the fill reaches. onMeasure stores the inner width that
 * onDraw scales both positions against, so a measure pass must come before drawing. Colors are
 * read from app resources once in the constructor, and all sizes are fixed dp values converted to
 * pixels.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.mibelor.dualaid.R;

public class MultiColorProgressBar extends ProgressBar {
    private Resources resources;
    private Context context;
    private String packageName;
    /**
     * osColor fills up to the marker, myColor fills from the marker to the end of the fill, and
     * lastColor covers the unfilled remainder.
     */
    protected int osColor;
    protected int lastColor;
    protected int myColor;

    private float myProgressX;

    protected Paint paint = new Paint();
    protected int strokeWidth = dpToPx(15);
    protected float radius = dpToPx(9);
    /**
     * Added to the marker position and subtracted from the fill end where the unfilled part
     * starts, so neighbouring segments overlap instead of leaving a gap.
     */
    protected float offset = dpToPx(18);

    private RectF  rect;
    private int myMemory;
    protected int barHeight = dpToPx(15);
    protected int contentWidth;//控件除去左右padding的宽

    public MultiColorProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiColorProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        resources = context.getResources();
        packageName = context.getPackageName();

        int tempColor = R.color.task_os_color;
        osColor = resources.getColor(tempColor);
        tempColor = R.color.task_last_color;
        lastColor = resources.getColor(tempColor);
        tempColor = R.color.task_my_color;
        myColor = resources.getColor(tempColor);
        rect = new RectF();
        paint.setAntiAlias(true);
    }

    /**
     * Truncates to int; onDraw divides it by getMax(), so it must use the same scale as the
     * progress value.
     */
    public void setMyMemory(float memory){
        myMemory = (int)memory;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * With an exact spec the given size wins; otherwise the bar asks for its 15 dp thickness plus
     * vertical padding, clipped to the limit under AT_MOST.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = Math.max(strokeWidth, barHeight);
            result += getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Worked example at density 1 (offset 18, radius 9, stroke 15): contentWidth 1000, max
        // 100, myMemory 30 and progress 50 give myProgressX 318 and progressWidth 500, so osColor
        // covers 0 to 318, myColor 318 to 500, and lastColor starts at 482.
        myProgressX = (myMemory * 1f / getMax()) * contentWidth +  offset;
        canvas.translate(getPaddingLeft(), (getHeight() - barHeight) / 2);

        float progressPercent = (getProgress()*1f / getMax());
        float progressWidth = (int) (contentWidth * progressPercent);
        if(progressWidth > 0) {
            paint.setStrokeWidth(strokeWidth);
            if (progressWidth < myProgressX) {
                paint.setColor(osColor);
                rect.set(0, 0, progressWidth, strokeWidth);
                canvas.drawRoundRect(rect, radius, radius, paint);
            }

            if (progressWidth > radius && progressWidth <= myProgressX) {
                canvas.drawLine(radius, strokeWidth / 2, progressWidth, strokeWidth / 2, paint);
            }

            if (progressWidth > myProgressX) {
                paint.setColor(osColor);
                rect.set(0, 0, myProgressX, strokeWidth);
                canvas.drawRoundRect(rect, radius, radius, paint);
                canvas.drawLine(radius, strokeWidth / 2, myProgressX, strokeWidth / 2, paint);

                paint.setColor(myColor);
                canvas.drawLine(myProgressX, strokeWidth / 2, progressWidth, strokeWidth / 2, paint);
            }
        }
        float startX = progressWidth - offset;
        paint.setColor(lastColor);
        paint.setStrokeWidth(barHeight);
        // With no progress the whole inner width becomes one rounded lastColor rect; otherwise a
        // line plus a rounded rect starting at startX draws the remainder with a rounded right
        // end.
        if (progressWidth == 0) {
            rect.set(progressWidth, 0, contentWidth, strokeWidth);
        } else {
            canvas.drawLine(startX, strokeWidth / 2, contentWidth - radius, strokeWidth / 2, paint);
            rect.set(startX, 0, contentWidth, strokeWidth);
        }
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.restore();
    }

    /**
     * dp转像素
     */
    protected int dpToPx(int dp) {
        // The result truncates toward zero: 15 dp at density 1.5 is 22.5, giving 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
