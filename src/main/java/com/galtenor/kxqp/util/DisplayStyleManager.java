package com.galtenor.kxqp.util;

/**
 * The default display style of the app list, as the launcher reads it from the global config
 * ("defDisplayStyle2").
 */
public final class DisplayStyleManager {
    /**
     * Style 7 holds until the launcher sets one from the config.
     */
    private static int defaultStyle = 7;

    private DisplayStyleManager() {
    }

    public static void setDefaultStyle(int style) {
        defaultStyle = style;
    }
}
