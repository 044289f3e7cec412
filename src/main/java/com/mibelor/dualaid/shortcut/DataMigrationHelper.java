package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;

/**
 * The long-press menu's "data migration": hands the cloned app (package and space) to the
 * assistant app, which moves its data. Without the assistant the user is asked to install it.
 */
public class DataMigrationHelper {

    public static void start(Context context, AppInfo appInfo) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(AbiChecker.getAssistantPkgName(context));
        // Null when the assistant is not installed or has no launch activity.
        if (intent == null) {
            AbiChecker.showInstallAssistantDialog(context);
            return;
        }
        intent.putExtra("action", "data_migration");
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("uid", appInfo.getUid());
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private DataMigrationHelper() {
    }
}
