/*
 * Runs a launch request from a home-screen shortcut for a cloned app, identified by the gameid,
 * gamelib and user extras, and finishes itself once the launch is handed off or refused. onCreate
 * either waits for the plugin layer to load by polling message 9, or calls routeLaunch at once.
 * routeLaunch may divert the request to a gesture-password check, a splash or interstitial
 * activity, or a re-open after set-up; otherwise it shows the launch window and resolves the
 * AppInfo. Each resume then runs update, VM, login, VIP and permission checks before posting
 * checkImportLogin, whose callback chain ends in handleLaunch, checkNeedInstall and startMultiApp.
 * A main-looper Handler with integer message codes orders the deferred steps across worker
 * threads. Static fields hold the current target and the isLaunchApp flag, which blocks finish()
 * while another app is being started.
 */
package com.mibelor.dualaid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.splash.SplashManager;
import com.android.pkglist.AdInitializer;
import com.android.router.service.ServiceRouter;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.app.platforms.ASM;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.statist.StatistReflector;
import com.mibelor.dualaid.launch.util.IHU;
import com.mibelor.dualaid.platform.PayUtil;
import com.mibelor.dualaid.process.VmLoader;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.SecurePrefHelper;
import com.mibelor.dualaid.shortcut.RidManager;
import com.mibelor.dualaid.shortcut.AppInitializer;
import com.mibelor.dualaid.shortcut.AbiChecker;
import com.mibelor.dualaid.shortcut.AppLaunchHelper;
import com.mibelor.dualaid.shortcut.Arm64Checker;
import com.mibelor.dualaid.shortcut.InstallChecker;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.ServerHelper;
import com.mibelor.dualaid.shortcut.ActivityGuard;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.PackageChecker;
import com.mibelor.dualaid.shortcut.SpecialAppDialogUtil;
import com.mibelor.dualaid.shortcut.SplashActivity;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.shortcut.AppUsageTracker;
import com.mibelor.dualaid.shortcut.ApkUpdateInfo;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.shortcut.IntentHandler;
import com.mibelor.dualaid.shortcut.NetworkRequester;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.ExistingAppChecker;
import com.mibelor.dualaid.shortcut.UserInfoHelper;
import com.mibelor.dualaid.account.LoginActivity;
import com.mibelor.dualaid.shortcut.VipDailyPriceUtils;
import com.mibelor.dualaid.shortcut.NoticeChecker;
import com.mibelor.dualaid.shortcut.LaunchAnimationChecker;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.shortcut.PermissionHelper;
import com.mibelor.dualaid.shortcut.UpdateInfo;
import com.mibelor.dualaid.shortcut.LastTimeStore;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.mibelor.dualaid.interstitial.ShareHelper;
import com.mibelor.dualaid.interstitial.AppProxy;
import com.mibelor.dualaid.interstitial.InterstitialAdManager;
import com.mibelor.dualaid.interstitial.AdRewardChecker;
import com.mibelor.dualaid.interstitial.FfhPkgChecker;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.VMCapFlagUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.callback.SimpleCallback;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.network.NetworkApi;
import com.galtenor.kxqp.pay.DiscountHelper;
import com.galtenor.kxqp.process.VmConfigBean;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.PayDialogUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ParamBuilder;
import com.galtenor.kxqp.util.background.BackgroundInitializer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 快捷方式打开
 */
public class ShortCutActivity extends Activity implements PageNameProvider {

    /**
     * Plugin launch mode. updatePluginState sets 1 when the external plugin package is installed
     * and enabled, and 0 otherwise; launchAnimationForApp moves 1 to 2. Mode 2 stretches the
     * delayed finish in mOnResumeRunnable to 3000 ms and stops it clearing animation views. Mode 1
     * makes handleLaunch load the VM environment without the 200 ms delay.
     */
    private static int gamePluginMode;
    /**
     * Static, so every instance shares it. While it is true, the overridden finish() does nothing,
     * onPause, onStart and onStop return early, and handleResume skips its checks. callMultiAction
     * sets it; onCreate, handleLaunch, proceedWork, finish() and onDestroy clear it.
     */
    private static boolean isLaunchApp = false;
    /**
     * The current target lives in static fields, so handler message 2 and mOnResumeRunnable read
     * whatever onCreate or onNewIntent stored last, even if a different instance stored it.
     */
    private static String gameLib;
    private static String gameId;
    private static int user;
    private static boolean isVp;
    private static boolean isRalArm64;
    public final boolean debugFlag = false;
    FrameLayout frameLayout;
    AnimationDrawable animationDrawable;
    /**
     * Bound to the main looper, so every message case runs on the UI thread even when the message
     * is sent from worker, IO or other ThreadUtil threads. onNewIntent and onDestroy clear all of
     * its pending messages and callbacks.
     */
    private final Handler handler;
    private SharedPreferences userInfoPrefs;
    private boolean toInStall64;
    private AppInfo mAppInfo;
    //启动是否成功
    private boolean appStarted;
    private Context context;
    /**
     * A snapshot of GameUtil.isPtLoaded, taken in onCreate and refreshed by message 9. onResume
     * only calls handleResume when it is true, so a resume that arrives before the plugin layer is
     * ready does nothing.
     */
    private boolean ptLoaded;
    private Dialog offlineDialog;
    private ServerHelper serverHelper;
    /**
     * Counts the readiness checks made by message 7. Only checks that obtained a non-null
     * StatistReflector are counted, and polling stops once the count reaches 5.
     */
    private int mCheckCounts;
    private Dialog loadingDialog;
    private Runnable mStopAnimationRunnable;
    private boolean launchDone = false;
    /**
     * Set by callMultiAction. onStop then clears isLaunchApp and finishes, so the activity closes
     * once the external package's activity covers it.
     */
    private boolean multiActionCalled = false;
    /**
     * When false, onStop skips its finish logic once and then sets this back to true.
     */
    boolean shouldFinishOnStop = true;
    /**
     * Guard in startMultiApp so only one message 6 plugin load is queued at a time. The worker
     * resets it after the load attempt, whether or not the attempt threw.
     */
    private boolean loading = false;
    /**
     * Guard in startUiLaunch so a second path launch is ignored while recordPathIcon is still
     * running on the IO thread.
     */
    private boolean uiLaunching = false;
    private String slPref;
    /**
     * Result of the splash-ad check in routeLaunch, forced to true when the interstitial check
     * passes. True sends launchAnimationForApp down its timed branch, and makes checkNeedInstall
     * show the launch window even when the app is already running.
     */
    private boolean timeIsOk;
    /**
     * Time of the first mOnResumeRunnable run that got past the early checks. It separates a quick
     * repeat resume from a later one.
     */
    private long resumeStartTime = 0;

    public static boolean isLaunchApp() {
        return isLaunchApp;
    }

    public static void setLaunchApp(boolean launchApp) {
        isLaunchApp = launchApp;
    }

    /**
     * Chooses how the launch window appears. With float permission and no ad shown (timeIsOk
     * false), LaunchAnimationChecker may handle it; if the checker does not, the animation dialog
     * is shown with no timeout. Without the permission, or after an ad, the dialog is shown and a
     * stop is scheduled. Any earlier stop is removed first, so only the newest timeout fires.
     */
    private void launchAnimationForApp(AppInfo appInfo) {
        Log.d("ShortCutActivity", "launchAnimationForApp timeIsOk = " + timeIsOk);
        if (LaunchWindowManager.getInstance().hasFloatPermission(context) && !timeIsOk) {
            if (!LaunchAnimationChecker.getInstance().handleAnimation(context, appInfo)) {
                LaunchWindowManager.getInstance().setLaunchStatus(true).setLaunchInfo(appInfo).showAppAnimationDialog(context, false);
            }
        } else {
            // Records that the launch window was shown in plugin mode, which lengthens the delayed
            // finish later on.
            if (gamePluginMode == 1) {
                gamePluginMode = 2;
            }
            LaunchWindowManager.getInstance().setLaunchInfo(appInfo).setLaunchStatus(true).showAppAnimationDialog(context, false);
            handler.removeCallbacks(mStopAnimationRunnable);
            // Timeout before the window is taken down: 5 minutes for packages InstallChecker
            // treats as special, otherwise 100 seconds (100000 ms). The runnable is stored so the
            // next call can remove it.
            handler.postDelayed(mStopAnimationRunnable = ShortCutActivity::stopAnimation,
                    InstallChecker.isSpecialPkg(appInfo.getAppPackageName()) ? TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(100));
        }

    }

    private static void stopAnimation() {
        LaunchWindowManager.getInstance().setLaunchStatus(false).dismissDialog();
    }

    /**
     * Sends the counter report off the main thread. It is called only after the statistics SDK
     * reports that its initialisation is over.
     */
    private void startStatisticTask() {
        ThreadUtil.runAsync(ShortCutActivity.this::reportStatistic);
    }

