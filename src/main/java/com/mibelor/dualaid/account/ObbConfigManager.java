/*
 * Decides whether launching a package should first prompt the user to grant the
 * install-unknown-apps permission, and keeps the white or black list that drives that choice. The
 * mode and lists live in the obb_config store via SpM and are mirrored in singleton fields;
 * syncObbConfig refreshes both from the server. checkObbPermission calls syncObbListIfDue, which
 * throttles requests by a server-supplied interval and fetches on an IO thread.
 * showObbPromptDialog runs the per-launch checks in order and either calls onProceed at once or
 * shows a dialog that continues the launch or opens system settings, optionally saving a
 * per-package don't-remind flag.
 */
package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.shortcut.AbiChecker;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.model.ObbConfig;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.GsonUtil;
import com.galtenor.kxqp.util.ThreadPoolHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * obb文件信息获取，obb配置保存/获取
 */
public class ObbConfigManager {

    /**
     * Lazily created by the synchronized getInstance. The fields below are shared by every caller
     * of that instance.
     */
    public static ObbConfigManager instance;
    public List<String> whiteList = new ArrayList<>();
    public List<String> blackList = new ArrayList<>();
    /**
     * Null until first read from storage, with a default of 1, or until set by a server response.
     * 0 selects the white list, 1 the black list, and any other value prompts for every package.
     */
    public Integer obbMode;

    private ObbConfigManager() {
    }

    public static synchronized ObbConfigManager getInstance() {
        if (instance == null) {
            instance = new ObbConfigManager();
        }
        return instance;
    }

    /**
     * 是否需要对该应用进行obb权限提示
     */
    public boolean isObbRequiredFor(Context context, String packageName) {
        if (obbMode == null) {
            obbMode = SpM.getInt(context, "obb_config", "mode", 1);
        }
        if (obbMode == 0) {
            // Assigning the loaded list back to the field lets later calls return the cached list
            // without parsing again.
            whiteList = loadWhiteList(context);
            // In white list mode, every package that is not listed is prompted.
            return !whiteList.contains(packageName);
        } else if (obbMode == 1) {
            blackList = loadBlackList(context);
            // In black list mode, only listed packages are prompted.
            return blackList.contains(packageName);
        } else {
            return true;
        }
    }

