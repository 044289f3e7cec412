package com.galtenor.kxqp.theme;

/**
 * The display style (theme logic) the screens are drawn in, chosen at the first start and kept in
 * the "global_config" preferences by the launcher.
 */
public class ThemeStyle {
    /**
     * Holds -1 until setDisplayStyle runs. Only this in-memory value is kept here.
     */
    private static int displayStyle = -1;

    public static void setDisplayStyle(int style) {
        displayStyle = style;
    }
}
