package com.mibelor.dualaid.shortcut;

import android.content.Context;

/**
 * Whether a cloned app was already started in this process (so that a launch brings it back
 * rather than starting it afresh with its launch window).
 */
public class ExistingAppChecker {

    private static final ExistingAppChecker INSTANCE = new ExistingAppChecker();

    public static ExistingAppChecker getInstance() {
        return INSTANCE;
    }

    public boolean isExisting(Context context, AppInfo app) {
        // A null app is never existing, and context is unused. The check is membership of
        // AppLaunchHelper.key(app) in AppLaunchHelper.launchedKeys.
        return app != null && AppLaunchHelper.launchedKeys.contains(AppLaunchHelper.key(app));
    }

    /**
     * isExistingApp and check only forward to isExisting.
     */
    public boolean isExistingApp(Context context, AppInfo app) {
        return isExisting(context, app);
    }

    public boolean check(Context context, AppInfo app) {
        return isExisting(context, app);
    }
}
