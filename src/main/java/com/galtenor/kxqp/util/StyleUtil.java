package com.galtenor.kxqp.util;

/**
 * The app's two colour themes by style id (the launcher's "defDisplayStyle2"): 7 blue, 8 green;
 * the key of each and the name of the string resource that names it.
 */
public class StyleUtil {

    public static String getStyleKey(int styleId) {
        // Any id other than 8, not only 7, gives the blue keys.
        return styleId == 8 ? "style_green" : "style_blue";
    }

    public static String getStyleNameKey(int styleId) {
        return styleId == 8 ? "style_name_green" : "style_name_blue";
    }
}
