package com.mibelor.dualaid;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's own screens that a download task changed: 2 started, 3 downloaded, 4 installed.
 * The broadcast stays inside the app and carries the status, the package and the download URL.
 */
public class TaskNotifier {

    public static void notifyStatus(Context context, int status, DownloadTask task) {
        if (context == null || task == null) {
            return;
        }
        // The action starts with the package name, and setPackage keeps delivery inside this app;
        // receivers must register that same action string.
        Intent intent = new Intent(context.getPackageName() + ".action.download.status");
        intent.setPackage(context.getPackageName());
        intent.putExtra("status", status);
        intent.putExtra("pkg", task.packageName);
        intent.putExtra("urlpath", task.downloadUrl);
        context.sendBroadcast(intent);
    }
}
