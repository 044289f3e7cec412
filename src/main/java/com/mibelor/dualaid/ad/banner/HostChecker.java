/*
 * Answers whether a package is restricted; it returns false for every input.
 */
package com.mibelor.dualaid.ad.banner;

import android.content.Context;

public class HostChecker {
    public static boolean isRestricted(Context context, String packageName) {
        return false;
    }
}
