/*
 * Works out whether the app's notifications are weakened and, if so, offers a bottom dialog that
 * guides the user to message settings. buildChannelSettingsJson gathers the global switch, a
 * reflective per-package check and every channel's importance into one JSON snapshot;
 * isLessNotification stores that snapshot in preferences file FILE_NAME and reads its
 * "less_notification" flag back. showMessageSettingBottomDialog gates on that flag, a per-type
 * ignore checkbox and, for type 1, a once-per-local-day time stamp. The click handlers report to
 * BiReport, dismiss the dialog and open the in-app guide, system settings or the push-settings web
 * page, while static flags record that the dialog is showing or that a guide is pending.
 */
package com.mibelor.dualaid.ad.banner;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.account.DialogFactory;
import com.mibelor.dualaid.account.WebViewActivity;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DialogHelper;

import abtest.AbInfo;

import java.lang.reflect.Method;
import java.util.List;
import java.util.TimeZone;

import com.example.bytedancebi.PageNameProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里负责处理通知相关的逻辑
 *
 */
public class NotificationHelper {

    private static final String TAG = "NotificationHelper";

    /**
     * Cached by getNotificationManager from the first context passed in, then reused by later
     * calls.
     */
    public static NotificationManager notificationManager;

    public static final String FILE_NAME = "check_notification_permission";

    /**
     * Set only when a type-1 bottom dialog is shown and cleared when any bottom dialog is
     * dismissed.
     */
    public static boolean bottomDialogShowing = false;

    /**
     * 是否需要显示消息设置引导
     */
    public static boolean pendingGuideShow = false;

    /**
     * 应用提示消息抽屉权限状态是否正在被提示
     *
     * @param context 上下文
     * @param pkg     应用包名
     */
    public static boolean isAppPromptPending(Context context, String pkg) {
        // With nothing stored, this app's own package reads as false and any other package as
        // true.
        return SpM.getBoolean(context, FILE_NAME, "alreadied_app_" + pkg, !TextUtils.equals(context.getPackageName(), pkg));
    }

    /**
     * 设置消息抽屉权限状态是否正在被提示
     *
     * @param context 上下文
     * @param pkg     应用包名
     * @param pending 是否正在被提示
     */
    public static void setAppPromptPending(Context context, String pkg, boolean pending) {
        SpM.putBoolean(context, FILE_NAME, "alreadied_app_" + pkg, pending);
    }

    /**
     * 保存应用中权限设置详情
     *
     * @param context    上下文
     * @param pkg        应用包名
     * @param permission 应用权限设置详情
     */
    public static void saveStoredPermission(Context context, String pkg, String permission) {
        SpM.putString(context, FILE_NAME, "permission_" + pkg, permission);
    }

    /**
     * 获取应用中权限设置详情
     *
     * @param context 上下文
     * @param pkg     应用包名
     */
    public static String getStoredPermission(Context context, String pkg) {
        // Returns null when nothing has been saved for the package, which isLessNotification
        // checks for.
        return SpM.getString(context, FILE_NAME, "permission_" + pkg, null);
    }

