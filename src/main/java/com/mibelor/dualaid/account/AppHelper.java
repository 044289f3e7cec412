package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mibelor.dualaid.shortcut.AbiChecker;

/**
 * Where a clone runs: in this app (the host) or in the assistant package, which runs the clones
 * whose native code is of the other ABI.
 */
public class AppHelper {

    /**
     * The clone runs in the host unless its native code is of the other ABI; a package that can't
     * be read runs in the host.
     */
    public static boolean isRunInHost(Context context, String packageName) {
        // Example: a dir ending in .../lib/arm64 runs in the host when checkIsAbi64() is true, and
        // one ending in .../lib/arm goes to the assistant.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            String libDir = info.nativeLibraryDir;
            // An app with no native code fits either ABI, so it stays in the host.
            if (TextUtils.isEmpty(libDir)) {
                return true;
            }
            // lib/arm64 and lib/x86_64 hold 64-bit code, lib/arm and lib/x86 32-bit code.
            return libDir.endsWith("64") == AbiChecker.checkIsAbi64();
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** A clone that runs in the host installs with the host's own install permission. */
    public static boolean shouldUseHostPermission(Context context, String packageName) {
        return isRunInHost(context, packageName);
    }
}