    public boolean canInstallPackages(Context context) {
        //8.0 以下可以无需打开
        if (Build.VERSION.SDK_INT >= 26) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 检测是否有安装权限
     * @return false－无安装权限；true－有安装权限
     */
    public boolean checkInstallPermission(Context context, AppInfo appInfo) {
        // Non-native apps that use the host's permission are checked against this app's own
        // install permission. All others rely on the migrated install-allowed flag.
        if (!appInfo.isNative() && AppHelper.shouldUseHostPermission(context, appInfo.getPackageName())) {
            return canInstallPackages(context);
        }
        return isInstallAllowed(context);
    }

    public Boolean isInstallAllowed(Context context){
        // A missing migrated value counts as allowed.
        Boolean installAllowed = DataMigration.getInstallAllowed(context);
        boolean allowed = true;
        if (installAllowed == null ) {
            allowed = true;
        } else {
            allowed = installAllowed.booleanValue();
        }
        return allowed;
    }

    public boolean isTargetSdk29OrAbove(Context c) {
        // Below Android 10 this always returns false. On 10 and above it compares the app's
        // targetSdkVersion, and a lookup failure is logged and yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ApplicationInfo info = c.getPackageManager().getApplicationInfo(c.getPackageName(), 0);
                if (info != null) {
                    return info.targetSdkVersion >= Build.VERSION_CODES.Q;
                }
                String pkg = AbiChecker.getAssistantPkgName(c);
                info = c.getPackageManager().getApplicationInfo(pkg, 0);
                if (info != null) {
                    return info.targetSdkVersion >= Build.VERSION_CODES.Q;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }

    public boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public boolean isObbPermissionNeeded(Context context) {
        // True on Android 11 or later, or on Android 10 when the target SDK is at least 29.
        return isAndroid11OrLater() || isTargetSdk29OrAbove(context);
    }

    /**
     * 获取黑名单
     */
    public List<String> loadBlackList(Context context) {
        // Parses only when the in-memory list is empty. An empty stored string returns the empty
        // field, and a null parse result gives an immutable empty list.
        if (blackList.isEmpty()) {
            String bl = SpM.getString(context, "obb_config", "black_list", "");
            if (!TextUtils.isEmpty(bl)) {
                List<String> list = GsonUtil.fromJson(bl, new TypeToken<List<String>>() {
                }.getType());
                return list == null ? Collections.emptyList() : list;
            }
        }
        return blackList;
    }

    /**
     * 获取白名单
     */
    public List<String> loadWhiteList(Context context) {
        // Applies the same caching rule as loadBlackList to the white_list key.
        if (whiteList.isEmpty()) {
            String list = SpM.getString(context, "obb_config", "white_list", "");
            if (!TextUtils.isEmpty(list)) {
                List<String> lists = GsonUtil.fromJson(list, new TypeToken<List<String>>() {
                }.getType());
                return lists == null ? Collections.emptyList() : lists;
            }
        }
        return whiteList;
    }

    /**
     * 从服务器同步obb配置并保存到本地
     */
    private void syncObbConfig(final Context context) {
        // The request body is the base JSON plus the filtered local package names under
        // user_native_list, AES-encrypted. If encryption throws, no request is sent.
        JSONObject parameters = ServiceStarter.createJson(context);
        final List<String> packages = AppUtil.getFilteredLocalPackages(context);
        try {
            parameters.put("user_native_list", new JSONArray(packages));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String contentJson = parameters.toString();
        LogUtil.i("ObbUtil", "getObbList: content = " + contentJson);
        String content;
        try {
            content = AES.encrypt(contentJson);
            LogUtil.i("ObbUtil", "getObbList encrypt: content = " + content);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.log("ObbUtil", "getObbList: url = " + CommonData.GET_OBB_LIST);
        HttpClient.getInstance().post(CommonData.GET_OBB_LIST, content, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.log("ObbUtil", "getObbList onSuccess: response = " + response);
                // The fetch time is recorded before parsing, so even an unreadable response counts
                // and postpones the next sync.
                SpM.putLong(context, "obb_config", "get_last_time", System.currentTimeMillis());
                ApiResponse<ObbConfig> bean;
                try {
                    String decrypted = AES.decryptString(response.trim());
                    LogUtil.log("ObbUtil", "getObbList parseResponse content = " + decrypted);
                    bean = GsonUtil.fromJson(decrypted, new TypeToken<ApiResponse<ObbConfig>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    bean = null;
                }
                LogUtil.i("ObbUtil", "getObbList parseConfig: response = " + bean);
                if (bean != null && bean.code == 1 && bean.data != null) {
                    // The interval is stored whenever the response is accepted, even when the list
                    // is empty and nothing else changes.
                    SpM.putLong(context, "obb_config", "get_interval", bean.data.rate);
                    if (bean.data.list == null || bean.data.list.isEmpty()) {
                        return;
                    }
                    List<String> list = new ArrayList<>();
                    // When obbCheck is 1, the stored list is the local packages that are absent
                    // from the server list. Example: local A, B, C and server list B store A and
                    // C.
                    if (bean.data.obbCheck == 1) {
                        for (String pkg : packages) {
                            if (!bean.data.list.contains(pkg)) {
                                list.add(pkg);
                            }
                        }
                    } else {
                        list = bean.data.list;
                    }
                    // The mode is updated in memory and in storage together, so isObbRequiredFor
                    // uses it without a reload.
                    obbMode = bean.data.obbType;
                    SpM.putInt(context, "obb_config", "mode", bean.data.obbType);
                    //存储列表
                    JSONArray array = new JSONArray(list);
                    if (bean.data.obbType == 0) {//白名单
                        whiteList = list;
                        SpM.putString(context, "obb_config", "white_list", array.toString());
                    } else {
                        // Any mode other than 0 stores the list as the black list.
                        blackList = list;
                        SpM.putString(context, "obb_config", "black_list", array.toString());
                    }
                }
            }

            @Override
            public void onFailed(String info) {
                LogUtil.log("ObbUtil", "getObbList onFailed: info = " + info);
            }
        });
    }

    public void checkObbPermission(Context context) {
        if (!isObbPermissionNeeded(context)) {
            return;
        }
        // Nothing is synced when the device needs no check or both install permissions are already
        // granted.
        if (canInstallPackages(context) && isInstallAllowed(context)) {
            return;
        }
        syncObbListIfDue(context);
    }

    public void refreshObbPermission(Context context) {
        checkObbPermission(context);
    }

    /**
     * 启动应用时，是否打开：无安装权限，发放dialog
     * @param context
     * @param appInfo      获取相关应用启动设置
     * @param onDismissAdapter       继续启动的回调
     */
    public void showObbPrompt(Context context, @NonNull AppInfo appInfo, @NonNull ProceedCallback onDismissAdapter) {
        showObbPromptDialog(context, appInfo, onDismissAdapter, null);
    }

    /**
     * OBB Dialog提示
     */
    public void showObbPromptDialog(Context context, @NonNull AppInfo appInfo, @NonNull ProceedCallback onProceed, @Nullable DoneCallback onDone) {
        // The checks run in this order: list rules, the saved don't-remind flag, API level, then
        // install permission. Each one that passes calls onProceed and returns, so the launch
        // continues without a dialog.
        final String packageName = appInfo.getPackageName();
        //黑白名单
        if (!isObbRequiredFor(context, packageName)) {
            onProceed.onProceed();
            return;
        }
        //设置不再提示
        if (SpM.getBoolean(context, "obb_config", "start_no_longer_remind_" + packageName, false)) {
            onProceed.onProceed();
            return;
        }
        if (!isObbPermissionNeeded(context)) {
            onProceed.onProceed();
            return;
        }
        //安装未知权限判断
        if (checkInstallPermission(context, appInfo)) {
            onProceed.onProceed();
            return;
        }
        // A one-slot array, so the checkbox listener can update the value that the button handlers
        // read.
        final boolean[] noRemindAgain = {false};
        DialogUtil.DialogBuilder builder = new DialogUtil.DialogBuilder()
                .setTitle(context.getString(R.string.hint))
                .setContent(String.format(context.getString(R.string.dialog_obb_content), context.getString(R.string.app_name)))
                .setCancelText(context.getString(R.string.dialog_obb_cancel))
                .setConfirmText(context.getString(R.string.dialog_obb_open))
                .setShowCheckBox(true)
                .setListener(new DialogFactory.DialogListener2() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        // Cancel dismisses the dialog and continues the launch, saving the
                        // per-package don't-remind flag if the box was checked.
                        dismissDialogSafely(dialog);
                        onProceed.onProceed();
                        if (noRemindAgain[0]) {
                            SpM.putBoolean(context, "obb_config", "start_no_longer_remind_" + packageName, true);
                        }
                    }

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        // Confirm sends the user to the unknown-sources settings instead of
                        // continuing; onProceed is not called on this path.
                        dismissDialogSafely(dialog);
                        jumpToUnknownSourcesSettings(context, packageName);
                        if (noRemindAgain[0]) {
                            SpM.putBoolean(context, "obb_config", "start_no_longer_remind_" + packageName, true);
                        }
                    }
                })
                .setOnDismissListener(new DismissCallbackAdapter(onDone))
                .setOnCheckedListener(isChecked -> noRemindAgain[0] = isChecked);
        // onDone is wrapped by DismissCallbackAdapter as the dismiss listener and may be null
        // here.
        showDialogSafely(builder.build(context));
    }

