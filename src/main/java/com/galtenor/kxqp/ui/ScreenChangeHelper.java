package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Follows whether a foldable screen is open (wide) or folded, and gives the screen widths that the
 * layouts of ads and dialogs use.
 */
public class ScreenChangeHelper {

    /** The screen is closed or a plain phone screen. */
    public static final int STATE_FOLDED = 1;
    /** The screen is open: its height is less than 1.3 times its width. */
    public static final int STATE_OPEN = 2;

    /** Whether the screen was open at the last configuration change. */
    public static boolean isOpenScreen = false;

    /** The state of the screen of the configuration (its size in dp). */
    public static int onConfigurationChanged(Configuration configuration) {
        int width = configuration.screenWidthDp;
        int height = configuration.screenHeightDp;
        // A size of 0 means undefined, and that counts as folded.
        if (width <= 0 || height <= 0) {
            return STATE_FOLDED;
        }
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        // This test is the same in either orientation. A 840x720 dp screen is open because 840 <
        // 936, and a 800x360 dp screen is folded because 800 ≥ 468.
        return longSide < shortSide * 1.3 ? STATE_OPEN : STATE_FOLDED;
    }

    /** The full width of the screen in pixels, system bars included. */
    public static int getRealScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            // getRealMetrics counts the system bars, while the resources' metrics give the app
            // window's size.
            wm.getDefaultDisplay().getRealMetrics(metrics);
            return metrics.widthPixels;
        }
        // Without a WindowManager this falls back to the window's width.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The width in pixels of the part of the screen that the app's window leaves out (the other
     * half of an open foldable shown side by side); 0 when the window has the whole width.
     */
    public static int getOtherScreenWidth(Context context) {
        int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
        // For example, a real width of 2200 with a window of 1100 gives 1100. The result is
        // clamped so it never goes below 0.
        return Math.max(0, getRealScreenWidth(context) - windowWidth);
    }

    /** 360 dp in pixels, the width of a dialog on a wide screen. */
    public static int getScreenWidth360(Context context) {
        // Rounded to whole pixels, so density 2.75 gives 990.
        return Math.round(360 * context.getResources().getDisplayMetrics().density);
    }
}
