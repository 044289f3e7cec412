/*
 * Progress listener that, once it finishes, calls manager.B0 for info through
 * ThreadPoolHelper.executeSingle rather than on the thread reporting the finish.
 */
package com.mibelor.dualaid.app.platforms;

import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.DataCleaner;
import com.galtenor.kxqp.util.ThreadPoolHelper;

public class ResultCallback extends DataCleaner.ProgressListener {
    public final AppStartupManager manager;
    public final AppInfo info;

    public ResultCallback(AppStartupManager manager, AppInfo info) {
        this.manager = manager;
        this.info = info;
    }

    private void refreshAppState(AppInfo info) {
        manager.B0(info);
    }

    @Override
    public void onFinish(int i) {
        // The finish code i is not used; any finish triggers the call.
        ThreadPoolHelper.executeSingle(() -> refreshAppState(info));
    }
}
