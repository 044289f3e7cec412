/*
 * Launches a cloned app through a chain of steps. The static a(Context, AppInfo, boolean) makes a
 * fresh manager, and startAppSwitch runs the splash or reward-ad step. startGameDirect then calls
 * launchApp on a worker, which goes through queueIdleLaunch, launchWithPermission,
 * dataInstallLaunch, handleLaunch and launchOrDownload to reach showGmsDialog. showGmsDialog shows
 * a launch window and calls PlatformSdk.startAppNow. Per-manager flags carry state between steps:
 * directLaunch is set before startAppSwitch, and adShowing is set while a reward ad replaces the
 * splash and cleared when the step ends. The main-looper handler retries startGame every 2500 ms
 * while the VM is not loaded.
 */
package com.mibelor.dualaid.app.platforms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.abtest.AbTestManager;
import com.android.app.alone.StubActivity;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.avds.apps.AdClientConfig;
import com.android.app.content.avds.splash.SplashManager;
import pkg.PackageUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ShortCutActivity;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.LockManager;
import com.mibelor.dualaid.reward.RewardAdManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.launch.util.IHU;
import com.mibelor.dualaid.process.VL;
import com.mibelor.dualaid.shortcut.AbiChecker;
import com.mibelor.dualaid.shortcut.ApkUpdateInfo;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.ExistingAppChecker;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.shortcut.InstallChecker;
import com.mibelor.dualaid.shortcut.LaunchAnimationChecker;
import com.mibelor.dualaid.shortcut.LaunchWindowAnimator;
import com.mibelor.dualaid.shortcut.NoticeChecker;
import com.mibelor.dualaid.shortcut.ToastHelper;
import com.mibelor.dualaid.shortcut.UpdateInfo;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.interstitial.AdRewardChecker;
import com.mibelor.dualaid.interstitial.AppProxy;
import com.mibelor.dualaid.interstitial.IconFlyAnimator;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.mibelor.dualaid.util.DownloadHelper;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.model.CntConfigBean;
import com.galtenor.kxqp.model.LocalAppDefendBean;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.util.DataFileNameProvider;
import com.galtenor.kxqp.util.PackageInfoUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ASM {
    private static final Log LOG = LogFactory.getLog(ASM.class);

    private final Context context;

    /**
     * Result of AdRewardChecker.check in checkAppSplash; a reward ad can replace the splash only
     * while it is true.
     */
    private boolean rewardShown;
    /**
     * While true, startGame skips the launch animation check and goes straight to startAppSwitch
     * on the UI thread, and showGmsDialog sets PlatformSdk's launchRetryPending.
     */
    private boolean pendingStart;
    /**
     * Set true when a reward ad replaces the splash and cleared in b(..., flag). While it is true,
     * playAnimationOrLaunch neither returns early for a running clone nor picks the floating
     * window.
     */
    private boolean adShowing;
    /**
     * Set by the static a(Context, AppInfo, boolean) before startAppSwitch. When true,
     * startAppSwitch skips the path lookup, the VIP check and the splash step. startGame also
     * passes it on to the next manager it creates.
     */
    private boolean directLaunch;

    /** Whether this manager starts the apps of the private space. */
    private boolean privateMode;

    /** The clones (package:uid) that were started and have not shown yet. */
    private static final java.util.Set<String> launching = new java.util.HashSet<>();

    public ASM(Context ctx) {
        context = ctx;
    }

    public void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
    }

    /** Whether the independent (mirror) install of app is on the device. */
    public static boolean isInstalled(Context context, AppInfo app) {
        // A null name from the producer counts as not installed, and no package query is made.
        String pkg = com.android.app.alone.producer.Producer.a(app.getAppPackageName(), app.getUid());
        return pkg != null && com.android.pkg.PackageQuery.getPackageInfo(context, pkg) != null;
    }

    /**
     * Whether the clones of pkg run from the apk installed on the device (the engine keeps no copy
     * of its own for them).
     */
    public static boolean isUsingHostApk(String pkg) {
        // The lookup goes through the global config's context, not a caller's, so it reflects only
        // what the device's package manager reports.
        return com.android.pkg.PackageQuery.getPackageInfo(com.mibelor.dualaid.swipe.BaseGlobalConfig.getContext(), pkg) != null;
    }

    /** Whether app's cell shows the red point: its clone has notifications that were not read. */
    public static boolean shouldShowRedPoint(Context context, AppInfo app) {
        // Only the unread count decides; the context is not used, and a count of 0 or below hides
        // the point.
        return app.count > 0;
    }

    /** Reports a tap that starts app (the launch statistic). */
    public static void recordClick(Context context, AppInfo app) {
        com.mibelor.dualaid.statistic.StatisticUtil.reportPkgLaunch(context, app.getAppPackageName(), app.getUid());
    }

    /** Makes sure app's clone is in its space, then runs next (else tells the user why not). */
    public void prepareLaunch(Context ctx, AppInfo app, Runnable next) {
        // next is handed to IHU.prepareLaunch to run later. The callback acts only on code 1001,
        // passing the message to IHU.notifyResult; UI results are ignored.
        IHU.prepareLaunch(ctx, app.getAppPackageName(), app.getUid(), new IHU.Callback() {
            @Override
            public void onPkgResult(int resultCode, String message) {
                if (resultCode == 1001) {
                    IHU.notifyResult(ctx, 0, message);
                }
            }

            @Override
            public void onUiResult(int resultMask) {
            }
        }, next);
    }

    /**
     * Keys are package:uid, so com.example.app with uid 2 becomes com.example.app:2 and two clones
     * of one package are tracked apart. The set is static, so every manager shares it, and each
     * change locks on it.
     */
    public void setLaunching(AppInfo app, boolean isLaunching) {
        String key = app.getAppPackageName() + ":" + app.getUid();
        synchronized (launching) {
            if (isLaunching) {
                launching.add(key);
            } else {
                launching.remove(key);
            }
        }
    }

    /**
     * Runs on the main looper. Message 2 closes the launch window and resets the icon animation.
     * Message 7 is the delayed retry that startGame queues while the VM is not loaded.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2 -> {
                    LaunchWindowManager.getInstance().setLaunchStatus(false).dismissDialog();
                    IconFlyAnimator.getInstance().reset();
                }
                case 7 -> {
                    LogUtil.logInfo("AppStartupManager", "handleMessage: MSG_DELAY_START");
                    try {
                        // Before the retry, the file named by DataFileNameProvider in the app's
                        // data dir is deleted. A failure only prints a stack trace, and the retry
                        // still goes on.
                        File file = new File(context.getApplicationInfo().dataDir + "/" + DataFileNameProvider.getInstance().getFileName());
                        if (file.exists()) file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppInfo app = (AppInfo) msg.obj;
                    if (app == null) return;
                    boolean isGame = GameUtil.isPluginInstalled(app.getPath());
                    // The retry calls startGame again. If the VM is still not loaded for a plugin
                    // game, startGame queues another message 7, so retries repeat every 2500 ms
                    // until it loads.
                    startGame(app, isGame);
                }
            }
        }
    };

    /**
     * The checks run in this order: direct launch, filling an empty path, super VIP, then the
     * splash step. Direct launch and super VIP both skip the splash.
     */
    private void startAppSwitch(AppInfo appInfo) {
        LogUtil.logInfo("AppStartupManager", "handleStartAppSwitch5: " + Thread.currentThread().getName() + ", appInfo is null = " + (appInfo == null));
        Context ctx = context;
        if (ctx == null || appInfo == null) {
            return;
        }
        ctx = ctx.getApplicationContext();
        
        // 检查是否直接启动
        if (directLaunch) {
            startGameDirect(appInfo);
            return;
        }
        
        boolean emptyPath = TextUtils.isEmpty(appInfo.getPath());
        LogUtil.logInfo("AppStartupManager", "handleStartAppSwitch5: empty = " + emptyPath);
        if (emptyPath) {
            // An app with no path takes GameUtil's local save path for its package. emptyPath is
            // computed again so that the splash step below runs only if a path was found.
            appInfo.setPath(GameUtil.getInstance().getLocalSavePath(appInfo.getAppPackageName()));
            emptyPath = TextUtils.isEmpty(appInfo.getPath());
        }

        boolean isSuperVip = VipChecker.isSuperVip(ctx);
        LogUtil.logInfo("AppStartupManager", "handleStartAppSwitch5: isSuperVip = " + isSuperVip + ", empty = " + emptyPath);
        if (isSuperVip) {
            startGameDirect(appInfo);
            return;
        }

        LogUtil.logInfo("AppStartupManager", "handleStartAppSwitch5: 11111111");
        // With no path after the lookup, nothing starts and nothing is shown to the user.
        if (!emptyPath) {
            // a(context, appInfo, listener) runs checkAppSplash with z true; when that step ends,
            // startGameDirect runs.
            a(context, appInfo, () -> _lambda$iGFdv0ww2Mtx44cx7hqqheuLGcM(this, appInfo));
        }
    }

    /**
     * If the game jar for the package exists, the clone starts through startGameDirect. Otherwise
     * a native task gets the package name on the I/O thread, and the device's own install is
     * started by its launcher intent.
     */
    private void launchInstalledApp(AppInfo appInfo) {
        String packageJar = VersionManager.getInstance().getGameJarPath(appInfo.getAppPackageName());
        boolean jarExists = new File(packageJar).exists();
        
        if (jarExists) {
            startGameDirect(appInfo);
            return;
        }
        
        String packageName = appInfo.getAppPackageName();
        ThreadUtil.runOnIo(() -> _lambda$d7HkojY8QXBDqOPRtagI_1TgiFM(packageName));
        
        try {
            // A null intent (no launcher activity) starts nothing, and any exception while
            // starting is swallowed.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                // When the manager's context is the shortcut activity, it is finished so it does
                // not stay behind the started app.
                if (context instanceof ShortCutActivity) {
                    android.util.Log.d("AppStartupManager", "handleStartAppSwitch2: ShortCutActivity finish");
                    ((ShortCutActivity) context).finish();
                }
            }
        } catch (Exception e) {
        }
    }

    private void startGameDirect(AppInfo appInfo) {
        LogUtil.logInfo("AppStartupManager", "startGameNew: " + Thread.currentThread().getName());
        if (appInfo == null) {
            LogUtil.logInfo("AppStartupManager", "appInfo is null");
            return;
        }
        
        LogUtil.logInfo("AppStartupManager", "startGame: " + Thread.currentThread().getName() + ", " + appInfo);
        
        // The rest of the launch runs off the calling thread, on a worker: launchApp with the
        // manager's context and false.
        ThreadUtil.runOnWorker(() -> _lambda$vU8HegfzQsFrlVRF1TWWWRBSMwc(this, appInfo));
    }

    /**
     * z marks a plugin game. Such a launch waits for the VM: while it is not loaded, any queued
     * message 7 is replaced by one due 2500 ms later, so only one retry is pending at a time.
     */
    public void startGame(AppInfo aih, boolean z) {
        LogUtil.logInfo("AppStartupManager", "startGame " + aih + ", mCtx = " + context + ", " + Thread.currentThread().getName());
        boolean jumpClearCookie = false;
        if (context == null) {
            // With no context, nothing is launched; only a native task is run on the UI thread.
            ThreadUtil.runOnUi(() -> _lambda$trRSrcYiqhilmr7e_o2GFEFFMLo(this));
            return;
        }

        if (z) {
            boolean isGame = GameUtil.isPluginInstalled(aih.getPath());
            LogUtil.logInfo("AppStartupManager", "startGame: isGame = " + isGame);
            if (!GameUtil.isVmLoaded()) {
                handler.removeMessages(7);
                Message message = handler.obtainMessage(7);
                message.obj = aih;
                handler.sendMessageDelayed(message, 2500);
                return;
            }
        }

        LaunchAnimationChecker launchAnimationChecker = LaunchAnimationChecker.getInstance();
        // When the animation checker passes and no start is pending, a fresh manager runs the
        // launch steps with this manager's directLaunch. Otherwise this manager's startAppSwitch
        // runs on the UI thread.
        if (launchAnimationChecker.check(context, aih) && !pendingStart) {
            a(context, aih, directLaunch);
        } else {
            ThreadUtil.runOnUi(() -> _lambda$ZcE_uXc7_cvfgtKqpJiqK5KKrMU(this, aih));
        }

        // An adt of "0" removes any stored <package>_dtime value from the playTime preferences.
        if ("0".equals(aih.getAdt())) {
            SharedPreferences playTimeSp = context.getSharedPreferences("playTime", 0);
            long tm = playTimeSp.getLong(aih.getAppPackageName() + "_dtime", 0);
            if (tm != 0) {
                playTimeSp.edit().remove(aih.getAppPackageName() + "_dtime").apply();
            }
        }

        // 可以玩多少时间
        if (aih.getPlayTime() > 0) {
            // 开始玩的时间
            SharedPreferences playTimeSp = context.getSharedPreferences("playTime", 0);
            // pkgs lists the packages that have a play-time limit, joined by ';'. Example: with
            // pkgs "a.b" and package "c.d", no entry contains c.d, so pkgs becomes "a.b;c.d". With
            // pkgs empty it becomes just "c.d", with no leading ';'.
            String pkgs = playTimeSp.getString("pkgs", "");
            if (pkgs.length() > 0) {
                String[] pkgArray = pkgs.split(";");
                if (pkgArray != null) {
                    for (int i = 0; i < pkgArray.length; i++) {
                        String pkgName = pkgArray[i];
                        if (pkgName.length() > 0) {
                            // The test uses contains, so a listed entry that holds this package
                            // name as part of a longer name also counts as already listed.
                            if (pkgName.contains(aih.getAppPackageName())) {
                                jumpClearCookie = true;
                                break;
                            }
                        }
                    }
                }
                if (!jumpClearCookie) {
                    pkgs = pkgs + ";";
                }
            }
            if (!jumpClearCookie) {
                pkgs = pkgs + aih.getAppPackageName();
                playTimeSp.edit().putString("pkgs", pkgs).apply();
            }
            // The start time in ms is written under the bare package name only when none is
            // stored. Later launches keep the first time until that key is removed.
            long oldTime = playTimeSp.getLong(aih.getAppPackageName(), 0);
            if (oldTime == 0) {
                playTimeSp.edit().putLong(aih.getAppPackageName(), System.currentTimeMillis()).apply();
            }
        }
    }
    
    /**
     * Starts the clone through PlatformSdk.startAppNow. With the plugin ready, the start waits for
     * the launch window animation to end; otherwise it is made at once while checkAnimation shows
     * the window on a worker.
     */
    private void showGmsDialog(Context context, AppInfo app) {
        if (context == null) {
            return;
        }
        
        LogUtil.logInfo("AppStartupManager", "showGmsDialog: " + app);
        if (pendingStart) {
            PlatformSdk.getInstance().launchRetryPending = true;
        }

        boolean checkGms = GameUtil.isPluginReady(context, app);
        LogUtil.logInfo("AppStartupManager", "showGmsDialog: " + Thread.currentThread().getName());
        LocalAppDefendBean localAppDefendBean = NetRequestUtil.INSTANCE.getLocalAppDefendBean(context);
        int second = 0;
        if (localAppDefendBean != null) {
            // The delay in ms is the cnt_4 gear time only when that entry's switch is 1; otherwise
            // it stays 0 and no delay applies.
            CntConfigBean defendBean = localAppDefendBean.getCnt_4();
            if (defendBean != null && defendBean.getSwitch() == 1) {
                second = defendBean.getGear_time();
            }
        }
        
        // The delay applies only when it is above 0, the SDK level is above 29, the package equals
        // the one named here, and launch_wechat_success is not yet true. Example: a gear time of
        // 3000 on SDK 30 with the flag false posts the start 3000 ms later.
        boolean needDelayLaunch = second > 0 && Build.VERSION.SDK_INT > 29 && TextUtils.equals(app.getAppPackageName(), "com.tencent.mm") && !SpM.getBoolean(context, "touTiaoApi", "launch_wechat_success", false);
        LogUtil.logInfo("AppStartupManager", "showGmsDialog: checkGms = " + checkGms + ", needDelayLaunch = " + needDelayLaunch);

        if (checkGms) {
            LogUtil.logInfo("AppStartupManager", "showGmsDialog: LaunchWindowAnimation disMissDialog: ");
            // Any launch window left from earlier is closed first, so the new animator window does
            // not stack on top of it.
            LaunchWindowManager.getInstance().setLaunchStatus(false).dismissDialog();
            LaunchWindowAnimator window = new LaunchWindowAnimator();
            window.init(this.context);
            // Final copies of the delay and its flag, so the anonymous listener can capture them.
            final int gsTime = second;
            final boolean needDelay = needDelayLaunch;
            
            LaunchWindowAnimator.Listener windowListener = new LaunchWindowAnimator.Listener() {
                @Override
                public void onAnimationEnd(int i) {
                    // The native c(app, true) is called before the start is made or posted.
                    ASM.this.c(app, true);

                    // in delay ms, launch the app
                    if (needDelay) {
                        handler.postDelayed(() -> launchNow(app), gsTime);
                    } else {
                        PlatformSdk.getInstance().startAppNow(ASM.this.context, app.getPath(), app.getAppPackageName(), app.getUid(), app.withPlugin);
                    }
                }
                
                private void launchNow(AppInfo appInfo) {
                    PlatformSdk.getInstance().startAppNow(ASM.this.context, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
                }
            };
            
            window.play(app.getAppPackageName(), app.getUid(), windowListener);
        } else {
            // forceAnim is needDelayLaunch and ignoreAdTime is true, so the window still shows for
            // a running clone. The start here does not wait for any animation.
            checkAnimation(app, true, needDelayLaunch);
            LogUtil.logInfo("AppStartupManager", "showGmsDialog: startAppNew " + app.getAppPackageName() + ", " + Thread.currentThread().getName());
            if (needDelayLaunch) {
                handler.postDelayed(() -> _lambda$ch9nPdybJId4ArvzmGuIHTx2zmw(this, app), second);
            } else {
                PlatformSdk.getInstance().startAppNow(this.context, app.getPath(), app.getAppPackageName(), app.getUid(), app.withPlugin);
            }
        }
    }

    /**
     * z is ignoreAdTime and z2 is forceAnim, as the log names them. Both reach
     * playAnimationOrLaunch through the lambda, and the work runs on a worker thread.
     */
    public void checkAnimation(AppInfo aih, boolean z, boolean z2) {
        LogUtil.logInfo("AppStartupManager", "checkAnimation: ignoreAdTime = " + z + ", forceAnim = " + z2 + ", " + Thread.currentThread().getName());
        Runnable playAnimationOrLaunchRunnable = () -> _lambda$mtlQdzKRVJtFwEEZl1W7bign3_o(this, aih, z2, z);
        LogUtil.logInfo("AppStartupManager", "checkAnimation: " + Thread.currentThread().getName());
        ThreadUtil.runOnWorker(playAnimationOrLaunchRunnable);
    }

    /**
     * Picks which launch window to show on the UI thread. A clone counts as running only when the
     * VM is loaded, the existing-app check fails and PlatformSdk reports it running.
     */
    private void playAnimationOrLaunch(AppInfo app, boolean z, boolean z2) {
        if (context == null) {
            return;
        }
        boolean isRunning = false;
        boolean isVmLoaded = GameUtil.isVmLoaded();
        
        if (isVmLoaded) {
            boolean isReady = ExistingAppChecker.getInstance().check(context, app);
            boolean isRunningApp = PlatformSdk.getInstance().isAppRunning(context, app.getAppPackageName(), app.getUid());
            LogUtil.logInfo("AppStartupManager", "checkAnimation: " + isReady + ", " + isRunningApp);
            isRunning = !isReady && isRunningApp;
        }

        LogUtil.logInfo("AppStartupManager", "checkAnimation: ptLoaded = " + isVmLoaded + ", isRalArm64 = " + app.isRalArm64() + ", running = " + isRunning + ", timeIsOk = " + adShowing);
        
        // A running clone with z false and no ad showing gets no window at all.
        if (!z && isVmLoaded && isRunning && !adShowing) {
            return;
        }

        boolean hasPermission = LaunchWindowManager.getInstance().hasFloatPermission(context);
        // A non-safe app with overlay permission and no ad showing gets the floating window and
        // the method returns. Safe apps never get the floating window.
        if (app.getSafe() ? false : hasPermission && !adShowing) {
            ThreadUtil.runOnUi(() -> _lambda$tyCVsBdMrCQXcVlm3fl5aTuvajc(this, app));
            return;
        }

        // && binds before ||, so this reads z || !isRunning || (!z2 && adShowing). Example: z
        // false, running, adShowing true and z2 true give false, so no window is shown.
        if (z || !isRunning || !z2 && adShowing) {
            ThreadUtil.runOnUi(() -> _lambda$7Wh77ZsGiyobmb_k2aSYUQ5lxwQ(this, app));
        }
    }

    /**
     * ctx must be an Activity, since it is cast for VL.a; the runnable passed there continues with
     * queueIdleLaunch.
     */
    public void launchApp(Context ctx, AppInfo app, boolean z) {
        LogUtil.logInfo("AppStartupManager", "launchApp: " + app);
        Context context = ctx;
        AppInfo aih = app;

        // With an empty path and package info enabled, the user is sent to download the app
        // instead of a launch.
        if (TextUtils.isEmpty(aih.getPath()) && PackageInfoUtil.isEnabled()) {
            DownloadHelper.startDownload(context, aih.getAppPackageName());
            return;
        }

        VL.a((Activity) ctx, () -> _lambda$LOBy8HsduAjDXmFWLHyg1LW0FkA(this, ctx, app));
    }

    private void queueIdleLaunch(Context context, AppInfo app) {
        // The launch continues with launchWithPermission, whichever branch below runs it.
        Runnable launchRunnable = () -> _lambda$2gf__zWkOTLGS_arhzVBcu_Ai98(this, context, app);
        UpdateInfo updateInfo = ApkUpdateInfo.getInstance(context).getUpdateInfo();
        LogUtil.logInfo("AppStartupManager", "queueIdle: upl = " + updateInfo);
        
        ApkUpdateInfo apkUpdateInfo = ApkUpdateInfo.getInstance(context);
        // If a downloaded host update file is ready and its version is not installed, the launch
        // waits on the update. On onReady it launches, and on onWaiting it shows a loading toast.
        if (updateInfo != null && apkUpdateInfo.isReady(context)) {
            if (!TextUtils.isEmpty(updateInfo.getFilePath()) && apkUpdateInfo.isFileReady(updateInfo.getFilePath()) && !apkUpdateInfo.isVersionInstalled(context, updateInfo.getVersion())) {
                apkUpdateInfo.setListener(new ApkUpdateInfo.Listener() {
                    @Override
                    public void onReady() {
                        AbiChecker.launchAppWithMasterAssitant(context, app, launchRunnable);
                    }

                    @Override
                    public void onWaiting() {
                        ToastHelper.show(context, R.string.dialog_loading);
                    }
                });
                
                // The update is marked pending and its info cleared, so the next call takes the
                // direct path at the end.
                apkUpdateInfo.setPending(context, true);
                apkUpdateInfo.setUpdateInfo(null);
                return;
            }
        }
        
        AbiChecker.launchAppWithMasterAssitant(context, app, launchRunnable);
    }

    private void launchWithPermission(Context context, AppInfo app) {
        // NoticeChecker's result code goes to dataInstallLaunch, which only logs it.
        NoticeChecker.check(context, app, (result) -> _lambda$htFa_CebnADWLAWVHVrbssm2kxQ(this, context, app, result));
    }

    private void dataInstallLaunch(Context context, AppInfo app, int resultCode) {
        android.util.Log.d("AppStartupManager", "dataInstallLaunch onResult: " + resultCode);
        // Once IHU.prepareLaunch is done, the launch goes on in handleLaunch. Code 1001 is passed
        // to the user through IHU.notifyResult, and the UI mask is only logged.
        IHU.prepareLaunch(
                context,
                app.getAppPackageName(),
                app.getUid(),
                new IHU.Callback() {
                    @Override
                    public void onPkgResult(int resultCode, String message) {
                        android.util.Log.d("AppStartupManager", "dataInstallLaunch handleUIWithPkg: " + resultCode + ", " + message);
                        if (resultCode == 1001) {
                            IHU.notifyResult(context, 0, message);
                        }
                    }

                    @Override
                    public void onUiResult(int resultMask) {
                        android.util.Log.d("AppStartupManager", "dataInstallLaunch handleUI: flag = " + resultMask);
                    }
                },
                () -> _lambda$t6__qz5oJAp1AG8Ewe9O3ntrMnY(this, context, app)
        );
    }

    /**
     * The lock comes first. Then, if InstallChecker returns true, it takes over with
     * launchOrDownload as its continuation; otherwise launchOrDownload runs at once.
     */
    public void handleLaunch(Context context, AppInfo app) {
        android.util.Log.d("AppStartupManager", "dataInstallLaunch handleLaunch: ");

        // A clone under the app lock opens the lock keypad, which starts it once the code is right.
        if (LockManager.getInstance().isLocked(context, app)) {
            showLock(context, app);
            return;
        }
        
        if (InstallChecker.check(context, app, () -> _lambda$tedJvw_1pfJyo5gDXewnjRyt4fc(this, context, app))) {
            return;
        }
        
        launchOrDownload(context, app);
    }
    
    /** Opens the lock keypad (show_lock_app) with the clone that it starts after the right code. */
    private static void showLock(Context context, AppInfo app) {
        // The intent is limited to this app's package. It carries path, package, uid, plugin and
        // ABI flags so the lock screen can start the clone itself, and NEW_TASK lets a
        // non-Activity context start it.
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("path", app.getPath());
        bundle.putString("packageName", app.getAppPackageName());
        bundle.putInt("uid", app.getUid());
        bundle.putBoolean("withPlugin", app.withPlugin);
        bundle.putBoolean("arm64", app.isArm64());
        bundle.putBoolean("ralArm64", app.isRalArm64());
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Both branches end in showGmsDialog. With the plugin ready it runs on the UI thread with the
     * given context; otherwise it runs on the main thread with the manager's own context.
     */
    private void launchOrDownload(Context context, AppInfo app) {
        boolean isPluginReady = GameUtil.isPluginReady(context, app);
        if (isPluginReady) {
            ThreadUtil.runOnUi(() -> _lambda$GpB5RNjm3gRP2QkM7FvLx8iJAi4(this, context, app));
            return;
        }
        ThreadUtil.runOnMain(() -> _lambda$Bx9r1tJvoXJ4wb7YO83oOiBM2Cg(this, app));
    }

    /**
     * Ends the splash step in one of three ways: through the stub for install type 1 apps, through
     * a reward ad in the JP1 test, or at once via b(..., false) in any other case.
     */
    public void checkAppSplash(Context ctx, AppInfo app, SplashManager.NextListener nextListener, boolean z) {
        Context context = ctx;

        // 检查是否需要启动桩应用
        if (app.getAppInstallType() == 1) {
            // AppProxy maps package and uid to a target package; an empty result skips the stub
            // checks.
            String targetPkg = new AppProxy().getStringByInt(app.getAppPackageName(), app.getUid());
            if (!TextUtils.isEmpty(targetPkg)) {
                // 检查目标应用是否已安装
                if (PackageUtil.getPackageInfo(this.context, targetPkg, true) != null) {
                    // With the target installed, z set and a version below 41, the stub launches
                    // and the step stops here. Its third argument is true only below 40: 39 gives
                    // true, 40 gives false, and 41 or above goes on to the ad gate.
                    int localVersion = GameUtil.getVersionCode(ctx, targetPkg);
                    android.util.Log.d("AppStartupManager", "startOrInstallIndependentApp: apkVersion=$apkVersion, ${BuildConfig.mirrorVersionCode}, $checkVersion");
                    
                    // z 为真且本地版本较低时启动桩
                    if (z && (localVersion < 41)) {
                        StubActivity.launchStub((Activity) context, GameUtil.getInstance().getLocalSavePath(targetPkg), 
                                localVersion < 40, null, () -> _lambda$AEZiKc3y4eslVa8GaCpRHxmU_VU(this, ctx, app, nextListener), 
                                () -> _lambda$39F0PbfDRtpclM4dhGnbLlzx16U(ctx, app));
                        return;
                    }
                } else {
                    // With the target not installed, the listener runs at once and the ad gate is
                    // skipped.
                    LogUtil.logInfo("AppStartupManager", "checkAppSplash: localPackageInfo is null");
                    if (nextListener != null) {
                        nextListener.handleNex();
                    }
                    return;
                }
            }
        }

        if (AbTestManager.isJP1Enabled()) {
            int rewardCount = SpM.getInt(context, "adConfig", "jp_reward_show_time", 0);
            long lastZeroTime = SpM.getLong(context, "user_phone_info", "jp_start_app_tomorrow_zero", 0L);
            int appCount = SpM.getInt(context, "user_phone_info", "jp_start_app_time", 0);
            
            // When the current time is past jp_start_app_tomorrow_zero, the stored reward count is
            // reset to 0 and both local counts restart from 0.
            if (System.currentTimeMillis() > lastZeroTime) {
                SpM.putInt(context, "adConfig", "jp_reward_show_time", 0);
                rewardCount = 0;
                appCount = 0;
            }
            appCount++;
            
            int maxRewardCount = AdClientConfig.getUserMaxRewardCount(context);
            int rewardReplaceCount = AdClientConfig.getRewardReplaceSplashCount(context);
            int everyTime = AdClientConfig.getReplaceOnceEveryN(context);
            // res picks which launches may replace the splash. Example: with a replace count of 3
            // and everyTime 2, launches 3, 5 and 7 pass, while 4 and 6 do not. An everyTime below
            // 2 lets every launch from 3 on pass.
            boolean res = appCount >= rewardReplaceCount && (everyTime < 2 || (appCount - rewardReplaceCount) % everyTime == 0);
            
            rewardShown = AdRewardChecker.check(2, InitFactory.getPref("sl", 2), ctx, true, app.getAppPackageName());
            android.util.Log.d("AppStartupManager", "checkAppSplash: rewardCount = " + rewardCount + ", " + maxRewardCount + ", " + rewardShown + ", " + res + ", " + appCount + ", " + rewardReplaceCount + ", " + everyTime);
            
            // A reward ad shows only if the checker allows it, today's count is under the max, and
            // res holds. Any failed gate falls through to the plain end of the step.
            if (rewardShown) {
                if (rewardCount < maxRewardCount) {
                    if (res) {
                        // adShowing is set and the stored count raised before the ad loads, so the
                        // count grows even if the ad never shows.
                        adShowing = true;
                        SpM.putInt(context, "adConfig", "jp_reward_show_time", rewardCount + 1);
                        d(app);
                        
                        BiReport.builder().putKey("da_ad_position_new", "\u5e94\u7528").putKey("da_ad_type_new", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a").putKey("da_ad_pull_status", "\u6fc0\u52b1\u89c6\u9891\u8d77\u70b9").putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity()).putKey("da_day_app_launch_count", appCount).apply("da_ad_event_show");
                        
                        RewardAdManager rewardAdManager = new RewardAdManager("\u5e94\u7528");
                        rewardAdManager.loadRewardAdForApp((Activity) ctx,
                                rewardAvd -> _lambda$YhwQ2O813NMCxvM1zZPTIt_cYxo(this, ctx, app, nextListener, rewardAdManager, rewardAvd),
                                new CallBackForAdAction() {
                            boolean rewardValid = false;

                            @Override
                            public void onAdDismiss(int reason) {
                                android.util.Log.d("AppStartupManager", "onAdDismiss: isRewardValid = " + rewardValid);
                                // Dismissal ends the step with flag true, so the launch continues
                                // whether or not the reward was earned.
                                ASM.this.b(context, app, nextListener, true);
                            }

                            @Override
                            public void onHandle(int action, Map<String, Object> params) {
                                LogUtil.logInfo("AppStartupManager", "onHandle: action = " + action + ", map = " + params);
                                // adReward, when present and non-null, is cast to boolean; a value
                                // of another type throws ClassCastException.
                                if (params.containsKey("adReward")) {
                                    Object rewardValue = params.get("adReward");
                                    if (rewardValue != null) {
                                        rewardValid = (boolean) rewardValue;
                                    }
                                }
                                // Action 1002 ends the step the same way a dismissal does.
                                if (action == 1002) {
                                    ASM.this.b(context, app, nextListener, true);
                                }
                            }

                            @Override
                            public void onRemember() {
                            }
                        });
                        return;
                    }
                }
            }
        }

        // 默认继续处理流程
        b(context, app, nextListener, false);
    }

    static native Context access$3500(ASM asm);

    private native void a();

    private native void a(Context context, AppInfo appInfo, SplashManager.NextListener listener, RewardAdManager manager, RewardAvd rewardAvd);

    /**
     * Starts appInfo through the launch steps with a fresh manager for context; flag is the
     * direct-launch choice (skip the path lookup and the VIP check).
     */
    public static void a(Context context, AppInfo appInfo, boolean flag) {
        ASM asm = new ASM(context);
        // directLaunch must be set before startAppSwitch, which reads it first.
        asm.directLaunch = flag;
        asm.startAppSwitch(appInfo);
    }

    static native void access$5700(ASM asm, Context context, AppInfo appInfo, SplashManager.NextListener listener, boolean flag);

    static native void access$5800(ASM asm, AppInfo appInfo);

    private native void a(AppInfo appInfo, int value);

    private static native void a(String packageName);

    static native Handler access$6000(ASM asm);

    private native void b(Context context, AppInfo appInfo, SplashManager.NextListener listener);

    /**
     * The end of the splash step: flag says whether a reward ad stood in for the splash; the ad no
     * longer shows, and the launch goes on through listener.
     */
    private void b(Context context, AppInfo appInfo, SplashManager.NextListener listener, boolean flag) {
        LogUtil.logInfo("AppStartupManager", "splash step done: reward = " + flag + ", " + appInfo);
        // adShowing is cleared before the listener runs, so the window choice in
        // playAnimationOrLaunch no longer sees an ad.
        adShowing = false;
        if (listener != null) {
            listener.handleNex();
        }
    }

    private native void b(AppInfo appInfo, int value);

    public static native boolean b(Context context, AppInfo appInfo);

    public static native void c(Context context, AppInfo appInfo);

    private native void d(AppInfo appInfo);

    private native void d(AppInfo appInfo, boolean flag);

    private native void e(AppInfo appInfo);

    private native void f(AppInfo appInfo);

    private static native void g(Context context, AppInfo appInfo);

    private native void g(AppInfo appInfo);

    private native void h(Context context, AppInfo appInfo);

    private native void h(AppInfo appInfo);

    private native void i(AppInfo appInfo);

    private native void j(Context context, AppInfo appInfo);

    private native void j(AppInfo appInfo);

    private native void k(AppInfo appInfo);

    private native void l(Context context, AppInfo appInfo);

    private native void l(AppInfo appInfo);

    private static void _lambda$2gf__zWkOTLGS_arhzVBcu_Ai98(ASM asm, Context context, AppInfo appInfo) {
        // The runnable that queueIdleLaunch hands to AbiChecker or the update listener lands here.
        asm.launchWithPermission(context, appInfo);
    }

    private static native void _lambda$39F0PbfDRtpclM4dhGnbLlzx16U(Context context, AppInfo appInfo);

    /** The launch window over the screen that starts the clone. */
    private static void _lambda$7Wh77ZsGiyobmb_k2aSYUQ5lxwQ(ASM asm, AppInfo appInfo) {
        LaunchWindowManager.getInstance().setFloatWindow(false).setLaunchInfo(appInfo).setLaunchStatus(true)
                .showAppAnimationDialog(asm.context, true);
    }

    private static native void _lambda$AEZiKc3y4eslVa8GaCpRHxmU_VU(ASM asm, Context context, AppInfo appInfo, SplashManager.NextListener listener);

    private static void _lambda$Bx9r1tJvoXJ4wb7YO83oOiBM2Cg(ASM asm, AppInfo appInfo) {
        // The main-thread branch of launchOrDownload uses the manager's context, not the caller's.
        asm.showGmsDialog(asm.context, appInfo);
    }

    private static void _lambda$GpB5RNjm3gRP2QkM7FvLx8iJAi4(ASM asm, Context context, AppInfo appInfo) {
        asm.showGmsDialog(context, appInfo);
    }

    private static void _lambda$LOBy8HsduAjDXmFWLHyg1LW0FkA(ASM asm, Context context, AppInfo appInfo) {
        asm.queueIdleLaunch(context, appInfo);
    }

    private static native void _lambda$YhwQ2O813NMCxvM1zZPTIt_cYxo(ASM asm, Context context, AppInfo appInfo, SplashManager.NextListener listener,
            RewardAdManager manager, RewardAvd rewardAvd);

    private static void _lambda$ZcE_uXc7_cvfgtKqpJiqK5KKrMU(ASM asm, AppInfo appInfo) {
        asm.startAppSwitch(appInfo);
    }

    private static void _lambda$ch9nPdybJId4ArvzmGuIHTx2zmw(ASM asm, AppInfo appInfo) {
        // The delayed start posted by showGmsDialog when no plugin is ready, using the manager's
        // context.
        PlatformSdk.getInstance().startAppNow(asm.context, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
    }

    private static native void _lambda$d7HkojY8QXBDqOPRtagI_1TgiFM(String packageName);

    private static void _lambda$htFa_CebnADWLAWVHVrbssm2kxQ(ASM asm, Context context, AppInfo appInfo, int result) {
        // The NoticeChecker result is passed on only as a logged code.
        asm.dataInstallLaunch(context, appInfo, result);
    }

    private static void _lambda$iGFdv0ww2Mtx44cx7hqqheuLGcM(ASM asm, AppInfo appInfo) {
        asm.startGameDirect(appInfo);
    }

    /**
     * Parameters arrive as forceAnim then ignoreAdTime, but playAnimationOrLaunch takes
     * ignoreAdTime first, so the order is swapped here.
     */
    private static void _lambda$mtlQdzKRVJtFwEEZl1W7bign3_o(ASM asm, AppInfo appInfo, boolean forceAnim, boolean ignoreAdTime) {
        asm.playAnimationOrLaunch(appInfo, ignoreAdTime, forceAnim);
    }

    private static void _lambda$t6__qz5oJAp1AG8Ewe9O3ntrMnY(ASM asm, Context context, AppInfo appInfo) {
        // The continuation of IHU.prepareLaunch in dataInstallLaunch.
        asm.handleLaunch(context, appInfo);
    }

    private static void _lambda$tedJvw_1pfJyo5gDXewnjRyt4fc(ASM asm, Context context, AppInfo appInfo) {
        // The continuation that InstallChecker runs once it has taken over.
        asm.launchOrDownload(context, appInfo);
    }

    private static native void _lambda$trRSrcYiqhilmr7e_o2GFEFFMLo(ASM asm);

    /** The launch window as a floating window (overlay permission given), so it stays over the clone. */
    private static void _lambda$tyCVsBdMrCQXcVlm3fl5aTuvajc(ASM asm, AppInfo appInfo) {
        LaunchWindowManager.getInstance().setFloatWindow(true).setLaunchInfo(appInfo).setLaunchStatus(true)
                .showAppAnimationDialog(asm.context, true);
    }

    private static void _lambda$vU8HegfzQsFrlVRF1TWWWRBSMwc(ASM asm, AppInfo appInfo) {
        // The worker task of startGameDirect; this enters launchApp with the manager's own
        // context.
        asm.launchApp(asm.context, appInfo, false);
    }

    public native void a(Context context, AppInfo appInfo);

    /** The splash (or reward ad) step before a launch; listener goes on once it is done. */
    public void a(Context context, AppInfo appInfo, SplashManager.NextListener listener) {
        checkAppSplash(context, appInfo, listener, true);
    }

    public native void a(AppInfo appInfo, boolean flag);

    public native void a(boolean flag);

    public native void c(AppInfo appInfo, boolean flag);
}
