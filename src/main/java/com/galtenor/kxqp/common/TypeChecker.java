package com.galtenor.kxqp.common;

/**
 * The type of this build (1000, the type the guide logs) and the check whether it is one of the
 * types a feature is meant for.
 */
public class TypeChecker {
    private static final int TYPE = 1000;

    /**
     * True when 1000 appears in types; an empty array gives false, a null one throws.
     */
    public static boolean isAnyOf(int[] types) {
        for (int type : types) {
            if (type == TYPE) {
                return true;
            }
        }
        return false;
    }
}
