/*
 * Chooses where each app task's APK comes from, and turns shared market APK records into list
 * entries. A package takes the shared path only when isZhuoyitongSupported holds: the
 * DualaidApkInfoUser feature flag is on and MarketApkManager has a record for the package.
 * Otherwise callers fall back to the cloud jar, the local save path, or a check they supply.
 * Records come from readCurrent or getCurrentApks and are verified against their base APK by
 * getVerified. applyZytEntry then copies them onto a DownloadTask, marking it shared and
 * unmanaged. Lists passed in are edited in place.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.app.game.SearchGameListUtil;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.DownloadTask;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PinyinHelper;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.MarketApkManager.ApkRecord;
import constants.PackageConstants;
import pkg.PackageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds no state of its own; every method is static and works on the context, records and tasks it
 * is given.
 */
public final class AddAppSourceHelper {

    /**
     * Availability test supplied by the caller; isAvailable runs it only for packages without a
     * shared record.
     */
    public interface AvailabilityCheck {
        boolean check();
    }

    /**
     * Test supplied by the caller; mergeMarketApps runs it on each market package name and skips
     * the record when it returns false.
     */
    public interface PackageFilter {
        boolean accepts(String packageName);
    }

    /**
     * Returns the APK path to add, trying the shared record first, then the cloud jar, then the
     * local save path. The shared branch also rewrites the task's path and version. Throws
     * IOException when hasRecord reports a record but readCurrent then yields none.
     */
    public static String prepareForAdd(@NonNull Context context, @NonNull DownloadTask task,
            boolean cloudPath) throws IOException {
        if (isZhuoyitongSupported(context, task.packageName)) {
            ApkRecord entry = getZhuoyitongEntry(context, task.packageName);
            applyZytEntry(task, entry);
            LogUtil.b("AddAppSource", "prepareForAdd: reuse shared APK, pkg=" + task.packageName
                    + ", path=" + entry.path);
            return entry.path;
        }
        if (cloudPath) {
            // The package is released before its jar path is returned. This branch is reached only
            // when no shared record applies.
            GameUtil.getInstance().releasePackage(task.packageName);
            return VersionManager.getInstance().getJarPath(task.packageName);
        }
        return GameUtil.getInstance().getLocalSavePath(task.packageName);
    }

    /**
     * Points each entry of list whose app has a shared market record at that record's APK (as
     * prepareForAdd does for one task); the others keep their own path.
     */
    public static void applySource(@NonNull Context context, @NonNull List<? extends DownloadTask> list) {
        for (DownloadTask task : list) {
            if (task == null || !isZhuoyitongSupported(context, task.packageName)) {
                continue;
            }
            // A record that has vanished between the check and this read is skipped here, whereas
            // prepareForAdd throws in that case.
            ApkRecord entry = MarketApkManager.readCurrent(context, task.packageName);
            if (entry != null) {
                applyZytEntry(task, entry);
            }
        }
    }

    /**
     * True only for the one package named by PackageConstants.ZHUOYITONG, and only while the
     * feature is on. TextUtils.equals makes a null name return false.
     */
    public static boolean isZhuoyitongPackage(@NonNull Context context, String packageName) {
        return TextUtils.equals(PackageConstants.ZHUOYITONG, packageName)
                && DualaidApkInfoUser.supportZhuoyitong(context);
    }

    public static boolean isZhuoyitongTask(@NonNull Context context, @Nullable DownloadTask task) {
        return task != null && isZhuoyitongPackage(context, task.packageName);
    }

    public static void removeZhuoyitongEntries(@NonNull Context context,
            @NonNull List<? extends DownloadTask> tasks) {
        // The list must support removal; removeIf throws UnsupportedOperationException on an
        // unmodifiable list. Null elements stay, since isZhuoyitongTask is false for them.
        tasks.removeIf(task -> isZhuoyitongTask(context, task));
    }

    public static boolean hasMarketApk(@Nullable Context context, @Nullable String packageName) {
        return getMarketPackageInfo(context, packageName) != null;
    }

    @Nullable
    public static PackageInfo getMarketPackageInfo(@Nullable Context context,
            @Nullable String packageName) {
        // A null context, the feature off or no record all give null, as does a record whose
        // source is anything other than "market".
        if (context == null || !isZhuoyitongSupported(context, packageName)) {
            return null;
        }
        try {
            ApkRecord entry = MarketApkManager.readCurrent(context, packageName);
            if (entry == null || !"market".equals(entry.source)) {
                return null;
            }
            // Flags 0, so the result carries no signatures. Any exception while reading is logged
            // and turned into null.
            return getVerified(context, entry, 0);
        } catch (Exception e) {
            LogUtil.e("AddAppSource", "Read market APK for signature policy: " + packageName, e);
            return null;
        }
    }

