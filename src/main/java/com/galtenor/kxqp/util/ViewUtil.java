package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * Finds views and sets their backgrounds and margins; a missing view is logged under its name.
 */
public class ViewUtil {

    private static final String TAG = "ViewUtils";

    public static View findView(int id, View parent) {
        // Unlike ViewLookup.findViewById, id 0 is passed on to the search.
        return parent == null ? null : parent.findViewById(id);
    }

    /** Finds the view by its id's name. */
    public static View findViewById(String idName, View parent) {
        if (parent == null) {
            return null;
        }
        Context context = parent.getContext();
        // Looks only in the app's package, without the variant suffix.
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : parent.findViewById(id);
    }

    public static void setBgColor(View view, int color, String name) {
        if (view == null) {
            Log.e(TAG, "setBgColor: view==null:" + name);
            return;
        }
        view.setBackgroundColor(color);
    }

    public static void setBgDrawable(View view, Drawable drawable, String name) {
        if (view == null) {
            Log.e(TAG, "setBgDrawable: view==null:" + name);
            return;
        }
        // A null drawable is set as it is, which clears the view's background.
        view.setBackground(drawable);
    }

    public static void setBackgroundDrawable(int drawableId, View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // The drawable is read without the variant suffix; ContextCompat.getDrawable throws
        // Resources.NotFoundException for an unknown id.
        view.setBackground(ContextCompat.getDrawable(context, drawableId));
    }

    /** Adds the differences to the view's margins. */
    public static void setMarginDiff(View view, int left, int top, int right, int bottom) {
        // Layout params without margins leave the view as it is.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: a left margin of 8 and left 4 give 12; negative values shrink the margin.
        lp.setMargins(lp.leftMargin + left, lp.topMargin + top, lp.rightMargin + right, lp.bottomMargin + bottom);
        // Changed params take effect only on the next layout pass, which this asks for.
        view.requestLayout();
    }
}
