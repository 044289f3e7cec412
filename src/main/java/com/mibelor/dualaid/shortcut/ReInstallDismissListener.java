/*
 * Once a tip dialog is dismissed, decides off the dismiss callback whether the app must be added
 * again, then continues with an optional Runnable. The decision looks up the package for the given
 * user through PMW. When space checking is requested, it also consults PMW's list of unavailable
 * packages.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.List;

/**
 * @Dser 弹框消失后检查是否需要重新安装
 */
class ReInstallDismissListener implements AbiTipDialog.OnDismissCallback {
    final int userId;
    final String pkgPackage;
    final boolean needCheckSpace;
    final Context mContext;
    final AppInfo appInfo;
    final Runnable mRunnable;

    ReInstallDismissListener(int userId, String pkgPackage, boolean needCheckSpace, Context mContext, AppInfo appInfo, Runnable mRunnable) {
        this.userId = userId;
        this.pkgPackage = pkgPackage;
        this.needCheckSpace = needCheckSpace;
        this.mContext = mContext;
        this.appInfo = appInfo;
        this.mRunnable = mRunnable;
    }

    @Override
    public void onDismiss() {
        LogUtil.debug("AbiManager", "checkNeedReInstall onDismiss: ");
        // The lookup is handed to ThreadUtil's serial thread instead of running inside the dismiss
        // callback.
        ThreadUtil.runOnSerialThread(() -> computeReInstall(userId, pkgPackage, needCheckSpace, mContext, appInfo, mRunnable));
    }

    private static void computeReInstall(int userId, String pkgPackage, boolean needCheckSpace, Context mContext, AppInfo appInfo, Runnable mRunnable) {
        LogUtil.debug("AbiManager", "checkNeedReInstall computationAfterSerial: ");
        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(userId, pkgPackage, 0);
        LogUtil.debug("AbiManager", "checkNeedReInstall applicationInfo = " + applicationInfo + ", " + userId + ", " + pkgPackage + ", " + needCheckSpace);
        // Both conditions must hold to reach the list check. A package that is not found for this
        // user, or needCheckSpace being false, re-adds the app directly.
        if (applicationInfo != null && needCheckSpace) {
            List<String> unavailablePkgs = PMW.getInstance().getUnavailablePackages(userId, pkgPackage);
            Log.d("AbiManager", "unavailblePackages = " + (unavailablePkgs == null ? null : unavailablePkgs.size()));
            // A null or empty list adds nothing. Otherwise the app is added only if its own
            // package is in the list, and every entry is logged first.
            if (unavailablePkgs != null && unavailablePkgs.size() > 0) {
                for (String unavailblePkg : unavailablePkgs) {
                    Log.d("AbiManager", " unavailblePkg = " + unavailblePkg);
                }
                if (unavailablePkgs.contains(pkgPackage)) {
                    AbiChecker.addApp(mContext, appInfo);
                }
            }
        } else {
            AbiChecker.addApp(mContext, appInfo);
        }

        // Reached after every branch, so the continuation runs whether or not the app was added,
        // posted to the main thread.
        if (mRunnable != null) {
            ThreadUtil.runOnMainThread(mRunnable);
        }
    }
}
