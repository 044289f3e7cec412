/*
 * Runs a reinstall check for one app under one user once a data-migration dialog is dismissed.
 * onDismiss moves the work onto ThreadPoolHelper's chained computation executor. There,
 * checkNeedReInstall looks up the app through PMW and decides whether to call AbiManager.h0.
 * Afterwards the completion runnable, if given, is posted to the main thread on both branches.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.util.ThreadPoolHelper;

import java.util.List;

public class ReinstallCheckListener implements DataMigration.DismissCallback {
    // 用户ID
    private final int userId;
    // 应用包名
    private final String packageName;
    private final boolean needCheck;
    // 上下文
    private final Context context;
    // 应用信息
    private final AppInfo appInfo;
    private final Runnable installComplete;

    public ReinstallCheckListener(int userId, String packageName, boolean needCheck, Context context, AppInfo appInfo, Runnable installComplete) {
        this.userId = userId;
        this.packageName = packageName;
        this.needCheck = needCheck;
        this.context = context;
        this.appInfo = appInfo;
        this.installComplete = installComplete;
    }

    /**
     * Calls h0 when the app has no ApplicationInfo for that user or needCheck is false. Otherwise
     * it calls h0 only when PMW lists this very package as unavailable. Example: with needCheck
     * true, the app found and an unavailable list of [a, b], packageName b calls h0, while a list
     * of [a], an empty list or null calls nothing.
     */
    public static void checkNeedReInstall(int userId, String packageName, boolean needCheck, Context context, AppInfo appInfo, Runnable installComplete) {
        LogUtil.log("AbiManager", "checkNeedReInstall computationAfterSerial: ");
        // A null result is handled the same way as needCheck being false.
        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(userId, packageName, 0);

        LogUtil.log("AbiManager", "checkNeedReInstall applicationInfo = " + applicationInfo + ", " + userId + ", " + packageName + ", " + needCheck);
        if (applicationInfo == null || !needCheck) {
            AbiManager.h0(context, appInfo);
        } else {
            List<String> unavailblePackages = PMW.getInstance().getUnavailablePackages(userId, packageName);
            LogUtil.log("AbiManager", "unavailblePackages = " + (unavailblePackages != null ? unavailblePackages.size() : null));
            // The null and size checks guard both the log loop and contains; a package listed
            // twice still leads to one h0 call, since contains is a single test.
            if (unavailblePackages != null && unavailblePackages.size() > 0) {
                for (String unavailblePkg : unavailblePackages) {
                    LogUtil.log("AbiManager", " unavailblePkg = " + unavailblePkg);
                }
                if (unavailblePackages.contains(packageName)) {
                    AbiManager.h0(context, appInfo);
                }
            }
        }
        // Runs whether or not h0 was called; a null runnable is allowed and simply skipped.
        if (installComplete != null) {
            ThreadPoolHelper.postMain(installComplete);
        }
    }

    @Override
    public void onDismiss() {
        LogUtil.log("AbiManager", "checkNeedReInstall onDismiss: ");
        // The check runs on a background executor rather than inside the dismiss callback. The
        // lambda captures the final fields, so it sees the values given to the constructor.
        ThreadPoolHelper.executeChainedComputation(() -> checkNeedReInstall(userId, packageName, needCheck, context, appInfo, installComplete));
    }
}
