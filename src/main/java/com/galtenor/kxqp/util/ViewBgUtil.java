package com.galtenor.kxqp.util;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

/**
 * Sets a themed background on a view; name only labels the view in the log. A missing view or
 * drawable leaves the view as it is.
 */
public class ViewBgUtil {
    private static final String TAG = "ViewBgUtil";

    public static void setBgColor(View view, int color, String name) {
        if (view == null) {
            // Debug level; ViewUtil.setBgColor logs the same case as an error.
            Log.d(TAG, "setBgColor: no view " + name);
            return;
        }
        view.setBackgroundColor(color);
    }

    public static void setBgDrawable(View view, Drawable drawable, String name) {
        // A null drawable is skipped, so an existing background stays; ViewUtil.setBgDrawable sets
        // null and clears it.
        if (view == null || drawable == null) {
            Log.d(TAG, "setBgDrawable: nothing to set for " + name);
            return;
        }
        view.setBackground(drawable);
    }
}
