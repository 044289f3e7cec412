package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Short forms for reading the app's resources and inflating its layouts.
 */
public class ResourceHelper {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static View inflate(Context context, int layoutId) {
        // With a null root, the layout's root layout params are not applied until the caller adds
        // the view to a parent.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static View inflateView(Context context, int layoutId) {
        // Same as inflate, under another name.
        return inflate(context, layoutId);
    }

    public static View inflateLayout(Context context, int layoutId) {
        return inflate(context, layoutId);
    }
}
