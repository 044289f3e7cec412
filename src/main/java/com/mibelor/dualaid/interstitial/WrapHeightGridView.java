/*
 * A GridView that, when its height is wrap_content, measures every row instead of a scrolling
 * window, so it takes its full content height.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WrapHeightGridView extends GridView {


    public WrapHeightGridView(Context context) {
        super(context);
    }

    public WrapHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;
        ViewGroup.LayoutParams params = getLayoutParams();
        // MAX_VALUE >> 2 is the largest size that fits a measure spec's size bits, because the top
        // two bits hold the mode. AT_MOST lets the grid grow up to that size.
        if(params.height == ViewGroup.LayoutParams.WRAP_CONTENT){
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
