/*
 * Converts between dp, sp and pixels from the current DisplayMetrics, detects navigation bars and
 * tablet-class devices from resources, configuration and system properties read by reflection, and
 * composes numbered badge icons. setCustomDensity and resetCustomDensity share the static snapshot
 * and base fields: the first saves the application and activity metrics and then overwrites their
 * density so the screen width maps to a fixed dp count; the second copies the saved density values
 * back and clears the snapshots. Reset does nothing while no snapshot is held, so the two are
 * meant to be called as a pair.
 */
package com.mibelor.dualaid.account;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;

import java.lang.reflect.Method;

public class DensityUtil {

    /**
     * Application density read by setCustomDensity before it overrides the metrics; with
     * baseScaledDensity it gives the font-scale ratio kept in the custom scaled density.
     */
    public static float baseDensity;

    /**
     * Application scaledDensity from setCustomDensity, refreshed by its configuration callback
     * whenever a change reports a positive fontScale.
     */
    public static float baseScaledDensity;

    /**
     * Application metrics from before the first override; setCustomDensity fills it only while it
     * is null, and resetCustomDensity restores from it and clears it.
     */
    public static DisplayMetrics originalAppMetrics;

    /**
     * Activity metrics from before the override; unlike the application snapshot it is replaced on
     * every setCustomDensity call.
     */
    public static DisplayMetrics originalActivityMetrics;

    /**
     * Returns its argument so the stored value can be used inline.
     */
    public static float setBaseScaledDensity(float scaledDensity) {
        DensityUtil.baseScaledDensity = scaledDensity;
        return scaledDensity;
    }

    /**
     * dp转px
     *
     * @param context 上下问
     * @param dpValue dp数值
     * @return pixel
     */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive input, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** The same conversion under the names other screens call it by. */
    public static int dpToPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    /** sp2px under the name the order cards call. */
    public static int spToPx(Context context, float spValue) {
        return sp2px(context, spValue);
    }

