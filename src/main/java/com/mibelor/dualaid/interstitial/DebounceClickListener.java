/*
 * Reports each click to onClickResult along with whether the previous click fell within 500 ms.
 * Subclasses override onClickResult to receive the view and that flag.
 */
package com.mibelor.dualaid.interstitial;

import android.view.View;

/**
 * 防抖点击监听，间隔内连续点击两次时回调参数为true
 */
public abstract class DebounceClickListener implements ViewClickListener {

    private int debounceIntervalMs = 500;
    public long[] clickTimes = new long[2];

    @Override
    public void onClick(View view) {
        boolean doubleClick = isDoubleClick();
        onClickResult(view, doubleClick);
    }

    private boolean isDoubleClick() {
        // The two slots keep the last two click times. For clicks at 1000 and 1300 ms, slot 0
        // holds 1000, which is ≥ 1300 − 500 = 800, so the result is true. The initial zero never
        // matches a real clock value.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (clickTimes[0] >= (System.currentTimeMillis() - debounceIntervalMs)) {
            //清空，避免第三次点击再次判定
            clickTimes[0] = 0;
            return true;
        }
        return false;
    }

    public void onClickResult(View view, boolean doubleClick) {
    }
}
