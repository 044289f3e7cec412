package com.galtenor.kxqp.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

/**
 * Intents that open the system's settings page of an app, or the settings themselves.
 */
public class AppDetailsIntents {

    private static final String TAG = "AppDetailsIntents";

    /** The system page of the app's details (permissions, storage ...). */
    public static Intent forPackage(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with the name as its specific part, as package:com.example.app,
        // selects the app.
        intent.setData(Uri.fromParts("package", packageName, null));
        // NEW_TASK lets a context that is not an activity start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent appDetails(String packageName) {
        // The same intent as forPackage, as are getIntent and createDetailsIntent.
        return forPackage(packageName);
    }

    public static Intent getIntent(String packageName) {
        return forPackage(packageName);
    }

    public static Intent createDetailsIntent(String packageName) {
        return forPackage(packageName);
    }

    /** Opens the system settings. */
    public static void openSystemSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /** Opens MIUI's permission editor of this app, or the plain details page where MIUI has none. */
    public static void openXiaomiAppSettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If MIUI's editor is missing or refused, the plain details page is tried; a failure there
        // is only logged.
        if (!start(context, intent)) {
            start(context, forPackage(context.getPackageName()));
        }
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "start: " + intent + ": " + e);
            return false;
        }
    }
}
