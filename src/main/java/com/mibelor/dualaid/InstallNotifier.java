package com.mibelor.dualaid;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's screens that an app finished installing in a clone space, so that the list
 * shows it.
 */
public class InstallNotifier {

    /** Sends the list's refresh broadcast for pkg in space userId. */
    public static void postInstall(Context context, String pkg, int userId) {
        // The action is this app's package name followed by VersionManager.ACTION_REFRESH_APP.
        Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_REFRESH_APP);
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("pkg", pkg);
        intent.putExtra("userId", userId);
        context.sendBroadcast(intent);
    }
}
