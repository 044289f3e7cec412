/*
 * Runs the launch screen: on each start it decides whether to show the privacy agreement, an
 * update prompt, a low-storage notice, a splash or reward ad, or go straight to the next screen.
 * onCreate reads several SharedPreferences files and checks free storage. It then either runs the
 * privacy flow or, when navigation is done and the user has agreed, goes through nextStep,
 * scheduleSplash and initStart. initStart either forwards to MainActivity or GuideActivity and
 * finishes, or resets guide state and calls startMainActivity, which can load an ad and open
 * MainActivity from handleAdResult. An optional startup proxy obtained from a service router can
 * take over the display and the outgoing intent at several points. Static fields such as launched,
 * fromCkBundle and defDisplayStyle keep their values across instances in the same process.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.abtest.AbTestManager;
import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.reward.RewardAdHandleUtil;
import com.android.app.content.avds.splash.SplashAdLoader;
import com.android.app.content.avds.splash.SplashManager;
import com.android.pkglist.AdInitializer;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.BaseActivity;
import com.mibelor.dualaid.GUB;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.AppListProvider;
import com.galtenor.kxqp.util.DisplayStyleManager;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.TouTiaoReporter;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Implements PageNameProvider so that every BiReport event built here carries the fixed label
 * returned by getPageName.
 */
