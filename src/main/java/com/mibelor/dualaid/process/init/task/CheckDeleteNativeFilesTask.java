/*
 * When checkApkHadModify reports the APK as modified, deletes the VM jar through VL.deleteVmJar.
 * It then deletes every entry in the app data directory whose name contains a fixed marker. With
 * an unmodified APK it only logs. It is queued with type 0, so it runs inline on the calling
 * thread.
 */
package com.mibelor.dualaid.process.init.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.mibelor.dualaid.process.VL;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class CheckDeleteNativeFilesTask extends BaseInitTask {

    public CheckDeleteNativeFilesTask(Context context, int type) {
        super(context, type);
    }

    @Override
    public void run() {
        deleteNativeFiles(context);
    }

    private void deleteNativeFiles(Context context) {
        boolean hadModify = DualaidApkInfoUser.checkApkHadModify(context);
        Log.d("InitTask", "checkDeleteNativeFiles: " + hadModify);
        if (hadModify) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String dataDir = appInfo.dataDir;
            String vmPath = dataDir + File.separator + VL.vmJarName;
            File sourceFile = new File(vmPath);
            VL.deleteVmJar(sourceFile);

            File dataDirFile = new File(dataDir);
            if (dataDirFile.exists()) {
                // listFiles returns null if dataDir cannot be listed, hence the null check.
                // Matching is a substring test, so a name such as x_app_e_qq_com_1 also matches.
                File[] files = dataDirFile.listFiles((dir, name) -> matchesNativeFile(dir, name));
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        // deleteQuietly removes directories recursively and returns false instead
                        // of throwing, so one failed entry does not stop the loop.
                        boolean delete = FileUtils.deleteQuietly(file);
                        Log.d("InitTask", "checkDeleteNativeFiles: deleteQuietly = "  + delete + ", " + files[i].getAbsolutePath());
                    }
                }
            }
        }
    }

    private static boolean matchesNativeFile(File dir, String name) {
        String pkg = "app_e_qq_com_";
        return name.contains(pkg);
    }

}