    private void reportStatistic() {

        EventTracker.getInstance().newEvent().setType(127).setEventId(1).buildCounter().report(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The handler is built in the constructor so it exists before onCreate runs. Message codes: 9
     * polls plugin load, 6 loads plugins and then continues, 2 re-resolves the app and starts it,
     * 1 starts a path-based UI launch, 3 shows the launch window and starts the app, 4 closes the
     * launch window, 7 polls the statistics SDK, and 5 finishes.
     */
    public ShortCutActivity() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d("ShortCutActivity", "handleMessage  msg = " + msg.what);
                switch (msg.what) {
                    case 9:
                        ptLoaded = GameUtil.isPtLoaded();
                        Log.d("ShortCutActivity", "handleMessage: MSG_CHECK_VM_INIT_OVER "
                                + "ptLoaded = " + ptLoaded);
                        // Once loaded, the routeLaunch that onCreate postponed runs here.
                        // handleResume is called by hand because onResume already ran while
                        // ptLoaded was false.
                        if (ptLoaded) {//已经初始化过，直接重新添加启动窗口
                            handler.removeMessages(9);
                            routeLaunch((context));
                            if (!isFinishing()) {
                                handleResume();
                            }
                        } else {
                            // Polls every 500 ms, with no upper bound, until the plugin layer
                            // reports loaded. Removing the message first keeps at most one poll
                            // pending.
                            handler.removeMessages(9);
                            handler.sendEmptyMessageDelayed(9, 500);
                        }
                        break;

                    case 6: {
                        // 加载插件后继续启动
                        Object obj = msg.obj;
                        // Plugin initialisation runs on a worker, and the follow-up message is
                        // sent back to this main-thread handler.
                        ThreadUtil.runOnWorker(() -> {
                            try {
                                boolean ptLoaded1 = GameUtil.isPtLoaded();
                                LogUtil.logInfo("ShortCutActivity", "MSG_LOAD_PLT = " + ptLoaded1);
                                if (!ptLoaded1) {
                                    GameUtil.getInstance().initPlugins(getApplicationContext());
                                }

                                //如果对象不为空可以直接从uiLaunch启动
                                if (obj != null && obj instanceof String) {
                                    handler.removeMessages(1);
                                    Message obtain = handler.obtainMessage(1);
                                    obtain.obj = obj;
                                    handler.sendMessage(obtain);
                                } else {
                                    //启动多开  第一次启动延时一点
                                    handler.removeMessages(2);
                                    Message obtain = handler.obtainMessage(2);
                                    obtain.obj = obj;
                                    handler.sendMessageDelayed(obtain, 10);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reset outside the try, so a failed load still lets startMultiApp
                            // queue another attempt.
                            loading = false;
                        });
                        break;
                    }

                    case 2: {
                        // Re-parses from the static target instead of using a stored AppInfo, so a
                        // target changed by onNewIntent is the one used. A null result drops the
                        // launch without feedback.
                        AppInfo appInfo = VersionManager.getInstance().parseAppInfo(gameId, gameLib, user, isRalArm64);
                        if (appInfo != null) {
                            checkAssistantPermission(appInfo);
                        }
                        break;
                    }

                    case 1: {
                        String path = (String) msg.obj;
                        if (path == null) {
                            return;
                        }
                        startUiLaunch(path);

                        break;
                    }
                    case 3: {
                        // 带启动窗口启动应用
                        frameLayout = (FrameLayout) findViewById(R.id.fram_layout);
                        Object obj = msg.obj;
                        Object[] args = null;
                        // obj is the Object[] built by checkNeedInstall: the AppInfo, a Boolean
                        // launch-after-import-login flag, then the path string. A missing or empty
                        // array ends the case here.
                        if (obj != null && obj instanceof Object[]) {
                            args = (Object[]) obj;
                        }
                        if (args == null || args.length == 0) {
                            return;
                        }
                        AppInfo appInfo = (AppInfo) args[0];
                        boolean launchAfterImportLogin = (Boolean) args[1];
                        String pkgName = (String) args[2];
                        if (appInfo != null) {
                            // The window is shown before the app is started, so it covers the
                            // launch.
                            launchAnimationForApp(appInfo);
                            startMultiApp(appInfo, launchAfterImportLogin, pkgName);
                        }
                        break;
                    }
                    case 4: {
                        // Timeout sent by checkNeedInstall after 5 minutes or 100 seconds.
                        // clearAnimationViews also removes any further message 4.
                        clearAnimationViews();
                        LaunchWindowManager.getInstance().setLaunchStatus(false).dismissDialog();
                        break;
                    }

                    case 7: {
                        // Example: the first four checks report false and the fifth also reports
                        // false, so mCheckCounts becomes 5 and the next message 7 stops. A null
                        // reflector below retries every second without being counted.
                        if (mCheckCounts >= 5) {//检测五次，若还是失败就别检测了。
                            handler.removeMessages(7);
                            return;
                        }

                        // A null reflector means it is not available yet, so the check is retried
                        // in 1 s.
                        StatistReflector statistic = StatistReflector.create(context, "com.mibelor.dualaid.eos45ur33yoxe");
                        if (statistic == null) {
                            handler.removeMessages(7);
                            handler.sendEmptyMessageDelayed(7, 1000);
                            return;
                        }
                        boolean result = statistic.isSdkInitOver();
                        mCheckCounts++;
                        LogUtil.logInfo("ShortCutActivity", "MSG_STATISTICS_CODE_START result = " + result + ", mCheckCounts = " + mCheckCounts);
                        if (result) {
                            startStatisticTask();
                            handler.removeMessages(7);
                        } else {
                            handler.removeMessages(7);
                            handler.sendEmptyMessageDelayed(7, 1000);
                        }
                        break;
                    }

                    // Delayed finish used by onPause, onBackPressed and mOnResumeRunnable. It goes
                    // through the overridden finish(), so it does nothing while isLaunchApp is
                    // true.
                    case 5:
                        LogUtil.logInfo("ShortCutActivity", "finish 001");
                        finish();
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ShortCutActivity.this;
        // Clears any flag left by an earlier instance; otherwise finish() would be a no-op for
        // this one.
        ShortCutActivity.setLaunchApp(false);
        GameUtil.checkHelloActivityState(ShortCutActivity.this);
        boolean userAgreed = PermissionUtil.isUserAgreed(context);
        Log.d("ShortCutActivity", "onCreate: userAgree = " + userAgreed);
        // Before the user has agreed, the app's own launcher entry opens instead. If the package
        // has no launch intent, the shortcut launch carries on.
        if (!userAgreed) {
            if (startLauncherActivity(ShortCutActivity.this)) {
                return;
            }
        }

        gameId = getIntent().getStringExtra("gameid");
        gameLib = getIntent().getStringExtra("gamelib");
        // user defaults to 0 when the extra is missing.
        user = getIntent().getIntExtra("user", 0);
        ptLoaded = GameUtil.isPtLoaded();
        Log.d("ShortCutActivity", "onCreate: ptLoaded = " + ptLoaded);
        // Plugins not loaded yet: the AppInfo is resolved now, the launch window receiver is
        // registered and plugin loading starts in the background. routeLaunch is deferred to
        // message 9, which polls every 500 ms.
        if (!ptLoaded) {
            isRalArm64 = Arm64Checker.isRalArm64(this, gameLib);
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.setContext(context);
            Log.d("ShortCutActivity", "run: mIsRalArm64 = " + isRalArm64 + ",  gamelib = "
                    + gameLib + ", gameId = " + gameId + ", uid = " + user);
            // The 64-bit AppInfo is tried first. If it is null but checkAppInList reports the lib,
            // the 32-bit AppInfo is used. If neither applies, mAppInfo stays null.
            if (isRalArm64) {
                mAppInfo = versionManager.parseAppInfo(gameId, gameLib, user, true);
                Log.d("ShortCutActivity", "run: mAppInfo = " + mAppInfo);
                if (mAppInfo == null) {
                    toInStall64 = versionManager.checkAppInList(gameLib, -1, 0, user, false);
                    Log.d("ShortCutActivity", "run: toInStall64 = " + toInStall64);
                    if (toInStall64) {
                        mAppInfo = versionManager.parseAppInfo(gameId, gameLib, user, false);
                    }
                }
            } else {
                Log.d("ShortCutActivity", "run: parseExellianceAppInfo = ");
                mAppInfo = versionManager.parseAppInfo(gameId, gameLib, user, false);
            }
            if (mAppInfo != null) {
                mAppInfo.setRalArm64(isRalArm64);
            }
            Log.d("ShortCutActivity", "run: mAppInfo = " + mAppInfo);

            if (!GameUtil.isPtLoaded()) {
                AnimationFlags.animationReady = true;
                ThreadUtil.runOnThread(() ->
                        LaunchWindowManager.getInstance().setLaunchInfo(mAppInfo).setLaunchStatus(true).registerReceiver(context)
                );
                ThreadUtil.runOnWorker(() -> {
                            GameUtil.getInstance().initPlugins(getContext());
                        }
                );
            }
            handler.removeMessages(9);
            handler.sendEmptyMessageDelayed(9, 500);

        } else {
            routeLaunch((ShortCutActivity.this));
        }
    }

    /**
     * Decides where a shortcut request goes. It may be handed to the gesture password service,
     * deferred behind app set-up, or sent to SplashActivity for ads; otherwise it continues into
     * realOnCreate with the default launch window showing.
     */
    private void routeLaunch(Context context) {
        HomeKeyEventReceiver.resetHomeAd();
        String from = getIntent().getStringExtra("from");
        boolean fromSplash = TextUtils.equals(from, "SplashActivity");
        Log.d("ShortCutActivity", "onCreate: from = " + from);

        IntentHandler intentHandler = ServiceRouter.getInstance().getService("gesture_password_service", IntentHandler.class);
        int isNeedPwd = getIntent().getIntExtra("isNeedPwd", -1);

        // Unless the request came back from SplashActivity, the gesture password service may take
        // the intent. An absent isNeedPwd extra (-1) passes true. If the service handles the
        // intent, this activity finishes.
        if (!fromSplash && intentHandler != null && intentHandler.handleIntent(ShortCutActivity.this, getIntent(), isNeedPwd == -1, 2)) {
            finish();
            return;
        }

        userInfoPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // The layout is only set here, so while onCreate waits on message 9 the activity has no
        // content view.
        setContentView(R.layout.yv3);
        appStarted = false;

        // An empty from means the tap came straight from the home-screen icon; only that case is
        // reported as a shortcut click.
        if (TextUtils.isEmpty(from)) {//快捷方式
            BiReport.builder()
                    .putKey("da_pkg", gameLib)
                    .putKey("da_uid", user)
                    .putKey("da_launch_status", "点击启动")
                    .putKey("da_app_type", "内置分身")
                    .putKey("da_launch_position", "快捷方式ICON")
                    .apply("da_launch_app");
        }

        // When set-up still has to run, this instance finishes and reopenAfterInit later starts a
        // copy of the same intent.
        if (AppInitializer.runIfNeeded(ShortCutActivity.this, this::reopenAfterInit)) {
            Log.d("ShortCutActivity", "onCreate: checkNeedEnterFromLaunch");
            finish();
            return;
        }
        //检测一下是否需要上报点击广告
        AdAwakeStatisticUtil.INSTANCE.checkCacheClickInfo();
        Log.d("ShortCutActivity", String.format("ShortCutActivity/onCreate:thread(%s) mGameId(%s) mGameLib(%s) mUser(%s) from(%s)", Thread.currentThread().getName(), gameId, gameLib, user, from));
        // Ads are only considered on a fresh request, so a request returning from SplashActivity
        // is not sent back to it.
        if (!fromSplash) {
            DiscountHelper.refreshDiscount(ShortCutActivity.this.context);

            slPref = InitFactory.getPref("sl", 3);
            if (PhoneInfoUser.isDualAidActive(ShortCutActivity.this)) {
                boolean insertTimeIsOk = InterstitialAdManager.isInsertTimeOkForPkg(context, 3, gameLib);
                timeIsOk = AdRewardChecker.checkAdReward(3, slPref, ShortCutActivity.this.context, true, gameLib);
                Log.d("ShortCutActivity", "onCreate: insertTimeIsOk=" + insertTimeIsOk + ", " + timeIsOk);
                Intent intent = new Intent(this, SplashActivity.class);
                BiReport reportBuilder = BiReport.builder()
                        .putKey("da_activity", getPageName());
                // Example: timeIsOk true and insertTimeIsOk false give position 3 and da_time_ok
                // 1. timeIsOk false and insertTimeIsOk true give only interstitial_position 3 and
                // da_time_ok 2; timeIsOk then becomes true, so SplashActivity still opens.
                if (timeIsOk) {
                    //预加载冷启动开屏广告
                    if (SplashManager.isColdStart()) {
                        InitFactory.initAdFactory(ShortCutActivity.this.context, 116);
                    }
                    AdInitializer.init(getApplicationContext());

                    intent.putExtra("position", 3);
                    reportBuilder.putKey("da_splash_pos", 3);
                }
                reportBuilder.putKey("da_time_ok", timeIsOk ? 1 : 2);
                if (insertTimeIsOk) {
                    intent.putExtra("interstitial_position", 3);
                    reportBuilder.putKey("da_insert_pos", 3);
                    timeIsOk = true;
                }

                // The target extras are copied so SplashActivity has the gamelib, user and gameid.
                // This instance then finishes, which is allowed because isLaunchApp was cleared in
                // onCreate.
                if (timeIsOk) {
                    HomeKeyEventReceiver.resetHomeAd();
                    reportBuilder.apply("da_jump_splash_page");
                    intent.putExtra("gamelib", gameLib);
                    intent.putExtra("user", user);
                    intent.putExtra("gameid", gameId);
                    intent.putExtra("vp", isVp);
                    intent.putExtra("from", "shortcut");
                    startActivity(intent);
                    Log.d("ShortCutActivity", "onCreate: start SplashActivity");
                    LogUtil.logInfo("ShortCutActivity", "finish 002");
                    finish();
                    return;
                }
            }
        }

        // The package launch is only reported for requests from the usage tracker source; a
        // failure there is printed and does not stop the launch.
        if (TextUtils.equals(from, AppUsageTracker.SOURCE_TAG)) {
            try {
                StatisticUtil.reportPkgLaunch(context, gameLib, user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //显示启动窗口-快捷方式
        LaunchWindowManager.getInstance().showDefaultDialog(ShortCutActivity.this.context);
        // Reached only when no splash or interstitial applies. The default launch window is
        // already showing at this point.
        realOnCreate((context));
    }

    /**
     * Opens the package's main launcher activity after 250 ms on a worker, then closes through
     * finishActivity, which ignores the isLaunchApp guard. Returns true when a launch intent
     * exists; false lets the caller carry on.
     */
    private boolean startLauncherActivity(Context context) {
        Log.d("ShortCutActivity", "startLauncherActivity: ");
        final Intent intent = getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Log.d("ShortCutActivity", "startLauncherActivity: launchIntentForPackage = " + intent);
        if (intent != null) {
            ThreadUtil.runOnWorkerDelayed(() -> {
                startActivityAndFinish(intent);
            }, 250);
            return true;
        }

        return false;
    }

    /** Opens this shortcut again once the main process's set-up has run (AppInitializer.runIfNeeded). */
    private void reopenAfterInit() {
        // A copy of the current intent is used, so every target extra carries over to the new
        // instance.
        startActivity(new Intent(getIntent()));
    }

    /**
     * Uses finishActivity instead of finish, so the activity still closes while isLaunchApp is
     * true.
     */
    private void startActivityAndFinish(Intent intent) {
        startActivity(intent);
        finishActivity();
    }

    /**
     * Second half of the shortcut path. It reports the onCreate event, loads the ad config for
     * users who are not ad-free, and starts plugin loading if needed. It then resolves the AppInfo
     * on the main thread and starts the background work.
     */
    private void realOnCreate(Context context) {
        Log.d("ShortCutActivity", "realOnCreate: ");
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");

        //加载广告配置文件
        if (!VipChecker.isAdFree(context)) {
            AdNewConfigUtil.loadAdConfig();
        }

        if (!GameUtil.isPtLoaded()) {
            AnimationFlags.animationReady = true;
            ThreadUtil.runOnThread(() ->
                    LaunchWindowManager.getInstance().setLaunchInfo(mAppInfo).setLaunchStatus(true).registerReceiver(ShortCutActivity.this.context)
            );
            ThreadUtil.runOnWorker(() -> {
                        GameUtil.getInstance().initPlugins(getContext());
                    }
            );
        }
        // Hops to a worker and then back to main, so the ABI check and AppInfo parse run after the
        // current main-thread work.
        ThreadUtil.runOnWorker(() -> {
                    ThreadUtil.runOnMain(() -> {
                        Log.d("ShortCutActivity", "realOnCreate: context = " + context);
                        boolean abiStatusCanUse = AbiChecker.checkAbiStatusCanUse(ShortCutActivity.this.context, false);
                        Log.d("ShortCutActivity", "realOnCreate: ");
                        // When the ABI cannot be used, MainActivity opens with no app extras and
                        // this activity finishes.
                        if (!abiStatusCanUse) {
                            startMainActivity((AppInfo) null);
                            LogUtil.logInfo("ShortCutActivity", "finish 003");
                            finish();
                            return;
                        }
                        //如果是64或者是归属64的32走64 的gameid
                        isRalArm64 = Arm64Checker.isRalArm64(context, gameLib);

                        VersionManager versionManager = VersionManager.getInstance();
                        versionManager.setContext(ShortCutActivity.this.context);

                        Log.d("ShortCutActivity", "run: mIsRalArm64 = " + isRalArm64 + ",  gamelib = "
                                + gameLib + ", gameId = " + gameId + ", uid = " + user);

                        if (isRalArm64) {
                            mAppInfo = versionManager.parseAppInfo(gameId, gameLib, user, true);
                            Log.d("ShortCutActivity", "run: mAppInfo = " + mAppInfo);
                            if (mAppInfo == null) {
                                toInStall64 = versionManager.checkAppInList(gameLib, -1, 0, user, false);
                                Log.d("ShortCutActivity", "run: toInStall64 = " + toInStall64);
                                if (toInStall64) {
                                    mAppInfo = versionManager.parseAppInfo(gameId, gameLib, user, false);
                                }
                            }
                        } else {
                            Log.d("ShortCutActivity", "run: parseExellianceAppInfo = ");
                            mAppInfo = versionManager.parseAppInfo(gameId, gameLib, user, false);
                        }
                        if (mAppInfo != null) {
                            mAppInfo.setRalArm64(isRalArm64);
                        }
                        Log.d("ShortCutActivity", "run: mAppInfo = " + mAppInfo);

                        ThreadUtil.runOnThread(() -> {
                            initBackgroundTasks(context);
                        });
                    });
                }
        );
    }

    /**
     * Starts work that does not block the launch. A group of service and update tasks runs after a
     * 1 s delay; the VM unload, the statistics check, ServerHelper set-up and the account check in
     * createDesktopShortcut start without that delay.
     */
    private void initBackgroundTasks(Context context) {
        ThreadUtil.runOnWorkerDelayed(() -> {
            ThreadUtil.runLater(() -> {
                try {
                    // A failed service start is caught, so the rest of the delayed work still
                    // runs.
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.setAction(context.getPackageName() + ".action.downloadcomp");
                    intent.setPackage(context.getPackageName());
                    startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VMCapFlagUtil.getInstance(ShortCutActivity.this.context).load();
                Intent intent = new Intent(ShortCutActivity.this.context, SmtServService.class);
                intent.setAction(ShortCutActivity.this.context.getPackageName() + ".action.check_back_up_app");
                ServiceStarter.start(ShortCutActivity.this.context, intent);
                ApkUpdateInfo.getInstance(context).checkUpdate(context, false);
                BackgroundInitializer.init(ShortCutActivity.this.context);
            });
        }, 1000);

        ThreadUtil.runLater(() -> {
            try {
                // Throwable is caught, so errors as well as exceptions from the unload are only
                // printed.
                VmLoader.unloadVm(context);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        ThreadUtil.runAsync(this::checkLaunchStatus);
        //初始化serverHelper
        serverHelper = new ServerHelper(ShortCutActivity.this);

        ThreadUtil.runOnIo(() -> createDesktopShortcut(context));
    }

    /**
     * If the statistics SDK is not ready, or its reflector is null, the first retry waits 2 s
     * through message 7; message 7 then retries every 1 s.
     */
    private void checkLaunchStatus() {
        StatistReflector statistic = StatistReflector.create(context, "com.mibelor.dualaid.eos45ur33yoxe");
        if (statistic != null) {
            boolean sdkInitOver = statistic.isSdkInitOver();
            if (sdkInitOver) {
                startStatisticTask();
            } else {
                handler.removeMessages(7);
                handler.sendEmptyMessageDelayed(7, 2000);
            }
        } else {
            handler.removeMessages(7);
            handler.sendEmptyMessageDelayed(7, 2000);
        }
    }

    /**
     * Runs on an IO thread. It marks the state for refresh, re-reads plugin state, reports event
     * 10000, attaches this activity to GameUtil, and decides whether to ask the server for the
     * account state.
     */
    private void createDesktopShortcut(Context context) {
        int rpid = GameUtil.getInstance().getRpid();
        if (rpid <= 0) {
            Log.d("ShortCutActivity", "onCreate: not exists rpid");
        }
        needRefresh = true;
        updatePluginState();

        EventTracker.getInstance().newEvent().setDesc("创建桌面快捷方式成功").setEventId(10000)
                .setParams((ParamBuilder.getInstance().create().put("pkg", gameLib).put("uid", user + "").build())).reportAsync(context);

        GameUtil.getInstance().
                attachActivity(ShortCutActivity.this);

        boolean ptLoaded = GameUtil.isPtLoaded();
        AppInfo appInfo = mAppInfo;
        if (appInfo != null) {
            String pkg = null;
            int uid = 0;
            boolean isPkgRunning = false;

            // Running state is only asked of PlatformSdk when plugins are loaded and
            // ExistingAppChecker does not already know the app; the result is only logged.
            if (ptLoaded) {
                pkg = appInfo.getAppPackageName();
                uid = mAppInfo.getUid();
                if (mAppInfo != null && !ExistingAppChecker.getInstance().isExisting(context, mAppInfo)) {
                    isPkgRunning = PlatformSdk.getInstance().isPkgRunning(this.context, pkg, uid);
                }

            }

            FSU.getInstance(context);

            if (mAppInfo != null) {
                Log.d("ShortCutActivity", "arm64 = " + mAppInfo.isArm64() + ", running = " + isPkgRunning);
            }

        } else {
            Log.d("ShortCutActivity", "mAppInfo is null");
        }

        boolean loginStatus = SecurePrefHelper.getInstance().getBooleanFlag(userInfoPrefs, CommonData.USER_STATUS);
        boolean isVip = VipChecker.isVip(this.context) || VipChecker.isSvip(this.context);
        boolean offLineNotice = userInfoPrefs.getBoolean("OFFLINE_NOTICE", false);
        Boolean userPayResult = SpM.getBoolean(this.context, "pay_pre_use_file", "user_pay_success", false);
        boolean isPayAction = SpM.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        // result is false when the user is logged in or has no recorded payment, unless the
        // pay-without-login flag is set. Example: logged out, paid, no flag gives true. Logged in
        // with the flag gives true. Logged in without it gives false.
        boolean result = true;
        if ((loginStatus || !userPayResult) && !isPayAction) {
            result = false;
        }

        LogUtil.logInfo("ShortCutActivity", "是否请求 isVip = " + isVip + ", result = " + result + ", " + loginStatus + ", " + userPayResult + ", " + isPayAction + ", " + (mAppInfo != null ? mAppInfo.getUid() : null) + ", " + offLineNotice);

        // A false result still leads to a request when the user is logged in, is VIP or SVIP, has
        // not been marked offline and has an AppInfo. result is passed to requestServerConfig as
        // origin.
        if (result || (loginStatus && isVip && !offLineNotice && mAppInfo != null)) {
            LogUtil.logInfo("ShortCutActivity", "请求");
            if (MJBManager.isMjbLaunch()) {
                // The proxy builds and shows its pay popup itself; dialogs need the main thread.
                handler.post(() -> new AppProxy().createDialog(ShortCutActivity.this, null));
            } else {
                // In MJB launch mode the AppProxy dialog replaces the server request, posted to
                // the main-thread handler.
                requestServerConfig(result);
            }
        }

        if (mAppInfo != null && mAppInfo.getUid() != 0) {
            if (mAppInfo == null) {
                setLaunchApp(false);
                LogUtil.logInfo("ShortCutActivity", "finish 005");
                finish();
            }
        }
    }

    /**
     * Sends the user parameters to the server and applies the reply in the callback. An empty
     * parameter string ends the call without a request.
     */
    private void requestServerConfig(boolean origin) {
        LogUtil.logInfo("ShortCutActivity", "start server " + origin);
        String aid = UserInfoHelper.getInstance().getRequestParams(userInfoPrefs, context);
        if (TextUtils.isEmpty(aid)) {
            Log.d("ShortCutActivity", "获取参数异常");
            return;
        }

        // The parameter string is encrypted with AES.encryptString and passed to the API as the
        // url argument.
        String url = AES.encryptString(aid);
        NetworkRequester.Callback callback = new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int flag = jsonObject.optInt("flag");
                    int vip = jsonObject.optInt("vip");
                    int svip = jsonObject.optInt("svip");

                    LogUtil.logInfo("ShortCutActivity", "v_p_" + vip + ", s =" + svip + ", " + origin + ", flag = " + flag);

                    // vip 5 starts a background fetch of the week-no-ad config. during_week_no_ad
                    // is only set when that fetch returns true, so later replies with vip 5 try
                    // again until it does.
                    if (vip == 5 && !SpM.getBoolean(context, "alipay", "during_week_no_ad", false)) {
                        ThreadUtil.runLater(() -> {
                            if (NetRequestUtil.INSTANCE.getWeekNoAdConfig(context)) {
                                SpM.putBoolean(context, "alipay", "during_week_no_ad", true);
                            }
                        });
                    }

                    // With origin true, only the VIP level is stored. Otherwise flag drives the
                    // account state: 2 records OFFLINE_NOTICE, 0 and other values only log, 1
                    // stores the VIP and SVIP levels, and 3 clears local user data and shows a
                    // toast.
                    if (origin) {
                        VipChecker.saveVipLevel(context, vip);
                    } else {
                        //其设备已下线
                        if (flag == 2) {
                            if (userInfoPrefs == null) {
                                userInfoPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            }
                            Log.d("ShortCutActivity", "已下线，记录sp");
                            userInfoPrefs.edit().putBoolean("OFFLINE_NOTICE", true).apply();
                        } else if (flag == 0) {
                            Log.d("ShortCutActivity", "缺少必要的参数没有上传");
                        } else if (flag == 1) {
                            VipChecker.saveVipLevel(context, vip);
                            VipChecker.saveSvipLevel(context, svip);
                            Log.d("ShortCutActivity", "无其他设备登录该账号");
                        } else if (flag == 3) {
                            Log.d("ShortCutActivity", "clearLocalUserInfo3: ");
                            UserInfoHelper.getInstance().clearLocalUserInfo(userInfoPrefs, context);
                            String info = context.getString(R.string.can_not_find_current_useing_account);
                            // The toast is skipped when the resource string is empty.
                            if (!TextUtils.isEmpty(info)) {
                                ToastUtil.show(context, info);
                            }
                            Log.d("ShortCutActivity", "未查到该账号登录的信息");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("ShortCutActivity", "json exception");
                }
            }

            @Override
            public void onFailed(String string) {
                Log.d("ShortCutActivity", "onFailed info = " + string);
            }
        };

        boolean isLogin = SecurePrefHelper.getInstance().getBooleanFlag(userInfoPrefs, CommonData.USER_STATUS);
        NetworkApi service = NetRequestUtil.INSTANCE.getDefaultApi();
        LogUtil.logInfo("ShortCutActivity", "toServer: login = " + isLogin);
        Call<ResponseBody> baseData;
        // The logged-out state uses diffLoginByUid and the logged-in state uses diffLogin. The
        // call is queued, so the callback runs later on whatever thread RetrofitUtil delivers it.
        baseData = !isLogin ? service.diffLoginByUid(url) : service.diffLogin(url);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(baseData, callback);
    }

    /**
     * MJB mode shows the rights dialog; other modes show the free timeout dialog, which finishes
     * the activity when it is dismissed.
     */
    private void showVipDialog(Context context, int type, boolean isOriginOn) {
        if (MJBManager.isMjbMode()) {
            showVipRightsDialog(context, type, isOriginOn);
        } else {
            showFreeTimeoutDialog(context, type, isOriginOn);
        }
    }

    /**
     * Opens LoginActivity with a slide-left transition; this activity is not finished here.
     */
    private void openVipPage(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * With new pay enabled, the pay activity is addressed by class name; otherwise PayVipActivity
     * is used. FLAG_ACTIVITY_NEW_TASK lets the start work with a context that is not an Activity.
     */
    private void openPayPage(Context context) {
        Intent intent = new Intent();
        if (GlobalConfig.isNewPayEnabled(context)) {
            ComponentName componentName = new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity");
            intent.setComponent(componentName);
        } else {
            intent.setClass(context, PayVipActivity.class);
        }
        intent.putExtra("from", "shortcut");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * When isOriginOn is true, leftText is null, so the login text is left out. Both buttons
     * report a click; the right button also logs event 112000 with value 2 and opens the pay page.
     * Any dismissal finishes the activity through the listener set after show.
     */
    private void showFreeTimeoutDialog(Context context, int type, boolean isOriginOn) {
        String message = context.getString(R.string.free_timeout_dialog);
        String rightBtnText = context.getString(R.string.add_dialog_sure);
        String leftText = isOriginOn ? null : context.getString(R.string.add_dialog_login);
        Dialog dialog = DialogHelper.createDialog(ShortCutActivity.this.context, message, isOriginOn,
                leftText, rightBtnText, new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        BiReport.builder().putKey("da_activity", getPageName())
                                .putKey("da_abi", AbiChecker.getMainPkgABI())
                                .putKey("da_dialog", getPageName() + "-多开应用开通会员弹窗")
                                .putKey("da_button", "登录")
                                .putKey("da_view", getPageName() + "-多开应用开通会员弹窗" + "-" + leftText)
                                .apply("da_click");

                        ShortCutActivity.this.openVipPage(context);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        BiReport.builder().putKey("da_activity", getPageName())
                                .putKey("da_abi", AbiChecker.getMainPkgABI())
                                .putKey("da_dialog", getPageName() + "-多开应用开通会员弹窗")
                                .putKey("da_button", "立即开通")
                                .putKey("da_view", getPageName() + "-多开应用开通会员弹窗" + "-" + rightBtnText)
                                .apply("da_click");

                        EventTracker.getInstance().newEvent().setDesc("快捷方式启动重复应用提示付费").setEventId(112000).setValue(2).build().report(ShortCutActivity.this.context);
                        ShortCutActivity.this.openPayPage(context);
                    }
                });
        if (dialog == null) {
            return;
        }

        // consumeKey returns false, so key events such as back are left to the dialog's default
        // handling.
        dialog.setOnKeyListener((di, keyCode, event) -> consumeKey(di, keyCode, event));
        // The dialog has only just been created, so this dismiss only matters if createDialog
        // returned one that is already showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog.show();
            // Event 112000 with value 1 marks the dialog being shown; value 2 marks the pay
            // button.
            EventTracker.getInstance().newEvent().setDesc("快捷方式启动重复应用提示付费").setEventId(112000).setValue(1).build().report(ShortCutActivity.this.context);

            BiReport.builder().putKey("da_activity", getPageName())
                    .putKey("da_abi", AbiChecker.getMainPkgABI())
                    .putKey("da_dialog", getPageName() + "-多开应用开通会员弹窗")
                    .apply("da_dialog_exposure");

            dialog.setOnDismissListener((di) -> {
                LogUtil.logInfo("ShortCutActivity", "finish 009");
                finish();
            });
        }


    }

    /**
     * Builds the label that tracks which state the rights dialog is in, then fetches the daily VIP
     * price and shows the dialog through AppProxy. Example: no free trial left and isOriginOn true
     * gives the buy state; trial available and shouldShowAd true gives the reward-video state.
     */
    private void showVipRightsDialog(Context context, int type, boolean isOriginOn) {
        boolean isCanFreeTrial = FSU.getInstance(context).canFreeTrial();
        // isFreeTime is simply the opposite of canFreeTrial, so it is true when no trial remains.
        boolean isFreeTime = !FSU.getInstance(this.context).canFreeTrial();
        boolean isReward = ShareHelper.getInstance().shouldShowAd(this.context) && !isFreeTime;

        String multi_dialog_btn;
        if (isFreeTime && isOriginOn) {
            multi_dialog_btn = "立即购买状态";
        } else if (isFreeTime) {
            multi_dialog_btn = "未登录状态";
        } else if (isReward) {
            multi_dialog_btn = "激励视频状态";
        } else {
            multi_dialog_btn = "试用状态";
        }

        String finalMulti_dialog_btn = multi_dialog_btn;
        // Copies for capture by the anonymous callback.
        boolean finalIsOriginOn = isOriginOn;
        boolean finalIsFreeTime = isFreeTime;
        boolean finalIsReward = isReward;
        //区分当前按钮样式来区分
        PayDialogUtil.PayCallback shortcutDialogCallback = new PayDialogUtil.PayCallback() {
            @Override
            public void onRightClick(String content) {
                super.onRightClick(content);
                LogUtil.logInfo("ShortCutActivity", "shortcutDialogCallback onRightClick: " + content);
                BiReport.builder()
                        .putKey("da_activity", getPageName())
                        .putKey("da_view", getPageName() + "-会员权益付费弹窗-右侧按钮")
                        .putKey("da_button_text", content)
                        .putKey("da_is_login", finalIsOriginOn ? "1" : "0")
                        .putKey("da_can_trial", finalIsFreeTime ? "0" : "1")
                        .putKey("da_can_reward", finalIsReward ? "1" : "0")
                        .putKey("da_multi_dialog_btn", finalMulti_dialog_btn)
                        .apply("da_click");
            }
        };
        Log.d("ShortCutActivity", "popVipRightsDialogForShortcutForPackageMain: isCanFreeTrial = " + isCanFreeTrial);
        // A user who is already VIP gets no dialog, and the activity is not finished here.
        if (VipChecker.isVip(context)) {
            return;
        }
        //当前获取并展示
        VipDailyPriceUtils.fetchVipDailyPrice(context, (vipRightDialogInfo) -> {
            new AppProxy().showVipRightDialog(context, vipRightDialogInfo, shortcutDialogCallback);
            BiReport.builder()
                    .putKey("da_activity", getPageName())
                    .putKey("da_dialog", getPageName() + "-会员权益付费弹窗")
                    .putKey("da_is_login", isOriginOn ? "1" : "0")
                    .putKey("da_can_trial", isFreeTime ? "0" : "1")
                    .putKey("da_can_reward", isReward ? "1" : "0")
                    .putKey("da_multi_dialog_btn", finalMulti_dialog_btn)
                    .apply("da_dialog_exposure");
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // getIntent() still returns the intent the activity was created with, because setIntent is
        // not called; the new target is read from the intent parameter.
        Log.d("ShortCutActivity", "onNewIntent: from = " + getIntent().getStringExtra("from"));
        slPref = InitFactory.getPref("sl", 3);
        gameId = intent.getStringExtra("gameid");
        gameLib = intent.getStringExtra("gamelib");
        user = intent.getIntExtra("user", 0);
        isRalArm64 = Arm64Checker.isRalArm64(context, gameLib);
        Log.d("ShortCutActivity", "onNewIntent: " + gameLib + ", " + user + ", " + gameId);
        // An empty gamelib finishes the activity at once.
        if (TextUtils.isEmpty(gameLib)) {
            LogUtil.logInfo("ShortCutActivity", "finish 011");
            finish();
            return;
        }
        // needRefresh true makes the next mOnResumeRunnable start the new target instead of
        // treating the resume as a repeat.
        needRefresh = true;
        VersionManager versionManager = VersionManager.getInstance();

        if (isRalArm64) {
            mAppInfo = versionManager.parseAppInfo(gameId, gameLib, user, true);
            if (mAppInfo == null) {
                toInStall64 = versionManager.checkAppInList(gameLib, -1, 0, user, false);
                if (toInStall64) {
                    mAppInfo = versionManager.parseAppInfo(gameId, gameLib, user, false);
                }
            }
        } else {
            mAppInfo = versionManager.parseAppInfo(gameId, gameLib, user, false);
        }

        // An app that can no longer be resolved shows the already-removed toast and finishes.
        if (mAppInfo == null) {
            showRemovedAndFinish();
            return;
        }

        updatePluginState();
        Log.d("ShortCutActivity", "new gameLib = " + gameLib + ", mAppInfo = " + mAppInfo);
    }

    /**
     * Cleared after mOnResumeRunnable posts a launch; while it is false, a resume with the same
     * gameid only finishes. createDesktopShortcut and onNewIntent set it again.
     */
    private boolean needRefresh = true;
    /**
     * Set when the user refuses an update. A later resume with the update still pending then
     * finishes instead of asking again.
     */
    private boolean targetUpdateUserClickRefuse;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        if (PermissionHelper.pendingCallback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.pendingCallback.onGranted();
            } else {
                PermissionHelper.pendingCallback.onDenied();
                if (requestCode == 2) {
                    PermissionHelper.handleResult(context, permissions, grantResults, requestCode);
                }
            }
            PermissionHelper.pendingCallback = null;
        } else {
            if (requestCode == 4) {
                // Records that the one-time shortcut permission request has been answered,
                // whatever the result.
                SpM.putBoolean(context, "permission_file",
                        "check_once_permission_for_shortcut", true);
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.pendingFlag = true;
                } else {
                    // The pending extras describe an app start. pkg, uid, apkPath, withPlugin and
                    // ignoreLimit go to startAppWithOptions, and the extras are then cleared so
                    // they are used once.
                    if (PermissionHelper.pendingExtras != null) {
                        PlatformSdk platformSdk = PlatformSdk.getInstance();
                        String pkgname = PermissionHelper.pendingExtras.getString("pkg");
                        int user = PermissionHelper.pendingExtras.getInt("uid");
                        String path = PermissionHelper.pendingExtras.getString("apkPath");
                        boolean hasSaveFunction = PermissionHelper.pendingExtras.getBoolean("withPlugin");
                        boolean ignore = PermissionHelper.pendingExtras.getBoolean("ignoreLimit");
                        platformSdk.startAppWithOptions(context, path, pkgname, user, hasSaveFunction, ignore);
                        PermissionHelper.pendingPkg = pkgname;
                        PermissionHelper.pendingExtras = null;
                    } else if (PermissionHelper.hasPending()) {//处理内部申请
                        Log.d("ShortCutActivity", "onRequestPermissionsResult: from inner Handle");
                        if (mAppInfo != null) {
                            IHU.launchApp(this, mAppInfo.getAppPackageName(), mAppInfo.getUid(), null, 0, true, null);
                        }
                    }
                }

                PermissionHelper.pendingFlag = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ShortCutActivity", "onResume: mPtLoaded = " + ptLoaded + ", " + isLaunchApp());
        // Before the plugin layer is loaded, message 9 calls handleResume itself once loading
        // finishes.
        if (ptLoaded) {
            handleResume();
        }
    }

    /**
     * Nothing happens while a launch is in progress or PlatformSdk is busy, or when no target is
     * set. If the app was already started, the activity finishes, so returning to it from the
     * launched app closes it.
     */
    private void handleResume() {
        Log.d("ShortCutActivity", "LifeCycleUtil onResume: "
                + gameLib + ", " + isLaunchApp() + ", " + this + ", "
                + launchDone + ", " + PlatformSdk.getInstance().isBusy() + ", " + appStarted);
        if (MJBManager.isMjbMode() && launchDone) {
            return;
        }
        if (!(isLaunchApp() || PlatformSdk.getInstance()
                .isBusy())) {
            if (TextUtils.isEmpty(gameLib)) {
                return;
            }
            if (appStarted) {
                finish();
                return;
            }
            checkUpdateAndStart();
        }
    }

    /**
     * Runs the resume-time gates in order: the debounce, the update dialog, the VM check, then the
     * login check.
     */
    private void checkUpdateAndStart() {
        Arm64Checker.onResumeCheck(this);
        long lastTime = LastTimeStore.getInstance().getLastTime();
        long diff = System.currentTimeMillis() - lastTime;
        Log.d("ShortCutActivity", "onResume: diffTime = " + diff);
        // Resumes within 1 s of LastTimeStore's time are ignored; abs also covers a stored time
        // that is ahead of the clock. Example: last 10000 and now 10600 give 600, so it returns.
        if (Math.abs(diff) < 1000) {

            return;
        }
        ApkUpdateInfo mUpdate = ApkUpdateInfo.getInstance(ShortCutActivity.this.context);
        UpdateInfo upl = mUpdate.getUpdateInfo();
        boolean flag = upl != null;
        Log.d("ShortCutActivity", "onResume: upl = " + upl + ", targetUpdateUserClickRefuse = " + targetUpdateUserClickRefuse);
        // The update dialog is shown only when an update exists, may be shown, has a non-empty
        // valid URL, and its version is not installed.
        if (flag && mUpdate.canShowUpdate(ShortCutActivity.this.context) && !TextUtils.isEmpty(upl.getUrl())
                && mUpdate.isUrlValid(upl.getUrl()) && !mUpdate.isVersionInstalled(context, upl.getVersionCode())) {
            if (targetUpdateUserClickRefuse) {
                LogUtil.logInfo("ShortCutActivity", "finish 012");
                finish();
                return;
            }
            mUpdate.setUpdateCallback(new ApkUpdateInfo.UpdateCallback() {
                @Override
                public void onSkip() {
                    ToastUtil.show(ShortCutActivity.this.context, R.string.dialog_loading);
                    LogUtil.logInfo("ShortCutActivity", "finish 013");
                    finish();
                }

                @Override
                public void onRefuse() {
                    checkLoginStatus();
                    targetUpdateUserClickRefuse = true;
                }
            });
            // Returns after showing the dialog; the launch continues only through onRefuse.
            mUpdate.setShowing(true);
            mUpdate.showUpdateDialog(ShortCutActivity.this.context, true);
            return;
        }
        VmConfigBean vmConfigBean = VmLoader.getVmConfig(context);
        LogUtil.logInfo("ShortCutActivity", "realOnResume: vmConfigBean = " + vmConfigBean);
        // When the VM config lists entries with a URL, and the VM is installed and up to date, the
        // main launcher opens and the clone launch stops here.
        if (vmConfigBean != null && vmConfigBean.getInfo() != null && vmConfigBean.getInfo().getCount() > 0) {
            if (!TextUtils.isEmpty(vmConfigBean.getInfo().getUrl())) {
                boolean vmInstalled = VmLoader.isVmInstalled(context);
                boolean needUpdate = VmLoader.needsVmUpdate(context);
                if (vmInstalled && !needUpdate) {
                    startLauncherActivity((ShortCutActivity.this.context));
                    return;
                }
            }
        }

        checkLoginStatus();
    }

    /**
     * A logged-out user whom checkIsVip confirms, and who has a recorded payment or the
     * pay-without-login flag, is sent to login with payPreToLogin and this activity finishes.
     * Everyone else goes on to mOnResumeRunnable, passed through a worker and back onto main.
     */
    private void checkLoginStatus() {
        boolean loginStatus = SecurePrefHelper.getInstance().getBooleanFlag(userInfoPrefs, CommonData.USER_STATUS);
        LogUtil.logInfo("ShortCutActivity", "OriginalOnResume: " + loginStatus);
        Boolean userPayResult = false;
        if (!loginStatus) {
            boolean isVip = VipChecker.checkIsVip(context, true);
            LogUtil.logInfo("ShortCutActivity", "OriginalOnResume: checkIsVip: " + isVip);
            if (isVip) {
                userPayResult = SpM.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
                boolean isPayAction = SpM.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
                LogUtil.logInfo("ShortCutActivity", "originalOnResume: hasPay: " + userPayResult + ", payAction = " + isPayAction);
                if (userPayResult || isPayAction) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("payPreToLogin", true);
                    params.put("from", "main");
                    GameUtil.startLoginActivity(ShortCutActivity.this, params);
                    LogUtil.logInfo("ShortCutActivity", "finish 014");
                    finish();
                    return;
                }
            }
        }

        ThreadUtil.runOnWorker(() -> runOnResumeRunnable());
    }

    private void runOnResumeRunnable() {
        ThreadUtil.runOnMain(mOnResumeRunnable);
    }

    /**
     * The main launch decision for each resume. The checks run in order: custom multi-open through
     * an external package, ABI, offline state, package validity against VIP, ffh package, the
     * repeat-resume guard, and finally posting checkImportLogin. Steps that show UI are posted to
     * the handler.
     */
    Runnable mOnResumeRunnable = new Runnable() {
        @Override
        public void run() {
            // When custom multi-open is on and the external package has a launch intent, the
            // launch goes through callMultiAction. An exception during the lookup falls through to
            // the normal path.
            if (VersionManager.getInstance().isCustomMultiEnabled(context, gameLib, user)) {
                String extPkg = GameUtil.getLaunchPkgName(context, gameLib, user);
                if (!TextUtils.isEmpty(extPkg)) {
                    try {
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(extPkg);
                        if (launchIntent != null) {
                            callMultiAction(context, GameUtil.getInstance().getLocalSavePath(gameLib), gameLib, user, extPkg);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            boolean abiStatusCanUse = AbiChecker.checkAbiStatusCanUse(context, false);
            Log.d("ShortCutActivity", "mOnResumeRunnable checkAbiStatusCanUse: " + abiStatusCanUse);
            if (!abiStatusCanUse) {
                LogUtil.logInfo("ShortCutActivity", "finish 015");
                finish();
                return;
            }

            Log.d("ShortCutActivity", " mOnResumeRunnable run: ");
            if (mAppInfo != null) {
                AppLaunchHelper.prepareLaunch(context.getApplicationContext(), mAppInfo, true);
            }
            // These checks only apply to clones with a non-zero uid.
            if (mAppInfo != null && mAppInfo.getUid() != 0) {
                //判断是否已下线
                boolean loginStatus = SecurePrefHelper.getInstance().getBooleanFlag(userInfoPrefs, CommonData.USER_STATUS);
                // A logged-in account that the server callback marked OFFLINE_NOTICE is cleared
                // locally and asked to log in again; the dialog finishes the activity.
                if (loginStatus && userInfoPrefs.getBoolean("OFFLINE_NOTICE", false)) {
                    Log.d("ShortCutActivity", "弹窗提示下线");
                    Log.d("ShortCutActivity", "clearLocalUserInfo4: ");
                    UserInfoHelper.getInstance().clearLocalUserInfo(userInfoPrefs, context);
                    String message = context.getString(R.string.force_off_line);
                    String leftText = context.getString(R.string.dialog_cancel);
                    String rightText = context.getString(R.string.user_login);
                    handler.post(() -> {
                        showLoginDialog(message, leftText, rightText);
                    });
                    Log.d("ShortCutActivity", "show Offline return");
                    return;
                }
                // A package that is not valid for this uid needs VIP. Users who are not VIP get
                // the dialog with type 137, and the launch stops.
                if (!PackageChecker.isPkgValid(context, mAppInfo.getAppPackageName(), mAppInfo.getUid())) {
                    //是否有vip
                    if (!VipChecker.isVipUser(context)) {
                        handler.post(() -> showVipForResult(loginStatus));
                        return;
                    }
                }
                String belongFfhPkg = mAppInfo.getBelongFfhPkg();
                Log.d("ShortCutActivity", "run: mAppInfo.getBelongFfhPkg()=" + belongFfhPkg);
                // An ffh package is passed to AppProxy instead of being launched here.
                if (FfhPkgChecker.isFfhPkg(context, belongFfhPkg)) {
                    handler.post(() -> attachAppProxy());
                    return;
                }
            }

            // For uid 0, an ffh package stops here without AppProxy. For other uids, the validity
            // check repeats and stops users who are not VIP.
            boolean isFfhPkg = false;
            if (mAppInfo != null) {
                String belongFfhPkg = mAppInfo.getBelongFfhPkg();
                isFfhPkg = FfhPkgChecker.isFfhPkg(context, belongFfhPkg);
            }
            if (isFfhPkg) {
                return;
            } else if (mAppInfo != null && mAppInfo.getUid() != 0) {
                if (!PackageChecker.isPkgValid(context, mAppInfo.getAppPackageName(), mAppInfo.getUid())) {
                    if (!VipChecker.isVipUser(context)) {
                        return;
                    }
                }
            }

            // Animation views are cleared unless the window is in plugin mode 2.
            if (animationDrawable != null && gamePluginMode != 2) {
                handler.post(() -> clearViews());
            }

            if (resumeStartTime == 0) {
                resumeStartTime = System.currentTimeMillis();
            }
            Log.d("ShortCutActivity", "onResume 1 mGameLib = " + gameLib);
            String gameId = getIntent().getStringExtra("gameid");
            // A repeat resume: needRefresh is false and the creation intent's gameid matches the
            // static target. Example: a second resume 400 ms after the first, with the app not in
            // the assistant, schedules finish in 100 ms (3000 ms in mode 2). After more than 1000
            // ms it finishes at once.
            if (!needRefresh && gameId != null && gameId.equals(ShortCutActivity.gameId)) {
                Log.d("ShortCutActivity", "onResume finish ");
                long diffTime = Math.abs((System.currentTimeMillis() - resumeStartTime));
                if (diffTime > 1000) {
                    LogUtil.logInfo("ShortCutActivity", "finish 018");
                    finish();
                } else {
                    handler.removeMessages(5);
                    LogUtil.logInfo("ShortCutActivity", "finish 101 " + (mAppInfo != null ? (mAppInfo.isInAssistant()) : null));
                    if (mAppInfo != null && !mAppInfo.isInAssistant()) {
                        handler.sendEmptyMessageDelayed(5,
                                gamePluginMode == 2 ? 3000 : 100);
                    }
                }

                return;
            }
            GameUtil.getInstance().attachActivity(ShortCutActivity.this);

            VersionManager versionManager = VersionManager.getInstance();
            versionManager.setContext(context);

            // Copies into finals, so the posted step uses the target as it is now even if
            // onNewIntent changes the statics before it runs.
            final String gamelib = ShortCutActivity.gameLib;
            final int user = ShortCutActivity.user;
            final AppInfo appInfo = mAppInfo;
            Log.d("ShortCutActivity", "run: appInfo = " + appInfo);
            if (appInfo != null) {
                handler.post(() -> checkImportLoginStep(versionManager, gamelib, user, appInfo));
            } else {
                handler.post(() -> showRemovedAndFinishStep());
            }

            // Cleared so later resumes for the same gameid count as repeats.
            needRefresh = false;

            Log.d("ShortCutActivity", "onResume 2");
        }

        // Both buttons, and any other dismissal, finish the activity. The right button first opens
        // LoginActivity and shows a toast, with built-in text when the resource string is empty.
        // The dialog is only shown while the activity is not finishing.
        private void showLoginDialog(String message, String leftText, String rightText) {
            Dialog dialog;
            dialog = DialogHelper.createDialog(context, message, false, leftText, rightText, new DialogHelper.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    LogUtil.logInfo("ShortCutActivity", "finish 016");
                    finish();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    String loginOver = context.getString(R.string.login_over);
                    if (!TextUtils.isEmpty(loginOver)) {
                        ToastUtil.show(context, loginOver);
                    } else {
                        ToastUtil.show(context, "登录完成后请再次点击快捷图标启动双开应用");
                    }
                    LogUtil.logInfo("ShortCutActivity", "finish 017");
                    finish();
                }
            });
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (dialog != null && !((Activity) context).isFinishing()) {
                dialog.setOnDismissListener(this::finishOnDismiss);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

        private void finishOnDismiss(DialogInterface dialog1) {
            finish();
        }

        private void showVipForResult(boolean loginStatus) {
            showVipDialog(context, 137, loginStatus);
        }

        // Attaches AppProxy only when GlobalConfig's switch is on and VipChecker allows it;
        // otherwise nothing happens here.
        private void attachAppProxy() {
            if (GlobalConfig.isSwitchOn(context) && VipChecker.canAttachProxy(ShortCutActivity.this.context)) {
                AppProxy appProxy = new AppProxy();
                appProxy.onActivityAttached(ShortCutActivity.this);
            }
        }

        private void clearViews() {
            clearAnimationViews();
        }

        private void checkImportLoginStep(VersionManager versionManager, String gamelib, int user, AppInfo appInfo) {
            ShortCutActivity.this.checkImportLogin(versionManager, gamelib, user, appInfo);
        }

        private void showRemovedAndFinishStep() {
            ShortCutActivity.this.showRemovedAndFinish();
        }
    };

    /**
     * Hands the launch to the external package's activity. isLaunchApp is set so finish() stays
     * blocked, and multiActionCalled makes onStop finish once that activity takes over.
     */
    public void callMultiAction(Context context, String path, String pkgName, int user, String extPkg) {
        setLaunchApp(true);
        multiActionCalled = true;
        LogUtil.logInfo("ShortCutActivity", "callMultiAction: extPkg=" + extPkg + "pkg = " + pkgName + ", uid = " + user);
        Intent srvIntent = new Intent(extPkg + ".act.action.ext");
        srvIntent.setPackage(extPkg);
        srvIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // rid is promoted to "1" when it is "0" or empty and pay is enabled, or when it is still
        // "0" and a local VIP is found. Example: rid 0, pay disabled, local VIP gives "1".
        String rid = String.valueOf(RidManager.getInstance().getRid(context));
        if (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) {
            if (PayUtil.isPayEnabled(context)) {
                rid = "1";
            }
        }
        // rid 为 0 时再检查本地会员状态
        if (TextUtils.equals(rid, "0")) {
            boolean hasLocalVip = VipChecker.hasLocalVip(context, false);
            if (hasLocalVip) {
                rid = "1";
            }
        }
        LogUtil.logInfo("ShortCutActivity", "rid = " + rid + ", path = " + path + ", pkg = " + pkgName
                + ", uid = " + user);
        // pre_start is sent as false.
        boolean preStart = false;
        srvIntent.putExtra("pre_start", preStart);
        LogUtil.logInfo("ShortCutActivity", "callMultiAction: ..........");

        boolean isDontCheck = Arm64Checker.isDontCheck();
        srvIntent.putExtra("dont_check", isDontCheck);
        srvIntent.putExtra("type", 2);
        srvIntent.putExtra("path", path);
        srvIntent.putExtra("spkg", context.getPackageName());
        srvIntent.putExtra("pkg", pkgName);
        srvIntent.putExtra("uid", user);
        srvIntent.putExtra("rid", rid);

        // A failed start, such as a missing activity for the action, is only printed; isLaunchApp
        // stays set.
        try {
            srvIntent.putExtra("aid", PhoneInfoUser.getPhoneAid(context));
            LogUtil.logInfo("ShortCutActivity", "callMultiAction: srvIntent = " + srvIntent);
            context.startActivity(srvIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A toast failure is caught, so finish still runs.
     */
    private void showRemovedAndFinish() {
        try {
            ToastUtil.showToast(ShortCutActivity.this, getResources().getString(
                    R.string.already_removed), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.logInfo("ShortCutActivity", "finish 019");
        finish();
    }

    /**
     * 检查是否导入登录信息
     */
    private void checkImportLogin(VersionManager versionManager, String gamelib, int user
            , AppInfo appInfo) {
        Log.d("ShortCutActivity", "afterCheckImportLogin: " + appInfo);

        // When the target is not 64-bit and compatibility mode rules it out, a toast naming this
        // app is shown and the activity finishes.
        if (!appInfo.isArm64()) {
            //32位
            //兼容模式不允许此应用运行
            boolean notUsable = Arm64Checker.isNotUsable(gamelib);
            Log.d("ShortCutActivity", "afterCheckImportLogin:not can use result = " + notUsable);
            if (notUsable) {
                ToastUtil.show(context, String.format(context.getString(R.string.cry_cx_handle)
                        , context.getString(R.string.app_name)));
                LogUtil.logInfo("ShortCutActivity", "finish 020");
                finish();
                return;
            }
        }

        // checkPermission returns true when it has taken over the flow; it then calls
        // checkNoticeAction on success or finishLaunch otherwise. When it returns false,
        // SpecialAppDialogUtil decides whether to proceed or finish.
        boolean needFinish = PermissionHelper.checkPermission(
                context,
                appInfo.getAppPackageName(),
                (DialogHelper.Action) () -> checkNoticeAction(versionManager, gamelib, user, appInfo),
                (DialogHelper.Action) () -> finishLaunch()
        );

        if (needFinish) {
            return;
        }

        // 特殊应用启动对话框
        SpecialAppDialogUtil.checkStart(
                context,
                appInfo,
                () -> proceedAfterPermission(versionManager, gamelib, user, appInfo),
                (SimpleCallback) () -> finishOnCancel()
        );
    }

    /**
     * Both the permission callback and the special-app callback end in checkNoticeAndProceed.
     */
    private void checkNoticeAction(VersionManager versionManager, String gamelib, int user, AppInfo appInfo) {
        checkNoticeAndProceed(versionManager, gamelib, user, appInfo);
    }

    private void finishLaunch() {
        LogUtil.logInfo("ShortCutActivity", "finish 021");
        finish();
    }

    private void proceedAfterPermission(VersionManager versionManager, String gamelib, int user, AppInfo appInfo) {
        checkNoticeAndProceed(versionManager, gamelib, user, appInfo);
    }

    private void finishOnCancel() {
        LogUtil.logInfo("ShortCutActivity", "finish 022");
        finish();
    }

    private void checkNoticeAndProceed(VersionManager versionManager, String gamelib,
                                       int user, AppInfo appInfo) {
        Log.d("ShortCutActivity", "afterCheckNotice: " + gamelib + ", " + user);

        // 检查通知权限
        NoticeChecker.check(context, appInfo, result -> {
            Log.d("ShortCutActivity", "afterCheckNotice onResult: " + result);
            // Only result 1 continues; any other value finishes.
            if (result == 1) {
                proceedWork(appInfo, gamelib, user, versionManager);
            } else {
                LogUtil.logInfo("ShortCutActivity", "finish 023");
                finish();
            }
        });
    }

    /**
     * Fills in the icon if it is missing, stops a duplicate launch, sends assistant apps that need
     * set-up to MainActivity, and lets IHU.prepareLaunch either redirect the request or run
     * handleLaunch.
     */
    private void proceedWork(AppInfo appInfo, String gamelib, int user,
                             VersionManager versionManager) {
        String path = appInfo.getPath();
        Log.d("ShortCutActivity", "afterCheckImportLogin: " + path);

        // A null path ends the chain without finishing the activity.
        if (path != null) {
            Log.d("ShortCutActivity", "afterCheckImportLogin: " + path + ", " +
                    GameUtil.getInstance().getPluginStatus(gamelib) + ", "
                    + "updatePath = " + false);
            appInfo.setPath(path);

            // The icon is taken from the first source that works: a file at iconPath, a drawable
            // resource of that name in this app, then the installed package's own icon. Example:
            // an iconPath that is not an existing file is looked up as a drawable name.
            if (appInfo.getAppIcon() == null) {
                //设置icon
                String iconPath = appInfo.getIconPath();
                // An icon path equal to this app's package name is treated as absent.
                if (iconPath != null && iconPath.equalsIgnoreCase(getPackageName())) {
                    iconPath = null;
                }

                Bitmap resultBitmap = null;
                if (iconPath != null && new File(iconPath).exists()) {
                    resultBitmap = BitmapFactory.decodeFile(iconPath);
                }

                if (resultBitmap == null && iconPath != null) {
                    // getIdentifier returns 0 when no such drawable exists, so only a positive id
                    // is loaded.
                    int id = context.getResources().getIdentifier(iconPath, "drawable",
                            context.getPackageName());
                    if (id > 0) {
                        try {
                            resultBitmap = GameUtil.drawableToBitmap(context.getResources().getDrawable(id));
                        } catch (Exception e) {
                            Log.d("ShortCutActivity", "Resources Not Found");
                        }
                    }
                }

                // If the installed package cannot be found or its icon cannot be converted, the
                // exception is printed and the icon stays unset.
                if (resultBitmap == null) {
                    //没有正常的icon
                    try {
                        PackageManager pm = getPackageManager();
                        ApplicationInfo pi = pm.getApplicationInfo(appInfo.getAppPackageName(), 0);
                        Drawable icon = GameUtil.loadIcon(pi, pm);
                        BitmapDrawable bitmapDrawable = GameUtil.drawableToBitmapDrawable(icon, context);
                        Bitmap cache = bitmapDrawable.getBitmap();
                        appInfo.setIcon(cache);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    appInfo.setIcon(resultBitmap);
                }
            }
            Log.d("ShortCutActivity", "afterCheckImportLogin: mIsRalArm64 = "
                    + isRalArm64 + ", " + appInfo.isArm64() + ", " + appInfo);
            Log.d("ShortCutActivity", "afterCheckImportLogin: " + appInfo.isRalArm64() + ", " + appInfo);

            // isLaunchApp is cleared before finish(), because the override would otherwise ignore
            // the call.
            if (isLaunchApp()) {
                ShortCutActivity.setLaunchApp(false);
                LogUtil.logInfo("ShortCutActivity", "finish 029");
                finish();
                return;
            }

            Log.d("ShortCutActivity", "proceedWork: checkHandleSelf");
            // An assistant app whose assistant package is missing or needs an update is sent to
            // MainActivity with its uid and package, and this activity finishes.
            if (appInfo.isInAssistant() && (!AbiChecker.checkAssistantPkgInstalled(getContext()) || AbiChecker.checkUpdateAssistantPkg(getContext()))) {
                startMainActivity(appInfo);
                LogUtil.logInfo("ShortCutActivity", "finish 034");
                finish();
                return;
            }
            IHU.prepareLaunch(
                    getContext(),
                    appInfo.getAppPackageName(),
                    appInfo.getUid(),
                    new IHU.Callback() {
                        @Override
                        public void onPkgResult(int code, String message) {
                            Log.d("ShortCutActivity", "handleUIWithPkg: " + code + ", " + message);
                            // Codes 1001 and 1002 open MainActivity after 600 ms and finish after
                            // 1000 ms. Code 1003 removes the launch window and closes after 1000
                            // ms through finishActivity, which ignores isLaunchApp. Other codes do
                            // nothing.
                            if (code == 1002 || code == 1001) {
                                ThreadUtil.runOnWorkerDelayed(
                                        this::startMainStep,
                                        600
                                );
                                ThreadUtil.runOnWorkerDelayed(
                                        this::finishAfterHandle,
                                        1000
                                );
                            } else if (code == 1003) {
                                ThreadUtil.runOnWorkerDelayed(
                                        this::dismissAndStart,
                                        1000
                                );
                            }
                        }

                        @Override
                        public void onUiResult(int authFlag) {
                            Log.d("ShortCutActivity", "handleUI: flag = " + authFlag);
                        }

                        private void startMainStep() {
                            startMainActivity(appInfo);
                        }

                        private void dismissAndStart() {
                            LogUtil.logInfo("ShortCutActivity", "finish 0300");
                            LaunchWindowManager.getInstance().dismissDialog();
                            finishActivity();
                        }

                        private void finishAfterHandle() {
                            LogUtil.logInfo("ShortCutActivity", "finish 030");
                            finish();
                        }
                    },
                    () -> handleLaunch(appInfo, path, false)
            );
        }
    }

    /**
     * InstallChecker may intercept and later call launchAfterLoad. Either way the launch flag is
     * cleared and checkNeedInstall runs, loading the VM environment at once for 64-bit targets or
     * plugin mode 1.
     */
    private void handleLaunch(AppInfo appInfo, String pkgName, boolean launchAfterImportLogin) {
        Log.d("ShortCutActivity", "handleLaunch: " + isLaunchApp());
        if (InstallChecker.interceptInstall(context, appInfo, () -> launchAfterLoad(appInfo, pkgName, launchAfterImportLogin))) {
            return;
        }
        ShortCutActivity.setLaunchApp(false);
        checkNeedInstall(appInfo, pkgName, launchAfterImportLogin, isRalArm64 || gamePluginMode == 1);
    }

    private void launchAfterLoad(AppInfo appInfo, String pkgName, boolean launchAfterImportLogin) {
        ShortCutActivity.setLaunchApp(false);
        checkNeedInstall(appInfo, pkgName, launchAfterImportLogin, isRalArm64 || gamePluginMode == 1);
    }

    private void startMainActivity(AppInfo appInfo) {
        Log.d("ShortCutActivity", "startMainActivity: " + appInfo);
        Intent intent = new Intent(context, MainActivity.class);
        if (appInfo != null) {
            intent.putExtra("from", "UIWrapperProvider");
            intent.putExtra("uid", appInfo.getUid());
            intent.putExtra("pkgName", appInfo.getAppPackageName());
        }
        startActivity(intent);
    }

    /**
     * Decides, on an IO thread, whether the launch goes through the launch window. A null appInfo
     * ends here.
     */
    private void checkNeedInstall(AppInfo appInfo, String pkgName, boolean launchAfterImportLogin,
                                  boolean loadVmEnvDirectly) {
        Log.d("ShortCutActivity", "aftercheckNeedInstall32Wx: " + appInfo);
        if (appInfo == null) {
            Log.e("ShortCutActivity", "aftercheckNeedInstall32Wx: appInfo is null");
            return;
        }

        Log.d("ShortCutActivity", "aftercheckNeedInstall32Wx: mIsRalArm64 = "
                + isRalArm64 + ", " + appInfo.isArm64() + ", " + timeIsOk);
        ThreadUtil.runOnIo(() -> {
            // The window path is used when the app is not running, or when an ad was shown.
            // Example: app running and timeIsOk false sends it straight to startMultiApp.
            boolean condition1 = (!PlatformSdk.getInstance().isPkgRunning(context, appInfo.getAppPackageName(), appInfo.getUid()))
                    || timeIsOk;
            Log.d("ShortCutActivity", "aftercheckNeedInstall32Wx: condition1 = " + condition1);
            if (condition1) {
                handler.removeMessages(4);
                // Sets the failsafe that closes the launch window: 5 minutes for special packages,
                // 100 seconds otherwise.
                handler.sendEmptyMessageDelayed(4,
                        InstallChecker.isSpecialPkg(appInfo.getAppPackageName()) ? TimeUnit.MINUTES.toMillis(5) :
                                TimeUnit.SECONDS.toMillis(100));
                handler.removeMessages(3);
                Message obtain = handler.obtainMessage(3);
                obtain.obj = new Object[]{appInfo, launchAfterImportLogin, pkgName};
                // No delay when the VM environment loads at once, otherwise 200 ms.
                handler.sendMessageDelayed(obtain, loadVmEnvDirectly ? 0 : 200);
            } else {
                startMultiApp(appInfo, launchAfterImportLogin, pkgName);
            }
        });
    }


    /**
     * Starts at once when plugins are loaded. Otherwise it queues one message 6 load, carrying the
     * path string when launchAfterImportLogin is true and the AppInfo otherwise, and message 6
     * continues from there.
     */
    private void startMultiApp(AppInfo appInfo, boolean launchAfterImportLogin, String pkgName) {
        Log.d("ShortCutActivity", "startMultiApp: mLoading = " + loading + ", " + GameUtil.isPtLoaded()
                + ", " + appInfo);
        if (GameUtil.isPtLoaded()) {
            checkAssistantPermission(appInfo);
        } else {
            //增加loading避免反复执行
            if (!loading) {
                loading = true;
                handler.removeMessages(6);
                Message obtain1 = handler.obtainMessage(6);
                obtain1.obj = launchAfterImportLogin ? pkgName : appInfo;
                handler.sendMessageDelayed(obtain1, 10);
            }
        }
    }

    /**
     * The not-remind preference is read on the calling thread and the decision is made on another.
     * The value passed on is true when the app is in the assistant and the user has not opted out,
     * meaning the dialog should show.
     */
    private void checkAssistantPermission(AppInfo appInfo) {
        boolean startAssistantPkgPermissionNotRemind = SpM.getBoolean(
                context, "abi_config",
                "start_assistant_pkg_permission_not_remind", false);
        ThreadUtil.runOnThread(() -> {
            boolean showDialog = appInfo.isInAssistant() && !startAssistantPkgPermissionNotRemind;
            checkStartAssistant(appInfo, showDialog);
        });
    }

    /**
     * Despite its name, the flag here is true when the assistant dialog should be shown.
     */
    private void checkStartAssistant(AppInfo appInfo, boolean startAssistantPkgPermissionNotRemind) {
        //提示消息
        startApp(appInfo, startAssistantPkgPermissionNotRemind);
    }

    private void startApp(AppInfo appInfo, boolean startAssistantPkgPermissionNotRemind) {
        Log.d("ShortCutActivity", "startApp: " + appInfo.isInAssistant());
        //提示
        if (startAssistantPkgPermissionNotRemind) {
            // The left button finishes the activity. The right button reports the assistant login,
            // saves AbiChecker's current not-remind flag, and calls startApp again with false so
            // the dialog is skipped and the app starts.
            offlineDialog = AbiChecker.showDialogForStartAssistantPkg(context, appInfo, new DialogHelper.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ShortCutActivity.this.finish();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    StatisticUtil.reportAssistantLogin(context, appInfo.getAppPackageName(), appInfo.getUid());
                    Log.d("ShortCutActivity", "onClickRight: mStartAssistantPkgPermissionNotRemind="
                            + AbiChecker.mStartAssistantPkgPermissionNotRemind);
                    SpM.putBoolean(context, "abi_config",
                            "start_assistant_pkg_permission_not_remind",
                            AbiChecker.mStartAssistantPkgPermissionNotRemind);
                    ShortCutActivity.this.startApp(appInfo, false);
                }
            });
            //返回键关闭界面
            if (offlineDialog != null) {
                offlineDialog.setOnKeyListener(this::onDialogKey);
            }
            return;
        }

        // A null context stops the launch here, with only a log entry.
        if (context == null) {
            Log.e("ShortCutActivity", "mContext==null");
            return;
        }

        //启动应用
        ThreadUtil.runOnIo(() -> {
            startAdapterApp(appInfo);
        });
    }

    /**
     * Writes the static AbiChecker flag that the dialog's right button persists.
     */
    private static void setStartAssistantNotRemind(boolean notRemind) {
        AbiChecker.mStartAssistantPkgPermissionNotRemind = notRemind;
    }

    /**
     * Back key down finishes the activity. It returns false in every case, so the dialog still
     * runs its own key handling.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.d("ShortCutActivity", "onKey: finish");
                finish();
            }
            return false;
        }
        return false;
    }

    /**
     * Starts the app only while ActivityGuard reports this activity active; appStarted then makes
     * the next handleResume finish.
     */
    private void startAdapterApp(AppInfo appInfo) {
        if (ActivityGuard.isActive(context)) {
            Log.d("ShortCutActivity", "mAdapter: startApp");
            new ASM(context)
                    .startGame(appInfo, true);
            appStarted = true;
        }
    }

    @Override
    protected void onPause() {
        Log.d("ShortCutActivity", "LifeCycleUtil onPause " + isLaunchApp() + ", "
                + GameUtil.isPtLoaded() + ", " + (mAppInfo != null ? mAppInfo.isInAssistant() : null));
        super.onPause();
        if (isLaunchApp()) {
            return;
        }

        Arm64Checker.onPauseCheck();
        if (GameUtil.isPtLoaded()) {
            if (mAppInfo == null || mAppInfo.isInAssistant()) {
                LogUtil.logInfo("ShortCutActivity", "finish 031 ");
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 2000);
            }
        } else {
            handler.removeMessages(5);
            handler.sendEmptyMessageDelayed(5, 2000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("ShortCutActivity", "LifeCycleUtil onStart: ");
        if (isLaunchApp()) {
            return;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("ShortCutActivity", "LifeCycleUtil onStop " + shouldFinishOnStop + ", "
                + isLaunchApp() + ", " + GameUtil.isPtLoaded() + ", " + multiActionCalled);
        // The launch flag is cleared before finish(), so the override does not swallow the call;
        // the isLaunchApp check below is then false as well.
        if (multiActionCalled) {
            setLaunchApp(false);
            finish();
        }
        if (isLaunchApp()) {
            return;
        }

        GameUtil.releasePlugin(ShortCutActivity.this);
        if (offlineDialog != null && offlineDialog.isShowing()) {
            offlineDialog.dismiss();
        }

        PermissionUtil.getInstance().save();
        // With plugins loaded, assistant apps, or a missing AppInfo, finish after 2 s and other
        // apps finish at once. Without plugins loaded, onStop does not finish.
        if (shouldFinishOnStop) {
            if (GameUtil.isPtLoaded()) {
                if (mAppInfo == null || mAppInfo.isInAssistant()) {
                    handler.postDelayed(() -> {
                        clearAnimationViews();
                        LogUtil.logInfo("ShortCutActivity", "finish 032");
                        finish();
                    }, 2000);
                } else {
                    clearAnimationViews();
                    LogUtil.logInfo("ShortCutActivity", "finish 033");
                    finish();
                }
            }
        } else {
            // A false value skips only one stop.
            shouldFinishOnStop = true;
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("ShortCutActivity", "LifeCycleUtil ondestroy: " + isLaunchApp());
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            //移除启动窗
            LaunchWindowManager.getInstance().dismissDialog();
            LaunchWindowManager.getInstance().unregisterReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApkUpdateInfo.getInstance(context).release();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        ShortCutActivity.setLaunchApp(false);
        // Pending work tagged with this class's name is cancelled before ThreadUtil is destroyed.
        ThreadUtil.cancelTag("ShortCutActivity");
        ThreadUtil.destroy();
    }

    @Override
    public void onBackPressed() {
        Log.d("ShortCutActivity", "LifeCycleUtil onBackPressed: ");
        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT == 24) {
                try {

                    moveTaskToBack(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.removeMessages(5);
                LogUtil.logInfo("ShortCutActivity", "finish 102");
                handler.sendEmptyMessageDelayed(5, 100);
            }

            super.onBackPressed();
        }
    }

    /**
     * Removes the message 4 timeout as well, since the launch window is being cleared now.
     */
    private void clearAnimationViews() {
        handler.removeMessages(4);
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }

        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    private void startUiLaunch(String path) {
        if (uiLaunching) {
            return;
        }
        uiLaunching = true;

        ThreadUtil.runOnIo(() -> {
            recordPathIcon(path);
        });
    }

    /**
     * When the per-target flag is set, PlatformSdk is told to collect statistics under gameLib as
     * its alias. Example: user 2 and gameLib g read the key add_path_only_icon_2_g. After the
     * launch, the guard is released and message 2 re-resolves and starts the app.
     */
    private void recordPathIcon(String path) {
        if (SpM.getBoolean(context, "statistic",
                "add_path_only_icon_" + user + "_" + gameLib, false)) {
            PlatformSdk.getInstance().setNeedsStatistic(true);
            PlatformSdk.getInstance().setPkgAlias(gameLib);
        }

        new PlatformSdk.Builder()
                .setPath(path)
                .setUid(user)
                .enableCheck(true)
                .enableLoading(true)
                .enableReport(true)
                .launch(context);

        uiLaunching = false;

        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }

    /**
     * Only applies in MJB mode for a non-zero user. It clears GameUtil's plugin state and sets
     * gamePluginMode from whether the external plugin package is installed and enabled. When the
     * plugin process is not running, any packages PlatformSdk still tracks are removed.
     */
    private void updatePluginState() {
        if (MJBManager.isMjbMode() && user > 0) {
            GameUtil.getInstance().clearPluginState(context);
            boolean pluginEnabled;
            try {
                // Only a stored int of 1 means enabled.
                if (SpM.getInt(context, "ext_app_info", "enabled", -1) == 1) {
                    pluginEnabled = true;
                } else {
                    pluginEnabled = false;
                }
            } catch (Exception e) {
                // If the value cannot be read as an int, it is read as a boolean, removed, and
                // rewritten as int 1 when true, so later reads take the int path. Any failure
                // there leaves plugins disabled.
                try {
                    pluginEnabled = SpM.getBoolean(context, "ext_app_info", "enabled", false);
                    try {
                        SpM.remove(context, "ext_app_info", "enabled");
                        if (pluginEnabled) {
                            SpM.putInt(context, "ext_app_info", "enabled", 1);
                        }
                    } catch (Exception ignored) {
                    }
                } catch (Exception e1) {
                    pluginEnabled = false;
                }
            }
            String extPkg = SpM.getString(context, "ext_app_info", "pkg", "");
            if (GameUtil.isPluginInstalled(context, extPkg) && pluginEnabled) {
                gamePluginMode = 1;
                // The plugin process name is the external package name followed by
                // :platform.gameplugin.
                String process = extPkg + ":platform.gameplugin";
                if (!GameUtil.getInstance().isPluginRunning(context, process)) {
                    int pkgCount = 0;
                    Map<String, Boolean> map = PlatformSdk.getInstance().getPkgStateMap();
                    if (map != null) {
                        pkgCount = map.size();
                    }
                    if (pkgCount != 0) {
                        PlatformSdk.getInstance().removeLaunchPkg((String) null, (String) null);
                    }
                }
            } else {
                gamePluginMode = 0;
            }

        }
    }

    @Override
    public void finish() {
        boolean isLaunch = isLaunchApp();
        Log.d("ShortCutActivity", "LifeCycleUtil finish: isLaunchApp = " + isLaunch);
        if (isLaunch) {
            Log.d("ShortCutActivity", "finish: return");
            return;
        } else {
            Log.d("ShortCutActivity", "finish: ShortCutActivity");
            super.finish();
            ShortCutActivity.setLaunchApp(false);
        }

    }

    /**
     * Finishes without checking isLaunchApp; used where the activity must close even during a
     * launch.
     */
    public void finishActivity() {
        Log.d("ShortCutActivity", "finishActivity: ");
        super.finish();
    }


    /**
     * Returns false, so the dialog does not treat the key as consumed.
     */
    private static boolean consumeKey(DialogInterface di, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getPageName() {
        return "快捷方式界面";
    }
}
