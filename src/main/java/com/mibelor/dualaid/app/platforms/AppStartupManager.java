/*
 * Runs the steps before a cloned app starts. checkAppSplash first handles apps of type 1: an
 * upgrade prompt for old versions, and no ad for super VIPs. It then decides whether a reward ad
 * replaces the splash; otherwise startAppSwitch opens the splash or interstitial page, or
 * completes the listener at once. The listener passed in carries the actual start, as
 * startSplashWithYxs does with D0. Each decision writes timeIsOk, interstitialOk and rewardShown
 * on the instance, so one manager holds the outcome of its last launch. mainHandler runs on the
 * main looper: message 2 closes the launch window before an ad, and message 7 is the delayed start
 * queued by startWithRetry.
 */
package com.mibelor.dualaid.app.platforms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.app.alone.StubActivity;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.RewardAvd;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.account.AdTaskRunner;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.SplashActivity2;
import com.mibelor.dualaid.account.VipChecker;
import com.mibelor.dualaid.ad.banner.ModuleEntry;
import com.mibelor.dualaid.interstitial.AdRewardChecker;
import com.mibelor.dualaid.interstitial.IconFlyAnimator;
import com.mibelor.dualaid.interstitial.InterstitialAdManager;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.android.app.content.avds.apps.AdClientConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.DeviceUtil;
import com.galtenor.kxqp.util.ThreadPoolHelper;

import java.io.File;
import java.util.Map;

import abtest.AbInfo;

import com.example.bytedancebi.PageNameProvider;

import adconfig.AdConfigManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.mibelor.dualaid.reward.RewardAdManager;

import pkg.PackageUtil;

public class AppStartupManager {
    public static final Log LOG = LogFactory.getLog(AppStartupManager.class);

    /**
     * The manager's own context, used for the flag file, the package lookup, the super VIP slot
     * checks and D0. Several checks use the context passed to the method instead, which can
     * differ.
     */
    public final Context context;

    public AppStartupManager(Context context) {
        this.context = context;
    }

    /**
     * Whether the splash slot at position 2 is due, from AdRewardChecker.checkAdReward.
     * checkAppSplash and startAppSwitch both overwrite it.
     */
    public boolean timeIsOk;
    /**
     * Whether an interstitial is due at position 2 for the app's package.
     */
    public boolean interstitialOk;

    public boolean splashShown;
    public boolean interstitialShown;
    /**
     * True once a reward ad is chosen in checkAppSplash. startAppSwitch overwrites it with whether
     * the splash page is opened, so it tells whether any ad page came up for the last launch.
     */
    public boolean rewardShown;

    /** Whether the list's launch (startSplashWithYxs) shows the old-version prompt first. */
    public boolean needShowYxs = true;

