package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Reads the app's resources by id or by name. A name is looked up first with the variant (skin)
 * suffix that {@link #setStyleSuffix} set, such as "_blue", then without it, so a variant only
 * needs the resources that differ.
 */
public class ResourceUtil2 {

    /**
     * Static and shared by the whole process; every lookup by name reads it, so a change affects
     * later lookups, not views already built.
     */
    private static String styleSuffix = "";

    /** Sets the suffix of the variant's resource names ("" for the plain app). */
    public static void setStyleSuffix(String suffix) {
        // Null is stored as "" so that getId can call isEmpty without a null check.
        styleSuffix = suffix == null ? "" : suffix;
    }

    /**
     * Returns the same string as getSkinName, underscore included.
     */
    public static String getVariantSuffix() {
        return styleSuffix;
    }

    /** The variant's name, "" when the plain app runs. */
    public static String getSkinName() {
        return styleSuffix;
    }

    /** The id of the named resource of the type, the variant's own first; 0 when there is none. */
    public static int getId(Context context, String name, String type) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        // Example: suffix "_blue" and name "title_bg" try "title_bg_blue" first; if the variant
        // has none, "title_bg" is used.
        if (!styleSuffix.isEmpty()) {
            int id = res.getIdentifier(name + styleSuffix, type, pkg);
            if (id != 0) {
                return id;
            }
        }
        return res.getIdentifier(name, type, pkg);
    }

    // ---- by id ----

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getStringRes(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getStringById(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int getColorRes(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getDimensionPixel(Context context, int resId) {
        // Resources rounds to whole pixels and gives at least 1 for a nonzero size.
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static View inflateView(Context context, int layoutId) {
        return inflate(context, layoutId);
    }

    public static View inflateLayout(Context context, int layoutId) {
        return inflate(context, layoutId);
    }

    // ---- by name ----

    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        // A missing name gives "", never null and never an exception.
        return id == 0 ? "" : context.getString(id);
    }

    public static int getColor(Context context, String name) {
        int id = getId(context, name, "color");
        // A missing name gives 0, the same int as a fully transparent color.
        return id == 0 ? 0 : ContextCompat.getColor(context, id);
    }

    public static int getSkinColor(Context context, String name) {
        return getColor(context, name);
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getId(context, name, "drawable");
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static View inflateLayout(Context context, String name) {
        return inflate(context, getLayoutId(context, name));
    }

    /** The height of the status bar in pixels, 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // The platform's own dimen in the "android" package; the variant suffix is not applied.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