    /**
     * Another alias for dp2px, so all three names give identical results.
     */
    public static int dip2px(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static String getMainKeysProperty() {
        Class systemProperties;
        String has = null;

        // SystemProperties is not public API, so it is reached by reflection; any Throwable leaves
        // the result null, which callers compare with "1".equals so null is harmless.
        try {
            systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            has = (String) method.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable e) {
            //do nothing
        }
        return has;
    }

    /**
     * Returns 0 when no navigation bar is detected or the platform dimen is missing, since
     * getIdentifier yields 0 for an unknown name.
     */
    public static int getNavigationBarHeight(Context context) {

        if (hasNavigationBar(context)) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return res.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * 获取手机屏幕可用高度
     *
     * @param context 上下文
     * @return pixel
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return (metrics.heightPixels);
    }

    /**
     * 获取手机屏幕可用宽度
     *
     * @param context 上下文
     * @return pixel
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return (metrics.widthPixels);
    }

    /**
     * Get System Property
     *
     * @param key The system property key
     * @return The value of the property
     */
    public static String getSystemProperty(String key) {
        // Unlike getMainKeysProperty, this always returns a non-null string: "" on a null value or
        // any exception, which lets isPad call contains without a null check.
        Class systemPropsClass;
        try {
            systemPropsClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropsClass.getDeclaredMethod("get",
                    String.class, String.class);
            getMethod.setAccessible(true);
            Object value = getMethod.invoke(null, key, "");
            if (value != null)
                return (String) value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @TargetApi(14)
    public static boolean hasNavigationBar(Context context) {
        int id;
        boolean hasNav;
        Resources res = context.getResources();
        id = res.getIdentifier("config_showNavigationBar",
                "bool", "android"); //get origin value
        // An id of 0 means the framework bool does not exist; the fallback then treats a device
        // without a permanent menu key as having a navigation bar.
        if (id != 0) {
            hasNav = res.getBoolean(id);
            String sNavBarOverride = getMainKeysProperty();
            // qemu.hw.mainkeys overrides the resource value
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
        } else {
            hasNav = !ViewConfiguration.get(context)
                    .hasPermanentMenuKey();
        }
        return hasNav;
    }

    /**
     * whether the hardware keyboard is hidden now
     *
     * @param context 上下文
     * @return true if the hardware keyboard is hidden
     */
    public static boolean isKeyboardHidden(Context context) {
        return context.getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES;
    }

    public static boolean isPad() {
        String mDeviceType = getSystemProperty("ro.build.characteristics");
        boolean isPad = mDeviceType.contains("tablet");
        LogUtil.d("DisplayUtil", "isPad mDeviceType:" + mDeviceType);
        return isPad;
    }

    public static boolean isMdpi(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Inclusive 120 to 213 dpi band; for example 160 and 213 qualify, 240 does not.
        float dpi = displayMetrics.densityDpi;
        return dpi >= 120 && dpi <= 213;
    }

    public static boolean isTablet(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Counts as a large tablet when the screen size bits are LARGE or XLARGE; NORMAL and SMALL
        // fall through to the other checks.
        boolean isLargeTablet =
                ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_LARGE) ||
                        ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                                Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean isSmallTablet = isMdpi(context) && isKeyboardHidden(context);
        LogUtil.d("DisplayUtil", "isTablet: screenLayout = " + screenLayout
                + ", isLargeTablet = " + isLargeTablet
                + ", isSmallTablet = " + isSmallTablet);
        // Short-circuit order means isPad, and its reflective property read and log line, runs
        // only when both configuration checks are false.
        return isLargeTablet || isSmallTablet || isPad();
    }

    public static boolean isSw600dp(Context context) {
        if (context == null) {
            return false;
        }
        // A null context yields false rather than failing.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * 生成带有数字或字母的bitmap
     *
     * @param context               上下文
     * @param iconRes               显示底图bitmap
     * @param spotRes               角标bitmap
     * @param num                   显示的数字
     * @return 返回由icon和角标拼成的bitmap
     */
    public static Bitmap createBadgeBitmap(Context context, int iconRes, int spotRes, int num, int numColor) {
        // The decoded icon is passed on unchecked, so an icon resource that fails to decode
        // reaches drawBadge as null.
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
        return drawBadge(context, iconBitmap, spotRes, num, numColor);
    }

    public static Bitmap drawBadge(Context context, Bitmap iconBitmap, int spotRes, int num, int numColor) {

        // Returns null without a context, but the plain icon when only the spot resource fails to
        // decode.
        if (context == null) {
            return null;
        }
        Bitmap spotBitmap = BitmapFactory.decodeResource(context.getResources(), spotRes);
        if (spotBitmap == null) {
            return iconBitmap;
        }
        //背景
        Bitmap result = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), iconBitmap.getConfig());
        Canvas c = new Canvas(result);
        Paint p = new Paint();
        Rect rect = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
        c.drawBitmap(iconBitmap, rect, rect, p);
        //角标
        int padding = MJBManager.isFlushInsetBadgeLauncher() || MJBManager.isFlushBadgeLauncher() ? 0 : dp2px(context, 2.5f);
        Bitmap scaledSpot = Bitmap.createScaledBitmap(spotBitmap, iconBitmap.getWidth() + padding, iconBitmap.getHeight() + padding, true);
        c.drawBitmap(scaledSpot, 0, 0, p);
        // The scaled copy is only needed for this one draw, so it is recycled immediately;
        // spotBitmap itself is not.
        scaledSpot.recycle();
        //数字
        p.setTextSize(iconBitmap.getWidth() * 0.18f);
        p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        p.setColor(numColor);
        Rect textBounds = new Rect();
        // The drawn number is one more than num, so num 0 shows "1".
        String numStr = String.valueOf(num + 1);
        p.getTextBounds(numStr, 0, numStr.length(), textBounds);
        // some launchers place the number further towards the corner
        float mScale = 0.8f;
        if (MJBManager.isCornerBadgeLauncher()
                || MJBManager.isShiftedBadgeLauncher()
                || MJBManager.isOffsetBadgeLauncher()
                || MJBManager.isEdgeBadgeLauncher()
                || MJBManager.isInsetBadgeLauncher()
                || MJBManager.isFlushInsetBadgeLauncher()) {
            mScale = 0.85f;
        }
        // Centres the text on a point at mScale of the icon size: for a 192 px icon at 0.8 and
        // text bounds 20 by 24, x = 153.6 - 10 = 143.6 and y = 153.6 + 12 = 165.6; the halves use
        // integer division.
        c.drawText(numStr, iconBitmap.getWidth() * mScale - (textBounds.width() / 2), iconBitmap.getHeight() * mScale + (textBounds.height() / 2), p);
        return result;
    }

    /**
     * px转dp
     *
     * @param context 上下问
     * @param value   pixel数值
     * @return dp值
     */
    public static int px2dp(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as dp2px in reverse, e.g. 84 px at density 2.75 gives 30.55 + 0.5, cast to
        // 31 dp.
        return (int) (value / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // Uses scaledDensity, so the user's font scale is included, unlike px2dp.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static void resetCustomDensity(Activity activity) {
        final Application application = activity.getApplication();
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        LogUtil.d("DisplayUtil", "resetCustomDensity: appDisplayMetrics=" + appDisplayMetrics + ", " + activityDisplayMetrics);
        LogUtil.d("DisplayUtil", "resetCustomDensity: " + originalAppMetrics + ", " + originalActivityMetrics);
        // Only density, scaledDensity and densityDpi are copied back; clearing the snapshot makes
        // a repeat call a no-op and lets the next setCustomDensity capture fresh application
        // metrics.
        if (originalAppMetrics != null) {
            appDisplayMetrics.density = originalAppMetrics.density;
            appDisplayMetrics.scaledDensity = originalAppMetrics.scaledDensity;
            appDisplayMetrics.densityDpi = originalAppMetrics.densityDpi;
            originalAppMetrics = null;
        }
        if (originalActivityMetrics != null) {
            activityDisplayMetrics.density = originalActivityMetrics.density;
            activityDisplayMetrics.scaledDensity = originalActivityMetrics.scaledDensity;
            activityDisplayMetrics.densityDpi = originalActivityMetrics.densityDpi;
            originalActivityMetrics = null;
        }
    }

    /**
     * Each call takes a fresh activity snapshot, keeps an existing application snapshot and
     * registers another ComponentCallbacks on the application.
     */
    public static void setCustomDensity(final Activity activity) {
        final Application application = activity.getApplication();
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        if (originalAppMetrics == null) {
            originalAppMetrics = new DisplayMetrics();
            originalAppMetrics.setTo(appDisplayMetrics);
        }
        // Base values are read before the override below because targetScaledDensity depends on
        // their ratio.
        baseDensity = appDisplayMetrics.density;
        baseScaledDensity = appDisplayMetrics.scaledDensity;
        application.registerComponentCallbacks(new ComponentCallbacks() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // The callback reads scaledDensity from the application metrics at change time and
                // stores it as the new base.
                if (newConfig != null && newConfig.fontScale > 0) {
                    setBaseScaledDensity(application.getResources().getDisplayMetrics().scaledDensity);
                }
            }

            @Override
            public void onLowMemory() {

            }
        });
        // scale so that the screen width spans 411 dp
        final float targetDensity = appDisplayMetrics.widthPixels / 411f;
        // Keeps the user's font-scale ratio: width 1080 px gives density 1080 / 411 ≈ 2.628, and a
        // base ratio of 3.3 / 3.0 = 1.1 gives a scaled density of about 2.891.
        final float targetScaledDensity = targetDensity * (baseScaledDensity / baseDensity);
        // 160 dpi equals density 1, so 2.628 becomes (int) 420.4 = 420.
        final int targetDensityDpi = (int) (160 * targetDensity);
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        LogUtil.d("DisplayUtil", "setCustomDensity: activityDisplayMetrics=" + activityDisplayMetrics + ", " + appDisplayMetrics);
        // Snapshot is taken before the activity metrics are overwritten; setTo copies every field,
        // not just the three restored later.
        originalActivityMetrics = new DisplayMetrics();
        originalActivityMetrics.setTo(activityDisplayMetrics);
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds to nearest like dp2px but with scaledDensity, e.g. 14 sp at 3.3 gives 46.2 + 0.5,
        // cast to 46 px.
        return (int) (spValue * fontScale + 0.5f);
    }
}
