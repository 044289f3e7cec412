package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.graphics.Point;

/**
 * Screen measures for layouts built in code.
 */
public class ScreenUtil {

    /**
     * All three pass straight to DensityUtil and return its result unchanged.
     */
    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    public static Point getScreenSize(Context context) {
        return DensityUtil.getScreenSize(context);
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtil.getStatusBarHeight(context);
    }
}
