/*
 * Handles the answer to a READ_PHONE_STATE request made before launching pkg for uid, following
 * the same scheme as LocationPermissionCallback. Each answer sends a da_launch_app report and
 * hides view, and a grant continues straight to PermissionDialogUtil.X. A denial stores its time
 * under the permission_read_phone_info key. For an instant denial without rationale it then opens
 * this app's details screen; otherwise it continues with X.
 */
package com.mibelor.dualaid.permissions.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.ViewUtil;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.AppInstallPermissionUtil;
import com.galtenor.kxqp.util.AppDetailsIntents;

public class PhoneStatePermissionCallback implements AppInstallPermissionUtil.AppInstallPermissionCallback {
    public final String pkg;
    public final int uid;
    public final Context context;
    public final AppInfo appInfo;
    public final PermissionDialogUtil.ResultCallback resultCallback;
    public final int launchMode;
    public final PermissionDialogUtil.DoneCallback callback;
    public final View view;
    /**
     * Request start time, from which onPermissionDenied measures how long the answer took.
     */
    public final long startMillis;

    public PhoneStatePermissionCallback(String pkg, int uid, Context context, AppInfo appInfo, PermissionDialogUtil.ResultCallback resultCallback, int launchMode, PermissionDialogUtil.DoneCallback doneCallback, View view, long startMillis) {

        this.pkg = pkg;
        this.uid = uid;
        this.context = context;
        this.appInfo = appInfo;
        this.resultCallback = resultCallback;
        this.launchMode = launchMode;
        this.callback = doneCallback;
        this.view = view;
        this.startMillis = startMillis;
    }

    @Override
    public void onPermissionDenied() {
        LogUtil.debug("InnerHandleUtil", "onPermissionDenied: ");
        BiReport.builder().putKey("da_pkg", this.pkg).putKey("da_uid", uid).putKey("da_launch_status", "设备信息权限-禁止").putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        ViewUtil.hideView(view);
        // Written before the rationale check, so the time is stored on every denial, whichever
        // branch follows.
        SpM.putLong(context, "user_phone_info", "permission_read_phone_info", System.currentTimeMillis());
        // Needs context to be an Activity; the cast throws ClassCastException otherwise.
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, "android.permission.READ_PHONE_STATE");
        long abs = Math.abs(System.currentTimeMillis() - startMillis);
        LogUtil.debug("InnerHandleUtil", "handlePhoneStatePermission onClickRight: showRequestPermissionRationale = " + shouldShowRequestPermissionRationale + ", diffTime = " + abs);
        // With no rationale and a gap of at most 1000 ms, such as 400 ms, the details screen
        // opens. A gap of 1001 ms, or a true rationale flag, goes to X instead.
        if (!shouldShowRequestPermissionRationale && abs <= 1000) {
            Intent intent = AppDetailsIntents.forPackage(this.context.getPackageName());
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
        BiReport.builder().putKey("da_pkg", pkg).putKey("da_uid", uid).putKey("da_launch_status", "设备信息权限-允许").putKey("da_launch_position", "主界面ICON").apply("da_launch_app");
        // X runs before the view is hidden, the reverse of the order used in onPermissionDenied.
        PermissionDialogUtil.X(this.context, this.appInfo, resultCallback, this.launchMode, false, this.callback);
        ViewUtil.hideView(view);
    }
}
