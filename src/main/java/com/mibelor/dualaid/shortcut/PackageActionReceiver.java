package com.mibelor.dualaid.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.util.AppListProvider;

/**
 * The launcher's receiver for installed or removed packages: the list of installed apps that the
 * first-run guide offers is read again.
 */
public class PackageActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Other actions are ignored; both additions and removals reload the whole list.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            AppListProvider.getInstance().loadAppList(context);
        }
    }
}
