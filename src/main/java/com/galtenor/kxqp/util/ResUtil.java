package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Reads the app's resources by id or by name (see {@link ResourceUtil2}) and decodes image files.
 */
public class ResUtil {

    /**
     * Same as ResourceUtil2.getString by id: no variant suffix applies, since the id is already
     * fixed.
     */
    public static String getString(Context context, int resId) {
        return ResourceUtil2.getString(context, resId);
    }

    /**
     * The name is tried with the variant's suffix first, then plain; "" when neither exists.
     */
    public static String getString(Context context, String name) {
        return ResourceUtil2.getString(context, name);
    }

    /**
     * A missing name gives 0, the same int as a fully transparent color.
     */
    public static int getColor(Context context, String name) {
        return ResourceUtil2.getColor(context, name);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceUtil2.getDrawable(context, resId);
    }

    /**
     * Null when no drawable of that name exists, with the variant suffix or without.
     */
    public static Drawable getDrawable(Context context, String name) {
        return ResourceUtil2.getDrawable(context, name);
    }

    /** The id of the named layout, 0 when there is none. */
    public static int getLayout(Context context, String name) {
        return ResourceUtil2.getLayoutId(context, name);
    }

    public static View inflate(Context context, int layoutId) {
        return ResourceUtil2.inflate(context, layoutId);
    }

    public static View inflateView(Context context, String name) {
        return ResourceUtil2.inflateLayout(context, name);
    }

    /** The image of the file, null when it is missing or no image. */
    public static Bitmap getBitmap(Context context, String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