    /**
     * True only when the package names match, a market APK exists with the same version code, and
     * MarketApkManager.isSameFile reports both source dirs as the same file. No signatures are
     * compared in this method.
     */
    public static boolean isSameSignedApk(@Nullable Context context, @Nullable String packageName,
            @Nullable PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null
                || !TextUtils.equals(packageName, packageInfo.packageName)) {
            return false;
        }
        PackageInfo marketInfo = getMarketPackageInfo(context, packageName);
        return marketInfo != null
                && MarketApkManager.getVersionCode(marketInfo) == MarketApkManager.getVersionCode(packageInfo)
                && MarketApkManager.isSameFile(marketInfo.applicationInfo.sourceDir,
                        packageInfo.applicationInfo.sourceDir);
    }

    @Nullable
    public static PackageInfo getPackageInfoForApk(@NonNull Context context, String packagePath)
            throws IOException {
        // packagePath is used here as a package name to look up a record; when no record is found
        // it is read as an archive path (null when it is none).
        if (isZhuoyitongSupported(context, packagePath)) {
            ApkRecord entry = getZhuoyitongEntry(context, packagePath);
            // This branch asks for signatures, and it throws instead of returning null when the
            // base APK fails verification.
            PackageInfo info = getVerified(context, entry, PackageManager.GET_SIGNATURES);
            if (info == null) {
                throw new IOException("Cannot read market APK: " + packagePath);
            }
            return info;
        }
        return PackageUtil.getArchiveInfo(context, packagePath);
    }

    public static boolean isAvailable(@NonNull Context context, @NonNull DownloadTask task,
            int versionCode, @NonNull AvailabilityCheck fallback) {
        // With a shared record the fallback is never called; ensureInstalled decides using the
        // requested versionCode.
        if (isZhuoyitongSupported(context, task.packageName)) {
            return MarketApkManager.ensureInstalled(context, task.packageName, versionCode);
        }
        return fallback.check();
    }

    /**
     * Keeps only the first scanLimit entries of the list and merges the current market APKs into them.
     */
    public static boolean replaceWithMarketApps(@NonNull Context context,
            @NonNull List<DownloadTask> target, int scanLimit, @Nullable PackageFilter filter) {
        if (!DualaidApkInfoUser.supportZhuoyitong(context)) {
            return false;
        }
        // Clamped to 0..size: a scanLimit of 10 on 4 tasks keeps 4, and a scanLimit of -1 keeps
        // none.
        int limit = Math.max(0, Math.min(scanLimit, target.size()));
        ArrayList<DownloadTask> merged = new ArrayList<>(target.subList(0, limit));
        // Merging works on a copy tagged with gameType 1. So when nothing is merged, target is
        // left as it was, untruncated, and false is returned.
        if (mergeMarketApps(context, merged, 1, filter).isEmpty()) {
            return false;
        }
        // Only now is target replaced: the first limit tasks minus those superseded, followed by
        // the market tasks.
        target.clear();
        target.addAll(merged);
        return true;
    }

    @NonNull
    public static Set<String> mergeMarketApps(@NonNull Context context,
            @NonNull List<DownloadTask> target, int gameType, @Nullable PackageFilter filter) {
        Set<String> added = new HashSet<>();
        if (!DualaidApkInfoUser.supportZhuoyitong(context)) {
            return added;
        }
        // Records for the ZHUOYITONG package itself, blacklisted packages and packages the filter
        // refuses are skipped.
        for (ApkRecord entry : MarketApkManager.getCurrentApks(context)) {
            if (isZhuoyitongPackage(context, entry.packageName)
                    || SearchGameListUtil.isBlackListed(context, entry.packageName)
                    || (filter != null && !filter.accepts(entry.packageName))) {
                continue;
            }
            DownloadTask task = buildMarketTask(context, entry);
            if (task == null) {
                continue;
            }
            task.gameType = gameType;
            // Any existing task with the same package is dropped and the market task is appended
            // at the end, so a replaced entry changes position. If a package repeats in the
            // records, only its last task remains.
            target.removeIf(item -> matchesTask(entry, item));
            target.add(task);
            added.add(entry.packageName);
        }
        LogUtil.b("AddAppSource", "mergeMarketApps: count=" + added.size() + ", gameType=" + gameType);
        // Returns the package names added; the set is empty when the feature is off or no record
        // passed.
        return added;
    }

    /**
     * Builds a preload task from a verified record. Returns null when verification fails or
     * anything throws; the failure is logged.
     */
    @Nullable
    public static DownloadTask buildMarketTask(@NonNull Context context, @NonNull ApkRecord entry) {
        try {
            PackageInfo info = getVerified(context, entry, 0);
            if (info == null) {
                return null;
            }
            PackageManager pm = context.getPackageManager();
            String label = GameUtil.getAppLabel(info.applicationInfo, pm);
            // An empty label falls back to the package name, and a missing icon falls back to the
            // default activity icon.
            if (TextUtils.isEmpty(label)) {
                label = entry.packageName;
            }
            Drawable icon = GameUtil.loadIcon(info.applicationInfo, pm);
            if (icon == null) {
                icon = pm.getDefaultActivityIcon();
            }
            VersionManager manager = VersionManager.getInstance();
            // The manager is given the context before buildPreloadAppInfo runs.
            manager.setContext(context);
            DownloadTask task = manager.buildPreloadAppInfo(0, entry.path, true, label,
                    entry.packageName, info.versionName, info.versionCode, icon);
            // Overwrites the path and version set by buildPreloadAppInfo with the record's values,
            // and marks the task shared.
            applyZytEntry(task, entry);
            String letter = PinyinHelper.getInstance().toPinyin(label);
            // The index letter is the first character of the pinyin, upper-cased with Locale.ROOT.
            // For example, "zhong" gives "Z". "3d" gives "3", which fails the A-Z test below and
            // becomes "#", as an empty result does.
            letter = TextUtils.isEmpty(letter) ? "#" : letter.substring(0, 1).toUpperCase(Locale.ROOT);
            task.setIndexLetter(letter.matches("[A-Z]") ? letter : "#");
            return task;
        } catch (Exception e) {
            LogUtil.e("AddAppSource", "Read market list entry: " + entry.packageName, e);
            return null;
        }
    }

    public static boolean isZhuoyitongSupported(@NonNull Context context,
            @Nullable String packageName) {
        // Both conditions gate every shared-APK branch in this class.
        return DualaidApkInfoUser.supportZhuoyitong(context)
                && MarketApkManager.hasRecord(context, packageName);
    }

    @NonNull
    public static ApkRecord getZhuoyitongEntry(@NonNull Context context,
            @NonNull String packageName) throws IOException {
        // Unlike applySource, a missing record is an error here, reported as IOException.
        ApkRecord entry = MarketApkManager.readCurrent(context, packageName);
        if (entry == null) {
            throw new IOException("Shared APK unavailable: " + packageName);
        }
        return entry;
    }

    @Nullable
    public static PackageInfo getVerified(@NonNull Context context, @NonNull ApkRecord entry, int flags) {
        // Parses the record's baseApkPath. It is rejected when it cannot be parsed, has no
        // applicationInfo, or its package name or version code differs from the record.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(entry.baseApkPath, flags);
        if (info == null || info.applicationInfo == null
                || !entry.packageName.equals(info.packageName)
                || entry.version != MarketApkManager.getVersionCode(info)) {
            return null;
        }
        // Points both source dirs at the base APK. Label and icon loading through PackageManager
        // then read this file, and isSameSignedApk gets a path to compare.
        info.applicationInfo.sourceDir = entry.baseApkPath;
        info.applicationInfo.publicSourceDir = entry.baseApkPath;
        return info;
    }

    public static void applyZytEntry(@NonNull DownloadTask task, @NonNull ApkRecord entry) {
        task.path = entry.path;
        // The version is stored as a decimal string, e.g. 120 becomes "120".
        task.version = String.valueOf(entry.version);
        task.shared = true;
        task.managed = false;
    }

    public static boolean matchesTask(@NonNull ApkRecord entry, @Nullable DownloadTask task) {
        // Matches by package name only; version and path are ignored, and a null task never
        // matches.
        return task != null && entry.packageName.equals(task.packageName);
    }

    @NonNull
    public static String resolveApkPath(@NonNull String path) {
        File file = new File(path);
        // A directory maps to its base.apk child, e.g. "/x/app" becomes "/x/app/base.apk". Any
        // other path, including one that does not exist, is returned unchanged.
        return file.isDirectory() ? new File(file, "base.apk").getAbsolutePath() : path;
    }
}