    /**
     * 获取通知管理器
     */
    public static NotificationManager getNotificationManager(Context context) {
        // Lazily filled once; later calls ignore their context argument.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public static int getAppUid(Context context) {
        // Stays -1 when this package's ApplicationInfo cannot be found.
        int ai_uid = -1;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ai_uid = ai.uid;
            Log.i("ai.uid: ", ai_uid + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai_uid;
    }

    public static void openChannelSettings(Context context, String pkg) {
        try {
            // Any failure to start the settings screen is printed and dropped, with no fallback.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAppNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            // The extras cover several settings-screen variants; the channel-id extra carries the
            // app uid rather than a channel id.
            intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            //出现异常则跳转到应用设置界面
            Intent intent = new Intent();
            // If the notification settings screen cannot start, the app details page is opened
            // instead; this second start is not wrapped in a try.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    public static void openNewsPushSetting(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // NEW_TASK lets this start from a non-Activity context.
        intent.putExtra("click_url", CommonData.NEWS_PUSH_SETTING_URL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 获取channels 信息
     */
    public static JSONObject buildChannelSettingsJson(Context context) {
        boolean lessNotification = false;//应用通知弱提示
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        LogUtil.debug(TAG, "getNotificationChannels: enabled = " + enabled);
        // Below Android O this global switch is the only input, so the result is just the inverse
        // of the system setting.
        lessNotification = !enabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //判断应用通知是否被关闭
            try {
                // Per-package state comes from the reflective call, which reports true whenever
                // reflection fails.
                boolean b = areNotificationsEnabledForUid(context, context.getPackageName(), getAppUid(context));
                // Weak when either the global switch or the per-package flag is off, for example
                // enabled true and b false gives true.
                lessNotification = !(enabled && b);
                json.put("all", b);
                array.put("all");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<NotificationChannel> channels = null;
            try {
                channels = getNotificationManager(context).getNotificationChannels();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (channels != null) {
                for (NotificationChannel channel : channels) {
                    try {
                        String channelName = String.valueOf(channel.getName());

                        // A channel counts as enabled at any importance except IMPORTANCE_NONE,
                        // and a single disabled channel marks the whole result weak.
                        boolean channelEnable = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                        lessNotification = lessNotification || !channelEnable;
                        json.put(channelName, channelEnable);
                        // The catch-all channel is left out here so it can be appended last.
                        if (!TextUtils.equals(channelName, "其他通知")) {
                            array.put(channelName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // optString returns an empty string, not null, for a missing key, so this label is
            // appended at the end of data_sort in every case.
            if (json.optString("其他通知") != null) {
                array.put("其他通知");
            }
            // Example: "all" true, channel A on and the catch-all channel off give keys all, A and
            // 其他通知, data_sort ["all","A","其他通知"] and less_notification true.
            json.put("data_sort", array);
            json.put("less_notification", lessNotification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.debug(TAG, "getNotificationChannels: " + json);
        return json;
    }

    public static boolean areNotificationsEnabledForUid(Context context, String pkg, int uid) {

        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reads the hidden service object, then looks up
            // areNotificationsEnabledForPackage(String, int) on that object's runtime class.
            Method getPkgMethod = notificationManager.getClass().getDeclaredMethod("getService");
            getPkgMethod.setAccessible(true);
            final Object service = getPkgMethod.invoke(notificationManager);
            Method areEnable = service.getClass().getDeclaredMethod(
                    "areNotificationsEnabledForPackage", String.class, int.class);
            areEnable.setAccessible(true);
            return (Boolean) areEnable.invoke(service, pkg, uid);
        } catch (Exception e) {
            // Any reflection failure counts as enabled, so such devices never look weakened
            // through this check.
            return true;
        }
    }

    public static boolean isLessNotification(Context context) {
        String pkg = context.getPackageName();
        // The snapshot is built and stored only when the prompt flag for this package is set;
        // otherwise the result is false.
        if (!isAppPromptPending(context, pkg)) {
            return false;
        }
        //保存最新的channel数据
        saveStoredPermission(context, context.getPackageName(), buildChannelSettingsJson(context).toString());
        // The flag is read back from the string just saved, so the returned value always matches
        // the stored snapshot.
        String newStr = getStoredPermission(context, pkg);
        boolean lessNotification = false;//应用通知弱提示
        if (newStr != null) {
            try {
                JSONObject json = new JSONObject(newStr);
                lessNotification = json.optBoolean("less_notification", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lessNotification;
    }

    /**
     * 通知被弱化时显示消息设置底部弹窗
     */
    public static void showMessageSettingBottomDialog(Context context, final int type) {
        // Holds the next local midnight after the last type-1 dialog; 0 means no type-1 dialog has
        // been shown yet.
        long nextTodayZeroTime = SpM.getLong(context, FILE_NAME, "dialog_tomorrow_time_bottom", 0L);
        Boolean ignore = SpM.getBoolean(context, FILE_NAME, "ignore_bottom_dialog_" + type, false);
        // Computed before the early returns, so the channel snapshot is refreshed even when no
        // dialog appears.
        final boolean lessNotification = isLessNotification(context);
        LogUtil.debug(TAG, "showMessageSettingBottomDialog: " + ignore + ", " + lessNotification);
        // Only type 1 is limited to one dialog per local day; other types skip this time check.
        if (type == 1 && System.currentTimeMillis() < nextTodayZeroTime) {
            return;
        }
        // A checked "do not remind" box suppresses this type permanently, until the stored flag is
        // cleared.
        if (!lessNotification || ignore) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        final Dialog dialog = DialogFactory.createDialog(context, R.layout.dialog_message_setting_bottom);
        final TextView tv_left = dialog.findViewById(R.id.tv_left);
        final View ivClose = dialog.findViewById(R.id.iv_close);
        CheckBox cb = dialog.findViewById(R.id.cb_noToast);
        TextView tvRight = dialog.findViewById(R.id.tv_right);
        tv_left.setOnClickListener(v -> {
            onGuideLeftClick(dialog, context, tv_left, v);
        });
        ivClose.setOnClickListener(v -> onGuideCloseClick(dialog, context, v));
        // The checkbox writes its state under this type's key right away, whether or not a button
        // is pressed afterwards.
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> onIgnoreCheckChanged(context, type, buttonView, isChecked));
        tvRight.setOnClickListener(v -> onGuideConfirmClick(dialog, context, tvRight, v));
        if (type == 1) {
            bottomDialogShowing = true;
            // Example: with an offset of 8 hours and a local time of 10:00, the remainder is 10
            // hours, so subtracting it gives local midnight today and adding 86400000 gives the
            // next midnight.
            long now = System.currentTimeMillis();
            //记录明天零点的时间: 当前时间减去今天已经过的时间, 再加上1天
            SpM.putLong(context, FILE_NAME, "dialog_tomorrow_time_bottom", now - (now + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000) + 86400000);
        }

        dialog.setOnDismissListener(dialog1 -> {
            onDialogDismissed(dialog1);
        });
        // Whether back or outside taps close the dialog is decided by MJBManager, not by this
        // method.
        dialog.setCancelable(MJBManager.isCancelable());
        DialogHelper.showDialog(dialog);
        // Exposure is reported only for contexts that provide a page name.
        if (context instanceof PageNameProvider) {
            String pageName = ((PageNameProvider) context).getPageName();
            BiReport.builder().putKey("da_activity", pageName)
                    .putKey("da_dialog", pageName + "-消息设置提示底部弹窗").apply("da_dialog_exposure");
        }

    }

    public static void onDialogDismissed(DialogInterface dialog1) {
        // Clears the flag for every bottom dialog, including types that never set it.
        bottomDialogShowing = false;
    }

    public static void onIgnoreCheckChanged(Context context, int type, CompoundButton buttonView, boolean isChecked) {
        SpM.putBoolean(context, FILE_NAME, "ignore_bottom_dialog_" + type, isChecked);
    }

    public static void onGuideCloseClick(Dialog dialog, Context context, View v) {
        // Dismisses only while still showing, so repeated clicks cause no second dismiss.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (context instanceof PageNameProvider) {
            String pn = ((PageNameProvider) context).getPageName();
            BiReport.builder().putKey("da_activity", pn)
                    .putKey("da_dialog", pn + "-消息设置提示底部弹窗").putKey("da_view", pn + "-消息设置提示底部弹窗-关闭按钮").apply("da_click");
        }
    }

    public static void onGuideLeftClick(Dialog dialog, Context context, TextView tv, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (context instanceof PageNameProvider) {
            String pn = ((PageNameProvider) context).getPageName();
            BiReport.builder().putKey("da_activity", pn)
                    .putKey("da_dialog", pn + "-消息设置提示底部弹窗").putKey("da_view", pn + "-消息设置提示底部弹窗-" + tv.getText().toString()).apply("da_click");
        }
        if (AbInfo.isGuideMessageEnabled()) {
            // showGuideMessageDialog reads no instance state, so a freshly created ModuleEntry is
            // enough to show the guide.
            ModuleEntry mainUI = new ModuleEntry();
            mainUI.showGuideMessageDialog(context);
        }
    }

    public static void onGuideConfirmClick(Dialog dialog, Context context, TextView tvRight, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (context instanceof PageNameProvider) {
            String pn = ((PageNameProvider) context).getPageName();
            BiReport.builder().putKey("da_activity", pn)
                    .putKey("da_dialog", pn + "-消息设置提示底部弹窗").putKey("da_view", pn + "-消息设置提示底部弹窗-" + tvRight.getText().toString()).apply("da_click");
        }
        // This flag is read from the "user_phone_info" preferences file, not from FILE_NAME.
        Boolean ignore = SpM.getBoolean(context, "user_phone_info", "show_guide_message_once_2", false);
        // Marks the guide as pending only when the test enables it, the click came from
        // MainActivity and the one-time flag is not yet set.
        if (AbInfo.isGuideMessageEnabled() && context instanceof MainActivity && !ignore) {
            NotificationHelper.pendingGuideShow = true;
        }
        // The push-settings page opens on every confirm click, whether or not the guide was marked
        // pending.
        openNewsPushSetting(context);
    }
}
