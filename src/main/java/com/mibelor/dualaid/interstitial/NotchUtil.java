/*
 * Static helpers extending ResourceUtil: a notch check that probes a platform class by reflection
 * on one device brand, plus two bitmap transforms that scale a bitmap and round its corners.
 * getDefaultTypeface returns null whatever context is passed.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;

import java.lang.reflect.Method;

public class NotchUtil extends ResourceUtil{

    public static Typeface getDefaultTypeface(Context context) {
        return null;
    }

    public static boolean hasNotchInScreen(Context context) {
        // ret stays false unless the brand matches and the reflective call completes. Because the
        // return sits in finally, any exception thrown along the way is logged and swallowed, and
        // the result is false.
        boolean ret = false;
        try {
            if(TextUtils.equals(PhoneInfoUser.getBrand(), "vivo")) {
                ClassLoader cl = context.getClassLoader();
                Class ftFeature = cl.loadClass("android.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                ret = (boolean) get.invoke(ftFeature, 0x00000020);
            }
        } catch (ClassNotFoundException e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("hasNotchInScreenAtVoio", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /** bitmap scaled to width x height (pixels). */
    public static android.graphics.Bitmap scalBitmap(Context context, android.graphics.Bitmap bitmap, float width, float height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The float sizes are truncated, so 120.9 by 80.4 gives a 120 by 80 bitmap. A null bitmap
        // or a size that is not positive returns the input untouched.
        return android.graphics.Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    /** A copy of bitmap with its corners rounded by radiusX, radiusY. */
    public static android.graphics.Bitmap drawableToRoundBitmap(android.graphics.Bitmap bitmap, int radiusX, int radiusY) {
        if (bitmap == null) {
            return null;
        }
        // The output is a new ARGB_8888 bitmap of the same size, so the area outside the rounded
        // rectangle stays transparent and the source bitmap is left unchanged.
        android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new android.graphics.BitmapShader(bitmap, android.graphics.Shader.TileMode.CLAMP,
                android.graphics.Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radiusX, radiusY, paint);
        return out;
    }

}
