package com.mibelor.dualaid;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's download listeners that a download of the grid changed its state (2: running).
 */
public class DownloadNotifier {
    public static final String ACTION_SUFFIX = ".action.download.status";

    public static void notifyStatus(Context context, int status, DownloadTask task) {
        // Without a context or a task, nothing is sent.
        if (context == null || task == null) {
            return;
        }
        // The action is the package name plus the suffix, for example
        // <pkg>.action.download.status.
        Intent intent = new Intent(context.getPackageName() + ACTION_SUFFIX);
        // Limited to this app's own package, so other apps do not receive it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("status", status);
        intent.putExtra("pkg", task.packageName);
        intent.putExtra("url", task.downloadUrl);
        context.sendBroadcast(intent);
    }
}
