/*
 * Connects this package to the host app's AdPlugin lifecycle and exposes helper entry points the
 * host calls. At application creation it stores the application context in AppContextHolder and
 * installs a localized-string provider that reads that context. At initialization it registers one
 * EventAction that routes cloud events to login, payment and web screens. The remaining methods
 * either delegate directly to producer, mirror, statistics and networking helpers or build the
 * guide-message, VIP-rights and agreement dialogs, sending clicks to BiReport and EventReporter
 * and outcomes to the caller's Callback2.
 */
package com.mibelor.dualaid.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.app.alone.producer.Producer;
import com.android.app.alone.producer.util.MirrorHelper;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.app.ui.MessageSettingActivity;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.app.platforms.AppStartupManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.account.AccountManager;
import com.mibelor.dualaid.account.AdPlugin;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.DialogFactory;
import com.mibelor.dualaid.account.EventReporter;
import com.mibelor.dualaid.account.LoginActivity;
import com.mibelor.dualaid.account.ToastUtil;
import com.mibelor.dualaid.account.WebViewActivity;
import com.mibelor.dualaid.shortcut.VipStatusManager;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.VMFU;
import com.galtenor.kxqp.pay.AbTestUtil;
import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.ThreadPoolHelper;

import abtest.AbInfo;

import appcontext.AppContextHolder;

import taldelia.TaldeLiaManager;

import app.elvetix.ElveTixManagerFragment;

import com.android.app.cloud.event.EventAction;
import com.android.app.cloud.event.EventManager;

import java.io.File;

import localize.LocalizedStrings;

import com.android.app.cloud.manager.ApiClient;

import okhttp3.Interceptor;

import org.json.JSONObject;

import com.example.bytedancebi.PageNameProvider;

import stat.EventStat;

