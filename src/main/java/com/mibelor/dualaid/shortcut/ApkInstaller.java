package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded package file to the system installer.
 */
public class ApkInstaller {

    private static final String TAG = "ApkInstaller";

    public static void install(Context context, File file) {
        if (context == null || file == null || !file.isFile()) {
            Log.w(TAG, "install: no file " + file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed to start an activity from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        // From API 24 a file uri cannot be shared with the installer. A content uri from the app's
        // FileProvider is used instead, with read permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ZmFileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Log.w(TAG, "install: no file provider for " + file, e);
            }
        }
        // Falls back to a plain file uri below API 24, or when the provider does not cover the
        // file.
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // With no app able to install, the failure is only logged and the caller hears
            // nothing.
            Log.w(TAG, "install: no installer", e);
        }
    }

    public static void startInstall(Context context, File file) {
        install(context, file);
    }
}
