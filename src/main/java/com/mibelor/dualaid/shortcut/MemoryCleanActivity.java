package com.mibelor.dualaid.shortcut;

import android.os.Bundle;
import android.util.SparseArray;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.HashMap;

/**
 * The user centre's memory clean: lists the copies running in every user space and stops them
 * all (except the white-listed ones) and the device's background apps, as the user centre's
 * one-key clean does.
 */
public class MemoryCleanActivity extends StatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserCenterPage.setUp(this, R.string.memory_clean);
        showRunning();
    }

    private void showRunning() {
        UserCenterPage.clearRows(this);
        PMW pmw = PMW.getInstance();
        // User ids 0 through the maximum, both ends included.
        int maxUser = PlatformSdk.getMaxUserId(this);
        int count = 0;
        for (int u = 0; u <= maxUser; u++) {
            SparseArray<HashMap<String, Object>> running = pmw.getRunningProcesses(u);
            for (int i = 0; i < running.size(); i++) {
                String pkg = String.valueOf(running.valueAt(i).get("pkg"));
                // User 0's copy has no suffix; the others show the user id, e.g. "Name (2)".
                UserCenterPage.addRow(this, GameUtil.getAppName(this, pkg) + (u > 0 ? " (" + u + ")" : ""), null);
                count++;
            }
        }
        // The clean action appears only when something is running.
        if (count == 0) {
            UserCenterPage.addRow(this, getString(R.string.no_running_apps), null);
        } else {
            UserCenterPage.addRow(this, getString(R.string.memory_clean), v -> clean());
        }
    }

    private void clean() {
        TaskCleaner cleaner = TaskCleaner.getInstance(this);
        // Processes are stopped off the main thread; the toast and the new list come back on the
        // main thread.
        ThreadUtil.runInBackground(() -> {
            PMW pmw = PMW.getInstance();
            int maxUser = PlatformSdk.getMaxUserId(this);
            for (int u = 0; u <= maxUser; u++) {
                SparseArray<HashMap<String, Object>> running = pmw.getRunningProcesses(u);
                for (int i = 0; i < running.size(); i++) {
                    String pkg = String.valueOf(running.valueAt(i).get("pkg"));
                    // The white list is kept per package and user; listed copies keep running.
                    if (!cleaner.isInWhiteList(pkg, u)) {
                        pmw.forceStop(u, pkg);
                    }
                }
            }
            cleaner.killBackgroundApps();
            runOnUiThread(() -> {
                // The screen may have closed during the clean; then nothing is shown.
                if (!isFinishing()) {
                    ToastUtil.show(this, R.string.clean_complete);
                    // The list is read again, so it shows only what still runs.
                    showRunning();
                }
            });
        });
    }

    @Override
    public String getPageName() {
        return "内存清理";
    }
}
