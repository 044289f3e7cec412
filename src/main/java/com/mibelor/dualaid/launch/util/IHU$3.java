/*
 * Handles the result of a phone-state permission request made before launching an app from a
 * main-screen icon. A grant logs the event, launches the app through IHU.launchApp and resets the
 * icon view. A denial also logs and resets the view, saves the denial time in shared preferences,
 * and then either launches anyway or opens this app's system details page. The construction values
 * go unchanged to launchApp, and startTime marks when the request began so the denial delay can be
 * measured.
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

class IHU$3 implements AppConfigChecker.PermissionCallback {
    final /* synthetic */ String val$pkg;
    final /* synthetic */ int val$uid;
    final /* synthetic */ Context val$context;
    final /* synthetic */ IHU.LaunchParams val$params;
    final /* synthetic */ int val$mode;
    final /* synthetic */ IHU.LaunchCallback val$callback;
    final /* synthetic */ View val$view;
    final /* synthetic */ long val$startTime;

    IHU$3(String pkg, int uid, Context context, IHU.LaunchParams params, int mode, IHU.LaunchCallback callback, View view, long startTime) {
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
        BiReport.builder().putKey("da_pkg", val$pkg).putKey("da_uid", val$uid).putKey("da_launch_status", "设备信息权限-允许").putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        IHU.launchApp(val$context, val$pkg, val$uid, val$params, val$mode, false,val$callback);
        ViewStateUtil.reset(val$view);
    }

    @Override
    public void onDenied() {
        Log.d("InnerHandleUtil", "onPermissionDenied: ");
        BiReport.builder().putKey("da_pkg", val$pkg).putKey("da_uid", val$uid).putKey("da_launch_status", "设备信息权限-禁止").putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        ViewStateUtil.reset(val$view);
        SpM.putLong(val$context, "user_phone_info", "permission_read_phone_info", System.currentTimeMillis());
        // The cast requires the captured context to be an Activity; any other Context makes this
        // line throw ClassCastException.
        boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) val$context, Manifest.permission.READ_PHONE_STATE);
        long diffTime = Math.abs(System.currentTimeMillis() - val$startTime);
        Log.d("InnerHandleUtil", "handlePhoneStatePermission onClickRight: showRequestPermissionRationale = " + showRequestPermissionRationale + ", diffTime = " + diffTime);
        // A denial still launches when the system would show a rationale or the answer took over
        // one second. With startTime at 0 ms, a denial at 1500 ms launches, while one at 400 ms
        // with no rationale falls through to the settings page and does not launch.
        if (showRequestPermissionRationale || diffTime > 1000) {
            IHU.launchApp(val$context,val$pkg, val$uid, val$params, val$mode, false,val$callback);
            return;
        }
        // Quick denial without rationale: open the app details settings instead
        Intent localIntent = AppDetailsIntents.forPackage(val$context.getPackageName());
        if (localIntent != null) {
            val$context.startActivity(localIntent);
        }
    }
}
