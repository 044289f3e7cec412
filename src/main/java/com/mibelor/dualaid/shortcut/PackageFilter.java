package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.PlatSdk;

/**
 * Which of the checked packages (BlackListConfig.filterCheckList) the add guide leaves out: the
 * ones that the clone space holds already, so the guide only offers apps still to add.
 */
public class PackageFilter {

    public static boolean isFiltered(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        // This asks the clone space, not the device; a null context or empty pkg is never
        // filtered.
        return PlatSdk.getInstance().isInstalled(context, pkg, 0);
    }
}
