package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * Unit conversion and screen measures, and the round app icon that the grid draws for a cloned app.
 */
public class DensityUtil2 {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity follows the user's font size setting as well as the screen density.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // 0 when the platform has no such dimen.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet(Context context) {
        // True for the large and xlarge screen size classes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Draws the app icon inside a round frame of the given color, on the background drawable bgRes.
     * The uid is the user space of the clone; the icon is the same for every space.
     */
    public static Bitmap roundBitmap(Context context, Bitmap bitmap, int bgRes, int uid, int color) {
        if (bitmap == null) {
            return null;
        }
        // At least 1 pixel, since createBitmap rejects a zero size; a non-square icon is stretched
        // into the square.
        int size = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bg = bgRes != 0 ? BitmapFactory.decodeResource(context.getResources(), bgRes) : null;
        if (bg != null) {
            canvas.drawBitmap(bg, null, new Rect(0, 0, size, size), paint);
        }
        // The circle is drawn over the background, and the paint keeps this color's alpha for the
        // icon drawn after it.
        paint.setColor(color);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        // A 96 px icon gives an inset of 8, so the icon fills the middle 80×80.
        int inset = size / 12;
        canvas.drawBitmap(bitmap, null, new Rect(inset, inset, size - inset, size - inset), paint);
        return out;
    }

    public static Bitmap composeIcon(Context context, Bitmap bitmap, int bgRes, int uid, int color) {
        return roundBitmap(context, bitmap, bgRes, uid, color);
    }
}
