/*
 * Handles the two buttons of a dialog that asks for all-files storage access before an app is
 * launched. The left button only closes the dialog and logs the refusal. The right button logs
 * consent and opens PermissionActivity, whose boolean result goes to handleExternalStorageResult.
 * The package, uid, launch params, mode and callback captured at construction stay unchanged and
 * are handed to IHU.launchApp once access is granted.
 */
package com.mibelor.dualaid.launch.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.android.app.permission.PermissionActivity;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.ToastUtil;

class IHU$1 implements DialogHelper.DialogClickListener {
    final /* synthetic */ String val$activityName;
    final /* synthetic */ String val$pkg;
    final /* synthetic */ Context val$context;
    final /* synthetic */ int val$uid;
    final /* synthetic */ IHU.LaunchParams val$params;
    final /* synthetic */ int val$mode;
    final /* synthetic */ IHU.LaunchCallback val$callback;

    IHU$1(String activityName, String pkg, Context context, int uid, IHU.LaunchParams params, int mode, IHU.LaunchCallback callback) {
        this.val$activityName = activityName;
        this.val$pkg = pkg;
        this.val$context = context;
        this.val$uid = uid;
        this.val$params = params;
        this.val$mode = mode;
        this.val$callback = callback;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog label is the activity name plus a fixed suffix, so the same click event tells
        // apart dialogs shown from different activities.
        BiReport.builder().putKey("da_activity", val$activityName).putKey("da_pkg", val$pkg).putKey("da_dialog", val$activityName + "-所有文件访问权限预申请弹框").putKey("da_button", "拒绝").apply("da_click");
    }

    @Override
    public void onClickRight(Dialog dialog) {
        Log.d("InnerHandleUtil", "showDialogForExternalStorageManager onClickRight: " + dialog);
        BiReport.builder().putKey("da_activity", val$activityName).putKey("da_pkg", val$pkg).putKey("da_dialog", val$activityName + "-所有文件访问权限预申请弹框").putKey("da_button", "同意授权").apply("da_click");
        final Context context = val$context;
        // The dialog stays open here and is closed only if the permission result comes back true.
        PermissionActivity.startForExternalStorage(context,
                result -> {
                    handleExternalStorageResult(dialog, context, val$pkg, val$uid, val$params, val$mode, val$callback, result);
                });
    }

    private static void handleExternalStorageResult(Dialog dialog, Context context, String pkg, int uid,
                                            IHU.LaunchParams params, int mode, IHU.LaunchCallback callback, boolean result){
        Log.d("InnerHandleUtil", "startSelfForExternalStorageManager: result = " + result);
        // On a false result the dialog is not dismissed and only a toast is shown. On true the
        // launch goes ahead with launchApp's boolean argument set to true, where the permission
        // callbacks in this package pass false.
        if (result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            IHU.launchApp(context, pkg, uid, params, mode, true, callback);

        } else {
            ToastUtil.show(context, R.string.not_agree_permission);
        }
    }
}
