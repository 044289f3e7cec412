package com.mibelor.dualaid.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Sends the user to the app store page of an app, to download it there.
 */
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";

    /** Opens the store page of the package; false when no store is installed. */
    public static boolean startDownload(Context context, String packageName) {
        // The package name is appended as it is. Whatever store app claims the market scheme
        // handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a context that is not an activity start the store page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startDownload: no store for " + packageName);
            return false;
        }
    }
}
