package com.mibelor.dualaid.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/** Where the app keeps the apks that it downloads for its clones; each dir ends with "/". */
public class ApkPathUtil {

    /** The dir that keeps packageName's checked apk. */
    public static String getApkSaveDir(Context context, String packageName) {
        // The dir is under the internal files dir, so it survives cache clearing. The download dir
        // below is under the cache dir, which the system may clear when storage runs low.
        return new File(new File(context.getFilesDir(), "apk"), packageName).getAbsolutePath() + File.separator;
    }

    /** The dir that a download of packageName's apk goes to before it is checked. */
    public static String getApkDownloadDir(Context context, String packageName) {
        return new File(new File(context.getCacheDir(), "apk_download"), packageName).getAbsolutePath() + File.separator;
    }

    /** Where the app keeps its own copy of packageName's installed apk (FileCopyUtil copies it there). */
    public static String getDataApkPath(Context context, String packageName) {
        return getApkSaveDir(context, packageName) + "base.apk";
    }

    /** A copy of packageName is skipped when its installed apk (sourcePath) can't be read. */
    public static boolean shouldSkipCopy(Context context, String packageName, String sourcePath) {
        // A null or empty path, a missing file or an unreadable one all skip the copy.
        return TextUtils.isEmpty(sourcePath) || !new File(sourcePath).canRead();
    }
}
