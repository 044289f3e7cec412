/*
 * Builds a list of installed app package names with phone, messaging and settings apps taken out.
 * getCandidateApps starts from the PackageManager listing, which needs the install-list
 * permission. If that listing has 15 or fewer entries, it adds names found beside this app's
 * external data directory and names printed by the shell package manager. getFilteredLocalPackages
 * then drops each package that is both in localAppPackages and flagged FLAG_SYSTEM. It also drops
 * names that no longer resolve and repeated names. localAppPackages is static state that
 * isSystemPackage fills on its first call through collectSystemAppPackages.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Predicate;

import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.account.AppListScanner;
import com.mibelor.dualaid.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppUtil {
    /**
     * Stays null until the first isSystemPackage call fills it. After that it is reused and is
     * only rebuilt when collectSystemAppPackages is called again.
     */
    public static Set<String> localAppPackages;

    public static List<String> getFilteredLocalPackages(Context context) {
        LogUtil.log("AppUtil", "getRunTimeLocalListWithFilter: ");
        List<String> result = new ArrayList<>();
        // Candidates come from up to three sources, so the same package can appear more than once.
        // The contains check below keeps only its first occurrence.
        for (ApplicationInfo appInfo : getCandidateApps(context)) {
            // Both tests must hold for a package to be dropped, so a package in the set without
            // FLAG_SYSTEM is kept. Empty names pass this test but are dropped by
            // isPackageInstalled.
            if (isSystemPackage(context, appInfo.packageName)
                    && hasSystemFlag(appInfo.flags)) {
                continue;
            }
            if (!isPackageInstalled(context, appInfo.packageName)) {
                continue;
            }
            // List.contains scans the whole result, so removing repeats costs time quadratic in
            // the count; the first-seen order is kept.
            if (!result.contains(appInfo.packageName)) {
                result.add(appInfo.packageName);
            }
        }
        return result;
    }

    /**
     * Returns null for a name the PackageManager cannot resolve. getCandidateApps adds only the
     * non-null results.
     */
    public static ApplicationInfo getAppInfoOrNull(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isSystemPackage(Context context, String packageName) {
        // An empty name counts as a system package.
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        // A name with any of these three suffixes counts as a system package whether or not it is
        // in the set.
        if (packageName.endsWith(".stk")
                || packageName.endsWith(".stk1")
                || packageName.endsWith(".stk2")) {
            return true;
        }
        // collectSystemAppPackages assigns a new set before its first query, so the set is
        // non-null here even if a query fails. In that case it may just hold fewer entries.
        if (localAppPackages == null) {
            collectSystemAppPackages(context);
        }
        return localAppPackages.contains(packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // AppListScanner is asked first and the PackageManager only when it returns null. Any
            // exception, including NameNotFoundException, leaves packageInfo null, so the result
            // is false.
            packageInfo = AppListScanner.getPackageInfo(packageName);
            if (packageInfo == null) {
                PackageManager pm = context.getPackageManager();
                packageInfo = pm.getPackageInfo(packageName, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static boolean hasSystemFlag(int flags) {
        // Tests one bit: flags 0x1 gives true when FLAG_SYSTEM is 0x1, and flags 0x80 gives false.
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static List<ApplicationInfo> getInstalledApps(Context context) {
        try {
            // Without the permission, or on any exception, the result is an empty mutable list.
            if (AppInstallPermissionUtil.hasAppInstallPermission(context)) {
                return context.getPackageManager().getInstalledApplications(
                        PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    public static List<ApplicationInfo> getCandidateApps(Context context) {
        // Copying into a new list means the additions below never touch the list getInstalledApps
        // returned.
        List<ApplicationInfo> candidates = new ArrayList<>(getInstalledApps(context));
        // A listing of more than 15 apps is taken as complete. With 15 or fewer, for example 3
        // apps when the listing is restricted, both fallback sources are read.
        if (candidates.size() > 15) {
            return candidates;
        }
        for (String packageName : getSiblingAppPackages(context)) {
            // Names already present are skipped, so each package is looked up at most once per
            // source.
            if (anyMatch(candidates, app -> matchesListedPackage(packageName, app))) {
                continue;
            }
            ApplicationInfo appInfo = getAppInfoOrNull(context, packageName);
            if (appInfo != null) {
                candidates.add(appInfo);
            }
        }
        // The shell listing comes second. A name that getAppInfoOrNull cannot resolve adds
        // nothing.
        for (String packageName : listPackagesFromShell()) {
            if (anyMatch(candidates, app -> matchesShellPackage(packageName, app))) {
                continue;
            }
            ApplicationInfo appInfo = getAppInfoOrNull(context, packageName);
            if (appInfo != null) {
                candidates.add(appInfo);
            }
        }
        return candidates;
    }

    // Lists the directory names beside this app's external data directory that pass the package name check.
    public static List<String> getSiblingAppPackages(Context context) {
        // Each early return gives a new empty list, so callers can always iterate the result.
        if (!BaseGlobalConfig.isExternalScanEnabled(context)) {
            return new ArrayList<>();
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return new ArrayList<>();
        }
        // The external cache directory is normally Android/data/<own package>/cache. Its parent's
        // parent is therefore the directory whose subdirectories are named after packages.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return new ArrayList<>();
        }
        File appDir = cacheDir.getParentFile();
        if (appDir == null) {
            return new ArrayList<>();
        }
        File dataDir = appDir.getParentFile();
        if (dataDir == null || !dataDir.isDirectory()) {
            return new ArrayList<>();
        }
        // Only entry names that pass isPackageNameValid are kept; the File argument is not used in
        // the test.
        String[] packageNames = dataDir.list((file, name) -> isPackageNameValid(file, name));
        if (packageNames == null || packageNames.length <= 0) {
            return new ArrayList<>();
        }
        // Arrays.asList returns a fixed-size list; getCandidateApps only iterates it.
        return Arrays.asList(packageNames);
    }

    public static boolean isPackageNameValid(File file, String name) {
        return !TextUtils.isEmpty(name) && PackageNameUtil.isValid(name);
    }

    // Reads the package names printed by "pm list package".
    public static List<String> listPackagesFromShell() {
        List<String> packageNames = new ArrayList<>();
        try {
            // Each output line has the form "package:name", and the text after the first colon is
            // kept. A line with no colon gives an index of -1, so the whole line is kept. Any
            // failure returns the names read so far.
            Process process = Runtime.getRuntime().exec("pm list package");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                int colonIndex = line.indexOf(":");
                String packageName = line.substring(colonIndex + 1);
                packageNames.add(packageName);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageNames;
    }

    public static boolean matchesListedPackage(String packageName, ApplicationInfo appInfo) {
        // Exact, case-sensitive comparison of the two package names.
        return packageName.equals(appInfo.packageName);
    }

    public static boolean matchesShellPackage(String packageName, ApplicationInfo appInfo) {
        return packageName.equals(appInfo.packageName);
    }

    // Collects the packages of the SMS, wireless settings and dialer apps.
    public static void collectSystemAppPackages(Context context) {
        try {
            // Each call replaces the set with a new one rather than adding to the old one.
            localAppPackages = new HashSet<>();
            PackageManager pm = context.getPackageManager();

            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                LogUtil.log("AppUtil", "searchLocalApp(): view smsApps = " + list);
                // If nothing handles the SMS/MMS content type, the activities for ACTION_SENDTO
                // are used instead.
                if (list.isEmpty()) {
                    intent = new Intent(Intent.ACTION_SENDTO);
                    list = pm.queryIntentActivities(intent, 0);
                }
                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo resolveInfo = list.get(i);
                    LogUtil.log("AppUtil", "searchLocalApp() view sms : packageName = " + resolveInfo.activityInfo.packageName);
                    localAppPackages.add(resolveInfo.activityInfo.packageName);
                }
            }
            {
                // Packages handling the wireless-settings screen are added to the same set.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                LogUtil.log("AppUtil", "searchLocalApp() settingsApps = " + list);
                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo resolveInfo = list.get(i);
                    LogUtil.log("AppUtil", "searchLocalApp() settings : packageName = " + resolveInfo.activityInfo.packageName);
                    localAppPackages.add(resolveInfo.activityInfo.packageName);
                }
            }
            {
                // Dialer packages come last. An exception in any block skips the later blocks
                // silently and keeps the packages already added.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                LogUtil.log("AppUtil", "searchLocalApp()contacts : contactApps = " + list);
                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo resolveInfo = list.get(i);
                    LogUtil.log("AppUtil", "searchLocalApp()contacts : packageName = " + resolveInfo.activityInfo.packageName);
                    localAppPackages.add(resolveInfo.activityInfo.packageName);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static <T> boolean anyMatch(@NonNull List<T> items, @NonNull Predicate<T> pred) {
        // Stops at the first item the predicate accepts; an empty list gives false.
        for (T ppi : items) {
            if (pred.test(ppi)) {
                return true;
            }
        }
        return false;
    }

}
