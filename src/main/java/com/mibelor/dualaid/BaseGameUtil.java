package com.mibelor.dualaid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Utility base class whose methods were implemented in native code; most are still only declared
 * here.
 */
public class BaseGameUtil {

    /** The install's unique id once getUqID read it. */
    private static String sUqid;

    /** The install's unique id (GUB keeps it), remembered once read. */
    public static String getUqID(Context context) {
        if (sUqid == null) {
            sUqid = GUB.getUqID(context);
        }
        return sUqid;
    }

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
