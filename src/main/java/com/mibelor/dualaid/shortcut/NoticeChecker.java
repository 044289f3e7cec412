package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.util.LogUtil;

/**
 * The notification check before a clone starts. Notifications are a help, not a condition: the
 * launch goes on (result 1) whether they are on or off; the state is logged.
 */
public class NoticeChecker {
    public interface Callback {
        void onResult(int result);
    }

    public static void check(Context context, AppInfo appInfo, Callback callback) {
        boolean enabled = PlatformSdk.isNotificationEnabled(context);
        // The state is only logged; it never changes the result.
        LogUtil.logInfo("NoticeChecker", "check: " + (appInfo != null ? appInfo.getAppPackageName() : null)
                + ", notifications = " + enabled);
        // Answers at once on the caller's thread; with a null callback, nothing is answered.
        if (callback != null) {
            callback.onResult(1);
        }
    }
}
