package com.android.app.content.avds;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Map;

/**
 * 广告模块取资源id、尺寸换算，以及"去广告"按钮样式和关闭按钮区域的设置。
 */
public class ObtainData {

    /** 关闭按钮响应区域大小（dp），见 {@link #dealCloseClickArea} */
    public static final String KEY_BTN_SIZE = "btn_size";
    /** 关闭按钮消失时间（毫秒） */
    public static final String KEY_BTN_TIME = "btn_time";

    /** "去广告"按钮样式，0 为不显示 */
    private static int noAdStyle;
    /** "去广告"按钮在插屏中的位置类型 */
    private static int noAdBtnInsertPosType;

    public static int idOfId(String name, Context context) {
        return identifier(name, "id", context);
    }

    public static int idOfLayout(String name, Context context) {
        return identifier(name, "layout", context);
    }

    public static int idOfString(String name, Context context) {
        return identifier(name, "string", context);
    }

    private static int identifier(String name, String type, Context context) {
        if (context == null || name == null) {
            return 0;
        }
        // A null context or name returns 0, the same value getIdentifier gives for a missing
        // resource, so callers can't tell the two apart.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, which becomes 28px.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding: 28px at density 2.75 is 10.18, which becomes 10dp.
        return (int) (px / density + 0.5f);
    }

    /**
     * 屏幕真实高度（含导航栏）
     */
    public static int getRealHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            // getRealMetrics includes system bars. The fallback height below does not, so the two
            // paths can differ.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            return metrics.heightPixels;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 模拟一次点击（按下、抬起），落在view中心
     */
    public static void performClick(View view) {
        if (view == null) {
            return;
        }
        long downTime = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        // Both events share downTime, and the up is stamped 50 ms later. x and y are view-local,
        // so the touch lands at the view's centre.
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // The events were obtained from a pool, so they are handed back after dispatch.
        down.recycle();
        up.recycle();
    }

    public static int getNoAdStyle() {
        return noAdStyle;
    }

    /**
     * Static, so a change applies to every ad in the process until it is set again.
     */
    public static void setNoAdStyle(int style) {
        noAdStyle = style;
    }

    public static int getNoAdBtnInsertPosType() {
        return noAdBtnInsertPosType;
    }

    public static void setNoAdBtnInsertPosType(int posType) {
        noAdBtnInsertPosType = posType;
    }

    /**
     * 按配置（AdConfigUtil.scheduleInsertAdMapWithBtnSize 放入的 "btn_size"，单位dp）调整关闭按钮的响应区域，
     * "btn_time"（毫秒）后关闭按钮消失。
     */
    public static void dealCloseClickArea(Map<String, Object> map, View closeView) {
        if (map == null || closeView == null) {
            return;
        }
        Object size = map.get(KEY_BTN_SIZE);
        // Only an Integer above 0 is used; any other type, a Long for example, is ignored. Width
        // and height get the same value, so the area is square.
        if (size instanceof Integer && (Integer) size > 0) {
            ViewGroup.LayoutParams params = closeView.getLayoutParams();
            if (params != null) {
                int px = dip2px(closeView.getContext(), (Integer) size);
                params.width = px;
                params.height = px;
                closeView.setLayoutParams(params);
            }
        }
        Object time = map.get(KEY_BTN_TIME);
        // Only a Long above 0 is used; an Integer time is ignored.
        if (time instanceof Long && (Long) time > 0) {
            closeView.postDelayed(() -> closeView.setVisibility(View.GONE), (Long) time);
        }
    }
}
