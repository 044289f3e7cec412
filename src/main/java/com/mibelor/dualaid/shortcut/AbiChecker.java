package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.model.AbiConfig;
import com.galtenor.kxqp.model.AssistantInfo;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app runs clones of one ABI (32 or 64 bit) itself; clones of the other ABI run in the
 * assistant package (this package name plus ".b64"). This checks which ABI the app has, whether
 * the assistant is installed and current, asks to install or start it before such a clone is
 * launched, and keeps the clones that must be installed again.
 */
public class AbiChecker {

    private static final String TAG = "AbiManager";
    private static final String PREFS = "abi_config";
    private static final String KEY_LOCAL_APPS = "local_download_apps";
    static final String ASSISTANT_SUFFIX = ".b64";

    public static Dialog sInstallAssistantDialog;
    public static Dialog sStartAssistantDialog;
    public static boolean mStartAssistantPkgPermissionNotRemind;

    private static AssistantInfo assistantInfoBean;
    private static final List<AppInfo> reinstallApps = new ArrayList<>();

    public static boolean checkIsAbi64() {
        // Process.is64Bit needs API 23. Older devices always count as 32-bit.
        return Build.VERSION.SDK_INT >= 23 && Process.is64Bit();
    }

    public static String getMainPkgABI() {
        return checkIsAbi64() ? "64" : "32";
    }

    public static String getAssistantPkgName(Context context) {
        String pkg = context.getPackageName();
        // Running as the assistant itself, its own name is kept. For "a.b" the assistant is
        // "a.b.b64".
        return pkg.endsWith(ASSISTANT_SUFFIX) ? pkg : pkg + ASSISTANT_SUFFIX;
    }

    public static boolean checkAssistantPkgInstalled(Context context) {
        return PackageChecker.isInstalled(context, getAssistantPkgName(context), 0);
    }

