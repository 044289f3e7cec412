package com.mibelor.dualaid.util;

import android.content.Context;

import com.mibelor.dualaid.PlatSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Package lists the app's providers hand to the cloned apps.
 */
public class PackageUtil {

    /**
     * The packages that the automatic activation keeps awake: every app cloned in any space, each
     * once, in space order.
     */
    public static List<String> getActivePackageList(Context context) {
        List<String> packages = new ArrayList<>();
        PlatSdk sdk = PlatSdk.getInstance();
        for (Integer uid : sdk.getUsedSpaces(context)) {
            for (String pkg : sdk.getInstalledPackages(context, uid)) {
                // contains scans the list, so the cost grows with the square of the count. A
                // package keeps the place of the first space it appears in.
                if (!packages.contains(pkg)) {
                    packages.add(pkg);
                }
            }
        }
        return packages;
    }
}
