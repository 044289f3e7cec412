package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.R;

/**
 * The user centre's update step: the dialog that offers the new version (name, size and what is
 * new from the version answer) and the download of its APK through the system's download manager,
 * whose id DownloadReceiver waits for.
 */
public class UpdateDialogUtil {
    private static final String TAG = "UpdateDialogUtil";
    static final String PREFS = "update_download";
    static final String KEY_ID = "downloadId";

    /**
     * The bundle holds "verName", "content" and "size" (MB, 0 when unknown); left is "later",
     * right is "update".
     */
    public static Dialog createUpdateDialog(Context context, Bundle bundle, DialogHelper.DialogClickListener listener) {
        StringBuilder message = new StringBuilder(context.getString(R.string.new_version_publish));
        String verName = bundle.getString("verName");
        if (!TextUtils.isEmpty(verName)) {
            message.append(' ').append(verName);
        }
        float size = bundle.getFloat("size", 0f);
        if (size > 0) {
            message.append('\n').append(context.getString(R.string.new_version_size)).append(' ').append(size).append("M");
        }
        String content = bundle.getString("content");
        if (!TextUtils.isEmpty(content)) {
            message.append('\n').append(content);
        }
        return DialogHelper.createDialog(context, message, false, context.getString(R.string.dialog_cancel),
                context.getString(R.string.new_version_update), listener);
    }

    /** Starts the APK's download and keeps its id for DownloadReceiver. */
    public static long startDownload(Context context, String url) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(context.getString(R.string.new_version_update));
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, context.getPackageName() + ".apk");
        long id = dm.enqueue(request);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_ID, id).apply();
        Log.d(TAG, "startDownload: " + url + " as " + id);
        return id;
    }
}
