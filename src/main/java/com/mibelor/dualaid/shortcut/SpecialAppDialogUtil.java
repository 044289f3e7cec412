/*
 * Decides what runs before an app is launched, then calls the continue callback or shows a dialog
 * first. checkStart is the entry point. For install type -1 it starts AloneManager on a background
 * thread. For WeChat, when tips are enabled, it shows a notice dialog built from cached JSON, or
 * fetches the config off the main thread and shows it on the main thread. After the notice, or
 * directly for other apps, startCheck shows the package's tip dialog or continues right away. The
 * WeChat notice runs its continuation only when confirmed or skipped, and it saves a per-uid "do
 * not remind" flag.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.alone.AloneManager;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ShortCutActivity;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.callback.ContinueCallback;
import com.galtenor.kxqp.callback.SimpleCallback;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.WechatTipsBean;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.util.DialogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;

/**
 * 特殊应用弹窗检查（微信等）
 */
public class SpecialAppDialogUtil {

    private static String TAG = "SpecialAppDialogUtil";

    /**
     * The cancel path is a no-op, so dismissing a tip dialog through cancel simply stops.
     */
    public static void checkStartIgnoringCancel(Context context, AppInfo appInfo, ContinueCallback callback) {
        checkStart(context, appInfo, callback, () -> doNothing());
    }

