/*
 * Listener for an install flow's UI updates. handleUI only logs its flag. handleUIWithPkg logs
 * and, for flag 1001, starts the package through PermissionDialogUtil.startApp with 0 as its
 * second argument.
 */
package com.mibelor.dualaid.app.platforms;

import android.content.Context;

import com.mibelor.dualaid.permissions.util.PermissionDialogUtil;
import com.mibelor.dualaid.util.LogUtil;

public class InstallCallback implements PermissionDialogUtil.InstallListener {

    public final AppStartupManager manager;
    public final Context context;

    public InstallCallback(AppStartupManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void handleUI(int flag) {
        LogUtil.d("AppStartupManager", "dataInstallLaunch handleUI: flag = " + flag);
    }

    @Override
    public void handleUIWithPkg(int flag, String pkg) {
        LogUtil.d("AppStartupManager", "dataInstallLaunch handleUIWithPkg: " + flag + ", " + pkg);
        // Any flag other than 1001 is only logged, and the package is not started.
        if (flag == 1001) {
            PermissionDialogUtil.startApp(context, 0, pkg);
        }
    }
}
