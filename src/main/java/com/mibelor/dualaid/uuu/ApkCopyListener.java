/*
 * Its left button does one of two things. When GameUtil.isLogExportEnabled() is true, it hands the
 * builder's text to ATFU.D. Otherwise it copies this app's installed APK into private storage and
 * starts installing that copy. The right button calls ATFU.j0 and then closes the dialog.
 */
package com.mibelor.dualaid.uuu;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.shortcut.ApkInstaller;
import com.galtenor.kxqp.util.DialogUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 拷贝APK操作
 */
class ApkCopyListener implements DialogUtil.DialogActionListener {
    final Context context;
    /**
     * Text supplied by the creator of this listener; it is read only when log export is enabled.
     */
    final StringBuilder builder;

    ApkCopyListener(Context context, StringBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    @Override
    public void onLeftClick(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (GameUtil.isLogExportEnabled()) {
            ATFU.D(context, builder.toString());
        } else {
            File applicationDir = new File(context.getFilesDir() + File.separator + "packages");
            // The target is filesDir/packages/packageName.apk; for example, package x.y gives
            // .../packages/x.y.apk.
            File file = new File(applicationDir + File.separator + context.getPackageName() + ".apk");
            if (file.exists()) {
                // Any earlier copy is removed first, so the copy always starts from an empty
                // target.
                FileUtils.deleteQuietly(file);
            }
            try {
                FileUtils.copyFile((new File(GameUtil.getSourceDir(context.getApplicationInfo())))
                        , new File(file.getAbsolutePath()));
                // Installation starts only if the copy produced the file; any failure in the copy
                // or install is logged and not rethrown.
                if (file.exists()) {
                    ApkInstaller.startInstall(context, file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AppToolsForUserUtil", "onClickLeft: has exception = " + e.getMessage());
            }
        }
    }

    @Override
    public void onRightClick(Dialog dialog) {
        // ATFU.j0 runs before the dismissal and even when the dialog is null.
        ATFU.j0(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
