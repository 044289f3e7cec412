package com.galtenor.kxqp.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Finds the app's resources by name; an id of 0 means the app has none of that name.
 */
public class ResourceUtil {

    /**
     * This lookup ignores the variant suffix, so ids, layouts and styles found here are never a
     * skin's own.
     */
    private static int idOf(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The id of the named view. */
    public static int getId(Context context, String name) {
        return idOf(context, name, "id");
    }

    public static int getIdOfString(Context context, String name) {
        return idOf(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return idOf(context, name, "color");
    }

    /** The named color, the variant's own first (see {@link ResourceUtil2}). */
    public static int getColor(Context context, String name) {
        return ResourceUtil2.getColor(context, name);
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        // Plain layout only; inflateLayout below takes the variant's layout first, so the two can
        // differ.
        return idOf(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return idOf(context, name, "style");
    }

    /** The named text, the variant's own first; "" when the app has none of that name. */
    public static String getString(Context context, String name) {
        return ResourceUtil2.getString(context, name);
    }

    public static View inflateLayout(Context context, String name) {
        return ResourceUtil2.inflateLayout(context, name);
    }

    /** The named animation, null when the app has none of that name. */
    public static Animation loadAnimation(Context context, String name) {
        int id = idOf(context, name, "anim");
        // The 0 check comes first because AnimationUtils.loadAnimation throws
        // Resources.NotFoundException for an unknown id.
        return id == 0 ? null : AnimationUtils.loadAnimation(context, id);
    }
}