    /** The assistant is older than this app and must be updated. */
    public static boolean checkUpdateAssistantPkg(Context context) {
        try {
            PackageInfo assistant = context.getPackageManager().getPackageInfo(getAssistantPkgName(context), 0);
            PackageInfo main = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing assistant, or any lookup failure, counts as no update needed.
            return assistant.versionCode < main.versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    /** The device can run this app's ABI (a 64-bit-only device can't run the 32-bit app). */
    public static boolean checkAbiStatusCanUse(Context context, boolean log) {
        return checkIsAbi64() || Build.SUPPORTED_32_BIT_ABIS.length > 0;
    }

    private static Set<String> localApps(Context context) {
        // A copy, because the set returned by SharedPreferences must not be changed in place.
        return new HashSet<>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(KEY_LOCAL_APPS, new HashSet<>()));
    }

    /** The package was installed from a file that this app downloaded. */
    public static boolean checkIsLocalDownloadAppInfo(Context context, String pkg) {
        return !TextUtils.isEmpty(pkg) && localApps(context).contains(pkg);
    }

    /** A clone that must be installed again (its package became unavailable in its space). */
    public static synchronized void addApp(Context context, AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        // The in-memory list may hold the same app twice. The stored set keeps each package once.
        reinstallApps.add(appInfo);
        Set<String> set = localApps(context);
        set.add(appInfo.getAppPackageName());
        // Synchronized with getAllAppInfos, so the read, change and write of the stored set do not
        // interleave.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_LOCAL_APPS, set).apply();
    }

    public static synchronized List<AppInfo> getAllAppInfos(Context context) {
        // A copy, so callers can iterate while apps are added.
        return new ArrayList<>(reinstallApps);
    }

    /**
     * Before launching a clone of the other ABI: without the assistant the install dialog shows,
     * otherwise the launch goes on.
     */
    public static void launchAppWithMasterAssitant(Context context, AppInfo app, Runnable launch) {
        // Only a clone that runs in the assistant needs the assistant installed. Every other
        // launch goes on at once.
        if (app != null && app.isInAssistant() && !checkAssistantPkgInstalled(context)) {
            showInstallAssistantDialog(context);
            return;
        }
        if (launch != null) {
            launch.run();
        }
    }

    static void showInstallAssistantDialog(Context context) {
        // At most one install dialog is shown; a second request while it shows is ignored.
        if (sInstallAssistantDialog != null && sInstallAssistantDialog.isShowing()) {
            return;
        }
        sInstallAssistantDialog = DialogHelper.createDialog(context,
                context.getString(R.string.abi_install_assistant), false,
                context.getString(R.string.dialog_cancel), context.getString(R.string.dialog_sure),
                new AssistantInstallDialogListener(context));
        // createDialog may return null, and then nothing is shown.
        if (sInstallAssistantDialog != null) {
            sInstallAssistantDialog.setOnDismissListener(new InstallDialogDismissListener());
            LifeCycleUtil.addActivityTask(new InstallDialogCloser(context));
            sInstallAssistantDialog.show();
        }
    }

    /** Asks to start the assistant for a clone that runs in it; the answer goes to listener. */
    public static Dialog showDialogForStartAssistantPkg(Context context, AppInfo appInfo,
                                                        DialogHelper.DialogClickListener listener) {
        // A showing dialog is returned as it is, without taking the new listener or app.
        if (sStartAssistantDialog != null && sStartAssistantDialog.isShowing()) {
            return sStartAssistantDialog;
        }
        sStartAssistantDialog = new DialogHelper.Builder()
                .setMessage(context.getString(R.string.abi_start_assistant, appInfo != null ? appInfo.getAppName() : ""))
                .setShowCheckBox(true)
                .setOnCheckedListener(checked -> mStartAssistantPkgPermissionNotRemind = checked)
                .setLeftText(context.getString(R.string.dialog_cancel))
                .setRightText(context.getString(R.string.dialog_sure))
                .setClickListener(listener)
                .build(context);
        if (sStartAssistantDialog != null) {
            sStartAssistantDialog.setOnDismissListener(new StartDialogDismissListener());
            LifeCycleUtil.addActivityTask(new StartDialogCloser(context));
            sStartAssistantDialog.show();
        }
        return sStartAssistantDialog;
    }

    /** A clone of the other ABI outside the assistant is installed again after a tip; then run goes on. */
    public static void checkNeedReInstall(Context context, AppInfo appInfo, Runnable run) {
        // For example, a 32-bit clone on the 64-bit app, not in the assistant, needs a reinstall.
        // A null appInfo just runs.
        boolean otherAbi = appInfo != null && appInfo.isArm64() != checkIsAbi64() && !appInfo.isInAssistant();
        if (!otherAbi) {
            if (run != null) {
                run.run();
            }
            return;
        }
        AbiTipDialog.show(context, context.getString(R.string.abi_reinstall_tip, appInfo.getAppName()), new ReInstallDismissListener(appInfo.getUid(),
                appInfo.getAppPackageName(), true, context, appInfo, run));
    }

    /** Install into the app's own data (right button of the install-in-data dialog). */
    public static void clickRightForInstallInData(Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgBean,
                                                  Runnable run, boolean flag) {
        realClickRight(context, appInfo, pkgBean, run);
    }

    public static void realClickRight(Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgBean, Runnable run) {
        if (appInfo != null) {
            addApp(context, appInfo);
        }
        if (run != null) {
            run.run();
        }
    }

    public static AssistantInfo getAssistantInfoBean() {
        return assistantInfoBean;
    }

    /** Opens the download of the assistant (its url from the ABI config, else the app server's). */
    public static void downloadAssistantPkg(Context context, AssistantInfo info) {
        String url = info != null ? info.getDownUrl() : null;
        // Only an http or https url from the config is opened. Anything else falls back to the app
        // server.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            openUrl(context, url);
        } else {
            openDownload(context, "api/abi/assistant?pkg=" + getAssistantPkgName(context));
        }
    }

    /** Opens the download of this app (for the other ABI when abi is -1: the ABI it lacks). */
    public static void downloadMainPkg(Context context, int abi) {
        // With -1, a 64-bit app asks for "32" and a 32-bit app for "64".
        String want = abi == -1 ? (checkIsAbi64() ? "32" : "64") : String.valueOf(abi);
        openDownload(context, "api/abi/main?pkg=" + context.getPackageName() + "&abi=" + want);
    }

    private static void openDownload(Context context, String path) {
        openUrl(context, CommonData.SERVER + path);
    }

    private static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because the context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "no browser for the download", e);
        }
    }
}