public class ModuleEntry extends AdPlugin {
    /**
     * An instance field rather than a constant; onNewIntent uses it as the log tag.
     */
    public String TAG = "ClassForAllPkg";

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        // The holder must be filled before the provider is registered, because getLocalizedString
        // reads AppContextHolder's context on every lookup.
        AppContextHolder.init(application);
        LocalizedStrings.setProvider(ModuleEntry::getLocalizedString);
    }

    /**
     * Works only after onApplicationCreate has initialised AppContextHolder; it is the method
     * reference handed to LocalizedStrings.setProvider.
     */
    public static String getLocalizedString(String key, int index) {
        // Arguments are passed as index then key, the reverse of this method's parameter order.
        return VMFU.getInstance(AppContextHolder.getContext()).C(index, key);
    }

    /** The main process's start (CP.onCreate): the plugin's application hook. */
    public void initApplication(Application application) {
        onApplicationCreate(application);
    }

    /** The last step of every process's start (CP.onCreate): the plugin's init hook. */
    public void finishInit(Context context) {
        // The cast holds on Android because getApplicationContext returns the process's
        // Application object.
        onInitialize((Application) context.getApplicationContext());
    }

    @Override
    public void onInitialize(Application application) {
        super.onInitialize(application);
        // Registers one anonymous EventAction; each of its methods turns a cloud-side request into
        // a local check or screen.
        EventManager.getInstance().registerEventAction(new EventAction() {
            @Override
            public boolean checkHasLogin(Context context) {
                return AccountManager.getInstance().isLoggedIn(context);
            }

            @Override
            public void checkStorageSpaceDialog(Activity activity
                    , String pkgName, EventManager.StorageSpaceOption... dialogOption) {
            }

            @Override
            public void jumpToPay(Activity activity, JSONObject data) {
                // A new TaldeLiaManager is created per payment request and bound to the calling
                // activity.
                TaldeLiaManager manager = new TaldeLiaManager(activity);
                manager.startPay(data, new TaldeLiaManager.PayResultCallback() {
                    @Override
                    public void onPayFailed(@NonNull String s) {

                    }

                    @Override
                    public void onPaySuccess() {
                        // The action string is built from the running package, so package "com.x"
                        // broadcasts "com.x.action.cloud.refresh.data" once payment succeeds.
                        Intent intent = new Intent(activity.getPackageName()
                                + ".action.cloud.refresh.data");
                        activity.sendBroadcast(intent);
                    }
                });
            }

            @Override
            public void jumpToLogin(Activity activity) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                // The transition override comes after startActivity so it applies to the login
                // screen that was just launched.
                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }

            @Override
            public void jumpToWeb(Context context, JSONObject params) {
                WebViewActivity.startWeb(context, params);
            }
        });
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        // A null intent returns before super.onNewIntent, so the parent hook only ever sees
        // non-null intents.
        if (intent == null) {
            LogUtil.warn(TAG, "startMainUI: intent is null");
            return;
        }
        super.onNewIntent(context, intent);
        // Reuses the incoming intent, keeping its action and extras, and only changes its target
        // to MainActivity in this package.
        intent.setComponent(new ComponentName(context.getPackageName(), MainActivity.class.getName()));
        context.startActivity(intent);
    }

    public void startMirrorProducer(Activity activity, String superPkg, int cloneId, boolean enabled) {
        // The last two arguments are passed to the companion in swapped order, enabled before
        // cloneId.
        MirrorProducerActivity.Companion.startActivity(activity, superPkg, enabled, cloneId);
    }

    public int[] getGuideLayouts() {
        // Index 0 holds the guide dialog layout and index 1 the guide item layout.
        return new int[]{R.layout.dialog_guide_add_new2, R.layout.item_guide_add_new2};
    }

    public Fragment createFragment() {
        return new ElveTixManagerFragment();
    }

    /**
     * 参考{@link Producer#a(String, int)}
     */
    public String getProducerUrl(String packageName, int type) {
        return Producer.a(packageName, type);
    }

    public void reportEvent(Context context, String eventId, String params) {
        EventStat.report(context, eventId, params);
    }

    public IBinder createBinder(int slot, int appId, Runnable runnable) {
        // The slot, app id and runnable go to MirrorHelper unchanged, and its binder is returned
        // as is.
        return MirrorHelper.getMirrorBinder(slot, appId, runnable);
    }

    public JSONObject getMirrorJson(Context context, String param) {
        return MirrorHelper.a(context, param);
    }

    /**
     * 参考{@link Producer#a(String, String)}
     */
    public String produceString(String s, String packageName) {
        return Producer.a(s, packageName);
    }

    public void setup(Interceptor interceptor) {
        // Each call adds one more interceptor to the shared ApiClient, so calling it twice with
        // the same interceptor registers it twice.
        ApiClient.addInterceptor(interceptor);
    }

    public boolean prepareFileIfNeeded(Context context, AppInfo appInfo) {
        // The method returns false only when the package fails this check; every other path
        // returns true, whether or not any work was scheduled.
        if (!AppStartupManager.checkPackageValid(appInfo.getPackageName())) {
            return false;
        }
        AppStartupManager appStartupManager = new AppStartupManager(context);
        String pkgInfoPath = PlatSdk.getPkgInfoPath(context, appInfo.getPackageName(), appInfo.getUserId());
        // Work is scheduled only when the package-info file for this package and user id does not
        // exist yet and the user is a super VIP.
        if (!new File(pkgInfoPath).exists()) {
            if (appStartupManager.isSuperVip(context)) {
               // The retrying start runs later on the main thread, so this method returns true
               // before runAsmPlugin has started.
               ThreadPoolHelper.postMain(() ->{
                    runAsmPlugin(context, appInfo, appStartupManager);
                });

            }
        }
        return true;
    }

    public void showGuideMessageDialog(Context context) {
        final Dialog dialog = DialogFactory.createDialog(context,
                R.layout.dialog_guide_message_setting);
        View tvLeft = dialog.findViewById(R.id.tv_left);
        View tvRight = dialog.findViewById(R.id.tv_right);
        // The left button dismisses the dialog and opens MessageSettingActivity; the right button
        // only dismisses it.
        tvLeft.setOnClickListener((v) -> {
            openMessageSettingFromDialog(dialog, context, v);
        });
        tvRight.setOnClickListener((v) -> dismissDialog(dialog, v));
        DialogHelper.showDialog(dialog);
    }

    public Dialog createVipRightsDialog(Context context, final Callback2 callback2) {
        // Used as the page name for click reports unless the context supplies its own through
        // PageNameProvider.
        String pageName = "子包闪屏页";
        if (context instanceof PageNameProvider) {
            PageNameProvider pageNameProvider = (PageNameProvider) context;
            pageName = pageNameProvider.getPageName();
        }
        final String pn = pageName;
        // Trial handling is hidden when FSU says no free trial is available, when AbInfo disables
        // trials, or when trials are limited and the stored "js2_show_free_trial" flag is false.
        boolean noAd = !FSU.getInstance(context).canFreeTrial();
        final Boolean show_free_trial = SpM.getBoolean(context, "alipay",
                        "js2_show_free_trial", false);
        boolean non_trial = AbInfo.isTrialDisabled()
                || (AbInfo.isTrialLimited()
                && !show_free_trial);
        final boolean hideLeft = noAd || non_trial;
        final String main = context.getString(R.string.add_game_dialog);
        final String left = context.getString(R.string.pay_for_open_vip);
        // For example, a one-day test group fills the trial text with 1, otherwise with 3; when
        // hideLeft is true the text stays empty.
        int days = AbInfo.isOneDayTrial() ? 1 : 3;
        final String right = hideLeft ? "" : String.format(context.getString(R.string.free_trial_three_days), days);
        final String gpName = SpM.getString(context, "pangolin_intelligent",
                "pangolin_intelligent_group", "default");
        // With no stored group this yields a JSON object whose "group" is "default"; it is the
        // extra for each action-29, action-30 and action-9 report.
        final String param = JsonBuilder.create().reset().putString("group", gpName).toJsonString();
        Dialog dialog = DialogFactory.createDialog(context, R.layout.dialog_show_vip_rights);
        // The labels are crossed: the left slot shows the trial text held in right, and the right
        // slot shows the pay text held in left.
        VipRightsDialogUtil.showPayGuideDialog(context,
                new VipRightsDialogUtil.Builder()
                        .setDialog(dialog)
                        .setContent(main)
                        .setLeftText(right)
                        .setLeftHidden(hideLeft)
                        .setRightText(left)
                        .setCallback(new VipRightsDialogUtil.Callback2() {
                            @Override
                            public void onPreview(String hit) {
                                BiReport.builder().clickView(pn, pn + "-付费引导弹框[启动多开应用]-" + hit);
                                // With trial shown, a trial request is made and action 30 is
                                // reported; with trial hidden, the caller is told onError at once.
                                if (!hideLeft) {
                                    VipStatusManager.getInstance().openTryThreeDayVip(context,
                                            (result) -> {
                                                // The result is stored first; then 3 shows a network
                                                // error, a confirmed VIP shows the reward toast, and
                                                // anything else shows the second trial toast.
                                                VipStatusManager.getInstance().setVipStatus(result);
                                                // 3: 网络异常
                                                if (result == 3) {
                                                    ToastUtil.show(context, R.string.network_error);
                                                } else if (PU.isVip(context, true)) {
                                                    Toast.makeText(context, R.string.free_trial_reward_toast, Toast.LENGTH_LONG).show();
                                                } else {
                                                    ToastUtil.show(context, R.string.free_trial_toast_2);
                                                }
                                                // Callback2.onError is the completion signal on
                                                // every preview path, whatever the trial outcome.
                                                if (callback2 != null) {
                                                    callback2.onError("");
                                                }
                                            });
                                    // Reported as soon as openTryThreeDayVip returns, separately
                                    // from its result callback.
                                    EventReporter.getInstance().newEvent().eventId(121000).action(30).extra(param).report(context);
                                } else {
                                    if (callback2 != null) {
                                        callback2.onError("");
                                    }
                                }
                            }

                            @Override
                            public void onConfirm(String hit) {
                                BiReport.builder().clickView(pn, pn + "-付费引导弹框[启动多开应用]-" + hit);
                                Intent intent = new Intent(context, PayMoreCountsActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The following line casts context to Activity, so this path needs
                                // an Activity context.
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(0, R.anim.slide_right_out);
                                // The caller gets onError after the pay screen is launched, just
                                // as on the preview path.
                                if (callback2 != null) {
                                    callback2.onError("");
                                }
                                if (!hideLeft) {
                                    // Action 29 is reported only when the trial option was on
                                    // offer.
                                    EventReporter.getInstance().newEvent().eventId(121000).action(29).extra(param).report(context);
                                }
                                boolean ab_version_1 = !AbTestUtil.isVersionB(context);
                                // Counts as a new user only in test version A when the last known
                                // user exists and its isUse is 0; such users get action 33 with
                                // default extras, all others action 9 with the group extra.
                                boolean isNew = ab_version_1 && VipRightsDialogUtil.lastUser != null
                                        && VipRightsDialogUtil.lastUser.isUse == 0;
                                if (isNew) {
                                    EventReporter.getInstance().newEvent().eventId(121000).action(33).defaultExtra().report(context);
                                } else {
                                    EventReporter.getInstance().newEvent().eventId(121000).action(9).extra(param).report(context);
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // Closing the dialog maps to Callback2.onClose, unlike the button
                                // paths, which report onError.
                                if (callback2 != null) {
                                    callback2.onClose();
                                }
                            }
                        }));
        // The dialog is returned after showPayGuideDialog has been given it, so the caller
        // receives the same configured instance.
        return dialog;
    }

    public static void openMessageSettingFromDialog(Dialog dialog, Context context, View v) {
        // Dismisses before starting the activity so the dialog does not stay over the settings
        // screen.
        dialog.dismiss();
        context.startActivity(new Intent(context, MessageSettingActivity.class));
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    public void showAgreementDialog(Context context, Callback2 callback2) {
        // Unlike createVipRightsDialog, callback2 is not null-checked here; the first action maps
        // to onError and the second to onSuccess, each with an empty string.
        pay.dialog.DialogHelper.INSTANCE.showFreeOneDialog(context, () -> {
            callback2.onError("");
            return null;
        }, () -> {
            callback2.onSuccess("");
            return null;
        });
    }

    public static void runAsmPlugin(Context context, AppInfo appInfo, AppStartupManager appStartupManager) {
        // All retries and their timing are left to AppStartupManager.startWithRetry.
        AppStartupManager.startWithRetry(context, appInfo, appStartupManager);
    }
}
