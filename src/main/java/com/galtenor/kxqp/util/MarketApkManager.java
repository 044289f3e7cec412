/*
 * Keeps imported APKs in one directory per package, with one subdirectory per version, installs
 * them into the virtual environment for a uid, and records which version is committed. importApk
 * checks an APK or split set and copies it into a staging directory. It renames that directory to
 * a version directory, records it in pending.json, installs it, and only then writes current.json.
 * recoverPending later finishes or drops a commit that was interrupted. importApk, ensureInstalled
 * and cleanUnusedApks each hold the class monitor and an exclusive lock on the package's .lock
 * file, and run recoverPending before reading current.json. cleanUnused deletes version
 * directories that no committed record, installed package or stored app entry points into.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AtomicFile;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.AbiManager;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.permissions.util.PermissionDialogUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.VMFU;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.ui.InitialData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * All state lives on disk under the package directories and the class has only constant fields, so
 * the per-package file lock is what coordinates writers.
 */
public final class MarketApkManager {

    private static final String TAG = "MarketApkManager";

    /**
     * Resolved against Context.getFilesDir(). getPackageDir appends the package name, and each
     * package directory holds .lock, current.json, pending.json (with AtomicFile .bak copies) and
     * one subdirectory per imported version code.
     */
    private static final String MOUDLE_DIR = "packages/market-import";

    /**
     * Reads current.json, preferring its backup, and returns it only if parseValidRecord confirms
     * that the listed files still exist with their recorded sizes. Any failure, including an
     * invalid package name thrown by getPackageDir or malformed JSON, is logged and mapped to
     * null. It takes no lock, so callers that need a stable view call it while holding the package
     * lock.
     */
    public static ApkRecord readCurrent(Context context, String packageName) {
        try {
            File file = getPackageDir(context, packageName);
            return parseValidRecord(context, packageName,
                    readJsonWithBackup(new File(file, "current.json")));
        } catch (Exception ex) {
            LogUtil.e(TAG, "Read current APK: " + packageName, ex);
            return null;
        }
    }

    /**
     * Treats every subdirectory of the root as a package name. Names that fail the package-name
     * pattern, or that lack a valid current.json, make readCurrent return null and are skipped.
     * The result is an empty list when the root does not exist, because listFiles then returns
     * null.
     */
    public static List<ApkRecord> getCurrentApks(Context context) {
        List<ApkRecord> result = new ArrayList<>();
        File root = new File(context.getFilesDir(), MOUDLE_DIR);
        File[] files = root.listFiles(File::isDirectory);
        if (files != null) {
            for (File file : files) {
                ApkRecord record = readCurrent(context, file.getName());
                if (record != null) {
                    result.add(record);
                }
            }
        }
        LogUtil.info(TAG, "getCurrentApks: count=" + result.size());
        return result;
    }

