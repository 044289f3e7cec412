package com.galtenor.kxqp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galtenor.kxqp.util.CommonData;

/**
 * Where the update check asks and what counts as an update: a version code above the app's own.
 */
public class UpdateConfig {

    /** The key of the update check's URL. */
    public static final String CHECK_URL = "check_url";

    private static UpdateConfig instance;
    private final Context context;

    private UpdateConfig(Context context) {
        // Keeps only the application context, since the single instance lives as long as the
        // process.
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateConfig getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateConfig(context);
        }
        return instance;
    }

    /** The URL of the key, with the app's package and version code; null for an unknown key. */
    public String getUrl(String key) {
        if (!CHECK_URL.equals(key)) {
            return null;
        }
        // The query gains pkg=<package name>&vc=<version code>, on top of any query the base URL
        // already has.
        return Uri.parse(CommonData.APP_UPDATE_URL).buildUpon()
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("vc", String.valueOf(getVersionCode()))
                .build().toString();
    }

    /** The app's own version code. */
    public int getVersionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A code of 0 makes any positive server code count as an update.
            return 0;
        }
    }

    /**
     * The test is strictly greater, so an equal code is no update: server 13 against app 12 gives
     * true, 12 against 12 gives false.
     */
    public boolean isUpdateAvailable(int currentVersion, int serverVersion) {
        return serverVersion > currentVersion;
    }
}
