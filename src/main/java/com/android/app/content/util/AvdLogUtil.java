package com.android.app.content.util;

import android.util.Log;

/**
 * 广告模块日志，以及SDK初始化耗时和竞败回传的上报出口（由 {@link Listener} 接收）。
 */
public class AvdLogUtil {

    /**
     * 接收广告SDK初始化耗时和竞败回传
     */
    public interface Listener {
        void onInitTime(int platform, long timeMs);

        void onInitDiffTime(int platform, long timeMs);

        void onBiddingLoss(int price, int reason, String adnId, String adId, int adPlat, String type);
    }

    /**
     * volatile, so a listener set on one thread is seen by callers on other threads.
     */
    private static volatile Listener listener;

    public static void setListener(Listener l) {
        listener = l;
    }

    public static void logd(String tag, String msg) {
        // String.valueOf turns a null msg into "null", which Log accepts.
        Log.d(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * SDK初始化调用耗时
     */
    public static void reportInitTime(int platform, long timeMs) {
        // The listener is read once into a local, so a concurrent setListener(null) cannot clear
        // it between the check and the call. With no listener, the event is dropped.
        Listener l = listener;
        if (l != null) {
            l.onInitTime(platform, timeMs);
        }
    }

    /**
     * SDK初始化完成耗时
     */
    public static void reportInitDiffTime(int platform, long timeMs) {
        // The listener is read once into a local, as in reportInitTime(). With no listener, the
        // event is dropped.
        Listener l = listener;
        if (l != null) {
            l.onInitDiffTime(platform, timeMs);
        }
    }

    /**
     * 竞败回传
     */
    public static void reportBiddingLoss(int price, int reason, String adnId, String adId, int adPlat, String type) {
        // The listener is read once into a local, as in reportInitTime(). With no listener, the
        // event is dropped.
        Listener l = listener;
        if (l != null) {
            l.onBiddingLoss(price, reason, adnId, adId, adPlat, type);
        }
    }
}