    /**
     * 检查应用启动前的弹窗
     */
    public static void checkStart(Context context, AppInfo appInfo, ContinueCallback callback, SimpleCallback cancelCallback) {
        // This runs without waiting. The checks below go on while the background task runs.
        if (appInfo.getAppInstallType() == -1) {
            ThreadUtil.runInBackground(() -> {
                showAloneAd(context, appInfo);
            });
        }
        if (MJBManager.isTipEnabled()) {
            // The WeChat branch returns early. startCheck is reached only through the dialog's
            // continue callback.
            if (TextUtils.equals("com.tencent.mm", appInfo.getAppPackageName())) {
                String json = SpM.getString(context, "user_phone_info", "wechat_start_tips", "");
                if (!TextUtils.isEmpty(json)) {
                    WechatTipsBean wechatTipsBean = null;
                    try {
                        // If parsing fails, the bean stays null, and showWechatTipsDialog then
                        // skips the dialog and continues at once.
                        wechatTipsBean = new Gson().fromJson(json, WechatTipsBean.class);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    showWechatTipsDialog(context, appInfo, wechatTipsBean, () -> {
                        continueAfterTips(context, appInfo, callback, cancelCallback);
                    });
                    long time = SpM.getLong(context, "user_phone_info", "wechat_tips_time", 0L);
                    // The refresh interval is 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two
                    // hours. The cached tips are shown now, and a refresh is started only when the
                    // stored time is older than that.
                    if (System.currentTimeMillis() - time > 2 * 60 * 60 * 1000) {
                        ThreadUtil.runInBackground(() -> {
                            refreshWechatTips(context);
                        });
                    }
                } else {
                    // With nothing cached, the config is fetched on a background thread, and the
                    // dialog is shown on the main thread afterwards.
                    ThreadUtil.runInBackground(() -> {
                        loadWechatTipsAndCheck(context, appInfo, callback, cancelCallback);
                    });
                }
                return;
            }
        }
        //其他情况，走正常check
        startCheck(context, appInfo, callback, cancelCallback);
    }

    private static void showAloneAd(Context context, AppInfo appInfo) {
        AloneManager.INSTANCE.a(context, appInfo, 0);
    }

    private static void continueAfterTips(
            Context context, AppInfo appInfo,
            ContinueCallback callback,
            SimpleCallback cancelCallback
    ) {
        startCheck(context, appInfo, callback, cancelCallback);
    }


    private static void refreshWechatTips(Context context) {
        NetRequestUtil.INSTANCE.pullWechatTipsConfig(context);
    }


    private static void loadWechatTipsAndCheck(
            Context context,
            AppInfo appInfo,
            ContinueCallback callback,
            SimpleCallback cancelCallback
    ) {
        // This network pull runs on the caller's background thread. A null result makes the dialog
        // skip and continue directly.
        final WechatTipsBean wechatTipsBean = NetRequestUtil.INSTANCE.pullWechatTipsConfig(context);
        ThreadUtil.runOnMainThread(() -> {
            showWechatTipsThenContinue(context, appInfo, wechatTipsBean, callback, cancelCallback);
        });
    }

    private static void showWechatTipsThenContinue(
            Context context, AppInfo appInfo,
            WechatTipsBean wechatTipsBean,
            ContinueCallback callback,
            SimpleCallback cancelCallback
    ) {
        showWechatTipsDialog(context, appInfo, wechatTipsBean, () -> continueStart(context, appInfo, callback, cancelCallback));
    }

    private static void continueStart(Context context, AppInfo appInfo, ContinueCallback callback, SimpleCallback cancelCallback) {
        startCheck(context, appInfo, callback, cancelCallback);
    }

    public static void startCheck(
            Context context, AppInfo appInfo,
            ContinueCallback callback,
            SimpleCallback cancelCallback
    ) {
        // startCheck continues directly when no tip is configured for the package, or when the
        // factory builds no dialog. Otherwise the dialog's buttons call onContinue or onCanceled.
        StartAppConfigBean.DataBean.TipBean tipBean = TipDialogFactory.getTipBean(context, appInfo.getAppPackageName());
        LogUtil.debug(TAG, "startCheck: tipBean = " + tipBean);
        if (tipBean != null) {
            Dialog dialog = TipDialogFactory.create(
                    tipBean,
                    context,
                    callback::onContinue,
                    cancelCallback::onCanceled,
                    null,
                    appInfo.getAppPackageName()
            ).build(context);
            if (dialog != null) {
                dialog.show();
            } else {
                callback.onContinue();
            }
        } else {
            callback.onContinue();
        }
    }


    /**
     * Builds views and a dialog, so it must run on the main thread. When it skips the dialog, it
     * runs continueRunnable immediately.
     */
    public static void showWechatTipsDialog(Context context, AppInfo appInfo, WechatTipsBean tipsBean,
                                            Runnable continueRunnable) {
        Log.d(TAG, "checkWechatStart: tipsBean=" + tipsBean);
        // The key ends with the app uid, so each cloned instance keeps its own flag. For example,
        // uid 3 gives "wechat_tips_not_remind_3".
        Boolean notRemind = SpM.getBoolean(context, "user_phone_info", "wechat_tips_not_remind" + "_" + appInfo.getUid(), false);
        if (tipsBean == null || notRemind) {
            if (continueRunnable != null) {
                // Skipping the dialog also saves the flag, but only when a continuation was
                // supplied.
                SpM.putBoolean(context, "user_phone_info", "wechat_tips_not_remind" + "_" + appInfo.getUid(), true);
                continueRunnable.run();
            }
            return;
        }
        String title = context.getString(R.string.notice_wechat_login_title);
        String desc = context.getResources().getString(R.string.hint_wechat_login_notice);
        if (!TextUtils.isEmpty(tipsBean.getTitle())) {
            title = tipsBean.getTitle();
        }
        if (!TextUtils.isEmpty(tipsBean.getDesc())) {
            String descFromSP = tipsBean.getDesc();
            if (descFromSP != null) {
                // A '#' in the configured text becomes a line break. For example, "a#b" is shown
                // on two lines.
                desc = descFromSP.replaceAll("#", "\n");
            }
        }
        // Any switch value other than 1 skips the dialog in the same way as a missing bean.
        if (tipsBean.getSwitch() != 1) {
            // 开关关闭的话，便不显示了。
            if (continueRunnable != null) {
                SpM.putBoolean(context, "user_phone_info", "wechat_tips_not_remind" + "_" + appInfo.getUid(), true);
                continueRunnable.run();
            }
            return;
        }
        // This default label is used when the context does not provide a page name.
        String pageName = "主界面";
        if (context instanceof PageNameProvider) {
            pageName = ((PageNameProvider) context).getPageName();
        }
        final String pageNameSure = pageName;
        final String finalDesc = desc;
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.color_333333));
        tv.setTextSize(16);
        tv.setText(finalDesc);
        tv.setLineSpacing(15, 1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtil2.dp2px(context, 10);
        params.leftMargin = DensityUtil2.dp2px(context, 10);
        params.rightMargin = DensityUtil2.dp2px(context, 10);
        tv.setLayoutParams(params);

        String text = context.getString(R.string.mutli_wechat_continue_launch);
        // The one-element array lets the click listener set a flag that the dismiss listener reads
        // later.
        boolean[] click = new boolean[]{false};
        Dialog dialog = new DialogHelper.Builder()
                .setTitle(title)
                .setContentView(tv)
                .setShowLeftButton(false)
                .setClickListener(new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickRight(Dialog dialog) {
                        click[0] = true;
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        BiReport.builder().putKey("da_activity", pageNameSure)
                                .putKey("da_dialog", pageNameSure + "-微信注意事项弹窗")
                                .putKey("da_uid", appInfo.getUid())
                                .putKey("da_view", pageNameSure + "-微信注意事项弹窗" + "-" + text)
                                .apply("da_click");
                        if (continueRunnable != null) {
                            continueRunnable.run();
                        }
                    }

                    @Override
                    public void onClickLeft(Dialog dialog) {

                    }
                })
                .setShowCheckBox(true)
                .setRightText(text)
                .setRightBackground(R.drawable.user_button_bg_selector)
                .create(context);

