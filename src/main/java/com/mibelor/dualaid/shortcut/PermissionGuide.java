package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.mibelor.dualaid.R;
import com.galtenor.kxqp.util.AppDetailsIntents;

/**
 * Tells the user which permission a feature lacks and offers the app's settings page, where a
 * refused permission can still be given.
 */
public class PermissionGuide {

    /** Shows the message with "cancel" and "go to settings"; returns the dialog, or null. */
    public static Dialog show(final Activity activity, String message) {
        // A null or finishing activity gets no dialog, and null is returned, so callers must allow
        // for null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return DialogHelper.showDialog(activity, message, true, activity.getString(R.string.dialog_cancel),
                activity.getString(R.string.permission_go_02), new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = AppDetailsIntents.forPackage(activity.getPackageName());
                        // When no settings intent is available, the dialog only closes.
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
    }
}
