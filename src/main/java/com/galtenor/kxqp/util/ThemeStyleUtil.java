/*
 * Maps the theme codes -1, 7 and 8 to style names or to a resource suffix. Any other code gives
 * null, or leaves the suffix unchanged.
 */
package com.galtenor.kxqp.util;


public class ThemeStyleUtil {

    /**
     * 白色主题样式名映射
     */
    public static String getWhiteStyleName(int themeLogic) {
        String styleStr = null;
        switch (themeLogic) {
            case -1:
                styleStr = "style_blue";
                break;
            case 7:
                styleStr = "style_white";
                break;
            case 8:
                styleStr = "style_purple";
                break;
        }
        return styleStr;
    }

    /**
     * 原始主题样式名映射
     */
    public static String getOriginStyleName(int themeLogic) {
        String styleStr = null;
        // Uses the same codes as the white mapping, but -1 maps to the origin style and 7 to blue.
        // For example, 7 gives style_blue here and style_white above.
        switch (themeLogic) {
            case -1:
                styleStr = "style_origin";
                break;
            case 7:
                styleStr = "style_blue";
                break;
            case 8:
                styleStr = "style_purple";
                break;
        }
        return styleStr;
    }

    public static boolean containsValue(int themeLogic, int[] styleNumbers) {
        // A null or empty array never matches; otherwise the array is scanned linearly for an
        // equal value.
        if (styleNumbers == null || styleNumbers.length == 0) {
            return false;
        }
        for (int styleNumber : styleNumbers) {
            if (themeLogic == styleNumber) {
                return true;
            }
        }
        return false;
    }

    public static void applyThemeSuffix(int style) {
        // Codes -1 and 7 both select the blue suffix. Other codes leave ResourceUtil2's current
        // suffix unchanged.
        switch (style) {
            case -1:
            case 7:
                ResourceUtil2.setStyleSuffix("_blue");
                break;
            case 8:
                ResourceUtil2.setStyleSuffix("_purple");
                break;
        }
    }
}
