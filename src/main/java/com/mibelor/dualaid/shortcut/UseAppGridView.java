package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.mibelor.dualaid.R;

/**
 * The private space's grid of apps: it sits in a scroll view, so it shows all its rows at once,
 * draws split lines between its cells, and in delete mode keeps the scroll view from taking its
 * touches.
 */
public class UseAppGridView extends GridView {

    private Context context;
    private final Paint linePaint = new Paint();
    private int splitLineColor;
    private boolean deleState;

    public UseAppGridView(Context context) {
        this(context, null);
    }

    public UseAppGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UseAppGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This context is replaced by the screen given to init.
        this.context = context;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
        splitLineColor = context.getResources().getColor(R.color.new_gridview_item_edge);
    }

    /** Takes the screen the grid works for (its dialogs and broadcasts go through it). */
    public void init(Context context) {
        this.context = context;
    }

    public void setSpliteLineColor(int color) {
        splitLineColor = color;
        invalidate();
    }

    /** In delete mode the parents may not intercept the grid's touches (the icons shake). */
    public void setDeleState(boolean deleState) {
        this.deleState = deleState;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (deleState && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Asked again on each down. The request only lasts for the current gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size that fits in a measure spec's 30 size bits. With
     * AT_MOST it lets the grid take its full height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The whole grid is laid out at once; the scroll view around it scrolls.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        // With no children or an unmeasured first cell there is nothing to draw, and the column
        // count below would divide by zero.
        if (count == 0 || getChildAt(0).getWidth() == 0) {
            return;
        }
        // Columns come from the first cell's width: 1080 wide with 270-wide cells gives 4. It is
        // never below 1.
        int columns = Math.max(1, getWidth() / getChildAt(0).getWidth());
        linePaint.setColor(splitLineColor);
        for (int i = 0; i < count; i++) {
            View item = getChildAt(i);
            // A right line between the cells of a row, a bottom line under every row but the last.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(item.getRight(), item.getTop(), item.getRight(), item.getBottom(), linePaint);
            }
            // Cells in the last row get no bottom line. Example: 10 cells in 4 columns leave 2 in
            // the last row, so cells 0 to 7 get a line; with 8 cells only cells 0 to 3 do.
            if (i < count - (count % columns == 0 ? columns : count % columns)) {
                canvas.drawLine(item.getLeft(), item.getBottom(), item.getRight(), item.getBottom(), linePaint);
            }
        }
    }
}
