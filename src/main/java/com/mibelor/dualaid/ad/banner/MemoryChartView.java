/*
 * Draws three memory values as a ring chart, with a leader line and a "#.00 M" label for each
 * segment, and animates changes between values. setMemory and updateValues store targets and
 * per-step deltas, then start a 16 ms message loop on the main-thread handler. Each tick moves
 * values toward targetValues and calls invalidate. onDraw then turns values into angles with
 * computeAngles and normalizeSegments, draws the wedges, and covers the centre to leave a ring.
 * The handler and onDraw share values, targetValues and deltas, and all of them run on the main
 * looper.
 */
package com.mibelor.dualaid.ad.banner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mibelor.dualaid.R;

import java.text.DecimalFormat;

/**
 * Custom view drawing a memory pie chart with labels.
 */
public class MemoryChartView extends RelativeLayout {
    public Resources resources;
    public Context context;
    public String packageName;
    public Paint paint;
    public float density;

    // current memory for my app, os
    public double[] values;
    // target memory for my app, os
    public double[] targetValues;
    /**
     * Per-step increment for each slot, set by updateValues as (target - current) / animationStep.
     * An animation therefore takes about 60 ticks of 16 ms, roughly 960 ms.
     */
    public double[] deltas;

    // chart
    public int centerX;
    public int centerY;
    /**
     * Canvas arc angles run clockwise from the positive x axis, so 180 starts the first wedge at
     * the left of the centre.
     */
    public final int startAngle = 180;
    // To restrain chart segments
    public final int minSegment = 15;
    //the number of animation steps, one every 16ms
    public final int animationStep = 60;
    public final int startOffset = 0;
    public final int strokeGap = 2;

    public int lastColor;
    public int myColor;
    public int osColor;
    public int backgroundColor;
    public int lineColor;
    public int textColor;

    //chart
    public int radius;
    // chart inner radius  radius - labelOffset
    public int innerRadius;
    // label offset outside the chart
    public int labelOffset;
    //label radius   radius - labelOffset / 2
    public int labelRadius;

