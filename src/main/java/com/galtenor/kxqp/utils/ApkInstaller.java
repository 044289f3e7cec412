package com.galtenor.kxqp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer.
 */
public class ApkInstaller {

    private static final String TAG = "ApkInstaller";

    public static boolean install(Context context, File apk) {
        // isFile is false for a missing path and for a folder.
        if (apk == null || !apk.isFile()) {
            Log.e(TAG, "install: no APK at " + apk);
            return false;
        }
        return startInstall(context, apk);
    }

    public static boolean startInstall(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(context, apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startInstall: " + e);
            return false;
        }
    }

    /** A content URI of the app's file provider, or the file's own where the provider does not share its folder. */
    private static Uri uriOf(Context context, File apk) {
        try {
            // getUriForFile throws IllegalArgumentException when no path configured for the
            // provider covers the file.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".ZmFileProvider", apk);
        } catch (RuntimeException e) {
            return Uri.fromFile(apk);
        }
    }
}