public class HelloActivity extends BaseActivity implements PageNameProvider {
    private Context appContext;
    /**
     * Written only in the non-navigation branch of initStart, where it becomes true exactly when
     * defDisplayStyle equals 7.
     */
    public static boolean fastStyle = false;
    protected String tag = "HelloActivity";
    /**
     * Callback taken from the router's "startup" service; when non-null it receives onBind,
     * onShow, onHide, onIntent, onRelease and onReset in place of the built-in layout and
     * agreement dialog.
     */
    private ActionCallback startupProxy;
    /**
     * Static, so it keeps its value across instances; -1 until initStart reads global_config or
     * agreePrivacy asks GlobalConfig, and it is passed on as the "defDisplayStyle" extra.
     */
    private static int defDisplayStyle = -1;
    /**
     * Starts at 7 and serves as the fallback when global_config has no "defDisplayStyle2" entry;
     * the result is handed to DisplayStyleManager.
     */
    private static int defDisplayStyle2 = 7;
    /**
     * Counts down on message 20: starting from 2, the first message leaves 1 and re-posts after
     * 1000 ms, and the second reaches 0 and calls initStart.
     */
    private int countdown = 2;
    /**
     * Mirrors the "nav" flag in the hello preferences and selects which branch initStart takes.
     */
    private boolean isNav = false;
    private boolean userAgreed;
    private boolean timeOk;
    private boolean guided = false;
    /**
     * Static; set once the non-navigation branch has started its target, so a still-pending
     * message 0 does not start the init service a second time.
     */
    private static boolean launched = false;
    private boolean gameCenterFirstStart;
    private SharedPreferences extractInfoPrefs;
    private boolean gestureShown;
    private PermissionUtil permissionDialogHelper = null;
    /**
     * Static guard that lets onDestroy unregister finishReceiver only after onCreate registered
     * it.
     */
    private static boolean receiverRegistered = false;
    /**
     * Static update bundle received with from "update"; while it is non-null startMainActivity
     * returns early and launchSplashOrUpdate starts DynamicJarService instead of the version
     * check.
     */
    private static Bundle fromCkBundle;
    private PackageActionReceiver packageReceiver;
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Bound to the main looper, so both messages run on the UI thread and may touch activity state
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // initStart sends message 0 with a 100 ms delay and sets launched
                    // synchronously in the same call, so when that call completes this check
                    // normally skips the start.
                    if (!launched) {
                        Intent intent = new Intent("com.galtenor.kxqp.action.init");
                        // The explicit component keeps the init action inside this app's own
                        // package.
                        intent.setComponent(new ComponentName(appContext.getPackageName(), SmtServService.class.getName()));
                        ServiceStarter.start(appContext, intent);

                    }
                    break;
                case 20:
                    countdown--;
                    if (countdown <= 0) {
                        // Clears any other queued countdown message so initStart runs once per
                        // countdown.
                        handler.removeMessages(20);
                        initStart();
                    } else {
                        handler.sendEmptyMessageDelayed(20, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * Read in onCreate from process_check_version under a key that depends on the local version
     * code; when true it stops startMainActivity just as a pending update bundle does.
     */
    boolean hasNewVersion = false;
    private Dialog dialog;

    private SharedPreferences globalConfigPrefs;
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes, the threshold isLowMemory compares free space on /data
     * against.
     */
    private final long minFreeBytes = 50 * 1024 * 1024;
    /**
     * Key and values matched against the "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS in
     * HomeKeyReceiver.
     */
    private String reasonKey = "reason";
    private String homeKeyValue = "homekey";
    private String recentAppsValue = "recentapps";

    private SharedPreferences helloPrefs;
    private SharedPreferences platformPrefs;

    /**
     * -1 :未加载 1:加载中 2:加载结束
     */
    private int splashLoadStatus = -1;

    @Override
    public void onCreate(Bundle bundle) {
        // Cleared before super.onCreate so the inherited field already holds false while the base
        // class runs its own onCreate.
        initOnCreate = false;
        super.onCreate(bundle);
        // The activity itself, not the application, so dialogs built from it can attach to this
        // window.
        appContext = this;
        // The platform, extractInfo and process_check_version files are opened in multi-process
        // mode, while global_config and hello are private to this process.
        platformPrefs = appContext.getSharedPreferences("platform", MODE_MULTI_PROCESS);
        extractInfoPrefs = appContext.getSharedPreferences("extractInfo", MODE_MULTI_PROCESS);
        globalConfigPrefs = appContext.getSharedPreferences("global_config", MODE_PRIVATE);
        helloPrefs = appContext.getSharedPreferences("hello", MODE_PRIVATE);
        SharedPreferences pcVersionPrefs = appContext.getSharedPreferences("process_check_version", MODE_MULTI_PROCESS);

        // The proxy is bound before any view is set, so later calls to showContentView can hand
        // the display to it.
        initProxy();

        // The receiver is registered before any early return, which keeps onDestroy's unregister
        // call matched; that call is still wrapped in a try.
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new HomeKeyReceiver();
        }
        //监听Home键
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        Intent intent = getIntent();
        String from = null;
        if (intent != null) {
            from = intent.getStringExtra("from");
            Log.d(tag, "onCreate: from = " + from);
            // Only an "update" launch stores the bundle; because the field is static it stays set
            // for later instances until the update dialog's left button clears it.
            if (TextUtils.equals(from, "update")) {
                fromCkBundle = intent.getBundleExtra("fromCkService");
            }
        }
        int localVersionCode = ApkUpdateInfo.getInstance(appContext).getLocalVersionCode();
        Log.d(tag, "onCreate: localVersionCode = " + localVersionCode);
        // For example, local version code 120 reads the key "hasNewVersion_120", so a flag written
        // for an older version is not picked up.
        hasNewVersion = pcVersionPrefs.getBoolean("hasNewVersion_" + localVersionCode, false);

        // An instance started with from "hello" while an update bundle is pending finishes at
        // once, before the low-storage check and before finishReceiver is registered.
        if (fromCkBundle != null && TextUtils.equals(from, "hello")) {
            LogUtil.logInfo(tag, "onCreate: from nav finish");
            Log.e(tag, "finish00010");
            finish();
            return;
        } else {
            LogUtil.logInfo(tag, "onCreate: fromCkService = " + fromCkBundle + ", " + hasNewVersion);
            // After starting the update flow onCreate keeps going; if the later checks lead to
            // startMainActivity, it returns early because the bundle is still set, leaving the
            // update dialog on screen.
            if (fromCkBundle != null) {
                showContentView();
                ApkUpdateInfo.getInstance(appContext).setChecking(true);
                ApkUpdateInfo.getInstance(appContext).startUpdate(appContext, fromCkBundle);
                ApkUpdateInfo.getInstance(appContext).setChecking(false);
                // The right button closes the launch screen; the left button drops the pending
                // update and resumes normal startup.
                ApkUpdateInfo.getInstance(appContext).setListener(new ApkUpdateInfo.UpdateListener() {
                    @Override
                    public void onRightClick() {
                        Log.d(tag, "onClickRight: finish");
                        finish();
                    }

                    @Override
                    public void onLeftClick() {
                        // Both blockers are cleared first so startMainActivity no longer returns
                        // early.
                        fromCkBundle = null;
                        hasNewVersion = false;
                        // Standalone games skip initStart and go straight to the main screen;
                        // guided is set so handleAdResult also schedules the finish.
                        if (MJBManager.isStandaloneGame()) {
                            guided = true;
                            startMainActivity();
                        } else {
                            runOnCreate();
                        }
                    }
                });
            }
        }
        //可用存储不足50M时不继续启动
        if (isLowMemory()) {
            // Returning here leaves finishReceiver unregistered and shows no agreement; the only
            // way on is the dialog's button, which finishes the activity.
            showLowMemoryDialog(appContext.getString(R.string.low_memory), appContext.getString(R.string.dialog_i_know));
            return;
        }
        // Missing key counts as a first start.
        gameCenterFirstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        LogUtil.logInfo(tag, "onCreate: " + gameCenterFirstStart);
        // Example: on a fresh install gameCenterFirstStart is true, so defValue is false and isNav
        // defaults to false unless the build is multi-app, which forces true.
        boolean defValue = !gameCenterFirstStart;
        LogUtil.logInfo(tag, "onCreate: defValue=" + defValue);
        isNav = helloPrefs.getBoolean("nav", DualaidApkInfoUser.isMultiApp() ? true : defValue);
        userAgreed = GUB.isUserAgree(appContext);
        LogUtil.logInfo(tag, "onCreate: userAgree = " + userAgreed + ", mIsNav = " + isNav);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(appContext.getPackageName() + "action.finish.hello");
        // The action is the package name followed directly by "action.finish.hello" with no
        // separator, the same string sendFinishBroadcast builds.
        appContext.registerReceiver(finishReceiver, intentFilter);
        receiverRegistered = true;
        LogUtil.logInfo(tag, "onCreate: nav = " + isNav + ", userAgree = " + userAgreed);

        // Only an instance with navigation done and agreement given skips the privacy flow.
        if (isNav && userAgreed) {
            // When runIfNeeded returns false nextStep runs at once; otherwise the splash layout is
            // shown and the continueStartup callback passed in is left to resume startup.
            if (!AppInitializer.runIfNeeded(appContext, () -> continueStartup())) {
                nextStep();
            } else {
                showContentView();
            }
            return;
        }
        //未进入导航或未同意协议时展示用户协议和隐私政策页
        showPrivacyFlow();
    }

    /**
     * 初始化操作完成后继续执行启动步骤
     */
    private void continueStartup() {
        // Kept as its own method so the lambda handed to AppInitializer has a named entry point.
        nextStep();
    }

    /**
     * 默认onCreate继续执行代码
     */
    private void nextStep() {
        Log.d(tag, "nextStep: ");
        // The launch counter and the ad time window are evaluated only for navigation or
        // standalone-game starts; otherwise timeOk stays false and no ad is loaded later.
        if (isNav || MJBManager.isStandaloneGame()) {
            SplashManager.addLaunchStatus();
            timeOk = SplashManager.getInstance().isMainTimeOk(appContext);
        }
        Log.d(tag, "nextStep: timeIsOk = " + timeOk);
        // The start report is sent only for a plain HelloActivity, not for a LauncherSubActivity
        // subclass.
        if (isOnlyLauncher(this)) {
            String from = getIntent().getStringExtra("from");
            BiReport.builder().putKey("da_activity", getPageName())
                    .putKey("da_time_ok", timeOk ? 1 : 2)
                    .putKey("da_from", from)
                    .putKey("da_ui_event_name", "onCreate")
                    .apply("da_ui_activity_event");
        }
        // Ad configuration is requested before scheduleSplash so it can be ready by the time
        // startMainActivity decides on an ad.
        AdNewConfigUtil.loadAdConfig();
        String from = getIntent().getStringExtra("from");
        // Internal relaunches from "hello" or "update" are not counted as app starts.
        if (!TextUtils.equals(from, "hello") && !TextUtils.equals(from, "update")) {
            StatisticUtil.reportAppStart(appContext.getApplicationContext());
            // 今日头条激活
            TouTiaoReporter.checkLaunchSelf(appContext);
        }
        // scheduleSplash also calls runOnCreate, so this line leads on into initStart.
        scheduleSplash();
    }

    /**
     * 用户已同意且时间段满足时延时 5 秒执行版本检测,否则立即执行
     */
    private void scheduleSplash() {
        // Example: agreed and inside the time window gives delay true, so the version check is
        // posted after 5000 ms; any other combination runs it immediately.
        boolean delay = userAgreed && timeOk;
        // Stores which of the two paths this launch took.
        helloPrefs.edit().putBoolean("optAdStart", delay).apply();
        Runnable startRunnable = () -> HelloActivity.this.launchSplashOrUpdate();
        if (!delay) {
            startRunnable.run();
        } else {
            ThreadUtil.postDelayed(startRunnable, 5000);
        }
        // Runs in both cases, so with a delay the version check can fire after this activity has
        // already moved on.
        runOnCreate();
    }

    private void launchSplashOrUpdate() {
        try {
            // With no pending update the normal version check starts; a pending update starts
            // DynamicJarService instead.
            if (fromCkBundle == null) {
                startVersionCheck();
            } else {
                Intent mapDynamicService = new Intent(appContext, DynamicJarService.class);
                appContext.startService(mapDynamicService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initProxy() {
        // Any router failure is only logged, and startup continues with whatever proxy state had
        // been set.
        try {
            //通过路由获取开屏接管服务
            StartupService startupService = com.android.router.service.ServiceRouter.getInstance()
                    .getService("startup", StartupService.class);
            // No registered service means no proxy, and the built-in layout and dialogs are used.
            if (startupService == null) {
                return;
            }
            // onBind hands the activity to the proxy before its other callbacks are used.
            startupProxy = startupService.getCallback();
            if (startupProxy != null) {
                startupProxy.onBind(this);
            }
        } catch (Exception e) {
            Log.e(tag, "initProxy:" + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.logInfo(tag, "onRequestPermissionsResult");

        // Only the first permission's result decides between granted and denied.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 授予权限处理
            if (PermissionResultHandler.listener != null) {
                // The listener is cleared after one call, so each registration fires once.
                PermissionResultHandler.listener.onGranted();
                PermissionResultHandler.listener = null;
            }
        } else {
            if (PermissionResultHandler.listener != null) {
                PermissionResultHandler.listener.onDenied();
                PermissionResultHandler.listener = null;
            }
            // On denial the full result arrays go on for further handling.
            PermissionResultHandler.handlePermissionResult(appContext, permissions, grantResults, requestCode);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming every back key event, down and up, keeps the hardware key from leaving the
        // launch screen, so onBackPressed does not run from it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Receives ACTION_CLOSE_SYSTEM_DIALOGS while this activity is alive and reports home,
     * recent-apps and "fs_gesture" presses together with the ad load state.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive with another action or no intent, so both are filtered out
            // before reading the reason.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                return;
            }
            String reason = intent.getStringExtra(reasonKey);
            Log.d(tag, "onReceive: reason = " + reason);
            if (TextUtils.equals(reason, homeKeyValue)
                    || TextUtils.equals(reason, recentAppsValue)
                    || TextUtils.equals(reason, "fs_gesture")) {
                BiReport builder = BiReport.builder()
                        .putKey("da_activity", getPageName())
                        .putKey("da_splash_load_status", HelloActivity.this.splashLoadStatus)
                        .putKey("da_key_type", reason);
                // Ad details are added only once an ad load has begun, that is status 1 or 2.
                if (HelloActivity.this.splashLoadStatus != -1) {
                    builder.putKey("da_code_launch",
                            SplashManager.isColdStart() ? 1 : 2)
                            .putKey("da_tag", AdStatisticUtil.INSTANCE.getSplashTag())
                            .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"));
                }
                // The same builder is applied twice, so the second event carries every key of the
                // first plus the event name.
                builder.apply("da_ui_home");
                builder.putKey("da_ui_event_name", "HomeClick")
                        .apply("da_ui_activity_event");
            }
        }
    }

    /**
     * Common re-entry point after agreement, update decline or scheduleSplash.
     */
    private void runOnCreate() {
        LogUtil.logInfo(tag, "onCreateMethod: ");
        initStart();
    }

    /**
     * Returns true from both branches; none of the callers shown use the result.
     */
    private boolean initStart() {
        LogUtil.logInfo(tag, "mIsNav = " + isNav);
        // The proxy is hidden before either branch navigates away.
        if (startupProxy != null) {
            startupProxy.onHide();
        }
        // Without navigation done, the next screen is started and this activity finishes at once.
        if (!isNav) {
            if (userAgreed) {
                // Removing earlier message 0 first leaves at most one pending init message.
                handler.removeMessages(0);
                Message message0 = handler.obtainMessage(0);
                handler.sendMessageDelayed(message0, 100);
            }
            // The cache directory is cleared only when it exists.
            String cache = getCachePath();
            if (cache != null && new File(cache).exists()) {
                deleteRecursive(new File(cache));
            }

            // The app list is preloaded only while the guide has not yet been viewed.
            guided = helloPrefs.getBoolean("guide_viewed", false);
            LogUtil.logInfo(tag, "initStart: mGuided = " + guided);
            if (!guided) {
                AppListProvider.getInstance().loadAppList(appContext);
            }
            // Uses the static value as it stands, which agreePrivacy may just have set.
            fastStyle = defDisplayStyle == 7;
            Intent intent = new Intent();
            //proxy为空或者没有被拦截才走下面这段逻辑
            if (!(startupProxy != null && startupProxy.onIntent(intent))) {
                // For multi-app builds or any of these MJBManager modes the guide is skipped, a
                // shortcut is created, the version check starts and the nav flag is saved, so the
                // next launch takes the navigation branch; otherwise GuideActivity opens and the
                // flag stays as it was.
                if (DualaidApkInfoUser.isMultiApp() || MJBManager.hasCustomSplash() || MJBManager.skipsGuidePage() || MJBManager.opensMainDirectly()) {
                    intent.setClassName(this, MainActivity.class.getName());
                    //创建页面快捷方式
                    ShortcutHelper.createShortcut(appContext);
                    startVersionCheck();
                    helloPrefs.edit().putBoolean("nav", true).apply();
                } else {
                    intent.setClassName(this, GuideActivity.class.getName());
                }
            } else {
                // When the proxy filled the intent, the nav flag is still saved so the next launch
                // takes the navigation branch.
                helloPrefs.edit().putBoolean("nav", true).apply();
                LogUtil.logInfo(tag, "proxy intercept");
            }
            // Restricts resolution to this app's own package.
            intent.setPackage(getPackageName());
            intent.putExtra("defDisplayStyle", defDisplayStyle);
            LogUtil.logInfo(tag, "enter Nav2");
            startActivity(intent);
            deleteAdCache();
            // Set synchronously, before the 100 ms message 0 fires, so the init service is started
            // only by the block below.
            launched = true;
            // The init service starts only after agreement and receives the display style as an
            // extra.
            if (userAgreed) {
                Intent intent3 = new Intent("com.galtenor.kxqp.action.init");
                intent3.setComponent(new ComponentName(appContext.getPackageName(), SmtServService.class.getName()));
                intent3.putExtra("defDisplayStyle", defDisplayStyle);
                ServiceStarter.start(appContext, intent3);
            }
            Log.e(tag, "finish00011");
            // The non-navigation branch always closes the launch screen after handing off.
            finish();
            return true;
        } else {
            // Navigation branch: the launch screen stays up while startMainActivity decides on an
            // ad.
            guided = helloPrefs.getBoolean("guide_viewed", false);
            LogUtil.logInfo(tag, "initStart: mGuided = " + guided);

            // 平台类型变化时清除引导记录与首次启动记录
            int platformType = GUB.getPlatformType();
            // -1 means no platform type has been stored yet.
            int lastPType = platformPrefs.getInt("ptype", -1);
            boolean mFirstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
            LogUtil.logInfo(tag, "initStart: mFirstStart = " + mFirstStart);
            // Example: lastPType -1 resets the guide, as does lastPType 3 with platformType 5;
            // lastPType 0 never resets, but a changed type is still stored below.
            if (lastPType == -1
                    || (lastPType > 0 && platformType != lastPType)) {
                guided = false;
                helloPrefs.edit().remove("guide_viewed").apply();
                extractInfoPrefs.edit().remove("gameCenterFirstStart").apply();
            }
            // commit writes synchronously, so the new type is on disk before the launch proceeds.
            if (lastPType < 0 || platformType != lastPType) {
                platformPrefs.edit().putInt("ptype", platformType).commit();
            }
            LogUtil.logInfo(tag, "initStart: mGuided = " + guided);

            // Forced true whatever was read or reset above, so handleAdResult always schedules the
            // finish from this branch.
            guided = true;

            // Overwrites the static value with the stored style, or -1 when none is stored.
            defDisplayStyle = globalConfigPrefs.getInt("defDisplayStyle", -1);
            defDisplayStyle2 = globalConfigPrefs.getInt("defDisplayStyle2", defDisplayStyle2);
            DisplayStyleManager.setDefaultStyle(defDisplayStyle2);

            // Written only once: a stored type is never replaced, and the first value is derived
            // from defDisplayStyle.
            String abTestType = globalConfigPrefs.getString("abTestType", null);
            Log.d(tag, "initStart: abtype = " + abTestType);
            if (abTestType == null) {
                globalConfigPrefs.edit().putString("abTestType", GlobalConfig.getAbTestType(defDisplayStyle)).apply();
            }
            // Read only for the log line.
            int newMainVersion = platformPrefs.getInt("new_main_version", -1);
            LogUtil.logInfo(tag, "startMain>>>1 : " + newMainVersion);
            startMainActivity();
            // Runs right after startMainActivity, which may already have started an ad load whose
            // callback arrives later.
            this.setFinishState(false);
            return true;
        }
    }

    /**
     * Delegates to GUB; called from launchSplashOrUpdate and from the multi-app branch of
     * initStart.
     */
    private void startVersionCheck() {
        GUB.startServiceForCheckNewVersion(appContext);
    }

    /**
     * Listens for package name + "action.finish.hello", the broadcast sendFinishBroadcast sends.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent1) {
            Log.d(tag, "onReceive: mContext = " + appContext);
            // Only a plain HelloActivity reacts, and one already finishing is left alone.
            if (isOnlyLauncher(HelloActivity.this) && intent1.getAction().equals(context.getPackageName() + "action.finish.hello")) {
                if (!isFinishing()) {
                    Log.e(HelloActivity.this.tag, "finish00018");
                    finish();
                }
            }
        }
    };

    /**
     * Returning false leaves every key to the dialog's default handling.
     */
    private static boolean onKeyIgnored(DialogInterface dialogInterface, int key, KeyEvent event) {
        return false;
    }

    /**
     * Runs on every gain and loss of focus, so the broadcast in finishNavActivity can be sent more
     * than once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent1 = getIntent();
        LogUtil.logInfo(tag, "onWindowFocusChanged: " + intent1 + ", timeIsOk = " + timeOk);
        // With no intent the screen closes when outside the ad time window.
        if (intent1 == null) {
            if (!timeOk) {
                Log.e(HelloActivity.this.tag, "finish00017");
                this.finish();
            }
            return;
        }
        finishNavActivity(intent1);
    }

    /**
     * Any non-empty "from" extra triggers the broadcast; the "action.finish.self" action differs
     * from finishReceiver's, so this activity does not react to it.
     */
    private void finishNavActivity(Intent intent1) {
        String intentFrom = null;
        try {
            intentFrom = intent1.getStringExtra("from");
            LogUtil.logInfo(tag, "finishNavActivity: hello = " + intentFrom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(intentFrom)) {
            Intent intent = new Intent(appContext.getPackageName() + "action.finish.self");
            appContext.sendBroadcast(intent);
        }
    }

    /**
     * 删除旧的广告配置文件
     */
    private void deleteAdCache() {
        // Removes only the ad config file under the app root; a directory at that path is left in
        // place.
        String path = GUB.getAppRootDir(this);
        File file = new File(path, "game_res/adverinfo.cfg");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * A re-delivered launch reruns initStart only in the navigation state and only when
     * PermissionUtil reports a re-init is needed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isNav) {
            if (PermissionUtil.needsReinit(this)) {
                initStart();
            }
        }

    }

    /**
     * super finishes the activity first, then the back press is reported.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(tag, "onBackPressed: ");
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onBackPressed")
                .apply("da_ui_activity_event");
    }

    /**
     * Tears down what onCreate set up: proxy state, dialog, receivers and queued countdown
     * messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logInfo(tag, "onDestroy: ");

        // onReset lets the proxy drop the activity it received in onBind.
        if (startupProxy != null) {
            startupProxy.onReset();
        }

        if (permissionDialogHelper != null) {
            permissionDialogHelper.dismiss();
        }
        // Clears the stored "add_game" value by writing an empty string.
        helloPrefs.edit().putString("add_game", "").apply();

        // Unregistering a receiver that was never registered throws, so each call sits in its own
        // try.
        try {
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
                packageReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.removeMessages(20);
        // The static flag is cleared so a later instance does not unregister a receiver it never
        // registered.
        if (finishReceiver != null && receiverRegistered) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (Exception ee) {
            }
            receiverRegistered = false;
        }
    }

    /**
     * Any live plain HelloActivity in this app finishes when it receives this broadcast.
     */
    public void sendFinishBroadcast(Context context) {
        Log.d(tag, "finishSelfWithBroadCast: ");
        Intent intent = new Intent(context.getPackageName() + "action.finish.hello");
        context.sendBroadcast(intent);
    }

    /**
     * Example: a HelloActivity gives true, a LauncherSubActivity subclass gives false.
     */
    private boolean isOnlyLauncher(Activity activity) {
        boolean result = activity instanceof HelloActivity && !(activity instanceof LauncherSubActivity);
        Log.d(tag, "isOnlyLauncherUI: " + result);
        return result;
    }

    /**
     * Builds the MainActivity intent, then either waits for an ad and starts it from
     * handleAdResult or starts it directly and finishes.
     */
    private void startMainActivity() {
        Intent intent = new Intent();
        // NEW_TASK is added because the intent may be started from an ad callback rather than a
        // normal activity flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent1 = this.getIntent();
        if (intent1 != null) {
            String fromExtra = intent1.getStringExtra("from");
            LogUtil.logInfo(tag, "startMainActivity: from = " + fromExtra);
            // Always marks the target as coming from "hello", whatever "from" this launch carried.
            intent.putExtra("from", "hello");
            // A uid of -1 (missing) or below is not forwarded; a package name is forwarded only
            // when non-empty.
            int uid = intent1.getIntExtra("uid", -1);
            if (uid >= 0) {
                intent.putExtra("uid", uid);
            }
            String pkgName = intent1.getStringExtra("pkgName");
            LogUtil.logInfo(tag, "startMainActivity: uid = " + uid + ", pkg = " + pkgName);
            if (!TextUtils.isEmpty(pkgName)) {
                intent.putExtra("pkgName", pkgName);
            }
        }

        intent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));

        // Runs before the early return, so cached click info is checked even when an update blocks
        // navigation.
        AdAwakeStatisticUtil.INSTANCE.checkCacheClickInfo();
        LogUtil.logInfo(tag, "startMainActivity: mFromCkService = " + fromCkBundle + ", hasNewVersion = " + hasNewVersion);
        // While an update bundle is pending or a newer version is flagged, nothing is started and
        // the update dialog decides what comes next.
        if (fromCkBundle != null || hasNewVersion) {
            Log.d(tag, "startMainActivity: mFromCkService has value");
            return;
        }
        gestureShown = false;
        // When the gesture-password service handles the intent, gestureShown makes
        // startTargetActivity skip MainActivity later.
        if (MJBManager.isGesturePasswordEnabled()) {
            IntentHandler router = com.android.router.service.ServiceRouter.getInstance()
                    .getService("gesture_password_service",
                            IntentHandler.class);
            if (router != null && router.handleIntent(this,
                    getIntent(), true, 1)) {
                LogUtil.logInfo(tag, "startMainActivity: jump gesture password page");
                gestureShown = true;
            }
        }
        // Splash ads stay enabled only inside the time window.
        SplashManager.getInstance().setEnabled(timeOk);
        Runnable call;
        // With agreement and the time window an ad is loaded and finishing is left to
        // handleAdResult; otherwise MainActivity starts immediately.
        if (userAgreed && timeOk) {
            AdInitializer.init(getApplicationContext());
            Log.d(tag, "startMainActivity: loadSplash in launcher");
            showContentView();

            // Status 1 means a load is already running, so a second call, for example from
            // onNewIntent, does not start another.
            if (splashLoadStatus != 1) {
                splashLoadStatus = 1;
                boolean isLoadRewardAd = false;
                // A reward ad is considered only under this A/B flag.
                if (AbTestManager.isDisabledFlag()) {
                    long showTime = SpM.getLong(appContext, "user_phone_info", "main_reward_ad_show_time", 0L);
                    long today = DualaidApkInfoUser.getTimeSmorning();
                    long diffTime = today - showTime;
                    isLoadRewardAd = diffTime > 0;
                    LogUtil.logInfo(tag, "startMainActivity: loadRewardAd = " + isLoadRewardAd + ", " +
                            "" + today + ", " + showTime + ", diffTime = " + diffTime);
                }
                // diffTime is today's morning timestamp minus the last show time; a show before
                // today, or none (0), gives a positive value and loads a reward ad, while a show
                // after this morning gives a negative one and falls back to the splash ad.
                if (isLoadRewardAd) {
                    RewardAdHandleUtil.loadRewardAd(appContext.getApplicationContext(), rewardAvd -> {
                        LogUtil.logInfo(tag, "startMainActivity: " + rewardAvd);
                        if (rewardAvd != null) {
                            // The show time is stored only when an ad came back, so a failed load
                            // allows another try the same day.
                            SpM.putLong(appContext, "user_phone_info", "main_reward_ad_show_time", System.currentTimeMillis());
                        }
                        handleAdResult(rewardAvd, intent);
                    });
                } else {
                    // Both loaders end in handleAdResult with the loaded ad or null.
                    SplashAdLoader.getInstance().loadSplashAd(appContext, 1, splashAvd -> handleAdResult(splashAvd, intent));
                }
            }
            return;
        } else {
            // Without an ad, MainActivity starts and the launch screen finishes through
            // scheduleFinish on a cold start, otherwise through delayFinish.
            call = () -> {
                startTargetActivity(intent);
                Log.e(HelloActivity.this.tag, "finish00012");
                if (SplashManager.isColdStart()) {
                    scheduleFinish();
                } else {
                    delayFinish(200);
                }
            };
        }
        call.run();
    }

    /**
     * Marks loading as done, disables splash on failure, uploads the outcome and always starts the
     * target; finishing depends on guided and no pending update.
     */
    private void handleAdResult(BaseAvd data, Intent intent) {
        splashLoadStatus = 2;
        Log.d(tag, "handleLoadAdResult call: " + data + ", " + AdStatisticUtil.INSTANCE.getSplashTag());
        if (data == null) {
            //没数据返回就是请求失败或者超时
            SplashManager.getInstance().setEnabled(false);
            // Failure uploads action code 5 and success code 2, each only when a splash tag is
            // set.
            if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
                AdStatisticUtil.uploadSplashAction(appContext,
                        AdStatisticUtil.AD_POSITION.MAIN,
                        AdStatisticUtil.INSTANCE.getSplashTag(),
                        5);
            }
        } else if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
            AdStatisticUtil.uploadSplashAction(appContext,
                    AdStatisticUtil.AD_POSITION.MAIN,
                    AdStatisticUtil.INSTANCE.getSplashTag(),
                    2);
        }
        // Started for both success and failure, so the user always moves on unless the gesture
        // page took over.
        startTargetActivity(intent);
        // guided is true for the navigation branch and for a standalone-game update decline; with
        // an update bundle pending the screen stays.
        if (guided && fromCkBundle == null) {
            scheduleFinish();
        }
    }

    /**
     * Cold-start finish, passing 500 to delayFinish.
     */
    private void scheduleFinish() {
        delayFinish(500);
    }

    /**
     * Posts the finish through ThreadUtil rather than finishing inside the current callback.
     */
    private void delayFinish(int time) {
        Log.d(tag, "delayFinish: " + time);
        Runnable call = () -> {
            Log.d(tag, "delayFinish run");
            // Skips finishing an activity that is already finishing or destroyed, for example
            // after the user left it.
            if (!isFinishing() && !isDestroyed()) {
                HelloActivity.this.finish();
            }
        };
        ThreadUtil.postDelayed(call, 200);
    }

    /**
     * Starts the target only when the gesture page did not already handle the launch; a failing
     * start is logged and the launch screen stays.
     */
    private void startTargetActivity(Intent intent) {
        if (!gestureShown) {
            try {
                this.startActivity(intent);
            } catch (Exception e) {
                Log.e(tag, "call: has exception = " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(tag, "onPause: " + splashLoadStatus);
        // Pauses are reported only once an ad load has begun, as two events with the same load
        // state.
        if (splashLoadStatus == 1 || splashLoadStatus == 2) {
            BiReport.builder()
                    .putKey("da_activity", getPageName())
                    .putKey("da_splash_load_status", this.splashLoadStatus)
                    .putKey("da_code_launch",
                            SplashManager.isColdStart() ? 1 : 2)
                    .apply("da_ui_pause");
            BiReport.builder()
                    .putKey("da_activity", getPageName())
                    .putKey("da_splash_load_status", this.splashLoadStatus)
                    .putKey("da_code_launch",
                            SplashManager.isColdStart() ? 1 : 2)
                    .putKey("da_ui_event_name", "onPause")
                    .apply("da_ui_activity_event");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Overridden to log guided for every finish path.
     */
    @Override
    public void finish() {
        LogUtil.logInfo(tag, "finish: " + guided);
        super.finish();
    }

    /**
     * Non-cancelable notice whose negative button is the only way out; it finishes the activity.
     */
    private void showLowMemoryDialog(String content, String confirmText) {
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = CustomNoticeDialogUtil.createNoticeDialog(appContext, content, true, "", confirmText, new CustomNoticeDialogUtil.ButtonClickListener() {
                @Override
                public void onNegative(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Log.e(HelloActivity.this.tag, "finish00030");
                        finish();
                    }
                }

                @Override
                public void onPositive(Dialog dialog) {
                }
            });

            // setCancelable(false), together with the consumed back key, leaves the button as the
            // only way out.
            if (dialog != null) {
                dialog.setCancelable(false);
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }


    /**
     * Example: 10,000 free blocks × 4096 bytes = 40,960,000 bytes, below 52,428,800, so it returns
     * true; any exception returns false and startup continues.
     */
    private boolean isLowMemory() {
        boolean result = false;
        try {
            StatFs sf = new StatFs("/data");
            sf.restat("/data");

            long memSize = sf.getAvailableBlocksLong();
            long blockSize = sf.getBlockSizeLong();
            // Both factors are long, so large volumes do not overflow an int.
            long availMem = memSize * blockSize;
            LogUtil.logInfo(tag, "Memory:" + availMem / 1024 / 1024 + "M");
            if (availMem < minFreeBytes) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.logInfo(tag, "checkMemory" + e.getMessage());
        }
        return result;
    }

    /**
     * Joins the six fragments into one relative path, placed under external storage when it is
     * mounted and under the app data directory otherwise.
     */
    public String getCachePath() {
        String cachepath = "";
        String[] name = {"/.dyga", "meres.ap", "ps/game_", "res/3", "rd/con", "fig/"};
        for (int i = 0; i < name.length; i++) {
            cachepath += name[i];
        }
        String path1 = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path1 = Environment.getExternalStorageDirectory().toString()
                    + cachepath;
        }
        String path2 = getApplicationInfo().dataDir + cachepath;
        // path1 is non-empty whenever storage is mounted, so the data-directory path is used only
        // when it is not.
        return TextUtils.isEmpty(path1) ? path2 : path1;
    }

    /**
     * Only files are deleted: each directory's contents are walked depth first and the directories
     * themselves stay in place.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else {
            // listFiles returns null for a path that is not a readable directory, which ends the
            // recursion there.
            File[] childFileList = fileOrDirectory.listFiles();
            if (childFileList != null) {
                for (File childFile : childFileList) {
                    deleteRecursive(childFile);
                }
            }
        }
    }

    /**
     * Shows the launch layout behind the agreement so the dialog does not appear over a blank
     * window.
     */
    private void showPrivacyFlow() {
        showContentView();
        showAgreementDialog();
    }

    private void showAgreementDialog() {
        // With a proxy, onRelease replaces the built-in agreement dialog entirely.
        if (startupProxy != null) {
            startupProxy.onRelease();
        } else {
            permissionDialogHelper = new PermissionUtil();
            permissionDialogHelper.showPermissionDialog(appContext,
                    new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onLeftClick() {
                            // Declining in any of these MJBManager modes shows the dialog a second
                            // time; declining again finishes, accepting agrees and continues.
                            if (MJBManager.skipsGuidePage() || MJBManager.opensMainDirectly() || MJBManager.isGesturePasswordEnabled() || MJBManager.isPrivacyStrict()
                                    || MJBManager.isPrivacyReconfirm() || MJBManager.hasCustomSplash()) {
                                permissionDialogHelper.
                                        showPermissionDialog(appContext, new PermissionUtil.PermissionCallback() {
                                            @Override
                                            public void onLeftClick() {
                                                Log.d(tag, "onLeftClick: finish");
                                                finish();
                                            }

                                            @Override
                                            public void onRightClick() {
                                                // Agreement is recorded before runOnCreate so
                                                // initStart sees userAgreed as true.
                                                agreePrivacy();
                                                runOnCreate();
                                            }
                                        });
                            } else {
                                Log.d(tag, "onLeftClick: finish");
                                finish();
                            }
                        }

                        @Override
                        public void onRightClick() {
                            agreePrivacy();
                            // Records the accept click with a fixed label and numeric id.
                            PermissionUtil.reportClickCount(appContext,
                                    "\u540c\u610f\u5e76\u7ee7\u7eed\u6309\u94ae\u7684\u70b9\u51fb\u6b21\u6570", 84000, 1);
                            runOnCreate();
                        }
                    }, (DialogInterface dialog, int keyCode, KeyEvent event) -> HelloActivity.onKeyIgnored(dialog, keyCode, event));
        }
    }

    /**
     * Sets the window fullscreen, then either lets the proxy show its own view or inflates the
     * built-in splash layout.
     */
    private void showContentView() {
        Log.d(tag, "setContentViewHello: " + startupProxy);
        // Window setup errors are swallowed so the content is still shown.
        try {
            setupFullscreen();
        } catch (Exception e) {
        }

        if (startupProxy != null) {
            startupProxy.onShow();
            return;
        }
        setSplashMode(true);
        setContentView(R.layout.zk7);
        setSplashImage();
    }

    /**
     * Only builds with a custom splash change the layout: the logo shows when the A/B key list is
     * null or empty or JL5 is off, otherwise the splash image is set.
     */
    private void setSplashImage() {
        if (MJBManager.hasCustomSplash()) {
            ImageView splashImage = findViewById(R.id.iv_splash_image);
            ImageView splashLogo = findViewById(R.id.iv_splash_logo);
            if (AbTestManager.getAbKeyList() == null || (AbTestManager.getAbKeyList().isEmpty()) || !AbTestManager.isJL5Enabled()) {
                splashLogo.setVisibility(View.VISIBLE);
                return;
            }
            splashImage.setImageResource(R.drawable.gc);
        }
    }


    /**
     * Clears the plain fullscreen flag and uses system UI flags instead, drawing under the status
     * bar while keeping the layout stable.
     */
    private void setupFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        // On API 28 and above the cutout mode is set so content extends into the cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            //刘海屏全屏显示FLAG_LAYOUTINDISPLAYCUTOUTMODESHORTEDGES
            try {
                Class barClazz = lp.getClass();
                Field layoutInDisplayCutoutMode = null;
                // The field is set by reflection, so content extends into the cutout on API 28
                // and above.
                layoutInDisplayCutoutMode = barClazz.getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.set(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                window.setAttributes(lp);
            } catch (Exception E) {
                E.printStackTrace();
            }
        }
        // The flags lay content under the status bar, keep the layout stable and hide the status
        // bar.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            //布局延伸到状态栏下方
            //保持布局稳定
            //全屏
            int uiOptions =View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            ((ViewGroup) getWindow().getDecorView()).setSystemUiVisibility(uiOptions);
            // setStatusBarColor exists only from API 21, hence the nested check.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Persists the agreement, updates the field, reports the event and recomputes defDisplayStyle
     * for the non-navigation branch of initStart.
     */
    private void agreePrivacy() {
        GUB.agreePrivacy(appContext.getApplicationContext());
        // initStart reads the field, which onCreate set before the user answered.
        userAgreed = true;
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_time_ok", timeOk ? 1 : 2)
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        // Refreshed here so the style initStart passes on reflects the configuration after
        // agreement.
        defDisplayStyle = GlobalConfig.getDefDisplayStyle(appContext);
    }

    /**
     * Fixed label used as "da_activity" in every report from this screen.
     */
    @Override
    public String getPageName() {
        return "Launcher界面";
    }
}
