package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.mibelor.dualaid.util.LogUtil;

import java.io.File;

/**
 * Where a screen stands (in front or not), and the start of an app that a local app list names.
 */
public class FragmentChecker {

    /** The app's data folder, with a trailing separator. */
    public static String getDataDir(Context context) {
        // The trailing separator lets callers append a file name directly.
        return context.getApplicationInfo().dataDir + File.separator;
    }

    /** Whether activity is the one in front (resumed). */
    public static boolean isInForeground(FragmentActivity activity) {
        // A finishing activity counts as not in front, even while it is still resumed.
        return activity != null && !activity.isFinishing()
                && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * Starts activityName of packageName from activity, handing it the config file and the app
     * list folder it was found through, its label and extra.
     */
    public static void launch(String configPath, String appListPath, String packageName, String activityName,
                              FragmentActivity activity, int requestCode, boolean finish, String label, String extra) {
        // With no activity, package or class name, nothing happens.
        if (activity == null || packageName == null || activityName == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        intent.putExtra("config_path", configPath);
        intent.putExtra("app_list_path", appListPath);
        intent.putExtra("label", label);
        intent.putExtra("extra", extra);
        try {
            // A request code of 0 or below starts the activity without asking for a result.
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            // Reached only after the start did not throw, so a failed start leaves the caller
            // open.
            if (finish) {
                activity.finish();
            }
        } catch (RuntimeException e) {
            // Start failures such as a missing activity or a denied permission are logged, not
            // thrown.
            LogUtil.e("FragmentChecker", "launch " + packageName + "/" + activityName, e);
        }
    }
}
