package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Sizes of the screen's bars and views looked up by name, for the screens that draw under a
 * translucent status bar.
 */
public class DisplayUtils {

    /** The status bar's height in pixels, 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, and the check below turns that
        // into a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The id of the view of that name in the app, 0 when there is none. */
    public static int getViewId(Context context, String name) {
        return ResourceUtil.getViewId(context, name);
    }

    /**
     * How far a screen's title bar moves down: the status bar's height when the window is drawn
     * under a translucent status bar, else 0.
     */
    public static int getTitleTopOffset(Context context) {
        // Only an activity has a window whose flags can be read; any other context gives 0.
        if (context instanceof Activity) {
            int flags = ((Activity) context).getWindow().getAttributes().flags;
            // Without this flag the content starts below the status bar, so the title bar needs no
            // offset.
            if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                return getStatusBarHeight(context);
            }
        }
        return 0;
    }
}
