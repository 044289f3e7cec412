package com.android.app.tansform;

/**
 * The app's hidden texts, looked up by number; their table was in the native library.
 */
public class StringHandleUtil {

    private StringHandleUtil() {
    }

    public static native String text(int id);
}