    public void syncObbListIfDue(Context context) {
        LogUtil.log("ObbUtil", "getObbList: ");
        // The interval is in seconds, defaulting to one hour, and a negative value also means one
        // hour. Example: a rate of 7200 with a fetch 3,600,000 ms ago is within 7,200,000 ms, so
        // nothing is fetched.
        long rate = SpM.getLong(context, "obb_config", "get_interval", TimeUnit.HOURS.toSeconds(1));
        long startCheckInterval = (rate < 0) ? TimeUnit.HOURS.toSeconds(1) : rate;
        long lastCheck = SpM.getLong(context, "obb_config", "get_last_time", 0L);
        // abs keeps the gap positive if the clock moved back past the stored time.
        long interval = Math.abs(System.currentTimeMillis() - lastCheck);
        if (interval <= TimeUnit.SECONDS.toMillis(startCheckInterval)) {
            return;
        }
        // The network request runs on the IO pool, so a caller on the main thread is not blocked.
        ThreadPoolHelper.executeIo(() -> syncObbConfig(context));
    }

    /**
     * 跳转至设置界面
     *
     * @param packageName 包名
     */
    public final void jumpToUnknownSourcesSettings(Context context, String packageName) {
        Uri uri;
        // The settings page targets this app's package when the app runs in the host, and the
        // assistant package otherwise.
        if (AppHelper.isRunInHost(context, packageName)) {
            uri = Uri.parse("package:" + context.getPackageName());
        } else {
            uri = Uri.parse("package:" + AbiChecker.getAssistantPkgName(context));
        }
        LogUtil.log("ObbUtil", "jumpToSysSetting: " + uri.toString());
        Intent mIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        // NEW_TASK allows starting the settings page from a non-activity context.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

    public static void runCallback(DoneCallback callback) {
        // A null callback is skipped; otherwise onComplete runs once.
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void showDialogSafely(Dialog dialog) {
        try {
            // Shows only a dialog that is not already visible, and logs any exception, so a failed
            // show never reaches the caller.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            LogUtil.e("ObbUtil", "showDialog()", e);
        }
    }

    public void dismissDialogSafely(Dialog dialog) {
        try {
            // Dismisses only a visible dialog; any exception is logged, not thrown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e("ObbUtil", "dismissDialog()", e);
        }
    }

    /**
     * 提示框关闭后的回调
     */
    public interface DoneCallback {

        void onComplete();
    }

    /**
     * 继续启动应用的回调
     */
    public interface ProceedCallback {

        void onProceed();
    }
}
