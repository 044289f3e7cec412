package com.android.app.util.resource;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Looks up the app's resources by name, converts sizes and measures the screen.
 */
public class ResourceUtil {

    protected ResourceUtil() {
    }

    private static int identifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return identifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return identifier(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return identifier(context, name, "style");
    }

    public static int getIdOfStyle(Context context, String name) {
        return identifier(context, name, "style");
    }

    public static int getIdOfAnim(Context context, String name) {
        return identifier(context, name, "anim");
    }

    public static int getIdOfColor(Context context, String name) {
        return identifier(context, name, "color");
    }

    public static int getColorId(Context context, String name) {
        return identifier(context, name, "color");
    }

    public static int getIdOfDrawable(Context context, String name) {
        return identifier(context, name, "drawable");
    }

    public static int getIdOfString(Context context, String name) {
        return identifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        int id = getIdOfString(context, name);
        return id == 0 ? "" : context.getString(id);
    }

    public static int getColor(Context context, String name) {
        int id = getIdOfColor(context, name);
        return id == 0 ? 0 : context.getResources().getColor(id);
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getIdOfDrawable(context, name);
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    public static Bitmap getBitmap(Context context, String name) {
        return drawableToBitmap(getDrawable(context, name));
    }

    public static View inflateLayout(Context context, String name) {
        return LayoutInflater.from(context).inflate(getLayoutId(context, name), null);
    }

    public static Animation loadAnimation(Context context, String name) {
        return AnimationUtils.loadAnimation(context, getIdOfAnim(context, name));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Sets the view's background; the name says which view it is in the skin. */
    public static void setBgDrawable(View view, Drawable drawable, String name) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The status bar height, or the notch's height where the notch is taller. */
    public static int getNotchStatusHeight(Context context) {
        int statusHeight = getStatusBarHeight(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
            View decor = ((Activity) context).getWindow().getDecorView();
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    return Math.max(statusHeight, cutout.getSafeInsetTop());
                }
            }
        }
        return statusHeight;
    }

    /** How much taller the notch is than the status bar (0 without a notch). */
    public static int getDiffOfNotch_StatusHeight(Context context) {
        return Math.max(0, getNotchStatusHeight(context) - getStatusBarHeight(context));
    }

    /** Lets the window's content reach into the display cutout area. */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
}
