/*
 * Progress listener that, once finished, calls manager.F(info, true) and then launches info
 * through PlatSdk with its index, package, path and launchExtra. The launch runs at once, or, when
 * delayed is set, after delayMillis on the manager's main handler.
 */
package com.mibelor.dualaid.app.platforms;

import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.DataCleaner;

public class SplashLaunchCallback extends DataCleaner.ProgressListener {
    public final AppStartupManager manager;
    public final AppInfo info;
    public final boolean delayed;
    public final int delayMillis;

    public SplashLaunchCallback(AppStartupManager manager, AppInfo info, boolean delayed, int delayMillis) {
        this.manager = manager;
        this.info = info;
        this.delayed = delayed;
        this.delayMillis = delayMillis;
    }

    /**
     * Makes the same launch call as the immediate branch of onFinish; it serves as the posted
     * task.
     */
    private void reportSplashEvent(AppInfo info) {
        PlatSdk.getInstance().launchApp(AppStartupManager.A(manager), info.getIndex(), info.getPackageName(), info.getPath(), info.launchExtra);
    }

    @Override
    public void onFinish(int i) {
        manager.F(info, true);
        if (delayed) {
            // The posted launch runs on the main looper after delayMillis, while the immediate
            // branch launches on whichever thread called onFinish.
            AppStartupManager.B(manager).postDelayed(() -> reportSplashEvent(info), delayMillis);
        } else {
            PlatSdk.getInstance().launchApp(AppStartupManager.A(manager), info.getIndex(), info.getPackageName(), info.getPath(), info.launchExtra);
        }

    }
}
