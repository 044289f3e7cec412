/*
 * Handles the buttons of a pre-request dialog for all-files access before launching an app. Both
 * buttons send a da_click report naming the button, and the left one also closes the dialog. The
 * right one calls PermissionActivity.startForExternalStorage and sends its result to
 * onStorageAccessResult. On success that method closes the dialog and continues with
 * PermissionDialogUtil.X; on refusal it shows a toast.
 */
package com.mibelor.dualaid.permissions.util;

import android.app.Dialog;
import android.content.Context;

import com.android.app.permission.PermissionActivity;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.DialogUtil;
import com.mibelor.dualaid.account.ToastUtil;
import com.mibelor.dualaid.util.LogUtil;

public class StorageDialogCallback implements DialogUtil.DialogClickListener {
    public final String activityName;
    public final String pkg;
    public final Context context;
    public final AppInfo appInfo;
    public final PermissionDialogUtil.ResultCallback resultCallback;
    public final int launchMode;
    public final PermissionDialogUtil.DoneCallback callback;

    public StorageDialogCallback(String activityName, String pkg, Context context, AppInfo appInfo,
                          PermissionDialogUtil.ResultCallback resultCallback, int launchMode,
                          PermissionDialogUtil.DoneCallback doneCallback) {

        this.activityName = activityName;
        this.pkg = pkg;
        this.context = context;
        this.appInfo = appInfo;
        this.resultCallback = resultCallback;
        this.launchMode = launchMode;
        this.callback = doneCallback;
    }

    /**
     * Runs later from the result lambda, so the dialog may already be closed; the isShowing check
     * keeps it from being dismissed twice. On false the dialog stays open and X is not called.
     */
    public static void onStorageAccessResult(Dialog dialog, Context context, AppInfo appInfo, PermissionDialogUtil.ResultCallback resultCallback, int launchMode, PermissionDialogUtil.DoneCallback Done, boolean result) {
        LogUtil.debug("InnerHandleUtil", "startSelfForExternalStorageManager: result = " + result);
        if (result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Passes true as X's fifth argument, where the location and phone-state callbacks pass
            // false.
            PermissionDialogUtil.X(context, appInfo, resultCallback, launchMode, true, Done);
            return;
        }
        ToastUtil.showToastById(context, R.string.not_agree_permission);
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        BiReport.builder().putKey("da_activity", this.activityName).putKey("da_pkg", this.pkg).putKey("da_dialog", this.activityName + "-" + "所有文件访问权限预申请弹框").putKey("da_button", "拒绝").apply("da_click");
    }

    @Override
    public void onClickRight(Dialog dialog) {
        LogUtil.debug("InnerHandleUtil", "showDialogForExternalStorageManager onClickRight: " + dialog);
        BiReport.builder().putKey("da_activity", this.activityName).putKey("da_pkg", this.pkg).putKey("da_dialog", this.activityName + "-" + "所有文件访问权限预申请弹框").putKey("da_button", "同意授权").apply("da_click");
        Context context = this.context;
        // The dialog from this click is captured by the lambda and dismissed only once a true
        // result arrives.
        PermissionActivity.startForExternalStorage(context, (result) -> {
            onStorageAccessResult(dialog, context, appInfo, this.resultCallback,
                this.launchMode, this.callback, result);
        });
    }
}
