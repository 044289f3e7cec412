/*
 * Button handler for a built-in install prompt. Each button logs a da_click event naming the
 * dialog, the chosen button and the app's package. The right button also closes the dialog and
 * hands the app, package info, completion runnable and forceInstall flag to AbiManager.f0. The
 * left button leaves the dialog open and starts nothing.
 */
package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.AbiConfig;

public class InstallPromptListener implements DialogFactory.DialogListener2 {
    // 应用信息
    private final AppInfo appInfo;
    // 上下文
    private final Context context;
    // 安装包信息
    private final AbiConfig.AbiData.AbiPkgInfo pkgInfo;
    private final Runnable installComplete;
    private final boolean forceInstall;

    public InstallPromptListener(
            AppInfo appInfo,
            Context context,
            AbiConfig.AbiData.AbiPkgInfo pkgInfo,
            Runnable installComplete,
            boolean forceInstall) {
        this.appInfo = appInfo;
        this.context = context;
        this.pkgInfo = pkgInfo;
        this.installComplete = installComplete;
        this.forceInstall = forceInstall;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        // appInfo must be non-null, because both buttons read its package name.
        BiReport.builder()
                .putKey("da_dialog", "内置安装提示弹窗")
                .putKey("da_view", "内置安装提示弹窗_忽略")
                .putKey("da_pkg", appInfo.getPackageName())
                .apply("da_click");
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        BiReport.builder()
                .putKey("da_dialog", "内置安装提示弹窗")
                .putKey("da_view", "内置安装提示弹窗_安装")
                .putKey("da_pkg", appInfo.getPackageName())
                .apply("da_click");
        // The click is logged before f0 runs, so it is recorded even if f0 throws.
        AbiManager.f0(context, appInfo, pkgInfo, installComplete, forceInstall);
    }
}
