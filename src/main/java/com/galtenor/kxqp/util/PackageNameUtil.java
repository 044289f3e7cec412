package com.galtenor.kxqp.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Tells a package name from any other directory name: two or more dot-separated parts, each a
 * letter followed by letters, digits or underscores.
 */
public class PackageNameUtil {

    /**
     * For example, "com.example.app" matches, while "app" (one part) and "com.1app" (a part
     * starting with a digit) do not.
     */
    private static final Pattern PACKAGE_NAME =
            Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");

    public static boolean isValid(String name) {
        // matches() needs the whole string to fit the pattern, not just a prefix.
        return !TextUtils.isEmpty(name) && PACKAGE_NAME.matcher(name).matches();
    }
}
