package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps installed on the device, read once (when the user allows reading the app list) and
 * kept for the add screen, the recommendations and the reports; plus the signature hash of an app.
 */
public class InstalledAppCache {

    /** The add screen's package list before AppListProvider has read the real one: none. */
    public static final String[] DEFAULT_APK_NAMES = {};

    private static final String PREFS = "installed_app_cache";

    /** The app list was read at least once in this process. */
    public static volatile boolean scanned;

    /**
     * A concurrent map, because getLocalPackageInfo may read it while a scan rewrites it.
     */
    private static final Map<String, PackageInfo> packages = new ConcurrentHashMap<>();

    /** The user agreed to let the app read the app list (asked on the add screen). */
    public static boolean canReadAppList(Context context, boolean ask, Object callback) {
        // ask and callback are not used. When no answer is stored, reading is allowed (default
        // true).
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("can_read_app_list", true);
    }

    /** The list is read again when it was never read in this process. */
    public static boolean shouldReadAppList(Context context) {
        // The context is not used. Once a scan succeeds, this stays false for the rest of the
        // process.
        return !scanned;
    }

    /** Reads the installed (non-system, unless all) apps into the cache. */
    public static List<PackageInfo> loadApplicationInfos(Context context, boolean all) {
        List<PackageInfo> result = new ArrayList<>();
        try {
            // Flags 0: only the basic package fields are read, without signatures.
            List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
            // Cleared only after the list has been read, so a failing call keeps the old cache.
            // Until the loop ends, readers see only part of the list.
            packages.clear();
            for (PackageInfo info : list) {
                // A package without applicationInfo counts as non-system.
                boolean system = info.applicationInfo != null
                        && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (all || !system) {
                    packages.put(info.packageName, info);
                    result.add(info);
                }
            }
            // Set only on success. After an exception the result is empty and the next check asks
            // for another read.
            scanned = true;
        } catch (Exception e) {
            android.util.Log.w("InstalledAppCache", "loadApplicationInfos", e);
        }
        return result;
    }

    public static void refresh(Context context) {
        loadApplicationInfos(context, false);
    }

    /** A package was added, removed or replaced: the cache is read again. */
    public static void getAppSignHash(Context context, boolean reload) {
        if (reload) {
            refresh(context);
        }
    }

    /** The MD5 (hex) of the app's first signing certificate; empty when the app isn't there. */
    public static String getAppSignHash(Context context, String pkg) {
        try {
            // Every failure gives the empty string: a missing package, no signature, or no digest.
            // Callers cannot tell these cases apart.
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, negative bytes included: 16 bytes give 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static PackageInfo getLocalPackageInfo(String pkg) {
        // Answers from the last scan only: null for a null or empty name, or for a package the
        // scan did not keep.
        return TextUtils.isEmpty(pkg) ? null : packages.get(pkg);
    }

    /** Where the phone's app-resource pack is fetched from; empty when the server named none. */
    public static String getPhoneResUrl(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("phone_res_url", "");
    }

    /** The name of the resource pack's folder: the device model and the suffix. */
    public static String getPhoneResKey(Context context, String suffix) {
        // Only the ASCII letters and digits of the model are kept: "Pixel 7-Pro" with "_res" gives
        // "Pixel7Pro_res".
        return android.os.Build.MODEL.replaceAll("[^A-Za-z0-9]", "") + suffix;
    }

    /** Asks the background service to fetch the resource pack. */
    public static void sendPhoneResDownload(Context context) {
        String url = getPhoneResUrl(context);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The action carries the package name and the broadcast is limited to this package, so
        // only this app receives it.
        android.content.Intent intent = new android.content.Intent(context.getPackageName() + ".action.download.phone.res");
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", url);
        context.sendBroadcast(intent);
    }
}