        TextView tvRight = dialog.findViewById(R.id.tv_right);
        CheckBox cb = dialog.findViewById(R.id.cb_noToast);
        cb.setTextSize(14);
        // The confirm button stays disabled for 5 seconds. The label shows millisUntilFinished /
        // 1000 + 1 seconds, so 2300 ms left shows "3s". onFinish restores the plain text and
        // enables the button.
        tvRight.setEnabled(false);
        CountDownTimer timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvRight.setText(text + " " + (millisUntilFinished / 1000 + 1) + "s");
            }

            @Override
            public void onFinish() {
                tvRight.setEnabled(true);
                tvRight.setText(text);
            }
        };
        timer.start();

        dialog.setCanceledOnTouchOutside(false);
        // The dismiss listener always stops the timer. If the dialog is dismissed without a
        // confirm click and the context is a ShortCutActivity, that activity is finished, so the
        // launch does not continue.
        dialog.setOnDismissListener(dialog1 -> {
            timer.cancel();
            if (!click[0]) {
                if (context instanceof ShortCutActivity) {
                    ((Activity) context).finish();
                }
            }
        });
        dialog.setOnKeyListener((dialog12, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only ACTION_DOWN is reported, so one back press sends one event. Returning false
                // keeps the default back handling, which can dismiss the dialog.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    BiReport.builder().putKey("da_activity", pageNameSure)
                            .putKey("da_dialog", pageNameSure + "-微信注意事项弹窗")
                            .putKey("da_uid", appInfo.getUid())
                            .putKey("da_view", pageNameSure + "-微信注意事项弹窗" + "-Back")
                            .apply("da_click");
                }
            }
            return false;
        });
        // The flag is saved before the dialog is shown, so it appears at most once per uid,
        // whatever the user then chooses.
        SpM.putBoolean(context, "user_phone_info", "wechat_tips_not_remind" + "_" + appInfo.getUid(), true);
        dialog.show();
        BiReport.builder().putKey("da_activity", pageNameSure)
                .putKey("da_uid", appInfo.getUid())
                .putKey("da_dialog", pageNameSure + "-微信注意事项弹窗")
                .apply("da_dialog_exposure");
    }

    /**
     * Empty body, used as the cancel callback by checkStartIgnoringCancel.
     */
    private static void doNothing() {
    }

}
