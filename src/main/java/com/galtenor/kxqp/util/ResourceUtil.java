package com.galtenor.kxqp.util;

import android.content.Context;

/**
 * Finds the app's resources by name; an id of 0 means the app has none of that name.
 */
public class ResourceUtil {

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
}
