/*
 * Copies an installed app's APK files into app-owned storage, and copies files or folders of APKs
 * between given paths. Each single file is first written as "<target>.tmp" and then renamed, so
 * the final name only appears after a full copy. copyApkToDataOrForce copies a split app's whole
 * set of .apk files into one folder and returns that folder; for a single APK it returns the file
 * path. copyFiles reuses copyFileTo for each file.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.shortcut.ApkPathHelper;
import com.mibelor.dualaid.storage.ApkPathUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.FileUtil;

import java.io.File;

public class FileCopyUtil {

    /**
     * Copies only when the target APK is not already there; an existing copy is kept as it is.
     */
    public static String copyApkToData(Context context, String pkgName) {
        return copyApkToDataOrForce(context, pkgName, false);
    }

    /**
     * 先将apk从系统目录拷贝到包内
     */
    public static String copyApkToDataOrForce(Context context, String pkgName,
                                              boolean forceCopy) {
        // Returns null for an empty package name, when ApkPathUtil says to skip the copy, or when
        // the copy fails; otherwise it returns the copied file or folder path.
        LogUtil.info("FileCopyUtil", "copyApkToData: start forceCopy = "
                + forceCopy + ", pkgName = " + pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        String returnPath = null;
        String gamePath = ApkPathHelper.getApkPath(context, pkgName);
        LogUtil.info("FileCopyUtil", "copyApkToData: " + gamePath);
        if (ApkPathUtil.shouldSkipCopy(context, pkgName, gamePath)) {
            LogUtil.info("FileCopyUtil", "copyApkToData: end " + returnPath);
            return returnPath;
        }
        String targetFilePath = ApkPathUtil.getDataApkPath(context, pkgName);
        File targetFile = new File(targetFilePath);
        // With forceCopy, a target folder holding more than one entry is treated as an earlier
        // split-APK copy and removed whole; otherwise only the single APK file is deleted.
        if (forceCopy && targetFile.exists()) {
            File targetDir = targetFile.getParentFile();
            if (targetDir.listFiles().length > 1) {
                FileUtil.deleteFile(targetDir);
            } else {
                FileUtil.deleteFile(targetFile);
            }
            LogUtil.info("FileCopyUtil", "copyApkToData: delete old apk");
        }
        // This also runs when forceCopy just removed the old copy, so a forced call always copies
        // again.
        if (!targetFile.exists()) {
            boolean isMultiApk = GameUtil.isMultiApk(context, pkgName);
            LogUtil.info("FileCopyUtil", "copyApkToData: multiApk = "
                    + isMultiApk);
            // 分离apk的要全拷贝
            if (isMultiApk) {
                // A split app's files sit beside its main APK, so the source folder is the main
                // APK's parent. For example, base.apk and split_config.apk there are both copied
                // into the target's parent folder.
                File cpdFile = new File(gamePath);
                if (cpdFile.exists()) {
                    File cpdDir = cpdFile.getParentFile();
                    File[] cpdFiles = cpdDir.listFiles();
                    boolean result = true;
                    File targetDir = targetFile.getParentFile();
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                    targetFilePath = targetDir.getAbsolutePath();
                    // Only names ending in ".apk" are copied; other entries in the source folder
                    // are skipped.
                    for (int i = 0; i < cpdFiles.length; i++) {
                        targetFilePath = targetDir.getAbsolutePath().endsWith(File.separator) ? targetDir.getAbsolutePath() : targetDir.getAbsolutePath() + File.separator;
                        targetFilePath += cpdFiles[i].getName();
                        if (cpdFiles[i].getAbsolutePath().endsWith(".apk")) {
                            boolean copied = copyFileTo(cpdFiles[i], targetFilePath);
                            result &= copied;
                            // On the first failed copy the whole target folder is removed, so a
                            // half-copied set is not left behind, and the method returns null.
                            if (!copied) {
                                FileUtil.deleteFile(targetDir);
                                LogUtil.error("FileCopyUtil", "copyApkToData: has exception = " + targetFilePath);
                                break;
                            }
                        }
                    }
                    // The result is the folder path, not one APK path, so callers get the location
                    // of the whole set.
                    returnPath = result ? targetDir.getAbsolutePath() : null;
                }
            } else {
                // A leftover temp file from an earlier run is removed before writing so the copy
                // starts clean.
                File targetBackFile = new File(targetFilePath + ".tmp");
                if (targetBackFile.exists()) {
                    targetBackFile.delete();
                }
                boolean copied = FileUtil.copyFile(gamePath,
                        targetBackFile.getAbsolutePath());
                // returnPath is set once the temp copy exists; the rename result is only logged.
                if (copied && targetBackFile.exists()) {
                    boolean result = targetBackFile.renameTo(targetFile);
                    LogUtil.info("FileCopyUtil", "copyApkToData: result = "
                            + result);
                    returnPath = targetFilePath;
                }
            }
        }

        if (!TextUtils.isEmpty(returnPath)) {
            File file = new File(returnPath);
            LogUtil.info("FileCopyUtil", "copyApkToData: file exits = " + file.exists() + ", " + file.getAbsolutePath());
        }

        LogUtil.info("FileCopyUtil", "copyApkToData: end " + returnPath);
        return returnPath;
    }


    /**
     * Writes to "<to>.tmp" and renames it to "to", returning true only when the copy and the
     * rename both succeed. Missing parent folders are created first.
     */
    public static boolean copyFileTo(File from, String to) {
        File targetFile = new File(to + ".tmp");
        LogUtil.info("FileCopyUtil", "copyApkToData: tmpFile path = " + targetFile.getAbsolutePath());
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        if (FileUtil.copyFile(from.getAbsolutePath(), targetFile.getAbsolutePath())) {
            if (targetFile.exists()) {
                File origFile = new File(to);
                boolean result = targetFile.renameTo(origFile);
                LogUtil.info("FileCopyUtil", "handleCopyFile: " + result + ", " + origFile.exists() + ", " + origFile.getAbsolutePath());
                return result;
            }
        }
        return false;
    }

    /**
     * Copies one file, or the .apk files directly inside a folder, to "to". Returns false for a
     * null context, empty paths or a missing source. For a folder it returns true only if every
     * .apk copy succeeded, and also when it holds none.
     */
    public static boolean copyFiles(Context context, String from, String to,
                                    boolean autoDelete) {
        LogUtil.info("FileCopyUtil", "copyFile: " + context + ", " + from
                + ", " + to + ", " + autoDelete);
        if (context == null || TextUtils.isEmpty(from)
                || TextUtils.isEmpty(to)) {
            LogUtil.error("FileCopyUtil", "copyFile: some params is error");
            return false;
        }

        File origFile = new File(from);
        if (!origFile.exists()) {
            LogUtil.info("FileCopyUtil", "copyFile: sourceDir is not exits");
            return false;
        }

        File targetFile = new File(to);


        // autoDelete clears the old target and any leftover "<to>.tmp" before copying.
        if (autoDelete) {
            if (targetFile.exists()) {
                // 删除原来的目录
                FileUtil.deleteFile(targetFile);
            }

            File targetBackFile = new File(to + ".tmp");
            if (targetBackFile.exists()) {
                FileUtil.deleteFile(targetBackFile);
            }
        }

        if (origFile.isFile()) {
            return copyFileTo(origFile, to);
        }

        boolean result = true;
        File[] copyFiles = origFile.listFiles();
        // 处理目录
        if (!targetFile.exists()) {
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }

            if (targetFile.isDirectory()) {
                targetFile.mkdirs();
            } else {
                targetFile = targetFile.getParentFile();
            }
        }
        LogUtil.info("FileCopyUtil", "copyApkFile: targetFilePath = " + targetFile.getAbsolutePath());
        String targetFilePath;
        for (int i = 0; i < copyFiles.length; i++) {
            targetFilePath = targetFile.getAbsolutePath().endsWith(File.separator) ?
                    targetFile.getAbsolutePath() : targetFile.getAbsolutePath() + File.separator;
            targetFilePath += copyFiles[i].getName();

            if (copyFiles[i].getAbsolutePath().endsWith(".apk")) {
                // A failed copy does not stop the loop; the remaining files are still tried and
                // the result becomes false.
                result &= copyFileTo(copyFiles[i], targetFilePath);
            }
        }

        return result;
    }
}
