package com.mibelor.dualaid;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.mibelor.dualaid.swipe.BaseGlobalConfig;

/**
 * Tells which of the app's processes the code runs in: the main one, or a clone (VM) process,
 * whose name ends in ":vm" and the like.
 */
public class ProcessChecker {
    /**
     * Cached after the first name is found, since a process keeps its name.
     */
    private static String processName;

    public static String getProcessName() {
        if (processName == null) {
            // Application.getProcessName exists from API 28.
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
            }
            if (processName == null) {
                Context context = BaseGlobalConfig.getContext();
                // Without a context, nothing is cached and null is returned. A later call tries
                // again.
                if (context != null) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Only this app's own processes need to be listed to find its own pid.
                    if (am != null && am.getRunningAppProcesses() != null) {
                        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                            if (info.pid == Process.myPid()) {
                                processName = info.processName;
                            }
                        }
                    }
                    // Falls back to the package name, which is the main process's name.
                    if (processName == null) {
                        processName = context.getPackageName();
                    }
                }
            }
        }
        return processName;
    }

    public static String currentProcess() {
        return getProcessName();
    }

    public static String getCurrentProcessName() {
        return getProcessName();
    }

    /** A clone's process: any of the app's processes but the main one and its service ones. */
    public static boolean isVmProcess() {
        String name = getProcessName();
        // Matches ":vm" anywhere in the name, so "pkg:vm1" counts too.
        return name != null && name.contains(":vm");
    }

    public static String getState() {
        return "process=" + getProcessName() + ", pid=" + Process.myPid();
    }

    /** The manifest meta-data prefix of a module's component version ("<module>Version"). */
    public static String getMetaKeyPrefix(String moduleName) {
        // A null module gives "".
        return moduleName == null ? "" : moduleName;
    }
}
