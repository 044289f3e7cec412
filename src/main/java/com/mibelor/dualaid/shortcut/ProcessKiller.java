package com.mibelor.dualaid.shortcut;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Ends the app's other processes (the cloned apps' and service processes), so that a new VM engine
 * is loaded when they start again. The calling process is left running.
 */
public final class ProcessKiller {
    private ProcessKiller() {
    }

    public static void killAll(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing manager or process list means nothing is ended.
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only processes under this app's own uid are ended, and the caller's pid is skipped
            // so it keeps running.
            if (info.uid == myUid && info.pid != myPid) {
                Process.killProcess(info.pid);
            }
        }
    }
}
