/*
 * Fills a triangle in one colour inside the drawable's bounds, pointing toward the side chosen by
 * the gravity given at construction. The path is rebuilt from getBounds on every draw. The canvas
 * gets an anti-alias and bitmap-filter draw filter before drawing.
 */
package com.mibelor.dualaid.interstitial;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;

public class TriangleDrawable extends Drawable {

    private Paint paint;
    private final PaintFlagsDrawFilter filter;
    /**
     * Only Gravity.TOP, START, END and BOTTOM draw anything. START and END are relative constants,
     * so Gravity.LEFT or RIGHT give an empty path.
     */
    private final int gravity;
    private Rect bounds;
    private Path path;

    public TriangleDrawable(int color,int gravity) {
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.gravity=gravity;
    }

    /**
     * Returns the Paint used by draw, so callers can change the colour after construction.
     */
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(filter);

        bounds = getBounds();

        path=new Path();
        if (bounds == null) {
            Log.v("TriangleDrawable","rectf==null");
            return;
        } else if(gravity== Gravity.TOP) {//TOP
            // TOP: apex at the middle of the top edge, with the base along the bottom.
            path.moveTo((bounds.left + bounds.right) / 2f, bounds.top);// 此点为多边形的起点
            path.lineTo(bounds.left,bounds.bottom );
            path.lineTo(bounds.right,bounds.bottom);
        } else if (gravity== Gravity.START){//START
            // START: apex at the middle of the left edge, with the base along the right; END
            // mirrors it.
            path.moveTo(bounds.right, bounds.top);// 此点为多边形的起点
            path.lineTo(bounds.left, (bounds.top+bounds.bottom)/2f);
            path.lineTo(bounds.right,bounds.bottom);
        }else if (gravity== Gravity.END){//END
            path.moveTo(bounds.left, bounds.top);// 此点为多边形的起点
            path.lineTo(bounds.right, (bounds.top + bounds.bottom) / 2f);
            path.lineTo(bounds.left, bounds.bottom);
        } else if (gravity== Gravity.BOTTOM){//BOTTOM
            // BOTTOM: apex at the middle of the bottom edge, with the base along the top.
            path.moveTo((bounds.left + bounds.right) / 2f, bounds.bottom);// 此点为多边形的起点
            path.lineTo(bounds.left,bounds.top);
            path.lineTo(bounds.right,bounds.top);
        }
        canvas.drawPath(path, paint);

        Log.v("TriangleDrawable","color:"+paint.getColor());
        Log.v("TriangleDrawable","left:"+bounds.left+" right:"+bounds.right+"  bottom:"+bounds.bottom);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
