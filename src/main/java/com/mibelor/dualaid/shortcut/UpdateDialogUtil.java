package com.mibelor.dualaid.shortcut;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.mibelor.dualaid.R;

/**
 * The user centre's update download: the new version's APK through the system's download manager,
 * whose id DownloadReceiver waits for (the dialog that offers it is ApkUpdateUtils').
 */
public class UpdateDialogUtil {
    private static final String TAG = "UpdateDialogUtil";
    static final String PREFS = "update_download";
    static final String KEY_ID = "downloadId";

    /** Starts the APK's download and keeps its id for DownloadReceiver. */
    public static long startDownload(Context context, String url) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(context.getString(R.string.new_version_update));
        request.setMimeType("application/vnd.android.package-archive");
        // The file is named after this app's package, for example "com.example.apk", inside the
        // app's external downloads folder.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, context.getPackageName() + ".apk");
        long id = dm.enqueue(request);
        // Only the latest id is kept, and DownloadReceiver waits for it. Starting a second
        // download replaces the first id.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_ID, id).apply();
        Log.d(TAG, "startDownload: " + url + " as " + id);
        return id;
    }
}