    /**
     * Runs on the main looper, so it reads and writes the same arrays as onDraw without locking.
     */
    public final Handler animHandler = new Handler(Looper.getMainLooper()) {//ui process

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    boolean animNotEnd = false;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] != targetValues[i]) {
                            // Moves each unfinished slot by one delta; a slot already equal to its
                            // target is left alone.
                            values[i] += deltas[i];
                            if (deltas[i] > 0 && values[i] > targetValues[i]
                                    || deltas[i] < 0 && values[i] < targetValues[i]) {
                                values[i] = targetValues[i];
                            }
                            animNotEnd = true;
                        }
                    }

                    if (animNotEnd) {
                        invalidate();
                        // A new tick is posted only while some slot moved, so the loop stops on
                        // its own once all three slots reach their targets.
                        sendEmptyMessageDelayed(0, 16);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    public MemoryChartView(Context context) {
        this(context, null);
    }

    public MemoryChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /*
    * Construct function
    * */
    public MemoryChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();

        // Slot 0 is drawn in myColor, slot 1 in osColor and slot 2 in lastColor; computeAngles and
        // onDraw index exactly these three slots.
        values = new double[3];
        targetValues = new double[3];
        deltas = new double[3];

        density = this.context.getResources().getDisplayMetrics().density;

        radius = dpToPx(50);

        labelOffset = dpToPx(20);
        // With radius 50dp and labelOffset 20dp, the ring runs from 30dp to 50dp and labels anchor
        // at 40dp, the middle of the ring.
        innerRadius = radius - labelOffset;
        labelRadius = radius - labelOffset / 2;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(dpToPx(14));
        paint.setStrokeWidth(2*2);

        myColor = resources.getColor(R.color.task_my_color);
        osColor = resources.getColor(R.color.task_os_color);
        lastColor = resources.getColor(R.color.task_last_color);

        backgroundColor = resources.getColor(R.color.memory_color_bg);
        lineColor = resources.getColor(R.color.memory_color_line);
        textColor = resources.getColor(R.color.memory_color_text);


    }

    /**
     * Raises every segment below minSegment to it and takes the added
     * amount from the largest segment.
     *
     * @param values origin values
     */
    public final int[] normalizeSegments(int... values) {
        // Works in place on the passed array. Example: 6, 300, 54 gives an outFlow of 9, the 6 is
        // raised to 15 and the largest value drops to 291, so the sum stays 360.
        int outFlow = 0;
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            if (value < minSegment) {
                outFlow += (minSegment - value);
                value = minSegment;
                values[i] = value;
            }
        }

        if (outFlow != 0) {//keeps the sum at 360
            int max = -1;
            int maxAt = -1;
            for (int i = 0; i < values.length; i++) {
                // The strict comparison makes the first of several equal maxima absorb the
                // outFlow.
                if (values[i] > max) {
                    max = values[i];
                    maxAt = i;
                }
            }
            values[maxAt] = max - outFlow;
        }

        return values;
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; 50dp at density 2.75 is 137.5
        // + 0.5 = 138.
        return (int) (dp * density + 0.5F);
    }

    /*
    * compute angle
    * */
    public final int[] computeAngles(double... values) {
        // With all values zero, 0/0 gives NaN and the int cast turns it into 0. The angles are
        // then 0, 0, 360, which normalize to 15, 15, 330; that is the chart drawn before any
        // memory is set.
        float sum = 0.0F;

        for (double value : values) {
            sum = (float) (sum + value);
        }

        // for myColor, osColor and lastColor
        int[] angles = new int[values.length];
        // angle = temporary/total * 360
        angles[0] = (int) (values[0] / sum * 360);
        angles[1] = (int) (values[1] / sum * 360);
        // Taking the third angle as the remainder keeps the total at 360 despite truncation; 100,
        // 200, 300 gives 60, 120, 180.
        angles[2] = 360 - angles[0] - angles[1];

        // handle if value smaller than minSegment
        return normalizeSegments(angles);
    }

    public void setMemory(double... values) {
        //animation
        updateValues(true, values);
    }


    /**
     * whether to start an animation to move pointing from the current value to the target value.
     * targetValues are the specified target value, correspondingly, values are the moving value
     *
     * @param values
     */
    public void updateValues(boolean animate, double... values) {
        if (animate) {
            // The caller's array is kept by reference and compared against directly by the
            // handler. The handler indexes slots 0 to 2, so three values are expected.
            targetValues = values; // target value
            for (int i = 0; i < values.length; i++) {
                // Deltas start from the current, possibly mid-animation, values, so a new target
                // set during an animation continues from where the ring is now.
                deltas[i] = (targetValues[i] - this.values[i]) / animationStep;
            }

            // Dropping pending ticks keeps a single loop running; two loops would each add a delta
            // and move the values twice as fast.
            animHandler.removeMessages(0);
            animHandler.sendEmptyMessageDelayed(0, 16);
        } else {
            // The passed array becomes the live values array, so a later animation writes its
            // steps into it.
            this.values = values;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getMeasuredWidth() / 2;
        // The centre sits a fixed 35dp below the top edge, independent of the view height.
        centerY = radius+dpToPx(35);

        final RectF rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        int[] angles = computeAngles(values);

        paint.setColor(myColor);
        // Each sweep is 2 degrees short of its angle, which leaves a gap before the next wedge;
        // useCenter true draws filled wedges.
        canvas.drawArc(rectF, startAngle + startOffset, angles[0] - 2, true, paint);
        paint.setColor(osColor);
        canvas.drawArc(rectF, startAngle + startOffset + angles[0], angles[1] - 2, true, paint);
        paint.setColor(lastColor);
        canvas.drawArc(rectF, startAngle +startOffset+ angles[0] + angles[1], angles[2] - 2, true, paint);
        //YUANHUAN
        paint.setColor(backgroundColor);
        // Filling the centre with the background colour turns the pie into a 20dp-wide ring.
        canvas.drawCircle(centerX, centerY, innerRadius, paint);


        // start to draw labels

        int[] angleToLables = new int[3];

        // Each label sits at the middle of its shortened wedge; for angles 60, 120, 180 this gives
        // 209, 299 and 449 degrees, and 449 is the same direction as 89.
        angleToLables[0] = (angles[0] - 2) / 2 + startAngle + startOffset;
        angleToLables[1] = angles[0] + startAngle + startOffset + (angles[1] - 2) / 2;
        angleToLables[2] = angles[0] + startAngle +startOffset+ angles[1] + (angles[2] - 2) / 2;

        for (int i = 0; i < 3; i++) {
            double angleToRank = angleToLables[i];
            double v = Math.sin(angleToRank * Math.PI / 180);
            double u = Math.cos(angleToRank * Math.PI / 180);
            // Canvas y grows downward, so a positive sine puts the point below the centre; this
            // point lies on the middle of the ring.
            float tanY = (float) (labelRadius * v);
            float tanX = (float) (labelRadius * u);

            float lineY = (float) ((radius + labelOffset) * v);
            float lineX = (float) ((radius + labelOffset) * u);
            float textX;
            // length of text line is 75dp
            if (tanX < 0) {
                textX = lineX - dpToPx(75);
            } else {
                textX = lineX + dpToPx(75);
            }

            paint.setColor(lineColor);
            canvas.drawCircle(centerX + tanX, centerY + tanY, 5, paint);
            canvas.drawLines(new float[]{
                    centerX + tanX, centerY + tanY,
                    centerX + lineX, centerY + lineY,
                    centerX + lineX, centerY + lineY,
                    centerX + textX, centerY + lineY}, paint);
            canvas.drawCircle(centerX + lineX, centerY + lineY, 2, paint);

            // draw text
            DecimalFormat df = new DecimalFormat("#.00");
            String value = df.format(values[i]) + " M";
            float v2 = paint.measureText(value);
            paint.setColor(textColor);
            if (tanX < 0) {
                // The text is centred over the 75dp horizontal segment, 6px above it; on the left
                // side that segment starts at textX, on the right side at lineX.
                canvas.drawText(df.format(values[i]) + " M", centerX + textX + (dpToPx(75) - v2) / 2, centerY + lineY - 6, paint);
            } else {
                canvas.drawText(df.format(values[i]) + " M", centerX + lineX + (dpToPx(75) - v2) / 2, centerY + lineY - 6, paint);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
