package com.mibelor.dualaid.shortcut;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Registered by the user centre while the new version downloads: when the download that
 * UpdateDialogUtil started completes, the APK goes to the system installer; a click on the
 * download's notification opens the download list.
 */
public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any notification click opens the system download list, whichever download it belongs to.
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Intent list = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK is needed to start an activity from a receiver's context.
            list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(list);
            } catch (Exception e) {
                Log.d(TAG, "onReceive: " + e);
            }
            return;
        }
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            return;
        }
        // The defaults differ: -1 for a missing extra and -2 for no stored id. So a broadcast
        // without an id never matches, even before any download id was stored.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long ours = context.getSharedPreferences(UpdateDialogUtil.PREFS, Context.MODE_PRIVATE)
                .getLong(UpdateDialogUtil.KEY_ID, -2);
        if (id != ours) {
            return;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apk = dm.getUriForDownloadedFile(id);
        Log.d(TAG, "onReceive: download " + id + " done: " + apk);
        // Null when the download didn't succeed. Nothing is installed then.
        if (apk == null) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apk, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI of the downloaded APK.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(install);
        } catch (Exception e) {
            Log.d(TAG, "onReceive: " + e);
        }
    }
}
