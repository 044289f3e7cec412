package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring over a grid icon that shows how far its download (or install) has come, in percent.
 */
public class AppStatusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public AppStatusView(Context context) {
        this(context, null);
    }

    public AppStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    /** Shows progress (0 to 100). */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twentieth of the width but at least 2 px, so a 120 px view draws a 6 px
        // ring.
        float stroke = Math.max(2f, getWidth() / 20f);
        paint.setStrokeWidth(stroke);
        // Inset by the stroke width so the centred stroke is not clipped at the view's edges.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Starts at 12 o'clock (-90 degrees) and sweeps 3.6 degrees per percent, so 25 draws a
        // quarter ring.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
