package com.android.app.cloud.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that the cloud space's storage is full. The user can go to the cloud disk
 * (cloudDisk) or, when resetFlow is given, reset the space to free it; closing does nothing.
 */
public class StorageDialog {

    private StorageDialog() {
    }

    public static AlertDialog show(Activity activity, Runnable cloudDisk, Runnable resetFlow) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("存储空间不足")
                .setMessage("云手机的存储空间已满，请清理云盘后再上传")
                .setPositiveButton("去云盘", (dialog, which) -> cloudDisk.run())
                .setNeutralButton("取消", null);
        // The reset button appears only when resetFlow is given.
        if (resetFlow != null) {
            builder.setNegativeButton("重置空间", (dialog, which) -> resetFlow.run());
        }
        // The dialog is created even for a finishing activity, so the caller always gets one,
        // though it may not be shown.
        AlertDialog dialog = builder.create();
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
