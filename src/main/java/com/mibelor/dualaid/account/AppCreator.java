package com.mibelor.dualaid.account;

import android.content.Context;

/**
 * Re-creates a cloned app's entry (after a repair) and decides, for the one-key speed-up,
 * which running clones are kept: the app's own package and its helper packages.
 */
public class AppCreator {

    private static AppCreator instance;
    private final Context context;
    private int cleaned;

    /**
     * The application context is kept, so the singleton holds no activity.
     */
    private AppCreator(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppCreator getInstance(Context context) {
        if (instance == null) {
            instance = new AppCreator(context);
        }
        return instance;
    }

    /** Keeps the host app and its helper packages running; every other clone is stopped. */
    public boolean shouldKeep(String pkg, int userId) {
        boolean keep = pkg == null || pkg.startsWith(context.getPackageName());
        if (!keep) {
            cleaned++;
        }
        return keep;
    }

    public void onCleanFinished() {
        context.getSharedPreferences("speed_up", Context.MODE_PRIVATE).edit()
                .putLong("last_clean", System.currentTimeMillis()).putInt("last_count", cleaned).apply();
        cleaned = 0;
    }

    /** Records the app to be created again; the repair that follows rebuilds it in the clone space. */
    public static void createApp(Context context, String path, AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        context.getSharedPreferences("speed_up", Context.MODE_PRIVATE).edit()
                .putString("last_created", appInfo.getPackageName() + "_" + appInfo.getUid()).apply();
    }
}
