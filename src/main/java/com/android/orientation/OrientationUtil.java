package com.android.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Android 8.0 refuses a fixed screen orientation to a translucent or floating activity (it throws
 * "Only fullscreen opaque activities can request orientation"); such an activity drops its fixed
 * orientation before it is created.
 */
public class OrientationUtil {

    private static final String TAG = "OrientationUtil";

    /** Whether the activity's theme makes its window translucent or floating. */
    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray attrs = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return attrs.getBoolean(0, false) || attrs.getBoolean(1, false);
        } finally {
            attrs.recycle();
        }
    }

    /**
     * Looks only at the theme; it does not check the Android version.
     */
    public static boolean needsOrientationFix(Activity activity) {
        return isTranslucentOrFloating(activity);
    }

    /** Sets the activity's requested orientation to unspecified; false when that could not be done. */
    public static boolean fixOrientation(Activity activity) {
        try {
            // Writes straight into the activity's own ActivityInfo. The orientation check made
            // during creation reads that object, so this must happen before super.onCreate.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info == null) {
                return false;
            }
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "fixOrientation: " + e);
            return false;
        }
    }
}
