/*
 * Keeps a static flag that is null at first, true after the first toggle and false after every
 * later toggle.
 */
package com.galtenor.kxqp.util;

public class BooleanToggle {
    public static Boolean flag;

    public static boolean isFlagTrue() {
        return flag != null && flag;
    }

    public static void toggleFlag() {
        if (flag == null) {
            flag = true;
        } else {
            flag = false;
        }
    }
}
