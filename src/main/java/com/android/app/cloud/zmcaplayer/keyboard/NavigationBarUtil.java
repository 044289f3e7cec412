package com.android.app.cloud.zmcaplayer.keyboard;

import android.content.Context;
import android.content.res.Resources;

/** Size of the system navigation bar, which the keyboard height is measured against. */
public final class NavigationBarUtil {

    private NavigationBarUtil() {
    }

    /** The navigation bar's height in pixels, 0 when the system names none. */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the name is unknown. The value is the resource's size,
        // whether or not the bar is shown.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
