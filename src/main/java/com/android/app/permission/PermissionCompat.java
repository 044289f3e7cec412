/*
 * Decides whether all-files access should be requested, reports whether it is held, and sends the
 * user to the settings screen that grants it. Each of these checks first calls
 * targetsScopedStorage, so below Android 11 or an older target the grant check reports true and
 * the request does nothing. shouldRequestStorageManager adds a per-package rule based on a config
 * list and a stored end time. None of the methods keeps state between calls.
 */
package com.android.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.mibelor.dualaid.config.BlackListConfig;
import com.mibelor.dualaid.util.VMFU;

public class PermissionCompat {

    public interface PermissionResultCallback {
        void onResult(boolean granted);
    }

    /**
     * <p> 是否申请 MANAGE_EXTERNAL_STORAGE 权限
     */
    public static boolean shouldRequestStorageManager(Context context, int deviceId, String packageName) {
        // Only a scoped-storage app asks for the permission. Listed packages always ask, and other
        // packages follow the end time the engine keeps for them, treating an absent value as false.
        boolean result;
        if (targetsScopedStorage(context)) {
            // The suffix test dereferences packageName, so a name that is not found in the list
            // must be non-null.
            if (BlackListConfig.storageManagerPackages.contains(packageName)
                    || packageName.endsWith(".nearme.gamecenter")) {
                // 名单内的应用总是申请管理所有文件权限
                result = true;
            } else {
                Long value = VMFU.getInstance(context).getEndTime(deviceId, packageName);
                if (value != null) {
                    result = VMFU.isTimeValid(value);
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        Log.d("AppPermissionCompat", "needRequestExternalStorageManager: result = " + result + ", pkgName = " + packageName);
        return result;
    }

    /**
     * 如果 targetSdkVersion >= 30，且在 Android 11 及之后的系统上，文件访问受限
     */
    public static boolean targetsScopedStorage(Context context) {
        // Both conditions are needed. The device must run API 30 or later for
        // Environment.isExternalStorageManager to exist, and the app must target API 30 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R;
    }

    public static boolean hasExternalStorageManager(Context context) {
        if (targetsScopedStorage(context)) {
            boolean externalStorageManager = Environment.isExternalStorageManager();
            Log.d("AppPermissionCompat", "hasExternalStorageManager: externalStorageManager = " + externalStorageManager);
            return externalStorageManager;
        } else {
            // Outside the scoped-storage conditions the permission is not required, so access is
            // reported as held.
            return true;
        }
    }

    /**
     * 请求 MANAGE_EXTERNAL_STORAGE 权限
     */
    public static void requestExternalStorageManager(Activity activity, int requestCode) {
        if (targetsScopedStorage(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            Log.d("AppPermissionCompat", "requestExternalStorageManager: action manage app all files access permission");
            // The outcome of the settings screen arrives in the activity's onActivityResult under
            // requestCode. Whether access was granted can be read back with
            // hasExternalStorageManager.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
