/*
 * Helpers that set a view's background from a drawable or from a drawable resource id. Ids of zero
 * or below are skipped, so the current background stays.
 */
package com.mibelor.dualaid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundUtil {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundFromContext(int bgColorRes, View view, Context context) {
        if (bgColorRes > 0) {
            // Only this variant catches a failing lookup, such as an unknown id; it logs the error
            // and leaves the background as it was. setBackgroundFromResources lets the exception
            // through.
            try {
                view.setBackground(context.getResources().getDrawable(bgColorRes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setBackgroundFromResources(int resId, View view, Resources r) {
        if (resId > 0) {
            view.setBackground(r.getDrawable(resId));
        }
    }

}