    /**
     * Returns code 1 on success, -2 for rejections and caught exceptions, or the non-1 status from
     * installPackage. input may be a single APK file or a directory of APKs that must include
     * base.apk. An empty expectedPackage accepts whatever package the archive declares.
     */
    public static synchronized ImportResult importApk(Context context, int uid, File input,
                                                      String expectedPackage, String source) {
        LogUtil.info(TAG, "importApk: uid=" + uid + ", expectedPackage=" + expectedPackage
                + ", source=" + source + ", input=" + input);
        String packageName = expectedPackage;
        // Set once the VM install succeeded, so a later failure only leaves the app record to recover
        ApkRecord outcome = null;
        try {
            // For a split directory only base.apk is parsed here; the other APKs are checked later
            // for native libraries and, after copying, by name and size.
            File apk = input.isDirectory() ? new File(input, "base.apk") : input;
            PackageInfo info = context.getPackageManager()
                    .getPackageArchiveInfo(apk.getAbsolutePath(), 0);
            // && binds tighter than ||, so an empty expectedPackage skips the name comparison and
            // only an unparsable archive is rejected.
            if (info == null || !TextUtils.isEmpty(expectedPackage) && !expectedPackage.equals(info.packageName)) {
                return rejectImport(expectedPackage, "Invalid APK/package name");
            }
            // From here packageName holds the archive's own package name, which the catch block
            // and every later step use.
            packageName = info.packageName;
            // A negative uid is rejected here, as are devices without 64-bit support and APKs
            // whose native libraries have no arm64-v8a build.
            if (uid < 0 || !AbiManager.is64BitSupported() || !hasCompatibleNativeLibs(input)) {
                return rejectImport(packageName, "APK is not compatible with the 64-bit environment");
            }

            File packageDir = getPackageDir(context, packageName);
            // isDirectory is tested first because mkdirs returns false when the directory already
            // exists.
            if (!packageDir.isDirectory() && !packageDir.mkdirs()) {
                throw new IOException("Cannot create APK directory");
            }

            // The class monitor keeps other threads of this process out, and the exclusive lock on
            // .lock extends that to other processes. The lock is released when the try block
            // closes the channel.
            try (RandomAccessFile raf = new RandomAccessFile(new File(packageDir, ".lock"), "rw");
                 FileLock lock = raf.getChannel().lock()) {
                // Finishes any import interrupted after its pending.json was written, so current
                // reflects the last install that actually took effect.
                recoverPending(context, packageName);
                ApkRecord current = readCurrent(context, packageName);
                long version = getVersionCode(info);
                long maxInstalledVersion = 0;
                // The scan bound covers the requested uid, the stored maximum and every user id,
                // so a version installed under any of them counts. Example: uid 3, stored max 5
                // and user ids [0, 7] scan uids 0 through 7.
                int maxUid = Math.max(uid, PlatSdk.getMaxUid(context));
                List<Integer> uidList = PMW.getInstance().getUserIds();
                if (uidList != null) {
                    for (Integer installedUid : uidList) {
                        maxUid = Math.max(maxUid, installedUid);
                    }
                }
                for (int i = 0; i <= maxUid; i++) {
                    PackageInfo installed = PMW.getInstance()
                            .getPackageInfo(i, packageName, 0);
                    if (installed != null) {
                        maxInstalledVersion = Math.max(maxInstalledVersion, getVersionCode(installed));
                    }
                }
                LogUtil.info(TAG, "selectVersion: pkg=" + packageName + ", uid=" + uid
                        + ", incoming=" + version + ", current=" + (current == null ? null : current.version)
                        + ", highestInstalled=" + maxInstalledVersion);
                // Parsed as (a current record exists and the incoming version is older) or (the
                // incoming version is older than some installed copy). Example: incoming 120,
                // current 110 and highest installed 130 is rejected; incoming 130 with current 130
                // goes on to reuse.
                if (current != null && version < current.version
                        || version < maxInstalledVersion) {
                    return rejectImport(packageName, "A newer version is already installed");
                }
                // Same version as the committed one: nothing is copied, the existing directory is
                // installed for this uid, and current.json is left unchanged.
                if (current != null && version == current.version) {
                    LogUtil.info(TAG, "reuseCurrent: pkg=" + packageName + ", path=" + current.path);
                    int status = installPackage(context, uid, current);
                    // outcome is set before saveAppRecord, so if saving throws the catch block
                    // still reports success with the committed record.
                    if (status == 1) {
                        outcome = current;
                        saveAppRecord(context, uid, current);
                        cleanUnused(context, packageName);
                    }
                    return new ImportResult(status, packageName,
                            status == 1 ? null : "VM installation failed", current);
                }

                // The staging name carries a suffix so it never equals a published directory,
                // which is the bare version code. A leftover from an earlier failed attempt is
                // deleted first.
                File staging = new File(packageDir, version + ".staging");
                File finalDir = null;
                boolean publishedVersionDirectory = false;
                // Once the install was started, a published version directory is kept
                boolean installAttempted = false;
                try {
                    if (staging.exists()) {
                        deleteRecursively(staging);
                    }
                    if (!staging.mkdir()) {
                        throw new IOException("Cannot create staging directory");
                    }
                    // From a directory only files ending in .apk are copied; a single file is
                    // stored as base.apk whatever its name.
                    File[] entries = input.isDirectory()
                            ? input.listFiles((dir, name) -> name.endsWith(".apk"))
                            : new File[]{input};
                    if (entries == null || entries.length == 0) {
                        throw new IOException("No APK files");
                    }
                    // files maps each stored name to its byte length; parseValidRecord later
                    // compares these lengths with the files on disk.
                    JSONObject files = new JSONObject();
                    for (File entry : entries) {
                        File target = new File(staging,
                                input.isDirectory() ? entry.getName() : "base.apk");
                        try (InputStream data = new FileInputStream(entry)) {
                            copyStream(data, target);
                        }
                        files.put(target.getName(), target.length());
                        LogUtil.info(TAG, "copyApk: " + entry + " ==> " + target
                                + ", bytes=" + target.length());
                    }
                    // A directory input without a base.apk is rejected here, before anything is
                    // published.
                    if (!files.has("base.apk")) {
                        throw new IOException("Missing base.apk");
                    }
                    // Re-reads the staged copy instead of relying on the check of input, since the
                    // source may have changed during the copy. The package name, the version and
                    // the 64-bit check must all still hold.
                    PackageInfo stagedInfo = context.getPackageManager()
                            .getPackageArchiveInfo(new File(staging, "base.apk").getAbsolutePath(), 0);
                    if (stagedInfo == null || !packageName.equals(stagedInfo.packageName)
                            || version != getVersionCode(stagedInfo) || !hasCompatibleNativeLibs(staging)) {
                        throw new IOException("APK changed while copying");
                    }

                    // Version directories are named by the bare version code, e.g.
                    // com.example.app/120 under the root.
                    finalDir = new File(packageDir, String.valueOf(version));
                    JSONObject json = new JSONObject();
                    json.put("package", packageName);
                    json.put("version", version);
                    json.put("directory", finalDir.getAbsolutePath());
                    // split is true only when more than one APK was copied; ApkRecord then uses
                    // the directory as its install path instead of base.apk.
                    json.put("split", entries.length > 1);
                    json.put("files", files);
                    json.put("source", source);
                    json.put("uid", uid);
                    // A missing directory is created by renaming staging. An existing one may
                    // already be used by installs under other uids, so it is never overwritten. It
                    // is accepted only if its APK count, file sizes, package name, version and
                    // native libraries all match what was just staged.
                    if (!finalDir.exists()) {
                        publishVersionDir(staging, finalDir);
                        publishedVersionDirectory = true;
                    } else {
                        PackageInfo finalInfo = context.getPackageManager()
                                .getPackageArchiveInfo(new File(finalDir, "base.apk").getAbsolutePath(), 0);
                        File[] finalEntries = finalDir.listFiles((dir, name) ->
                                name.endsWith(".apk"));
                        // parseValidRecord gets the new json, so the existing files are checked
                        // against the sizes of the freshly staged copies.
                        if (finalEntries == null || finalEntries.length != files.length()
                                || parseValidRecord(context, packageName, json) == null
                                || finalInfo == null || !packageName.equals(finalInfo.packageName)
                                || version != getVersionCode(finalInfo)
                                || !hasCompatibleNativeLibs(finalDir)) {
                            throw new IOException("Existing version directory is invalid; cannot overwrite shared APK");
                        }
                        LogUtil.info(TAG, "reuseVersionDirectory: pkg=" + packageName
                                + ", path=" + finalDir);
                    }
                    // json's directory is finalDir, so installation uses the published or reused
                    // directory and never staging.
                    ApkRecord record = new ApkRecord(json);
                    // pending.json is written before the install. A crash between a successful
                    // install and the current.json write can then be completed by recoverPending
                    // on the next locked call.
                    writeJsonAtomic(new File(packageDir, "pending.json"), json);
                    // Set before the call, so the finally block never deletes a directory the
                    // install may already reference, even if installPackage throws.
                    installAttempted = true;
                    int status = installPackage(context, uid, record);
                    if (status != 1) {
                        // AtomicFile.delete removes the file together with its backup. Only a
                        // directory this call created is removed; a reused one may belong to other
                        // installs.
                        new AtomicFile(new File(packageDir, "pending.json")).delete();
                        if (publishedVersionDirectory) {
                            deleteRecursively(finalDir);
                        }
                        return new ImportResult(status, packageName,
                                "VM installation failed: " + status, null);
                    }
                    // Marks the install as done before the remaining writes. If writing
                    // current.json or saving the app record then fails, the result is code 1 with
                    // a recovery message, and pending.json remains for recoverPending.
                    outcome = record;
                    writeJsonAtomic(new File(packageDir, "current.json"), json);
                    saveAppRecord(context, uid, record);
                    // pending.json goes only after current.json and the app record are saved, and
                    // cleanUnused does nothing while it exists, so cleanup runs against a settled
                    // state.
                    new AtomicFile(new File(packageDir, "pending.json")).delete();
                    LogUtil.info(TAG, "importCommitted: pkg=" + packageName + ", uid=" + uid
                            + ", version=" + record.version + ", path=" + record.path);
                    cleanUnused(context, packageName);
                    return new ImportResult(status, packageName, null, record);
                } finally {
                    // Covers exceptions after publishing but before the install started, such as a
                    // failed pending.json write, so no unrecorded version directory is left.
                    // Staging is removed on every path; after a successful rename it no longer
                    // exists.
                    if (publishedVersionDirectory && !installAttempted) {
                        deleteRecursively(finalDir);
                    }
                    if (staging.exists()) {
                        deleteRecursively(staging);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "Import APK: " + packageName, ex);
            // Once the package is installed, a later exception is still reported as success and
            // carries the committed record.
            if (outcome != null) {
                return new ImportResult(1, packageName,
                        "VM installed; app record recovery pending", outcome);
            }
            return rejectImport(packageName, ex.getMessage());
        }
    }

    /**
     * Makes sure uid has the package from current.json, or a higher version already installed, and
     * returns whether that holds. Returns false when there is no valid current.json, when a higher
     * installed version has unusable files, when installation fails, or on any exception.
     */
    public static synchronized boolean ensureInstalled(Context context, String packageName, int uid) {
        try {
            File packageDir = getPackageDir(context, packageName);
            try (RandomAccessFile raf = new RandomAccessFile(new File(packageDir, ".lock"), "rw");
                 FileLock ignored = raf.getChannel().lock()) {
                recoverPending(context, packageName);
                ApkRecord target = readCurrent(context, packageName);
                if (target == null) {
                    LogUtil.d(TAG, "ensureInstalled: no valid shared APK, pkg="
                            + packageName + ", uid=" + uid);
                    return false;
                }

                // getInstalledApkInfo rewrites the source paths to the real on-disk location, so
                // the checks below look at the files actually in use.
                PackageInfo installed = getInstalledApkInfo(uid, packageName);
                // A newer installed version is kept rather than downgraded; example: installed 140
                // and current 130 keeps 140. If its files are unusable, the method returns false
                // rather than install the older version.
                if (installed != null && getVersionCode(installed) > target.version) {
                    String installedPath = getInstalledSourcePath(installed);
                    if (installedPath == null) {
                        return false;
                    }
                    LogUtil.info(TAG, "ensureInstalled: keep higher version, pkg="
                            + packageName + ", uid=" + uid
                            + ", version=" + getVersionCode(installed));
                    PermissionDialogUtil.keepExistingInstall(context, uid, packageName,
                            installedPath, true, false);
                    return true;
                }

                // True only when the installed copy has the committed version and its base.apk is
                // the same canonical file as the record's; a null installed gives false.
                boolean matchedExisting = isInstalledMatching(installed, target);
                if (!matchedExisting) {
                    LogUtil.info(TAG, "ensureInstalled: install shared APK, pkg="
                            + packageName + ", uid=" + uid
                            + ", installed=" + (installed == null ? null : getVersionCode(installed))
                            + ", target=" + target.version
                            + ", sourceDir=" + (installed == null || installed.applicationInfo == null
                            ? null : installed.applicationInfo.sourceDir)
                            + ", installedApkUsable="
                            + (installed != null && getInstalledSourcePath(installed) != null)
                            + ", path=" + target.path);
                    // Installs target.path for uid: the version directory for split sets, base.apk
                    // otherwise. A false return from the builder ends the method with false.
                    if (!new PlatSdk.InstallBuilder()
                            .setApkPath(target.path)
                            .setStandby(false)
                            .setUid(uid)
                            .setInstall(true)
                            .setMulti(true)
                            .setVMflag(true)
                            .setForceReinstall(true)
                            .install(context)) {
                        LogUtil.d(TAG, "ensureInstalled: VM installation failed, pkg="
                                + packageName + ", uid=" + uid);
                        return false;
                    }
                } else {
                    LogUtil.info(TAG, "ensureInstalled: reuse installed APK, pkg="
                            + packageName + ", uid=" + uid
                            + ", version=" + target.version
                            + ", sourceDir=" + installed.applicationInfo.sourceDir
                            + ", path=" + target.path);
                }

                com.mibelor.dualaid.shortcut.AppInfo media = InitialData.getInstance(context)
                        .getAppInfo(-1, uid, packageName);
                // The app record is rewritten after a fresh install, or when this uid's stored
                // entry is missing, points at another path, or has a download status other than 1.
                // A matching entry is left alone.
                if (!matchedExisting || media == null || !target.path.equals(media.getPath())
                        || media.getDownloadStatus() != 1) {
                    saveAppRecord(context, uid, target);
                }
                // Runs while the package lock is still held, since cleanUnused takes no lock of
                // its own.
                cleanUnused(context, packageName);
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Install current APK: " + packageName, e);
        }
        return false;
    }

    /**
     * Applies the same package-name pattern as getPackageDir but returns false instead of
     * throwing. Only file existence is tested, so an invalid current.json or a leftover
     * pending.json still counts as a record.
     */
    public static boolean hasRecord(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)
                || !packageName.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+")) {
            return false;
        }
        File file = getPackageDir(context, packageName);
        return new File(file, "current.json").exists()
                || new File(file, "current.json.bak").exists()
                || new File(file, "pending.json").exists()
                || new File(file, "pending.json.bak").exists();
    }

    /**
     * Returns the committed path unless uid has a higher version installed. In that case it
     * returns the installed path, or null when those files are unusable. It takes no lock and does
     * not run recoverPending.
     */
    public static String resolveInstalledPath(Context context, String packageName, int uid) {
        ApkRecord target = readCurrent(context, packageName);
        if (target == null) {
            return null;
        }
        PackageInfo installed = getInstalledApkInfo(uid, packageName);
        if (installed != null && getVersionCode(installed) > target.version) {
            return getInstalledSourcePath(installed);
        }
        return target.path;
    }

    /**
     * app is changed only when a path was resolved; otherwise all its fields stay as they were.
     */
    public static void updateInstalledPath(Context context, AppInfo app) {
        String installedPath = resolveInstalledPath(context, app.getPackageName(), app.getUid());
        if (installedPath != null) {
            app.setPath(installedPath);
            app.setMulti(false);
            app.setStandby(true);
        }
    }

    /**
     * Deletes version directories of packageName that nothing references. It deletes nothing when
     * a commit is pending, when current.json is invalid, when the user id list is unavailable, or
     * when any uid reports the package as occupied. Callers in this class hold the package lock.
     */
    public static void cleanUnused(Context context, String packageName) {
        try {
            File packageDir = getPackageDir(context, packageName);
            if (new File(packageDir, "pending.json").exists()
                    || new File(packageDir, "pending.json.bak").exists()) {
                return;
            }
            ApkRecord current = readCurrent(context, packageName);
            if (current == null) {
                return;
            }

            File[] dirs = getPackageDir(context, packageName).listFiles(File::isDirectory);
            if (dirs == null) {
                return;
            }

            // The uid range covers the uid stored in current.json, the stored maximum and every
            // user id, like the scan in importApk.
            int maxUid = Math.max(current.json.optInt("uid", 0),
                    PlatSdk.getMaxUid(context));
            List<Integer> uidList = PMW.getInstance().getUserIds();
            // Without the user id list, uids above the stored values would go unchecked, so
            // nothing is deleted.
            if (uidList == null) {
                return;
            }
            for (int uid : uidList) {
                maxUid = Math.max(maxUid, uid);
            }
            for (int uid = 0; uid <= maxUid; uid++) {
                if (PlatSdk.getSdkInstance().isUidOccupied(packageName, uid)) {
                    return;
                }
            }
            for (File version : dirs) {
                // Paths are compared in canonical form with a trailing separator, so directory 120
                // does not match a path under 1200.
                String prefix = version.getCanonicalPath();
                // The directory holding the committed base.apk is always kept.
                if (new File(current.baseApkPath).getCanonicalPath()
                        .startsWith(prefix + File.separator)) {
                    continue;
                }

                boolean referenced = false;
                for (int uid = 0; uid <= maxUid; uid++) {
                    PackageInfo installed = getInstalledApkInfo(uid, packageName);
                    // An installed copy with unusable files cannot be placed in any directory, so
                    // the whole cleanup stops rather than delete files it might use.
                    if (installed != null && getInstalledSourcePath(installed) == null) {
                        return;
                    }
                    String installedPath = installed == null || installed.applicationInfo == null
                            ? null : installed.applicationInfo.sourceDir;
                    com.mibelor.dualaid.shortcut.AppInfo media = InitialData.getInstance(context)
                            .getAppInfo(-1, uid, packageName);
                    String mediaPath = media == null ? null : media.getPath();
                    String installedCanonical = installedPath == null ? null
                            : new File(installedPath).getCanonicalPath();
                    String mediaCanonical = mediaPath == null ? null
                            : new File(mediaPath).getCanonicalPath();
                    // The installed sourceDir is matched by prefix only. A stored app path may
                    // also equal the directory itself, as for split sets whose path is the version
                    // directory. Example: stored path com.example.app/120 keeps directory 120.
                    if ((installedCanonical != null && installedCanonical.startsWith(prefix + File.separator))
                            || (mediaCanonical != null && (mediaCanonical.equals(prefix)
                            || mediaCanonical.startsWith(prefix + File.separator)))) {
                        referenced = true;
                        break;
                    }
                }
                if (!referenced) {
                    LogUtil.info(TAG, "cleanUnused: pkg=" + packageName + ", directory=" + version);
                    deleteRecursively(version);
                }
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "Clean unused APKs: " + packageName, ex);
        }
    }

    /**
     * Locked entry point for cleanUnused; a package with no directory is skipped without creating
     * a .lock file.
     */
    public static synchronized void cleanUnusedApks(Context context, String packageName) {
        try {
            File packageDir = getPackageDir(context, packageName);
            if (!packageDir.isDirectory()) {
                return;
            }
            try (RandomAccessFile raf = new RandomAccessFile(new File(packageDir, ".lock"), "rw");
                 FileLock ignored = raf.getChannel().lock()) {
                cleanUnused(context, packageName);
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "Clean unused APKs: " + packageName, ex);
        }
    }

    /**
     * Moves each split into the base APK's directory, keeping its file name. Example: base
     * /data/x/base.apk and split /old/split_a.apk give /data/x/split_a.apk. Null entries stay
     * null, and a null array returns null.
     */
    public static String[] resolveSplitPaths(String basePath, String[] originalSplits) {
        if (originalSplits == null) {
            return null;
        }
        String[] result = new String[originalSplits.length];
        File parent = new File(basePath).getParentFile();
        for (int i = 0; i < originalSplits.length; i++) {
            result[i] = originalSplits[i] == null ? null
                    : new File(parent, new File(originalSplits[i]).getName()).getAbsolutePath();
        }
        return result;
    }

    /**
     * Returns 1 without installing when uid already has this version from the same base.apk.
     * Otherwise it sends an analytics event before and after, prepares the package, installs
     * record.path with fixed flags and returns the status. A failure in the post-install
     * configuration or max-uid update is only logged, and the status stays 1.
     */
    public static int installPackage(Context context, int uid, ApkRecord record) {
        PackageInfo excludeSelfSpace = MarketApkManager.getInstalledApkInfo(uid, record.packageName);
        if (isInstalledMatching(excludeSelfSpace, record)) {
            LogUtil.info(TAG, "install: already installed, pkg=" + record.packageName
                    + ", uid=" + uid + ", version=" + record.version);
            return 1;
        }
        BiReport.builder().putKey("da_pkg", record.packageName).putKey("da_uid", uid)
                .putKey("da_launch_status", "开始添加").putKey("da_launch_position", "内置应用商店")
                .apply("da_launch_app");
        LogUtil.info(TAG, "installPackage: pkg=" + record.packageName + ", uid=" + uid
                + ", version=" + record.version + ", path=" + record.path
                + ", flags=19464194, thread=" + Thread.currentThread().getName());
        PlatSdk.preparePackage(uid, record.packageName);
        int status = PMW.getInstance().installApk(uid,
                record.packageName, record.path, 19464194);
        LogUtil.info(TAG, "installPackage result: pkg=" + record.packageName + ", uid=" + uid
                + ", code=" + status);
        if (status == 1) {
            try {
                VMFU.getInstance(context).configure(uid, record.packageName);
                // Raises the stored maximum uid so later scans from 0 to that maximum include this
                // uid.
                if (uid > PlatSdk.getMaxUid(context)) {
                    PlatSdk.updateMaxUid(context, uid);
                }
            } catch (Exception ex) {
                LogUtil.e(TAG, "Configure installed package: " + record.packageName, ex);
            }
        }
        BiReport.builder().putKey("da_pkg", record.packageName).putKey("da_uid", uid)
                .putKey("da_launch_status", status == 1 ? "添加分身成功"
                        : "添加分身失败").putKey("da_launch_position", "内置应用商店")
                .apply("da_launch_app");
        return status;
    }

    /**
     * Completes or discards an interrupted import. Invalid pending files make it throw and leave
     * pending.json in place, so the calling import or install fails and cleanUnused keeps skipping
     * the package. If uid already has exactly this build installed, the pending record becomes
     * current and the app record is saved; otherwise the install is treated as never done.
     * Afterwards pending.json and its backup are deleted.
     */
    public static void recoverPending(Context context, String packageName) throws Exception {
        File packageDir = getPackageDir(context, packageName);
        File pendingFile = new File(packageDir, "pending.json");
        JSONObject json = readJsonWithBackup(pendingFile);
        if (json == null) {
            return;
        }
        LogUtil.info(TAG, "recoverPending: pkg=" + packageName + ", uid=" + json.optInt("uid")
                + ", version=" + json.optLong("version"));
        ApkRecord record = parseValidRecord(context, packageName, json);
        if (record == null) {
            throw new IOException("Invalid pending APK files");
        }
        // getInt throws when uid is missing, which also leaves pending.json in place.
        int uid = json.getInt("uid");
        if (isInstalledMatching(getInstalledApkInfo(uid, packageName), record)) {
            writeJsonAtomic(new File(packageDir, "current.json"), json);
            saveAppRecord(context, uid, record);
            LogUtil.info(TAG, "recoverPending: published installed APK, pkg="
                    + packageName + ", uid=" + uid);
        }
        new AtomicFile(pendingFile).delete();
    }

    /**
     * Returns null when the json names another package, when its directory is not strictly inside
     * this package's directory, or when base.apk is not listed. It also returns null when a listed
     * name has a path component or its file is missing, empty or of a different size. Missing
     * directory or files keys throw a JSONException instead.
     */
    public static ApkRecord parseValidRecord(Context context, String packageName,
                                             JSONObject json) throws Exception {
        if (json == null || !packageName.equals(json.optString("package"))) {
            return null;
        }
        File directory = new File(json.getString("directory"));
        // The trailing separator excludes the package directory itself and sibling directories
        // that share its prefix.
        if (!directory.getCanonicalPath().startsWith(
                getPackageDir(context, packageName).getCanonicalPath() + File.separator)) {
            return null;
        }
        JSONObject files = json.getJSONObject("files");
        if (!files.has("base.apk")) {
            return null;
        }
        Iterator<String> names = files.keys();
        while (names.hasNext()) {
            String name = names.next();
            // A name such as ../x or sub/x differs from its last path component and is rejected,
            // which keeps every checked file directly inside directory.
            if (!new File(name).getName().equals(name)) {
                return null;
            }
            File file = new File(directory, name);
            if (!file.isFile() || file.length() <= 0 || file.length() != files.getLong(name)) {
                return null;
            }
        }
        return new ApkRecord(json);
    }

    /**
     * Throws when VersionManager returns null, so callers treat the app record as not saved.
     */
    public static void saveAppRecord(Context context, int uid, ApkRecord record) throws IOException {
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(context);
        if (vm.importManagedPackage(record.packageName, uid, true) == null) {
            throw new IOException("Cannot save installed app");
        }
        LogUtil.info(TAG, "saveAppRecord: pkg=" + record.packageName + ", uid=" + uid
                + ", path=" + record.path);
    }

    /**
     * Code -2 marks every rejection, including the exceptions that importApk turns into
     * rejections.
     */
    public static ImportResult rejectImport(String packageName, String message) {
        LogUtil.d(TAG, "Import rejected: pkg=" + packageName + ", reason=" + message);
        return new ImportResult(-2, packageName, message, null);
    }

    /**
     * Returns the reported info unchanged when it is null, has no applicationInfo, or has no known
     * real path. Otherwise it returns a new PackageInfo whose source paths point to the real
     * location, leaving the reported object untouched. Only the package name, the version codes
     * and a copy of applicationInfo are carried over.
     */
    public static PackageInfo getInstalledApkInfo(int uid, String packageName) {
        PMW packageManager = PMW.getInstance();
        PackageInfo reported = packageManager.getPackageInfo(uid, packageName, 0);
        if (reported == null || reported.applicationInfo == null) {
            return reported;
        }

        int realUid = PMW.getRealUid(uid, packageName);
        String realPath = packageManager.getRealPath(realUid, packageName);
        LogUtil.info(TAG, "getInstalledApkInfo: pkg=" + packageName + ", uid=" + uid
                + ", realUid=" + realUid
                + ", reportedSourceDir=" + reported.applicationInfo.sourceDir
                + ", realPath=" + realPath);
        if (TextUtils.isEmpty(realPath)) {
            return reported;
        }

        File sourceBaseApk = new File(realPath);
        // The real path may be a directory, in which case its base.apk is used.
        if (sourceBaseApk.isDirectory()) {
            sourceBaseApk = new File(sourceBaseApk, "base.apk");
        }

        PackageInfo normalized = new PackageInfo();
        normalized.packageName = reported.packageName;
        normalized.versionCode = reported.versionCode;
        // setLongVersionCode exists only from API 28; before that, versionCode alone carries the
        // version.
        if (Build.VERSION.SDK_INT >= 28) {
            normalized.setLongVersionCode(reported.getLongVersionCode());
        }
        normalized.applicationInfo = new ApplicationInfo(reported.applicationInfo);
        normalized.applicationInfo.sourceDir = sourceBaseApk.getAbsolutePath();
        normalized.applicationInfo.publicSourceDir = sourceBaseApk.getAbsolutePath();
        normalized.applicationInfo.splitSourceDirs = resolveSplitPaths(
                sourceBaseApk.getAbsolutePath(), reported.applicationInfo.splitSourceDirs);
        return normalized;
    }

    /**
     * Requires the same version, usable installed files, and a record base.apk and installed
     * sourceDir that resolve to one canonical file. A copy of the same version at another path
     * does not match.
     */
    public static boolean isInstalledMatching(PackageInfo info, ApkRecord record) {
        return info != null
                && getVersionCode(info) == record.version
                && getInstalledSourcePath(info) != null
                && isSameFile(record.baseApkPath, info.applicationInfo.sourceDir);
    }

    /**
     * Both paths must be readable, non-empty regular files. Canonical resolution follows symlinks,
     * and a resolution error counts as different files.
     */
    public static boolean isSameFile(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        File firstFile = new File(first);
        File secondFile = new File(second);
        if (!isUsableApk(firstFile) || !isUsableApk(secondFile)) {
            return false;
        }
        try {
            return firstFile.getCanonicalFile().equals(secondFile.getCanonicalFile());
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Returns the directory for split installs and the base.apk path otherwise, the same shape as
     * ApkRecord.path. An unusable base or split, or a null split entry, yields null.
     */
    public static String getInstalledSourcePath(PackageInfo info) {
        if (info.applicationInfo == null || TextUtils.isEmpty(info.applicationInfo.sourceDir)) {
            return null;
        }
        File baseApk = new File(info.applicationInfo.sourceDir);
        if (!isUsableApk(baseApk)) {
            return null;
        }
        String[] splits = info.applicationInfo.splitSourceDirs;
        if (splits != null && splits.length > 0) {
            for (String split : splits) {
                if (split == null || !isUsableApk(new File(split))) {
                    return null;
                }
            }
            return baseApk.getParent();
        }
        return baseApk.getAbsolutePath();
    }

    public static boolean isUsableApk(File file) {
        return file.isFile() && file.canRead() && file.length() > 0;
    }

    /**
     * True when no APK holds a native library under lib/, or when any library in any of them sits
     * under lib/arm64-v8a/. Example: only lib/armeabi-v7a/a.so gives false, and no .so files at
     * all gives true. An empty or unlistable directory throws, and ZipFile throws for a file that
     * is not a zip archive.
     */
    public static boolean hasCompatibleNativeLibs(File input) throws IOException {
        File[] apks = input.isDirectory()
                ? input.listFiles((dir, name) -> name.endsWith(".apk")) : new File[]{input};
        if (apks == null || apks.length == 0) {
            throw new IOException("No APK files");
        }
        boolean found = false, supports64 = false;
        for (File apk : apks) {
            try (ZipFile zip = new ZipFile(apk)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (entry.isDirectory() || !name.startsWith("lib/") || !name.endsWith(".so")) {
                        continue;
                    }
                    found = true;
                    if (name.startsWith("lib/arm64-v8a/")) {
                        supports64 = true;
                    }
                }
            }
        }
        return !found || supports64;
    }

    /**
     * From API 28 the long version code is used, which also holds versionCodeMajor in its upper 32
     * bits.
     */
    public static long getVersionCode(PackageInfo info) {
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * The caller closes input. Syncing before close puts the copied bytes on disk before the
     * staging directory is renamed, and a zero-length result is rejected as an empty APK.
     */
    public static void copyStream(InputStream input, File target) throws IOException {
        try (FileOutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[32 * 1024];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.getFD().sync();
        }
        if (target.length() == 0) {
            throw new IOException("Empty APK");
        }
    }

    /**
     * Returns null only when neither the file nor its .bak exists. A surviving .bak is read first,
     * following AtomicFile's rule that it holds the last completed write. If reading it fails with
     * an IOException and the main file exists, the main file is read instead; a JSONException from
     * malformed content is not retried.
     */
    public static JSONObject readJsonWithBackup(File file) throws Exception {
        File backup = new File(file.getPath() + ".bak");
        if (!file.exists() && !backup.exists()) {
            return null;
        }
        File source = backup.exists() ? backup : file;
        try {
            return readJsonFile(source);
        } catch (IOException ex) {
            if (!source.equals(backup) || !file.exists()) {
                throw ex;
            }
            return readJsonFile(file);
        }
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8 before parsing.
     */
    public static JSONObject readJsonFile(File file) throws Exception {
        try (InputStream input = new FileInputStream(file);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return new JSONObject(output.toString("UTF-8"));
        }
    }

    /**
     * AtomicFile replaces the file only in finishWrite. On an IOException, failWrite drops the
     * partial write so the previous content stays readable, and the exception is rethrown.
     */
    public static void writeJsonAtomic(File file, JSONObject json) throws IOException {
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream output = null;
        try {
            output = atomicFile.startWrite();
            output.write(json.toString().getBytes("UTF-8"));
            atomicFile.finishWrite(output);
        } catch (IOException ex) {
            atomicFile.failWrite(output);
            throw ex;
        }
    }

    /**
     * The pattern needs at least two dot-separated segments of letters, digits or underscores, so
     * the result is always one level below the root. Example: com.example.app passes, while app,
     * ../x and com/x throw IllegalArgumentException.
     */
    public static File getPackageDir(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)
                || !packageName.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+")) {
            throw new IllegalArgumentException("Invalid package name");
        }
        return new File(new File(context.getFilesDir(), MOUDLE_DIR), packageName);
    }

    /**
     * Fails if finalDir already exists or the rename fails. A single rename means the version
     * directory appears with all its files at once.
     */
    public static void publishVersionDir(File staging, File finalDir) throws IOException {
        if (finalDir.exists() || !staging.renameTo(finalDir)) {
            throw new IOException("Cannot publish version directory: " + finalDir);
        }
    }

    /**
     * Deletes the regular files directly inside file, then file itself; version and staging
     * directories are filled with flat APK files.
     */
    public static void deleteRecursively(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isFile()) {
                    child.delete();
                }
            }
        }
        file.delete();
    }

    /**
     * code is 1 on success, -2 on rejection, or the failing install status. message is null on
     * plain success and is set when a success still needs app-record recovery. record is null for
     * rejections and for a failed new-version install, but a failed reinstall of the current
     * version still carries it.
     */
    public static final class ImportResult {
        public final int code;
        public final String packageName;
        public final String message;
        public final ApkRecord record;

        private ImportResult(int code, String packageName, String message, ApkRecord record) {
            this.code = code;
            this.packageName = packageName;
            this.message = message;
            this.record = record;
        }

        public boolean isSuccess() {
            return code == 1;
        }
    }

    /** Told about the shared apk that an add goes on with (AbiManager's install flow holds one). */
    public interface Callback {
    }

    /**
     * Immutable view of an import json. path is the version directory for split sets and base.apk
     * otherwise, while baseApkPath always points at base.apk. The json is kept so cleanUnused can
     * read the stored uid, and the constructor throws if package, version, directory or split is
     * missing.
     */
    public static final class ApkRecord {
        public final String packageName;
        public final long version;
        public final String path;
        public final String baseApkPath;
        public final String source;
        private final JSONObject json;

        private ApkRecord(JSONObject json) throws Exception {
            this.json = json;
            packageName = json.getString("package");
            version = json.getLong("version");
            source = json.optString("source");
            File directory = new File(json.getString("directory"));
            baseApkPath = new File(directory, "base.apk").getAbsolutePath();
            path = json.getBoolean("split") ? directory.getAbsolutePath() : baseApkPath;
        }
    }
}
