/*
 * Connects this app to the hook layer by overriding AbstractAdHook: it sends incoming launch
 * intents to MainActivity, prepares the application context and string lookup when the app is
 * created, and builds the paid-guide dialog shown before a cloned app starts. The other overrides
 * pass their arguments straight on to Producer, MirrorHelper, MirrorProducerActivity, EventStat
 * and ApiClient. onApplicationCreate must run before any LocalizedStrings lookup, because lookups
 * read the context it stores. Each dialog button path ends by failing the caller's AdHookCallback,
 * the left trial path only once the try-VIP result arrives, so the caller learns the outcome only
 * through that callback.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.app.alone.producer.Producer;
import com.android.app.alone.producer.util.MirrorHelper;
import com.android.app.cloud.manager.ApiClient;
import com.android.app.cloud.event.EventAction;
import com.android.app.cloud.event.EventManager;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.AccountManager;
import com.mibelor.dualaid.account.LoginActivity;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.AbstractAdHook;
import com.mibelor.dualaid.shortcut.AliWebViewActivity;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.ToastHelper;
import com.mibelor.dualaid.shortcut.VipManager;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.VMFU;
import com.galtenor.kxqp.pay.DiscountHelper;
import com.galtenor.kxqp.util.ParamBuilder;
import app.elvetix.ElveTixManagerFragment;
import appcontext.AppContextHolder;
import localize.LocalizedStrings;
import stat.EventStat;
import taldelia.TaldeLiaManager;

import okhttp3.Interceptor;

import org.json.JSONObject;

public class AppProxy extends AbstractAdHook {
    /**
     * Log tag, used only by the null-intent message in onIntentReceived.
     */
    private String tag = "ClassForAllPkg";

    /**
     * A null intent is logged and dropped before super runs. Otherwise the incoming intent keeps
     * its action and extras, but its component is replaced so that it opens MainActivity in the
     * caller's own package.
     */
    @Override
    public void onIntentReceived(Context ctx, Intent intent) {
        if (intent == null) {
            Log.e(tag, "startMainUI: intent is null");
            return;
        }
        super.onIntentReceived(ctx, intent);
        intent.setComponent(new ComponentName(ctx.getPackageName(), MainActivity.class.getName()));
        ctx.startActivity(intent);
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        AppContextHolder.init(application);
        // Every string lookup from LocalizedStrings is routed through VMFU using the application
        // context stored just above, so AppContextHolder.init must run first.
        LocalizedStrings.setProvider((s, i) -> lookupString(s, i));
    }
    /**
     * Provider body for LocalizedStrings: the lambda's (string, int) pair arrives as content and
     * key, and is passed to VMFU's C in reverse order, key first.
     */
    private static String lookupString(String content, int key) {
        return VMFU.getInstance(AppContextHolder.getContext())
                .C(key, content);
    }

    /**
     * Builds the dialog from layout qy1 and shows it through
     * PayDiscountManager.showVipRightsDialog. It returns that same Dialog instance, whose listener
     * below drives hookCallback.
     */
    @Override
    public Dialog createDialog(Context ctx, AbstractAdHook.AdHookCallback hookCallback) {
        // Default page name for the BI reports. It is replaced when ctx supplies its own name
        // through PageNameProvider, then copied into a final local so the listener can capture it.
        String sourcePage = "子包闪屏页";
        if (ctx instanceof PageNameProvider) {
            sourcePage = ((PageNameProvider) ctx).getPageName();
        }
        final String finalSourcePage = sourcePage;
        Context mContext = ctx;
        // isFreeTrial is true when the free trial can no longer be taken; the three-day tip and the
        // try-VIP path below run only when it is false.
        boolean isFreeTrial = !FSU.getInstance(ctx).canFreeTrial();
        String title = ctx.getString(R.string.add_game_dialog);
        String payTxt = ctx.getString(R.string.pay_for_open_vip);
        String freeTrialTips = "";
        if (!isFreeTrial) {
            freeTrialTips = ctx.getString(R.string.free_trial_three_days);
        }
        // The group is read from SpM under this key and falls back to "default". ParamBuilder
        // packs it with its defaults into params, which is attached to events 30, 29 and 9 but not
        // to 33.
        String key = "pangolin_intelligent";
        String group = SpM.getString(ctx, key, "pangolin_intelligent_group", "default");
        String params = ParamBuilder.create()
            .withDefaults()
            .put("group", group)
            .build();

        Dialog customDialog = DialogHelper.createDialog(ctx, R.layout.qy1);
        // The left button offers the three-day trial and is hidden once the trial is used up
        // (isFreeTrial true); the right button leads to payment.
        PayDiscountManager.FreeTrialDialogBuilder builder = new PayDiscountManager.FreeTrialDialogBuilder()
            .setDialog(customDialog)
            .setTitle(title)
            .setLeftText(freeTrialTips)
            .setLeftHidden(isFreeTrial)
            .setRightText(payTxt)
            .setListener(new PayDiscountManager.PayGuideDialogListener() {
            @Override
            public void onLeftClick(String entrance) {
                // Both click handlers report the page name with the button's entrance string
                // appended.
                BiReport.builder().clickView(finalSourcePage,
                    finalSourcePage
                        + "-付费引导弹框[启动多开应用]-" + entrance);
                if (!isFreeTrial) {
                    // The try-VIP result code is stored first; code 3 is reported as a network
                    // error; otherwise the toast tells whether the trial made the user a VIP.
                    VipManager.getInstance().openTryThreeDayVip(mContext, (lastCode) -> {
                        VipManager.getInstance().setVipStatus(lastCode);
                        if (lastCode == 3) {
                            ToastHelper.showToast(ctx, R.string.network_error);
                        } else {
                            if (PU.isVip(ctx, true)) {
                                Toast.makeText(ctx, R.string.congratulation_for_get_free, Toast.LENGTH_LONG).show();
                            } else {
                                ToastHelper.showToast(ctx, R.string.free_trial_toast_2);
                            }
                        }
                        if (hookCallback != null) {
                            hookCallback.onFailure("");
                        }
                    });
                    // Event 30 is sent as soon as the try-VIP request is issued, without waiting
                    // for its callback.
                    EventTracker.getInstance().newEvent()
                        .setModule(121000)
                        .setAction(30)
                        .setGroup(params)
                        .send(ctx);
                } else {
                    // With no trial left, the left button does nothing except fail the hook
                    // callback.
                    if (hookCallback != null) {
                        hookCallback.onFailure("");
                    }
                }
            }

            @Override
            public void onRightClick(String entrance) {
                BiReport.builder().clickView(finalSourcePage,
                    finalSourcePage
                        + "-付费引导弹框[启动多开应用]-" + entrance);
                // PayVipActivity starts in a new task. ctx is then cast to Activity for the exit
                // animation, so this path needs ctx to be an Activity or the cast throws.
                Intent intent = new Intent(ctx, PayVipActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                ((Activity)ctx).overridePendingTransition(0, R.anim.slide_right_out);
                // hookCallback fails as soon as the pay screen opens, not after payment finishes.
                if (hookCallback != null) {
                    hookCallback.onFailure("");
                }
                // Event 29 is sent only while a trial is still available; exactly one of the two
                // events below is sent in every case.
                if (!isFreeTrial) {
                    EventTracker.getInstance().newEvent()
                        .setModule(121000)
                        .setAction(29)
                        .setGroup(params)
                        .send(ctx);
                }
                // hitDiscount needs three things: DiscountHelper says no discount can be shown, a
                // discountInfo is cached, and its isUse is 0. For example, canShowDiscount false
                // with isUse 0 sends event 33, while a null discountInfo sends event 9.
                boolean hitDiscount =
                    !DiscountHelper.canShowDiscount(ctx)
                        && PayDiscountManager.discountInfo != null
                        && PayDiscountManager.discountInfo.isUse == 0;
                if (hitDiscount) {
                    EventTracker.getInstance().newEvent()
                        .setModule(121000)
                        .setAction(33)
                        .setExtra()
                        .send(ctx);
                } else {
                    EventTracker.getInstance().newEvent()
                        .setModule(121000)
                        .setAction(9)
                        .setGroup(params)
                        .send(ctx);
                }
            }

            @Override
            public void onDismiss() {
                // Back and the left button close the dialog; both report onComplete to the caller.
                if (hookCallback != null) {
                    hookCallback.onComplete();
                }
            }
        });
        PayDiscountManager.showVipRightsDialog(ctx, builder);
        return customDialog;
    }

    @Override
    public String getStringByInt(String prefix, int code) {
        // Both string lookups pass prefix and code unchanged to Producer.a, the int form and the
        // String form to the matching overloads.
        return Producer.a(prefix, code);
    }

    @Override
    public String getStringByString(String prefix, String code) {
        return Producer.a(prefix, code);
    }

    @Override
    public Fragment getFragment() {
        // A new ElveTixManagerFragment is created on every call.
        return new ElveTixManagerFragment();
    }

    @Override
    public IBinder createBinder(int code, int subCode, Runnable key) {
        return MirrorHelper.getMirrorBinder(code, subCode, key);
    }

    @Override
    public void handleActivityEvent(Activity act, String key, int pkgCode, boolean event) {
        // The argument order differs from this method's: the event flag goes before pkgCode in the
        // MirrorProducerActivity call.
        MirrorProducerActivity.Companion.startActivity(
            act, key, event, pkgCode);

    }

    @Override
    public JSONObject loadJson(Context context, String key) {
        return MirrorHelper.a(context, key);
    }

    @Override
    public void onEventReport(Context context, String type, String data) {
        EventStat.report(context, type, data);
    }

    @Override
    public void addInterceptor(Interceptor interceptor) {
        ApiClient.addInterceptor(interceptor);
    }

    @Override
    public void onApplicationDestroy(Application application) {
        super.onApplicationDestroy(application);
        // Runs after the superclass teardown and registers with EventManager an EventAction. Its
        // handlers route payment, web pages, login checks and login navigation through this app's
        // screens.
        EventManager.getInstance().registerEventAction(new EventAction() {
            @Override
            public void jumpToPay(Activity activity, JSONObject data) {
                new TaldeLiaManager(activity).startPay(data, new TaldeLiaManager.PayResultCallback() {
                    @Override
                    public void onPaySuccess() {
                        // A successful payment sends a broadcast whose action is the package name
                        // plus ".action.cloud.refresh.data". A failed payment and the
                        // storage-space check do nothing.
                        activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.cloud.refresh.data"));

                    }

                    @Override
                    public void onPayFailed(String message) {

                    }
                });
            }

            @Override
            public void jumpToWeb(Context context, JSONObject data) {
                AliWebViewActivity.startSelf(context, data);
            }

            @Override
            public void checkStorageSpaceDialog(Activity activity, String message, EventManager.StorageSpaceOption... options) {

            }

            @Override
            public boolean checkHasLogin(Context context) {
                return AccountManager.getInstance().isLoggedIn(context);
            }

            @Override
            public void jumpToLogin(Activity activity) {
                // Login opens LoginActivity from the given activity with a slide-left transition.
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
    }

    /**
     * Whether an interstitial ad is already loaded and waiting in the ad caches.
     */
    public boolean hasAvdInCache(Context context) {
        // True when either the regular or the high cache holds at least one entry; the high cache
        // is queried only if the regular one is empty.
        return com.android.app.content.avds.cache.AdCacheManager.size() > 0
                || com.android.app.content.avds.cache.AdHighCacheManager.size() > 0;
    }
}
