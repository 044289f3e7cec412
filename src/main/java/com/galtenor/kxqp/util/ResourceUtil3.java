package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The skin-aware lookups by name (the variant's own resource first), as the title bars, dialogs
 * and pages of the shortcut part ask for them; ResourceUtil2 holds the variant and does the
 * lookup.
 */
public class ResourceUtil3 {

    public static int getColor(Context context, String name) {
        return ResourceUtil2.getColor(context, name);
    }

    public static int getColorByName(Context context, String name) {
        return getColor(context, name);
    }

    /**
     * Returns the color value of the named resource, the same as getColor.
     */
    public static int getBgColorName(Context context, String name) {
        return getColor(context, name);
    }

    public static int getColorId(Context context, String name) {
        // An id, not a color value; resolve it with ContextCompat.getColor. The variant's id comes
        // first.
        return ResourceUtil2.getId(context, name, "color");
    }

    public static Drawable getDrawable(Context context, String name) {
        return ResourceUtil2.getDrawable(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return ResourceUtil2.getId(context, name, "drawable");
    }

    /** The variant's (skin's) name, "" for the plain app. */
    public static String getThemeName() {
        return ResourceUtil2.getSkinName();
    }

    /** The suffix of the variant's resource names, such as "_purple"; "" for the plain app. */
    public static String getThemeSuffix() {
        return ResourceUtil2.getVariantSuffix();
    }

    public static String getSkinSuffix() {
        return getThemeSuffix();
    }

    /**
     * Whether the pictures of the blue theme are shown (the theme setting's blue picture and the
     * private space's blue banner lie under their own numbers on the picture server).
     */
    public static boolean useAltCdn() {
        // Compares the whole suffix, so only exactly "_blue" counts; "" or any other skin gives
        // false.
        return "_blue".equals(getThemeSuffix());
    }
}
