/*
 * Serves package install and uninstall requests through ContentProvider.call and answers each with
 * a Bundle holding a code, a package name and a message. call dispatches on the method name, and
 * only when DualaidApkInfoUser.supportZhuoyitong is true. Install resolves a file or content URI
 * to one or more APKs and parses the package name. It rejects blacklisted packages, copies the
 * APKs into a fresh staging directory under the cache and hands that directory to
 * MarketApkManager.importApk. On success it opens MainActivity, and staging is always removed
 * afterwards. Uninstall deletes through PMW and confirms by looking the package up again.
 */
package com.android.app.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.app.game.SearchGameListUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.ToastHelper;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.MarketApkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides install and uninstall operations for packages.
 */
public class PackageInstallerProvider extends ContentProvider {

    /**
     * Result keys read by callers of call; the code is 1 after a confirmed uninstall, -2 for
     * rejected or failed requests, -110 for an exception during install, or whatever importApk
     * returns.
     */
    public final static String EXTRA_PI_RESULT_CODE = "extra.pi.result.code";
    public final static String EXTRA_PI_RESULT_MESSAGE = "extra.pi.result.msg";
    public final static String EXTRA_PI_RESULT_PACKAGENAME = "extra.pi.result.packagename";

    /**
     * The same key carries a Uri (Parcelable) for install but a String package name for uninstall.
     */
    public final static String EXTRA_PI_ARG_PACKAGE = "extra.pi.arg.packageuri";
    public final static String EXTRA_PI_ARG_VUID = "extra.pi.arg.vuid";

    public final static String METHOD_PI_DELETE_PACKAGE = "method.pi.deletepackage";
    public final static String METHOD_PI_INSTALL_PACKAGE = "method.pi.installpackage";

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public @Nullable
    Bundle call(String method, String arg, Bundle extras) {
        LogUtil.b("PackageInstallerProvider", "call: method=" + method + ", thread=" + Thread.currentThread().getName());
        if (TextUtils.equals(method, METHOD_PI_INSTALL_PACKAGE)) {
            // A null Bundle is answered directly with -2, before the support check.
            if (extras == null) {
                return createResultBundle(-2, null, "Invalid installer request");
            }
            if (DualaidApkInfoUser.supportZhuoyitong(getContext())) {
                return handleMarketInstallPackage(extras);
            }
        } else if (TextUtils.equals(method, METHOD_PI_DELETE_PACKAGE)) {
            if (extras == null) {
                return createResultBundle(-2, null, "Invalid uninstall request");
            }
            if (DualaidApkInfoUser.supportZhuoyitong(getContext())) {
                return deleteMarketPackage(extras);
            }
        }
        // Reached for unknown methods or when support is off; the base ContentProvider.call
        // returns null.
        return super.call(method, arg, extras);
    }

