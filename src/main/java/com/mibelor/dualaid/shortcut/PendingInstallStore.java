package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app that the add screen is adding (its package and how it was added: 3 a normal add, 6 an
 * add while an install was pending) until the main screen hears it was added, and the add path
 * kept per user and package for the statistics.
 */
public class PendingInstallStore {

    private static final String PREFS = "pending_install";
    /**
     * The package and status live only in static fields, shared by all callers and lost with the
     * process; only the add path is written to preferences.
     */
    private static String pendingPkg = "";
    private static int status;
    private static PendingInstallStore instance;

    private final SharedPreferences prefs;

    private PendingInstallStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PendingInstallStore getInstance(Context context) {
        if (instance == null) {
            instance = new PendingInstallStore(context);
        }
        return instance;
    }

    public static boolean hasPending() {
        return pendingPkg != null && !pendingPkg.isEmpty();
    }

    public static String getPendingPkg() {
        return pendingPkg;
    }

    public static void setPendingPkg(String pkg) {
        // null is stored as "", so hasPending is false in both cases.
        pendingPkg = pkg == null ? "" : pkg;
    }

    public static void setPackageName(String pkg) {
        setPendingPkg(pkg);
    }

    public static void setStatus(int value) {
        status = value;
    }

    public static int getStatus() {
        return status;
    }

    /** The pending app was added for user: its add path is kept. */
    public void onAdded(int user, String pkg) {
        // The key joins user and package: user 0 and package "p" give "0_p". The status current at
        // this call is written.
        prefs.edit().putInt(user + "_" + pkg, status).apply();
    }

    public int getPath(int user, String pkg) {
        // 0 when nothing was kept for that user and package.
        return prefs.getInt(user + "_" + pkg, 0);
    }

    public static String getAppName(Context context, String pkg, int user) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            // On any failure the package name is returned in place of a label.
            return pkg;
        }
    }
}
