package com.mibelor.permissions.core;

import android.content.Context;

/**
 * The permission step that asks the user through a dialog the user may cancel; isGranted tells
 * whether the permission is already there, so that no dialog is needed.
 */
public class CancelableDialogTask {

    private CancelableDialogTask() {
    }

    /**
     * True means the user need not be asked, so no dialog is shown.
     */
    public static boolean isGranted(Context context, String permission) {
        return PermissionUtils.hasPermission(context, permission);
    }
}
