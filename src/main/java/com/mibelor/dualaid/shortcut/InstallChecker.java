package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks made before a clone starts: a clone built for the other ABI is installed again first
 * (AbiChecker's re-install tip), and the launch goes on afterwards.
 */
public class InstallChecker {
    /** Packages being installed into a space right now. */
    private static final Set<String> installing = Collections.synchronizedSet(new HashSet<>());

    /** Apps that take long on their first start (the launch window waits 5 minutes for them). */
    public static boolean isSpecialPkg(String pkg) {
        // A single package, compared null-safely.
        return TextUtils.equals(pkg, "com.tencent.mm");
    }

    public static boolean isInstalling(String pkg) {
        return pkg != null && installing.contains(pkg);
    }

    /**
     * Returns true when the clone must be installed again first; then next runs once that is done.
     * Returns false when the launch can go on at once.
     */
    public static boolean interceptInstall(Context context, AppInfo appInfo, Runnable next) {
        // No re-install for a null app, an app in the assistant, or a clone whose ABI already
        // matches what AbiChecker reports.
        if (appInfo == null || appInfo.isInAssistant() || appInfo.isArm64() == AbiChecker.checkIsAbi64()) {
            return false;
        }
        String pkg = appInfo.getAppPackageName();
        // Marked before the check starts and cleared only in its callback, so isInstalling stays
        // true for the whole re-install.
        installing.add(pkg);
        AbiChecker.checkNeedReInstall(context, appInfo, () -> {
            installing.remove(pkg);
            if (next != null) {
                next.run();
            }
        });
        return true;
    }

    /**
     * The same as interceptInstall.
     */
    public static boolean check(Context context, AppInfo appInfo, Runnable next) {
        return interceptInstall(context, appInfo, next);
    }
}
