package com.mibelor.dualaid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Small view helpers of the list screens.
 */
public class ViewUtil {

    /**
     * With a null view or context this does nothing. The drawable is resolved against the
     * context's theme, so any theme attributes in it take the current theme's values.
     */
    public static void setBackgroundDrawable(int resId, View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        view.setBackground(context.getResources().getDrawable(resId, context.getTheme()));
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * The drawable and the tag are set together; with a null view neither is set.
     */
    public static void setImageSrc(ImageView view, Drawable drawable, String tag) {
        if (view != null) {
            view.setImageDrawable(drawable);
            view.setTag(tag);
        }
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
