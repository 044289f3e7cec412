/*
 * Only when both the device and the target SDK are at level 29 or above, walks the platformcache
 * folder under the app data directory. It passes each .jar file to LBPackageDexOptimizer, with
 * output under a mirrored tempDex2Oat tree. Below either threshold it does nothing.
 * InitTaskManager queues it with type 1, so the walk runs on the IO executor.
 */
package com.mibelor.dualaid.process.init.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.android.vm.base.tools.LBPackageDexOptimizer;

import java.io.File;

public class DexOptTask extends BaseInitTask {

    public DexOptTask(Context context, int type) {
        super(context, type);
    }

    @Override
    public void run() {
        optimizeDexIfNeeded(context);
    }

    private void optimizeDexIfNeeded(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (Build.VERSION.SDK_INT >= 29 && appInfo.targetSdkVersion >= 29) {
            Log.d("InitTask", "doDexOptIfNeeded: start");
            // Despite the variable name, both paths are rooted in dataDir, not the cache
            // directory.
            String cacheDir = context.getApplicationInfo().dataDir;
            String adJarDir = cacheDir + File.separator + "platformcache";
            String tempDexDir = cacheDir + File.separator + "tempDex2Oat";
            optimizeDirectory(context, adJarDir, tempDexDir);
            Log.d("InitTask", "doDexOptIfNeeded: end");
        }
    }

    private void optimizeDirectory(Context context, String adJarDir, String tempDexDir) {
        File adJarDirFile = new File(adJarDir);
        // A missing folder, or a plain file with that name, ends the walk without error.
        if (!adJarDirFile.exists() || !adJarDirFile.isDirectory()) {
            return;
        }
        File[] files = adJarDirFile.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if (file != null && file.exists()) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".jar")) {
                        // Each jar is optimized synchronously, one after another, in the order
                        // listFiles returns, which is not guaranteed.
                        LBPackageDexOptimizer.getInstance(context).optimize(null, file.getAbsolutePath(), tempDexDir, null, null, null);
                    }
                } else if (file.isDirectory()) {
                    String fileName = file.getName();
                    // Subfolders whose names start with lib are skipped. Others recurse with the
                    // output path extended by the folder name, so platformcache/a/b.jar is
                    // optimized into tempDex2Oat/a.
                    if (!fileName.startsWith("lib")) {
                        String newTempDexDirPath = tempDexDir + File.separator + fileName;
                        optimizeDirectory(context, file.getAbsolutePath(), newTempDexDirPath);
                    }
                }
            }
        }
    }
}
