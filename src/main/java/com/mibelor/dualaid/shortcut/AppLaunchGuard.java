package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.util.LogUtil;

/**
 * Checks a grid entry before it starts: a clone that is no longer in its space can't start, and
 * the callback hears that the grid should drop it.
 */
public class AppLaunchGuard {
    private static final AppLaunchGuard INSTANCE = new AppLaunchGuard();

    public interface Callback {
        void onResult(boolean isReHandle);
    }

    public static AppLaunchGuard getInstance() {
        return INSTANCE;
    }

    /** True when appInfo may start. */
    public boolean checkLaunch(Context context, AppInfo appInfo, Callback callback) {
        if (context == null || appInfo == null) {
            return false;
        }
        // An entry with any other appType starts only while PlatSdk reports its package installed
        // for its uid.
        if (appInfo.appType == -1
                || PlatSdk.getInstance().isInstalled(context, appInfo.getAppPackageName(), appInfo.getUid())) {
            return true;
        }
        LogUtil.logInfo("AppLaunchGuard", "checkLaunch: " + appInfo.getAppPackageName() + " is gone from "
                + appInfo.getUid());
        // The callback hears only the removal case. A null context or appInfo returns false
        // without calling it.
        if (callback != null) {
            callback.onResult(true);
        }
        return false;
    }
}
