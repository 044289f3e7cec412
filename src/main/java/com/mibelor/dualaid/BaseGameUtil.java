package com.mibelor.dualaid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Utility base class whose methods are all implemented in native code, so only their signatures
 * are visible here.
 */
public class BaseGameUtil {

    /**
     * Static field that no Java code in this class reads or writes.
     */
    private static String sUqid;

    public static native String getUqID(Context context);

    public static native Bitmap drawableToBitmap(Drawable drawable);

    public static native BitmapDrawable drawableToBitmapDrawable(Context context, Drawable drawable);

    /** The drawable (an app's icon) as a BitmapDrawable of the app's resources. */
    public static BitmapDrawable drawableToBitmapDrawable(Drawable drawable, Context context) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return (BitmapDrawable) drawable;
        }
        return new BitmapDrawable(context.getResources(), GameUtil.drawableToBitmap(drawable));
    }

    public static native String getUqIDCreateTime(Context context);
}