    public final Bundle deleteMarketPackage(Bundle extras) {
        String pkg = extras.getString(EXTRA_PI_ARG_PACKAGE);
        int vuid = extras.getInt(EXTRA_PI_ARG_VUID, -1);
        int originalUid = PMW.getOriginalUid(vuid, pkg);
        LogUtil.b("PackageInstallerProvider", "deleteMarketPackage: pkg=" + pkg + ", vuid=" + vuid
                + ", originalUid = " + originalUid);
        // Empty package, negative vuid or PMW not ready all give -2 without attempting deletion.
        if (TextUtils.isEmpty(pkg) || vuid < 0 || !PMW.getInstance().isReady()) {
            return logAndCreateResult(-2, pkg, "Invalid uninstall request");
        }
        try {
            PMW.getInstance().deletePackage(originalUid, pkg, 0);
            // Success is judged by whether package info is still found after deletePackage, not by
            // anything deletePackage reports.
            PackageInfo packageInfo = PMW.getInstance().getPackageInfo(originalUid, pkg, 0);
            boolean removed = packageInfo == null;
            LogUtil.b("PackageInstallerProvider", "deleteMarketPackage: pkg=" + pkg + ", vuid=" + vuid
                    + ", originalUid = " + originalUid + ", removed=" + removed);

            if (removed) {
                VersionManager instance = VersionManager.getInstance();
                instance.setContext(getContext());
                instance.removeFromAppList(pkg, originalUid);
                // The refresh action is this app's package name plus ".action.refresh.app", so for
                // package a.b it is "a.b.action.refresh.app".
                Intent intent = new Intent(getContext().getPackageName() + ".action.refresh.app");
                getContext().sendBroadcast(intent);
                // Cached APKs are only cleaned for packages MarketApkManager has a record of.
                if (MarketApkManager.hasRecord(getContext(), pkg)) {
                    MarketApkManager.cleanUnusedApks(getContext(), pkg);
                }
            }
            return logAndCreateResult(removed ? 1 : -2, pkg, null);
        } catch (Exception e) {
            LogUtil.e("PackageInstallerProvider", "deleteMarketPackage: Uninstall package: " + pkg, e);
            // Any exception from deletion or the follow-up steps becomes -2 with its message.
            return logAndCreateResult(-2, pkg, e.getMessage());
        }
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only call is served; the CRUD entry points return null or 0 for every URI.
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns importApk's code and message on the normal path, -2 for input that fails validation
     * or parsing or is blacklisted, and -110 for any exception. The finally block closes the
     * descriptor if it is still owned, deletes staging and logs the elapsed time.
     */
    public final Bundle handleMarketInstallPackage(Bundle extras) {
        long startedAt = SystemClock.elapsedRealtime();
        // Declared outside the try so the catch and finally blocks can log and release them; uid
        // stays -1 until the package name is parsed.
        ParcelFileDescriptor source = null;
        File staging = null;
        int vuid = -1;
        int uid = -1;
        try {
            Uri uri = extras.getParcelable(EXTRA_PI_ARG_PACKAGE);
            vuid = extras.getInt(EXTRA_PI_ARG_VUID, -1);
            LogUtil.b("PackageInstallerProvider", "handleMarketInstallPackage: "
                    + " vuid=" + vuid + ", uri=" + uri + ", scheme=" + (uri == null ? null : uri.getScheme()));
            if (uri == null || vuid < 0 || !PMW.getInstance().isReady()) {
                return logAndCreateResult(-2, null, "Invalid installer request/VM not ready");
            }

            File[] apks;
            File source0;
            if ("file".equals(uri.getScheme())) {
                if (TextUtils.isEmpty(uri.getPath())) {
                    return logAndCreateResult(-2, null, "Invalid APK path");
                }
                File input = new File(uri.getPath());
                if (input.isDirectory()) {
                    // Only names ending in ".apk" are taken, case-sensitively and one level deep;
                    // listFiles returns null on an I/O error, which is treated like an empty
                    // directory.
                    apks = input.listFiles((FilenameFilter) PackageInstallerProvider::isApkFile);
                    if (apks == null || apks.length == 0) {
                        return logAndCreateResult(-2, null, "No APK files");
                    }
                    // With several APKs the package name is parsed from base.apk in that
                    // directory, so a split set without base.apk fails the parse below with -2.
                    source0 = (apks.length == 1) ? apks[0] : new File(input, "base.apk");
                } else {
                    source0 = input;
                    // A single file becomes a one-element list and is later copied as base.apk
                    // whatever its own name.
                    apks = new File[]{input};
                }
            } else if ("content".equals(uri.getScheme())) {
                // apks left null marks the content-URI path for the copy step below.
                apks = null;
                // The descriptor stays open through parsing and copying; the copy stream or the
                // finally block closes it.
                source = getContext().getContentResolver().openFileDescriptor(uri, "r");
                if (source == null) {
                    throw new IOException("Cannot open APK");
                }
                // Parse the archive through the open descriptor's proc path
                source0 = new File("/proc/self/fd/" + source.getFd());
            } else {
                return logAndCreateResult(-2, null, "Unsupported APK URI");
            }

            // Flags 0 are enough here because only packageName is read.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageArchiveInfo(source0.getAbsolutePath(),
                    0);
            if (packageInfo == null || TextUtils.isEmpty(packageInfo.packageName)) {
                return logAndCreateResult(-2, null, "Cannot parse source APK/package name");
            }
            String packageName = packageInfo.packageName;
            // This uid, not vuid, is used for import and in the MainActivity extras.
            uid = PMW.getOriginalUid(vuid, packageName);
            // Checked before anything is copied, so a blocked package never reaches staging; the
            // user sees a toast and gets -2 with the same localized text.
            if (SearchGameListUtil.isBlackListed(getContext(), packageName)) {
                LogUtil.b("PackageInstallerProvider", "handleMarketInstallPackage: blocked before copy, package=" + packageName
                        + ", uid=" + uid + ", vuid = " + vuid);
                String message = getContext().getString(R.string.market_apk_install_not_supported);
                ToastHelper.showToastText(getContext(), message);
                return logAndCreateResult(-2, packageName, message);
            }

            LogUtil.b("PackageInstallerProvider", "handleMarketInstallPackage: source checked, package=" + packageName
                    + ", uid=" + uid + ", vuid = " + vuid);
            File root = new File(getContext().getCacheDir(), "market-installer");
            if (!root.isDirectory() && !root.mkdirs()) {
                throw new IOException("Cannot create staging directory");
            }
            // createTempFile reserves a unique name; deleting that file and making a directory of
            // the same name turns it into a unique staging directory.
            staging = File.createTempFile("vmdl", ".tmp", root);
            if (!staging.delete() || !staging.mkdir()) {
                throw new IOException("Cannot create staging directory");
            }
            LogUtil.b("PackageInstallerProvider", "handleMarketInstallPackage: staging=" + staging);
            if (apks != null) {
                for (File source2 : apks) {
                    // A lone APK is renamed base.apk, while a split set keeps its names, e.g.
                    // base.apk and split_config.en.apk are copied as they are.
                    String name = (apks.length == 1) ? "base.apk" : source2.getName();
                    copyApk(source2, new File(staging, name));
                }
            } else {
                try (InputStream input = new ParcelFileDescriptor.AutoCloseInputStream(source)) {
                    // The stream now owns the descriptor and closes it
                    source = null;
                    MarketApkManager.copyStream(input, new File(staging, "base.apk"));
                }
                LogUtil.b("PackageInstallerProvider", "handleMarketInstallPackage: copyApk: content URI ==> " + staging
                        + "/base.apk, bytes=" + new File(staging, "base.apk").length());
            }

            // staging is deleted in finally after this returns, so only what importApk keeps
            // elsewhere survives.
            MarketApkManager.ImportResult result = MarketApkManager.importApk(getContext(), uid, staging,
                    packageName, "market");

            LogUtil.b("PackageInstallerProvider", "handleMarketInstallPackage result: pkg="
                    + result.packageName + ", uid=" + uid + ", vuid = " + vuid + ", code=" + result.code
                    + ", message=" + result.message + ", path="
                    + (result.record == null ? null : result.record.path));
            // A failure to open the UI is only logged and does not change the install result.
            try {
                if (result.isSuccess()) {
                    Intent start = new Intent(getContext(), MainActivity.class);
                    // NEW_TASK is needed because a provider's context is not an Activity.
                    start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    start.putExtra("from", "PackageInstallerProvider");
                    start.putExtra("uid", uid);
                    start.putExtra("pkgName", result.packageName);
                    LogUtil.b("PackageInstallerProvider", "handleMarketInstallPackage: startMainActivity: pkg="
                            + result.packageName + ", uid=" + uid + ", vuid = " + vuid);
                    getContext().startActivity(start);
                }
            } catch (Exception e) {
                LogUtil.e("PackageInstallerProvider", "Installed APK; defer UI refresh", e);
            }
            return logAndCreateResult(result.code, result.packageName,
                    result.message);
        } catch (Exception e) {
            LogUtil.e("PackageInstallerProvider", "handleMarketInstallPackage: Install package: " + "uid=" + uid
                    + ", vuid = " + vuid + ", staging=" + staging, e);
            // -110 separates unexpected failures, such as I/O errors while staging or copying,
            // from the -2 validation results.
            return logAndCreateResult(-110, null, e.getMessage());
        } finally {
            // source is still non-null only if the content path failed before the stream took
            // ownership of it.
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    LogUtil.e("PackageInstallerProvider", "handleMarketInstallPackage: Cannot close source APK", e);
                }
            }
            if (staging != null) {
                // Staging holds only the flat APK copies, so deleting one level of files and then
                // the directory empties it; failed deletes are only logged.
                File[] files = staging.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.delete()) {
                            LogUtil.d("PackageInstallerProvider", "handleMarketInstallPackage: Cannot delete staging file: " + file);
                        }
                    }
                }
                if (!staging.delete()) {
                    LogUtil.d("PackageInstallerProvider", "handleMarketInstallPackage: Cannot delete staging directory: " + staging);
                }
            }
            LogUtil.b("PackageInstallerProvider", "handleMarketInstallPackage finished: uid=" + uid
                    + ", vuid = " + vuid + ", elapsedMs="
                    + (SystemClock.elapsedRealtime() - startedAt));
        }
    }

    /**
     * The directory parameter is unused; the signature matches FilenameFilter.accept so the method
     * reference fits listFiles. "APP.APK" is rejected.
     */
    public static boolean isApkFile(File directory, String name) {
        return name.endsWith(".apk");
    }

    /**
     * try-with-resources closes the input stream even when copyStream throws, and the IOException
     * propagates to the caller's catch.
     */
    public final void copyApk(File source, File destination) throws IOException {
        LogUtil.b("PackageInstallerProvider", "copyApk: " + source + " ==> " + destination);
        try (InputStream input = new FileInputStream(source)) {
            MarketApkManager.copyStream(input, destination);
        }
        LogUtil.b("PackageInstallerProvider", "copyApk completed: " + destination + ", bytes=" + destination.length());
    }

    /**
     * packageName and message may be null and are stored as null values under their keys.
     */
    public final Bundle createResultBundle(int code, @Nullable String packageName, @Nullable String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_PI_RESULT_CODE, code);
        bundle.putString(EXTRA_PI_RESULT_PACKAGENAME, packageName);
        bundle.putString(EXTRA_PI_RESULT_MESSAGE, message);
        return bundle;
    }

    /**
     * Every result produced by the install and delete paths goes through here so it is logged once
     * before being returned.
     */
    public final Bundle logAndCreateResult(int code, @Nullable String packageName, @Nullable String message) {
        LogUtil.b("PackageInstallerProvider", "result: code=" + code + ", pkg=" + packageName + ", message=" + message);
        return createResultBundle(code, packageName, message);
    }
}
