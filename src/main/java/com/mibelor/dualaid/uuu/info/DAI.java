package com.mibelor.dualaid.uuu.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's own version and channel as the reports carry them: the apk's version, the version of
 * the main module and of the component (engine), the main and sub channel ids from the manifest's
 * meta-data, and the over-the-air (server-pushed) version. DualaidApkInfoUser builds on it.
 */
public class DAI {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives null. The getters below turn that into 0 or "".
            return null;
        }
    }

    private static int metaInt(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            // A missing key, or one not stored as an int, gives 0.
            return meta == null ? 0 : meta.getInt(key, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getApkVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getMainVersion(Context context) {
        int version = metaInt(context, "mainVersion");
        // 0 means there is no mainVersion meta-data, and the apk's versionCode is used instead.
        return version != 0 ? version : getApkVersion(context);
    }

    public static int getCompVersion(Context context) {
        return metaInt(context, "compVersion");
    }

    /**
     * Reads the meta-data on every call; getApkMainCh reads it once and keeps it.
     */
    public static int getMainChId(Context context) {
        return metaInt(context, "main_chid");
    }

    public static int getSubChId(Context context) {
        return metaInt(context, "sub_chid");
    }

    public static int getOTAVersion(Context context) {
        return com.mibelor.dualaid.common.SpM.getInt(context, "pl_version_config", "ota_version", 0);
    }

    /** The main module's version in use: the over-the-air one once it is newer than the apk's. */
    public static int getCurrentMainVersion(Context context) {
        // For example, mainVersion 120 with OTA 125 gives 125. With no OTA stored (0) it gives
        // 120.
        return Math.max(getMainVersion(context), getOTAVersion(context));
    }

    /**
     * -1 means not read yet. A read value is 0 or more, so it is kept until reread is asked for.
     */
    private static int apkMainCh = -1;
    private static int apkSubCh = -1;

    /** The main channel id the apk was built with (its meta-data), read once. */
    public static int getApkMainCh(Context context) {
        return getApkMainCh(context, false);
    }

    /** The same; reread tells it to read the apk's meta-data again. */
    public static int getApkMainCh(Context context, boolean reread) {
        if (reread || apkMainCh < 0) {
            apkMainCh = metaInt(context, "main_chid");
        }
        return apkMainCh;
    }

    public static int getApkSubCh(Context context) {
        return getApkSubCh(context, false);
    }

    public static int getApkSubCh(Context context, boolean reread) {
        if (reread || apkSubCh < 0) {
            apkSubCh = metaInt(context, "sub_chid");
        }
        return apkSubCh;
    }
}
