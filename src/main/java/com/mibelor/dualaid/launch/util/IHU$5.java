/*
 * Handles the result of a coarse-location permission request made before launching an app from a
 * main-screen icon. A grant logs the event, resets the icon view, asks AdNewConfigUtil for
 * location info and then launches through IHU.launchApp. A denial logs, resets the view, saves the
 * denial time in shared preferences, and then either launches anyway or opens this app's system
 * details page. The captured package, uid, params, mode and callback go unchanged to launchApp,
 * and startTime marks when the request began.
 */
package com.mibelor.dualaid.launch.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.android.app.content.avds.AdNewConfigUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.ViewStateUtil;
import com.galtenor.kxqp.util.AppConfigChecker;
import com.galtenor.kxqp.util.AppDetailsIntents;

class IHU$5 implements AppConfigChecker.PermissionCallback {
    final /* synthetic */ String val$pkg;
    final /* synthetic */ int val$uid;
    final /* synthetic */ View val$view;
    final /* synthetic */ Context val$context;
    final /* synthetic */ IHU.LaunchParams val$params;
    final /* synthetic */ int val$mode;
    final /* synthetic */ IHU.LaunchCallback val$callback;
    final /* synthetic */ long val$startTime;

    IHU$5(String pkg, int uid, View view, Context context, IHU.LaunchParams params, int mode, IHU.LaunchCallback callback, long startTime) {
        this.val$pkg = pkg;
        this.val$uid = uid;
        this.val$view = view;
        this.val$context = context;
        this.val$params = params;
        this.val$mode = mode;
        this.val$callback = callback;
        this.val$startTime = startTime;
    }

    @Override
    public void onGranted() {
        Log.d("InnerHandleUtil", "onPermissionGranted: ");
        BiReport.builder().putKey("da_pkg", val$pkg).putKey("da_uid", val$uid).putKey("da_launch_status", "位置权限-允许").putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        ViewStateUtil.reset(val$view);
        // The location lookup runs right after the grant and before launchApp is called.
        AdNewConfigUtil.INSTANCE.getLocationInfo(val$context, true);
        IHU.launchApp(val$context, val$pkg, val$uid, val$params, val$mode, false, val$callback);
    }

    @Override
    public void onDenied() {
        Log.d("InnerHandleUtil", "onPermissionDenied: ");
        BiReport.builder().putKey("da_pkg", val$pkg).putKey("da_uid", val$uid).putKey("da_launch_status", "位置权限-禁止").putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        ViewStateUtil.reset(val$view);
        long diffTime = Math.abs(System.currentTimeMillis() - val$startTime);
        // The cast requires the captured context to be an Activity; any other Context makes this
        // call throw ClassCastException.
        boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) val$context, Manifest.permission.ACCESS_COARSE_LOCATION);
        Log.d("InnerHandleUtil", "handleLocationPermission onClickRight: showRequestPermissionRationale = " + showRequestPermissionRationale + ", diffTime = " + diffTime);
        SpM.putLong(val$context, "user_phone_info", "permission_storage", System.currentTimeMillis());
        // Launch still happens if a rationale would be shown or the denial came over one second
        // after startTime. A denial at 2000 ms launches, while one at 500 ms with no rationale
        // opens the details page instead and does not launch.
        if (showRequestPermissionRationale || diffTime > 1000) {
            IHU.launchApp(val$context, val$pkg, val$uid, val$params, val$mode, false, val$callback);
        } else {
            // Quick denial without rationale: open the app details settings instead
            Intent localIntent = AppDetailsIntents.forPackage(val$context.getPackageName());
            if (localIntent != null) {
                val$context.startActivity(localIntent);
            }
        }
    }
}
