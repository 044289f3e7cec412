package com.mibelor.dualaid.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Sizes of the app's dialog windows.
 */
public class WindowUtil {

    /** A dialog takes the screen's width less a 24dp margin on each side. */
    public static void adjustDialogParams(Context context, WindowManager.LayoutParams layoutParams) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 24dp a side: a 1080px screen at density 3 gives 1080 - 144 = 936px.
        layoutParams.width = metrics.widthPixels - Math.round(48 * metrics.density);
    }
}
