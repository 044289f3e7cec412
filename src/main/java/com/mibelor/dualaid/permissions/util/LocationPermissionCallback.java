/*
 * Handles the answer to a coarse-location permission request made before launching pkg for uid.
 * Each answer sends a da_launch_app report and hides view. A grant also calls
 * AdNewConfigUtil.INSTANCE.getLocationInfo and continues with PermissionDialogUtil.X. A denial
 * stores the time through SpM; when the answer looks like the system did not prompt, it opens this
 * app's details screen, and otherwise it also continues with X.
 */
package com.mibelor.dualaid.permissions.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.android.app.content.avds.AdNewConfigUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.ViewUtil;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.AppInstallPermissionUtil;
import com.galtenor.kxqp.util.AppDetailsIntents;

public class LocationPermissionCallback implements AppInstallPermissionUtil.AppInstallPermissionCallback {
    public final String pkg;
    public final int uid;
    public final View view;
    public final Context context;
    public final AppInfo appInfo;
    public final PermissionDialogUtil.ResultCallback resultCallback;
    public final int launchMode;
    public final PermissionDialogUtil.DoneCallback callback;
    /**
     * Time the request began; onPermissionDenied measures the answer delay from it to spot an
     * instant denial.
     */
    public final long startMillis;

    public LocationPermissionCallback(String pkg, int uid, View view, Context context, AppInfo appInfo, PermissionDialogUtil.ResultCallback resultCallback, int launchMode, PermissionDialogUtil.DoneCallback doneCallback, long startMillis) {

        this.pkg = pkg;
        this.uid = uid;
        this.view = view;
        this.context = context;
        this.appInfo = appInfo;
        this.resultCallback = resultCallback;
        this.launchMode = launchMode;
        this.callback = doneCallback;
        this.startMillis = startMillis;
    }

    @Override
    public void onPermissionDenied() {
        LogUtil.debug("InnerHandleUtil", "onPermissionDenied: ");
        BiReport.builder().putKey("da_pkg", pkg).putKey("da_uid", uid).putKey("da_launch_status", "位置权限-禁止").putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        ViewUtil.hideView(view);
        // Math.abs keeps the gap non-negative even if the clock moved back: a start of 10000 and a
        // now of 9500 give 500.
        long abs = Math.abs(System.currentTimeMillis() - startMillis);
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, "android.permission.ACCESS_COARSE_LOCATION");
        LogUtil.debug("InnerHandleUtil", "handleLocationPermission onClickRight: showRequestPermissionRationale = " + shouldShowRequestPermissionRationale + ", diffTime = " + abs);
        SpM.putLong(context, "user_phone_info", "permission_storage", System.currentTimeMillis());
        // On Android, a denial with no rationale flag that arrives within 1000 ms is the usual
        // sign that no prompt was shown, so the choice can only change in settings. For example,
        // 300 ms without rationale opens the details screen, while 1500 ms, or any gap with
        // rationale set, goes to X.
        if (!shouldShowRequestPermissionRationale && abs <= 1000) {
            Intent intent = AppDetailsIntents.forPackage(this.context.getPackageName());
            // When forPackage returns null, nothing is opened and X is not called either.
            if (intent != null) {
                this.context.startActivity(intent);
            }
        } else {
            PermissionDialogUtil.X(this.context, this.appInfo, resultCallback, this.launchMode, false, this.callback);
        }
    }

    @Override
    public void onPermissionGranted() {
        LogUtil.debug("InnerHandleUtil", "onPermissionGranted: ");
        BiReport.builder().putKey("da_pkg", pkg).putKey("da_uid", uid).putKey("da_launch_status", "位置权限-允许").putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        ViewUtil.hideView(view);
        AdNewConfigUtil.INSTANCE.getLocationInfo(this.context, true);
        PermissionDialogUtil.X(this.context, this.appInfo, resultCallback, this.launchMode, false, this.callback);
    }
}
