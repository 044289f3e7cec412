/*
 * Handles the result of a storage permission request made before launching an app from a
 * main-screen icon. A grant logs the event, launches through IHU.launchApp and resets the icon
 * view. A denial logs, saves the denial time in shared preferences, and then either launches
 * anyway or opens this app's system details page. In the denial path the icon view is reset only
 * after that choice is carried out. The captured values go unchanged to launchApp, and startTime
 * gives the moment the request began.
 */
package com.mibelor.dualaid.launch.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.ViewStateUtil;
import com.galtenor.kxqp.util.AppConfigChecker;
import com.galtenor.kxqp.util.AppDetailsIntents;

class IHU$4 implements AppConfigChecker.PermissionCallback {
    final /* synthetic */ String val$pkg;
    final /* synthetic */ int val$uid;
    final /* synthetic */ Context val$context;
    final /* synthetic */ IHU.LaunchParams val$params;
    final /* synthetic */ int val$mode;
    final /* synthetic */ IHU.LaunchCallback val$callback;
    final /* synthetic */ View val$view;
    final /* synthetic */ long val$startTime;
    IHU$4(String pkg, int uid, Context context, IHU.LaunchParams params, int mode, IHU.LaunchCallback callback, View view, long startTime) {
        this.val$pkg = pkg;
        this.val$uid = uid;
        this.val$context = context;
        this.val$params = params;
        this.val$mode = mode;
        this.val$callback = callback;
        this.val$view = view;
        this.val$startTime = startTime;
    }

    @Override
    public void onGranted() {
        Log.d("InnerHandleUtil", "onPermissionGranted: ");
        BiReport.builder().putKey("da_pkg", val$pkg).putKey("da_uid", val$uid).putKey("da_launch_status", "存储权限-允许").putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        IHU.launchApp(val$context, val$pkg, val$uid, val$params, val$mode, false, val$callback);
        ViewStateUtil.reset(val$view);
    }

    @Override
    public void onDenied() {
        Log.d("InnerHandleUtil", "onPermissionDenied: ");
        BiReport.builder().putKey("da_pkg", val$pkg).putKey("da_uid", val$uid).putKey("da_launch_status", "存储权限-禁止").putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        long diffTime = Math.abs(System.currentTimeMillis() - val$startTime);
        // The cast requires the captured context to be an Activity; any other Context makes this
        // call throw ClassCastException.
        boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) val$context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.d("InnerHandleUtil", "handleStoragePermisson onClickRight: showRequestPermissionRationale = " + showRequestPermissionRationale + ", diffTime = " + diffTime);
        SpM.putLong(val$context, "user_phone_info", "permission_storage", System.currentTimeMillis());
        // Denial falls back to launching when a rationale would be shown or more than 1000 ms
        // passed since startTime. For example, a denial 1200 ms after the request launches, while
        // one 300 ms after it with no rationale opens the details page and does not launch.
        if (showRequestPermissionRationale || diffTime > 1000) {
            IHU.launchApp(val$context,val$pkg, val$uid, val$params, val$mode, false, val$callback);
        } else {
            // Quick denial without rationale: open the app details settings instead
            Intent localIntent = AppDetailsIntents.forPackage(val$context.getPackageName());
            if (localIntent != null) {
                val$context.startActivity(localIntent);
            }
        }
        ViewStateUtil.reset(val$view);
    }
}
