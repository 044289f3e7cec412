/*
 * Buttons of the debug log dialog. The left one closes the dialog, then hands the collected log
 * text to ATFU.D when GameUtil.isLogExportEnabled says so. Otherwise it copies the app's own
 * installed APK into the files directory and shares that copy. The right one calls ATFU.j0 before
 * closing the dialog.
 */
package com.mibelor.dualaid.uuu;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.account.ShareUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.DialogHelper;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class ATFU$DebugLogExportListener implements DialogHelper.OnClickListener {

        public final Context context;
        public final StringBuilder logBuilder;

        public ATFU$DebugLogExportListener(Context context, StringBuilder logBuilder) {
            this.context = context;
            this.logBuilder = logBuilder;
        }

        @Override
        public void onClickLeft(Dialog dialog) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (GameUtil.isLogExportEnabled()) {
                ATFU.D(context, logBuilder.toString());
            } else {
                // The copy goes to <files dir>/packages/<package name>.apk.
                File apkFile = new File(context.getFilesDir() + java.io.File.separator
                  + "packages" + java.io.File.separator + context.getPackageName() + ".apk");
                if (apkFile.exists()) {
                    // Any earlier copy is removed first; deleteQuietly does not throw on failure.
                    FileUtils.deleteQuietly(apkFile);
                }
                try {
                    FileUtils.copyFile(new File(GameUtil.getSourceDir(context.getApplicationInfo())), apkFile);
                    // Shares only a file the copy produced; any failure is printed and logged at
                    // info level.
                    if (apkFile.exists()) {
                        ShareUtil.shareFile(context, apkFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d("AppToolsForUserUtil", "onClickLeft: has exception = " + e.getMessage());
                }
            }
        }

        @Override
        public void onClickRight(Dialog dialog) {
            ATFU.j0(context);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
