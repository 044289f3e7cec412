/*
 * Handles a permission reminder shown before starting one app. Left only closes the dialog. Right
 * closes it, saves AbiManager.notRemindPermission so the choice persists, reports a start
 * statistic with the app's package and version, and then asks AbiManager.g0 to handle the start.
 * It falls back to s0 only when g0 returns false.
 */
package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.util.LogUtil;

public class PermissionRemindListener implements DialogFactory.DialogListener2 {
    // 上下文
    private final Context context;
    // 应用信息
    private final AppInfo appInfo;
    private final Runnable onComplete;

    public PermissionRemindListener(
            Context context,
            AppInfo appInfo,
            Runnable onComplete) {
        this.context = context;
        this.appInfo = appInfo;
        this.onComplete = onComplete;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LogUtil.log("AbiManager", "onClickRight: mStartAssistantPkgPermissionNotRemind=" + AbiManager.notRemindPermission);
        // The preference is saved before g0 and s0 run, so it is stored whichever path follows.
        SpM.putBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", AbiManager.notRemindPermission);

        // appInfo must be non-null, because its package name and version are read here.
        StatisticUtil.reportStart(context, appInfo.getPackageName(), appInfo.getVersionName());
        // A true result ends the handler and s0 is reached only on false, so the two never both
        // run for one click.
        if (AbiManager.g0(context, appInfo, onComplete)) {
            return;
        }

        AbiManager.s0(context, appInfo, onComplete);
    }
}
