/*
 * Makes a GridView take the full height of all its rows instead of a scrolling window, by
 * replacing the height spec in onMeasure.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 可扩展的GridView
 *
 */
public class ExpandedGridView extends GridView {
    public ExpandedGridView(Context context) {
        super(context);
    }

    public ExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a MeasureSpec.
        // In AT_MOST mode, GridView adds up the height of every row, so no row is clipped.
        int hSize = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, hSize);
    }
}
