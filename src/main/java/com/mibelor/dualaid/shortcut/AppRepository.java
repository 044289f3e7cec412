package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONArray;

import java.util.List;

/**
 * This app's own version facts (installed version code, where to check for a newer one) and the
 * package list sent with the ad-frequency request.
 */
public class AppRepository {

    private static AppRepository instance;
    private final Context context;

    private AppRepository(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AppRepository(context);
        }
        return instance;
    }

    public int getVersionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Strictly greater, so an equal version is not newer. Never returns null.
     */
    public Boolean isNewer(int current, int server) {
        return server > current;
    }

    /** The app server's version check, with this app's package and version. */
    public String getVersionCheckUrl() {
        // Package and code are appended without URL encoding, for example ?pkg=a.b&versionCode=57.
        return CommonData.CHECK_VERSION_URL + "?pkg=" + context.getPackageName() + "&versionCode=" + getVersionCode();
    }

    /** The packages as a JSON array text; null gives an empty list. */
    public String getPkgListJson(List<String> packages) {
        JSONArray array = new JSONArray();
        if (packages != null) {
            for (String p : packages) {
                array.put(p);
            }
        }
        return array.toString();
    }
}
