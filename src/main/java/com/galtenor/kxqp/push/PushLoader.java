/*
 * Holds a lazily created singleton and static entry points for loading and starting several push
 * SDKs; in the shown code each load, init and connect method only writes a log line. The
 * one-argument loadPushSdk reads the board from PushConfig and forwards it, and
 * checkIsManufacturerPush is the only method that reads stored state.
 */
package com.galtenor.kxqp.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mibelor.dualaid.util.SpUtil;

/**
 * 推送 SDK 加载入口，当前各方法仅输出日志
 */
public class PushLoader {

    private static final String TAG = "PushLoader";
    /**
     * Created on the first getInstance call; the other methods are static and do not need it.
     */
    private static PushLoader mLoader;

    private PushLoader() {
    }

    public static PushLoader getInstance() {
        if (mLoader == null) {
            mLoader = new PushLoader();
        }
        return mLoader;
    }

    public static void initPushSdk(Context context) {
        Log.d(TAG, "initPushSdk: ");
    }

    public static void loadPushSdk(Context context) {
        // The board from the PushConfig singleton is passed on, but the two-argument overload only
        // logs.
        loadPushSdk(context, PushConfig.getInstance().getBoard());
    }

    public static void loadPushSdk(Context context, String board) {
        Log.d(TAG, "loadPushSdk: ");
    }

    public static void loadGTPushSdk(Context context) {
        Log.d(TAG, "loadGTPushSdk: ");
    }

    public static void initGTPushSdk(Context context) {
        Log.d(TAG, "initGTPushSdk: ");
    }

    public static void loadJGPushSdk(Context context) {
        Log.d(TAG, "loadJGPushSdk: ");
    }

    public static void initJGPushSdk(Context context) {
        Log.d(TAG, "initJGPushSdk: ");
    }

    public static void connectToHMSAgent(Activity activity) {
        Log.d(TAG, "connectToHMSAgent: ");
    }

    /**
     * push_config 中该 pushId 的值为 1 时返回 true
     */
    public static boolean checkIsManufacturerPush(Context context, int pushId) {
        // For pushId 3 the key is "pushId_3"; a missing key reads as 0, so it returns false, as
        // does any stored value other than 1.
        int result = SpUtil.getInt(context, "push_config", "pushId_" + pushId, 0);
        return result == 1;
    }

}
