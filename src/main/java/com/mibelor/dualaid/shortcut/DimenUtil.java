package com.mibelor.dualaid.shortcut;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DimenUtil {

    /**
     * Delegates to DensityUtil.dp2px, so both names give the same pixel count.
     */
    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
