package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Where an "add app" started (the source page) and which package is waiting to be added, so
 * that the add can be counted and announced once the clone space reports it.
 */
public class AddStatistics {

    private static final String PREFS = "add_statistics";

    /**
     * These three are static and kept only in memory, so they are lost when the process ends. The
     * records written by markAdded stay in the prefs file.
     */
    private static int source;
    private static String pendingPkg = "";
    private static boolean secondEntry;

    private static AddStatistics instance;
    private final SharedPreferences prefs;

    /**
     * The application context is held, so the singleton keeps no activity alive.
     */
    private AddStatistics(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AddStatistics getInstance(Context context) {
        if (instance == null) {
            instance = new AddStatistics(context);
        }
        return instance;
    }

    public static void setSource(int value) {
        source = value;
    }

    public static int getSource() {
        return source;
    }

    /** The search page counts as a second entry (source 6) when it was opened from the add list. */
    public static boolean isSourceEnabled() {
        return secondEntry;
    }

    public static boolean isSecondEntry() {
        return secondEntry;
    }

    public static void setSecondEntry(boolean value) {
        secondEntry = value;
    }

    /**
     * A null package is kept as an empty string, so getPendingPkg never returns null.
     */
    public static void setPendingPkg(String pkg) {
        pendingPkg = pkg == null ? "" : pkg;
    }

    public static String getPendingPkg() {
        return pendingPkg;
    }

    public static void setPackage(String pkg) {
        setPendingPkg(pkg);
    }

    public static void recordPackage(String pkg) {
        setPendingPkg(pkg);
    }

    /** Remembers that pkg was added in user space uid, with the source it came from. */
    public void markAdded(int uid, String pkg) {
        prefs.edit().putInt(pkg + "_" + uid, source).apply();
    }

    /**
     * When markAdded has run for this pair this returns the record's key, not a file path;
     * otherwise it returns an empty string.
     */
    public String getAppPath(int uid, String pkg) {
        return prefs.contains(pkg + "_" + uid) ? pkg + "_" + uid : "";
    }

    /** The icon of the installed app that was added, or null. */
    public static Bitmap getAddIcon(Context context, String pkg, int uid) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            Drawable d = ai.loadIcon(pm);
            if (d instanceof BitmapDrawable) {
                return ((BitmapDrawable) d).getBitmap();
            }
            int w = Math.max(1, d.getIntrinsicWidth());
            int h = Math.max(1, d.getIntrinsicHeight());
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            d.setBounds(0, 0, w, h);
            d.draw(c);
            return b;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
