package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mibelor.dualaid.AppInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the upgrade and upload offers that the server makes for apps being added (what to
 * upgrade, what to upload first) and shows the offer's dialog; also compares the app's own
 * version with the newest one the version check saw. With no offer held, adds go straight on.
 */
public class DialogManager {

    /** What the user chose in an offer's dialog; callers override what they handle. */
    public interface UpgradeDialogListener {
        default void onContinue() {
        }

        default void onLoading() {
        }

        default void onCancel() {
        }

        default void onSuccess() {
            onContinue();
        }

        default void onFinish() {
        }

        default void onConfirm() {
            onSuccess();
        }

        default void onClick() {
        }
    }

    /** The upload offer's listener; the same calls as {@link UpgradeDialogListener}. */
    public interface DialogListener2 extends UpgradeDialogListener {
    }

    private static final String PREFS = "dialog_manager";
    private static DialogManager instance;

    private final Context context;
    private final int type;
    private UpgradeInfo upgradeInfo;
    private UploadInfo uploadInfo;
    private UpgradeDialogListener listener;
    private Runnable pendingCallback;
    private List<String> addingPackages = new ArrayList<>();
    private boolean manualCheck;
    private boolean busy;

    private DialogManager(Context context, int type) {
        this.context = context.getApplicationContext();
        this.type = type;
    }

    public static synchronized DialogManager getInstance(Context context, int type) {
        if (instance == null) {
            instance = new DialogManager(context, type);
        }
        return instance;
    }

    public static DialogManager getInstance(Context context) {
        return getInstance(context, 3);
    }

    public static DialogManager create(Context context, int type) {
        return getInstance(context, type);
    }

    public static DialogManager get(Context context) {
        return getInstance(context, 3);
    }

    public static DialogManager getDefault(Context context) {
        return getInstance(context, 3);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- upgrade offers ----

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setPendingInfo(UpgradeInfo info) {
        upgradeInfo = info;
    }

    public void setAddingPackages(List<String> packages) {
        addingPackages = packages == null ? new ArrayList<>() : packages;
    }

    /** Asks for offers for the packages being added; true when one is held afterwards. */
    public boolean requestVersion(Context context, boolean force) {
        if (upgradeInfo != null && !addingPackages.isEmpty()
                && !addingPackages.contains(upgradeInfo.getPackageName())) {
            upgradeInfo = null;
        }
        return upgradeInfo != null;
    }

    /** Drops the offer held for any of packages (they were removed from the app). */
    public void removePackages(List<String> packages) {
        if (upgradeInfo != null && packages != null && packages.contains(upgradeInfo.getPackageName())) {
            upgradeInfo = null;
        }
    }

    /** Asks for the offers again (requestVersion). */
    public void refresh(Context context, boolean force) {
        requestVersion(context, force);
    }

    public boolean matches(UpgradeInfo info, String pkg) {
        return info != null && TextUtils.equals(info.getPackageName(), pkg);
    }

    public boolean isEnabled(Context context) {
        return prefs().getBoolean("enabled", true);
    }

    public boolean isIgnored(Context context, String key) {
        return key != null && prefs().getBoolean("ignored_" + key, false);
    }

    /** Whether version is newer than the one already offered and ignored. */
    public boolean isNewVersion(String version) {
        return !TextUtils.isEmpty(version) && !TextUtils.equals(version, prefs().getString("last_version", ""));
    }

    public Boolean isNewVersion(int local, int server) {
        return server > local;
    }

    public int getLocalVersionCode() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void setManualCheck(boolean manual) {
        manualCheck = manual;
    }

    /** True when the version check saw a newer app version than this one. */
    public boolean checkUpdate(Context context, boolean manual) {
        int server = prefs().getInt("server_version_code", 0);
        return isNewVersion(getLocalVersionCode(), server);
    }

    public void setListener(UpgradeDialogListener listener) {
        this.listener = listener;
    }

    /** Shows the held offer: "continue" goes on with the add, "cancel" drops it. */
    public void show(Context context, boolean cancelable) {
        final UpgradeInfo info = upgradeInfo;
        final UpgradeDialogListener l = listener;
        if (info == null) {
            if (l != null) {
                l.onContinue();
            }
            return;
        }
        Dialog dialog = DialogUtil.createConfirmDialog(context, info.getVersion(), cancelable,
                context.getString(com.mibelor.dualaid.R.string.dialog_cancel),
                context.getString(com.mibelor.dualaid.R.string.still_add),
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        d.dismiss();
                        prefs().edit().putString("last_version", info.getVersion()).apply();
                        if (l != null) {
                            l.onCancel();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                        if (l != null) {
                            l.onContinue();
                        }
                    }
                });
        DialogUtil.show(dialog);
    }

    // ---- upload offers ----

    public UploadInfo getCurrentUploadInfo() {
        return uploadInfo;
    }

    public void setUploadInfo(UploadInfo info) {
        uploadInfo = info;
    }

    public boolean canUpload(UploadInfo info, AppInfo2 app) {
        return info != null && app != null && TextUtils.equals(info.getPackageName(), app.packageName);
    }

    public boolean isLoggedIn(Context context) {
        return AccountManager.getInstance().isLoggedIn(context);
    }

    public boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public boolean isKeyAllowed(Context context, String key) {
        return key != null && prefs().getBoolean("allowed_" + key, false);
    }

    /** Marks an upload as running; when it ends the listener hears onSuccess (the add goes on). */
    public void setBusy(Context context, boolean busy) {
        boolean wasBusy = this.busy;
        this.busy = busy;
        if (busy && listener != null) {
            listener.onLoading();
        } else if (!busy && wasBusy && listener != null) {
            listener.onSuccess();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public void setPendingCallback(Runnable callback) {
        pendingCallback = callback;
    }
}
