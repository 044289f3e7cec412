package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Opens the system installer for a downloaded APK. */
public class ApkInstaller {

    /**
     * Nothing happens for a null context or file, or for a file that doesn't exist. NEW_TASK lets
     * a context that is not an activity start the installer.
     */
    public static void install(Context context, File apk) {
        if (context == null || apk == null || !apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startInstall(Context context, File apk) {
        install(context, apk);
    }
}