    /**
     * Bound to the main looper, so dialog dismissal and the start run on the UI thread whichever
     * thread posts the message.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 2:
                    // Message 2 closes the launch window and resets the flying icon, so an ad page
                    // can take the screen.
                    LaunchWindowManager.getInstance().setLaunchStatus(false).dismissDialog();
                    IconFlyAnimator.getInstance().reset();
                    break;
                case 7:
                    LogUtil.d("AppStartupManager", "handleMessage: MSG_DELAY_START");
                    try{
                        // Before a delayed start, the flag file in the app's data directory is
                        // removed. A failure there is only logged and the start goes ahead.
                        File file = new File(AppStartupManager.A(AppStartupManager.this).getApplicationInfo().dataDir + "/" + DeviceUtil.getInstance().getFlagFileName());
                        if(file.exists()){
                            file.delete();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    AppInfo info = (AppInfo) msg.obj;
                    // A message without an AppInfo starts nothing. Otherwise the app's index
                    // decides, through GameUtil.isLaunchEnabled, the withPlugin value given to D0.
                    if (info != null) {
                        boolean enable = GameUtil.isLaunchEnabled(info.getIndex());
                        AppStartupManager.this.D0(info, enable);
                    }
                    break;
            }
        }
    };

    /**
     * z turns on the upgrade prompt for an outdated app of type 1. listener is completed when no
     * ad page takes over. On the ad paths it is passed along to the reward callbacks or to
     * AdConfigManager.
     */
    public void checkAppSplash(Context context, AppInfo appInfo, AdConfigManager.SplashListener listener, boolean z) {
        if (appInfo.getAppType() == 1) {
            ModuleEntry base = new ModuleEntry();
            String producerUrl = base.getProducerUrl(appInfo.getPackageName(), appInfo.getUid());
            if (!TextUtils.isEmpty(producerUrl)) {
                // The producer package is looked up with the manager's context. The IO task below
                // is queued before the null check, so it runs even when the package is missing.
                PackageInfo packageInfo = PackageUtil.getPackageInfo(this.context, producerUrl, true);
                String pkg = appInfo.getPackageName();
                ThreadPoolHelper.executeIo(() -> lambda$made$3(this, pkg));

                // Without the package, the listener completes directly, with no ad and no upgrade
                // prompt.
                if (packageInfo == null) {
                    LogUtil.d("AppStartupManager", "checkAppSplash: localPackageInfo is null");
                    if (listener != null) {
                        listener.onComplete();
                    }
                    return;
                }
                final int apkVersion = GameUtil.getVersionCode(context, producerUrl);
                android.util.Log.d("AppStartupManager", "startOrInstallIndependentApp: apkVersion=$apkVersion, " + "${BuildConfig.mirrorVersionCode}, $checkVersion");
                // With z set, versions under 45 show the upgrade dialog, and its fourth argument
                // is true under 42. The two lambdas take over, so the listener is not completed
                // here. context must be an Activity for the cast.
                if (z && apkVersion < 45) {
                    StubActivity.showUpgradeDialog((Activity) context, GameUtil.getAppName(context, producerUrl), apkVersion < 42, null, () -> lambda$made$1(AppStartupManager.this, context, appInfo, listener), () -> {
                        lambda$made$0(context, appInfo);
                    });
                    return;
                }

                boolean isSuperVip = VipChecker.isSuperVip(context);
                LogUtil.d("AppStartupManager", "checkAppSplash: isSuperVip = " + isSuperVip + ", " + listener);
                // A super VIP with a listener gets the slot flags computed for the record but goes
                // straight on. Without a listener, a super VIP falls through to the ad steps
                // below.
                if (isSuperVip && listener != null) {
                    this.timeIsOk = AdRewardChecker.checkAdReward(2, InitFactory.getPref("sl", 2), this.context, true, appInfo.getPackageName());
                    this.interstitialOk = InterstitialAdManager.isInsertTimeOkForPkg(this.context, 2, appInfo.getPackageName());
                    listener.onComplete();
                    return;
                }
            }
        }

        if (AbInfo.isRewardEnabled()) {
            // Number of reward ads already shown today, counted in the adConfig store.
            int rRewardTime = SpM.getInt(context, "adConfig", "jp_reward_show_time", 0);
            //获取明天0时的时间
            long longValue = SpM.getLong(context, "user_phone_info", "jp_start_app_tomorrow_zero", 0L);
            int launchCount = SpM.getInt(context, "user_phone_info", "jp_start_app_time", 0);
            // Once the stored time has passed, a new day has begun: the stored reward count is
            // reset, and both local counts restart at zero.
            if (System.currentTimeMillis() > longValue) {
                SpM.putInt(context, "adConfig", "jp_reward_show_time", 0);
                launchCount = 0;
                rRewardTime = 0;
            }
            // This launch's number for the day, counting from 1.
            int launchCount2 = launchCount + 1;
            int lastReward = AdClientConfig.getUserMaxRewardCount(context);
            int start = AdClientConfig.getRewardReplaceSplashCount(context);
            int step = AdClientConfig.getReplaceOnceEveryN(context);
            // Example with start 3 and step 2: launches 3, 5, 7 qualify, and 4 and 6 do not. With
            // a step below 2, every launch from the third on qualifies. Launches before start
            // never do.
            boolean inRange = launchCount2 >= start && (step < 2 || (launchCount2 - start) % step == 0);
            this.timeIsOk = AdRewardChecker.checkAdReward(2, InitFactory.getPref("sl", 2), context, true, appInfo.getPackageName());
            LogUtil.d("AppStartupManager", "checkAppSplash: rewardCount = " + rRewardTime + ", " + lastReward + ", " + this.timeIsOk + ", " + inRange + ", " + launchCount2 + ", " + start + ", " + step);
            // A reward ad replaces the splash only when the splash slot is due, today's reward
            // count is below the per-user cap, and this launch falls in range. The count is raised
            // before the ad loads, so a load that fails still uses up one slot.
            if (this.timeIsOk && rRewardTime < lastReward && inRange) {
                this.rewardShown = true;
                SpM.putInt(context, "adConfig", "jp_reward_show_time", rRewardTime + 1);
                // The launch window closes before the reward ad loads.
                E(appInfo);
                BiReport.builder().putKey("da_ad_position_new", "\u5e94\u7528").putKey("da_ad_type_new", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a").putKey("da_ad_pull_status", "\u6fc0\u52b1\u89c6\u9891\u8d77\u70b9").putKey("da_ad_app_is_foreground", AdTaskRunner.isAppForeground()).putKey("da_day_app_launch_count", launchCount2).apply("da_ad_event_show");
                RewardAdManager rewardAdManager = new RewardAdManager("\u5e94\u7528");
                // The first callback gets the loaded ad. The CallBackForAdAction receives the ad's
                // events, and both of the events it reacts to lead to the same C call with true.
                rewardAdManager.loadRewardAdForApp(context, rewardAvd -> lambda$made$2(AppStartupManager.this, context, appInfo, listener, rewardAdManager, rewardAvd), new CallBackForAdAction() {
                    // The last adReward value reported by onHandle. Within this code it is only
                    // logged on dismissal.
                    public boolean isRewardValid = false;

                    @Override
                    public void onRemember() {
                    }

                    @Override
                    public void onAdDismiss(int i2) {
                        LogUtil.d("AppStartupManager", "onAdDismiss: isRewardValid = " + isRewardValid);
                        AppStartupManager.C(AppStartupManager.this, context, appInfo, listener, true);
                    }

                    @Override
                    public void onHandle(int i3, Map<String, Object> map) {
                        LogUtil.d("AppStartupManager", "onHandle: action = " + i3 + ", map = " + map);
                        // Only a non-null adReward value changes the flag, so a null entry keeps
                        // the earlier value.
                        if (map.containsKey("adReward")) {
                            Object obj = map.get("adReward");
                            if (obj != null) {
                                this.isRewardValid = (Boolean) obj;
                            }
                        }

                        // Action 1002 makes the same call as a dismissal; other actions are only
                        // logged.
                        if (i3 == 1002) {
                            AppStartupManager.C(AppStartupManager.this, context, appInfo, listener, true);
                        }
                    }
                });
                // The listener is not completed here; the reward callbacks carry the flow on.
                return;
            }
        }

        // Reached when reward ads are off, when the reward conditions fail, or after the type 1
        // checks fall through.
        startAppSwitch(context, appInfo, listener, false);

    }

    /**
     * z true forces timeIsOk off, so only an interstitial can come up. The splash page opens when
     * either slot is due; otherwise the listener completes at once with no page shown.
     */
    public final void startAppSwitch(Context context, AppInfo appInfo, AdConfigManager.SplashListener listener, boolean z) {
        Intent intent = new Intent(context, SplashActivity2.class);
        String pref = InitFactory.getPref("sl", 2);
        boolean z2 = true;
        this.timeIsOk = !z && AdRewardChecker.checkAdReward(2, pref, context, true, appInfo.getPackageName());
        interstitialOk = InterstitialAdManager.isInsertTimeOkForPkg(context, 2, appInfo.getPackageName());
        LogUtil.d("AppStartupManager", "handleStartAppSwitch5: timeIsOk=" + this.timeIsOk + ", " + interstitialOk);

        BiReport builder = BiReport.builder();
        if (context instanceof PageNameProvider) {
            builder.putKey("da_activity", ((PageNameProvider) context).getPageName());
        }

        // Each due slot adds its position extra, and SplashActivity2 reads these to decide what to
        // show. A slot that is not due leaves its extra out.
        if (this.timeIsOk) {
            intent.putExtra("position", 2);
            builder.putKey("da_splash_pos", 2);
        }

        if (this.interstitialOk) {
            intent.putExtra("interstitial_position", 2);
            builder.putKey("da_insert_pos", 2);
        }

        if (!this.timeIsOk && !this.interstitialOk) {
            z2 = false;
        }
        this.rewardShown = z2;
        if (this.rewardShown) {
            E(appInfo);
            // The listener is handed to AdConfigManager instead of being called here, so the
            // splash page decides when the launch continues.
            AdConfigManager.getInstance().setSplashListener(listener);
            builder.apply("da_jump_splash_page");
            intent.putExtra("from", "app");
            // A failing startActivity is only logged. The listener then stays with AdConfigManager
            // and is not called from here. The transition override that follows needs an Activity
            // context and turns off the opening animation.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * Static accessor for the context, used by the handler code and SplashLaunchCallback.
     */
    public static Context A(AppStartupManager manager) {
        return manager.context;
    }

    /**
     * Static accessor for the main handler, which SplashLaunchCallback uses to post its delayed
     * launch.
     */
    public static Handler B(AppStartupManager manager) {
        return manager.mainHandler;
    }

    public static native void C(AppStartupManager manager, Context context, AppInfo info, AdConfigManager.SplashListener listener, boolean z);

    /**
     * Starts info with a fresh manager for context; withPlugin goes to the engine's start as its
     * prepare step (see D0).
     */
    public static void startAppWithCheck(Context context, AppInfo info, boolean withPlugin) {
        new AppStartupManager(context).D0(info, withPlugin);
    }

    public static native boolean M(Context context, AppInfo info);

    /** A package can be started only under a non-empty name. */
    public static boolean checkPackageValid(String value) {
        return !TextUtils.isEmpty(value);
    }

    private native void T(AppInfo info);

    private native void U(AppInfo info);

    private native void V(AppInfo info, boolean flag, boolean flag2);

    private native void W(String value);

    private native void X(Context context, AppInfo info, AdConfigManager.SplashListener listener);

    /** Reports a tap that starts info (the launch statistic), as ASM.recordClick does for the grid. */
    public static void recordClick(Context context, AppInfo info) {
        com.mibelor.dualaid.statistic.StatisticUtil.reportPkgLaunch(context, info.getPackageName(), info.getUid());
    }

    private native void Z(Context context, AppInfo info, AdConfigManager.SplashListener listener, RewardAdManager rewardAdManager, RewardAvd rewardAvd);

    public static native void a(boolean[] checked, Context context, DialogInterface dialogInterface);

    public static native void a0(Context context);

    public static native void b(Context context, AppStartupManager manager);

    private native void b0(Context context, AppInfo info);

    public static native void c(AppStartupManager manager, AppInfo info);

    private native void c0(Context context, AppInfo info);

    public static native void lambda$made$0(Context context, AppInfo info);

    private native void d0(AppInfo info);

    public static native void e(String value, AppInfo2 item, Context context, Runnable callback);

    public static native void e0(String value);

    public static native void f(AppStartupManager manager);

    private native void f0(AppInfo info);

    public static native void g(AppStartupManager manager, AppInfo info);

    public static native void g0(String value, AppInfo2 item, Context context, Runnable callback);

    public static native void h(AppStartupManager manager, Context context, AppInfo info);

    private native void h0(Context context, AppInfo info);

    public static native void i(AppStartupManager manager, Context context, AppInfo info);

    private native void i0(Context context, AppInfo info);

    public static native void j(AppStartupManager manager, Context context, AppInfo info);

    public static native void j0(Dialog dialog, String value, View view);

    public static native void k(AppStartupManager manager, AppInfo info);

    public static native void k0(Context context);

    public static native void lambda$made$1(AppStartupManager manager, Context context, AppInfo info, AdConfigManager.SplashListener listener);

    public static native void l0(Context context, AppStartupManager manager);

    public static native void m(Dialog dialog, boolean[] checked, String value, Context context, AppStartupManager manager, View view);

    public static native void m0(Context context, String value, AppStartupManager manager);

    public static native void n(AppStartupManager manager, AppInfo info);

    public static native void n0(Dialog dialog, boolean[] checked, String value, Context context, AppStartupManager manager, View view);

    public static native void lambda$made$2(AppStartupManager manager, Context context, AppInfo info, AdConfigManager.SplashListener listener, RewardAdManager rewardAdManager, RewardAvd rewardAvd);

    public static native void o0(boolean[] checked, Context context, DialogInterface dialogInterface);

    public static native void p(AppStartupManager manager, AppInfo info, boolean flag, boolean flag2);

    private native void p0(AppInfo info);

    public static native void q(AppStartupManager manager, AppInfo info);

    private native void q0(AppInfo info);

    public static native void r(AppStartupManager manager, Context context, AppInfo info);

    private native void r0();

    public static native void s(String value);

    private native void s0(AppInfo info);

    public static native void t(AppStartupManager manager, AppInfo info);

    public static native void lambda$made$3(AppStartupManager manager, String value);

    public static native void v(AppStartupManager manager, AppInfo info);

    public static native void w(Context context, String value, AppStartupManager manager);

    public static native void w0(Context context, AppInfo info);

    public static native void x(Dialog dialog, String value, View view);

    public static native void y(Context context);

    public static native void z(Context context);

    /**
     * Queues the delayed start (message 7, in 2.5 s), which clears the flag file before launching;
     * a newer call replaces a queued one.
     */
    public static void startWithRetry(Context context, AppInfo info, AppStartupManager manager) {
        // Both the removal and the new message use what 7, the case the handler treats as the
        // delayed start. info travels as the message object, and a null info makes the handler
        // skip the start.
        manager.mainHandler.removeMessages(7);
        manager.mainHandler.sendMessageDelayed(manager.mainHandler.obtainMessage(7, info), 2500);
    }

    public final native void A0(Context context, AppInfo info);

    public native void B0(AppInfo info);

    public final native void C0(AppInfo info);

    /**
     * The start itself: the engine runs the clone of info in its space; withPlugin is its prepare
     * step (message 7 passes whether the app at info's index may start with it).
     */
    public void D0(AppInfo info, boolean withPlugin) {
        LogUtil.d("AppStartupManager", "startGame: " + info + ", " + withPlugin);
        // The path, package name and uid of info pick the clone that PlatSdk launches, under the
        // manager's context.
        PlatSdk.getInstance().launchApp(context, info.getPath(), info.getPackageName(), info.getUid(), withPlugin);
    }

    /**
     * An ad page (reward or splash) is about to open before info starts: the launch window over
     * the list closes (message 2), so the ad shows in its place.
     */
    public final void E(AppInfo info) {
        LogUtil.d("AppStartupManager", "ad before launch: " + info);
        // The message is posted rather than handled inline, so the window closes on a later turn
        // of the main loop, after the caller's current work.
        mainHandler.sendEmptyMessage(2);
    }

    public native void F(AppInfo info, boolean flag);

    public native void G(AppInfo info, boolean flag, boolean flag2);

    /** The splash (or reward ad) step before a launch; listener goes on once it is done. */
    public void showSplashAd(Context context, AppInfo info, AdConfigManager.SplashListener listener) {
        // Always enables the upgrade prompt for outdated apps of type 1.
        checkAppSplash(context, info, listener, true);
    }

    public boolean isSuperVip(Context context) {
        return VipChecker.isSuperVip(context);
    }

    public final native void K(Context context, AppInfo info);

    public final native void L(Context context, AppInfo info);

    public final native void N(AppInfo info, int value);

    public final native void O(AppInfo info);

    public final native void P(AppInfo info, int value);

    public final native void Q(AppInfo info);

    public native void R(Context context, String value, AppInfo2 item, Runnable callback);

    public final native void t0(AppInfo info, boolean flag);

    /**
     * The launch from the list: the splash step, with the old-version prompt of an independent
     * app only while needShowYxs is set, then the start.
     */
    public void startSplashWithYxs(Context context, AppInfo info) {
        // The listener starts info with withPlugin false once the splash step completes. Paths
        // that never complete the listener never start the app from here.
        checkAppSplash(context, info, () -> D0(info, false), needShowYxs);
    }

    public native void v0(Context context, AppInfo info, boolean flag);

    public void setNeedShowYxs(boolean needShowYxs) {
        this.needShowYxs = needShowYxs;
    }

    public native void y0(boolean flag);

}
