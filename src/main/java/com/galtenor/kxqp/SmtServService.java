/*
 * Runs as a long-lived Android service that ties together install and activity statistics, push
 * handling, loading of the app-cloning platform, and per-app process control. onCreate starts a
 * background worker thread (WorkHandler), queues deferred set-up on executors, and arms a
 * 60-second main-thread loop that re-checks whether the hourly activity report is due.
 * onStartCommand routes each incoming intent by its action. Most branches write received values
 * into preferences, send an event, or post a numbered message to the worker; the worker then loads
 * the platform, binds SmtCntService, shows the usage-access dialog or uploads page and push data.
 * Any action no branch matches goes to the push client, and bound clients receive
 * ServServiceHelper, which stops, queries and measures apps in the platform. Static fields such as
 * portLoading, bindConnection and remoteService are shared between the main thread, the worker
 * thread, executor threads and binder callbacks.
 */
package com.galtenor.kxqp;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.app.content.avds.AdConfigUtil;
import com.android.spush.PushConfig;
import com.android.spush.PushMessageHandler;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.AppUseTimeRecorder;
import com.mibelor.dualaid.GUB;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PackageHelper;
import com.mibelor.dualaid.CntServiceInterface;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.SmtServiceInterface;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.eos45ur33yoxe;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.common.AwardData;
import com.mibelor.dualaid.shortcut.AppStateUtil;
import com.mibelor.dualaid.shortcut.AppUsageTracker;
import com.mibelor.dualaid.shortcut.CustomerServiceHelper;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.InstalledAppCache;
import com.mibelor.dualaid.shortcut.LaunchWindowAnimator;
import com.mibelor.dualaid.shortcut.NotificationHelper;
import com.mibelor.dualaid.shortcut.PageMonitor;
import com.mibelor.dualaid.shortcut.PushClient;
import com.mibelor.dualaid.shortcut.PushClientImpl;
import com.mibelor.dualaid.shortcut.TaskCleaner;
import com.mibelor.dualaid.shortcut.UserAccountManager;
import com.mibelor.dualaid.shortcut.UserInfoSync;
import com.mibelor.dualaid.shortcut.VipManager;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.mibelor.dualaid.shortcut.interstitial.PushCallbackImpl;
import com.mibelor.dualaid.statist.StatistReflector;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MainFragment;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.VMFU;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.uuu.info.DAI;
import com.mibelor.dualaid.uuu.info.DeviceIdProvider;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.util.AppListProvider;
import com.galtenor.kxqp.util.DataFileNameProvider;
import com.galtenor.kxqp.util.InfoWriter;
import com.galtenor.kxqp.util.ParamBuilder;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SmtServService extends Service {
    /**
     * Both action strings are read from DataFileNameProvider when the class loads. onStartCommand
     * matches selfAction as a whole action, but appends suffixAction to the package name before
     * comparing.
     */
    public static final String selfAction = DataFileNameProvider.getInstance().getSelfAction();
    public static final String suffixAction = DataFileNameProvider.getInstance().getSuffixAction();
    /**
     * Static, so a binding made by one service instance is still seen by later ones;
     * bindRemoteService creates the connection once, and unbindRemoteService clears it together
     * with remoteService.
     */
    private static ServiceConnection bindConnection = null;
    /**
     * Starts at -1 and is set to 0 in onCreate; nothing else in this class changes it.
     */
    public static int startState = -1;
    public static long lastUploadTime = 0;
    public static boolean serviceStarted = false;
    public static boolean firstRun = true;
    public static boolean keepAlive = false;

    /**
     * Handler on the "SmtServService Worker" thread created in onCreate. The numbered work
     * messages are posted here and handled one at a time, and onDestroy quits its looper, which
     * drops any that are still pending.
     */
    private WorkHandler workHandler;
    /**
     * Gates the verbose debug logs; this class never changes it, so they are always written.
     */
    private static boolean debugEnabled = true;
    /**
     * Set on the worker thread the first time handlePushMessage runs while privacy allows push, so
     * the push client is set up only once per instance; onDestroy resets it after releasing the
     * client.
     */
    private boolean pushInitialized;

    /**
     * The "hello" preferences file; only its guide_viewed flag is read, in createWork.
     */
    private SharedPreferences prefs;
    /**
     * Proxy to SmtCntService, set by the bind callback. It is null before the connection is made,
     * after a disconnect, and after unbindRemoteService.
     */
    private static CntServiceInterface remoteService = null;

    /**
     * Holds the last non-empty "from" extra. The value "multi" adds a "_multi" suffix to the next
     * statistics type and is then cleared, so it affects only one report.
     */
    private String fromSource;
    /**
     * Filled from GlobalConfig.getDefDisplayStyle in onCreate; getStatType turns it into the type
     * name sent with the reports.
     */
    private static int displayStyle = -1;
    private Context appContext;
    /**
     * 平台是否正在加载
     */
    private static boolean portLoading = false;

    /**
     * Created lazily from VersionManager.getInstance on the first start command and given the
     * service context.
     */
    VersionManager gameHelper = null;
    /**
     * Set from the "stop" extra on each non-null start command. onDestroy restarts SmtCntService
     * only while this is false, so an explicit stop does not bring the companion service back.
     */
    private boolean stopRequested = false;
    private boolean initDone = false;

    /**
     * A single cached usage-access dialog. Either button resets it to null, so the next request
     * builds a fresh one.
     */
    private AlertDialog permissionDialog = null;
    private static final String TAG = "SmtServService";

    /**
     * Main-looper handler. It runs the 60-second activity loop and the delayed initGameUtil call,
     * and it shows the dialog, which has to happen on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug(TAG, "handleMessage: " + (msg != null ? msg.what : msg));
            switch (msg.what) {
                // Message 1000 reschedules itself every 60 s while the service lives. Removing
                // pending copies first keeps only one loop running. onDestroy removes it.
                case 1000:
                    removeMessages(1000);
                    checkActiveUpload(false);
                    sendEmptyMessageDelayed(1000, 60 * 1000);
                    break;
            }
        }
    };

    /**
     * 服务助手
     */
    private IBinder serviceHelper = new ServServiceHelper();
    /**
     * 推送管理类
     */
    private PushClient pushClient = new PushClientImpl();
    /**
     * Guards the icon-cache check so that repeated action_check_cache_icon starts launch only one
     * run at a time; refreshGameUtil clears it when the check returns.
     */
    private boolean checkingIcons = false;

    /**
     * Registered in createWork only for the stop-animation action. It still first records any
     * pkg/user pair the intent carries in AppStateUtil.startedApps as "pkg_user"; for example pkg
     * a.b with user 3 gives "a.b_3". The contains check keeps each entry once.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.debug(TAG, "action=" + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            String pkg = intent.getStringExtra("pkg");
            int user = intent.getIntExtra("user", -1);
            if (!TextUtils.isEmpty(pkg) && user != -1) {
                String key = pkg + "_" + user;
                if (!AppStateUtil.startedApps.contains(key)) {
                    AppStateUtil.startedApps.add(key);
                }
            }

            // Dismisses the launch window only while it is marked as launching. The status is
            // cleared in the same chain before the dismissal.
            if (action.equals(appContext.getPackageName() + ".b64.action.stop.animation")) {
                if (LaunchWindowManager.getInstance()
                    .isLaunchStatus()) {
                    LaunchWindowManager.getInstance()
                        .setLaunchStatus(false)
                        .dismissDialog();
                }
            }
        }
    };


    /**
     * Sends the first-install report at most until it is recorded. FIRST_SENT in the UPLOADTIME
     * file gates the method, and the flag is written only later by reportChannelInfo. Until that
     * write happens, every call reports again.
     */
    private void reportFirstSent() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE);
        boolean sent = sharedPreferences.getBoolean("FIRST_SENT", false);
        Log.d(TAG, "checkSent: sent = " + sent);
        if (!sent) {
            // The type is the display-style name. If this start came with from=multi, "_multi" is
            // appended (for example "name" becomes "name_multi") and fromSource is cleared, so the
            // suffix is used once.
            String type = getStatType();
            if (TextUtils.equals(fromSource, "multi")) {
                fromSource = null;
                type += "_multi";
            }
            LogUtil.debug(TAG, "checkSent: 行为统计-BI上报新增");
            //Bi上报安装
            //是否为分身应用
            BiManager.setCommonParam("da_is_mirror_app", DualaidApkInfoUser.isMultiApp());
            if (!DualaidApkInfoUser.isMultiApp()) {
                //上报新增，分身应用无需上报新增。
                com.example.bytedancebi.BiReport.builder().applyNewUser();
            }
            // The startup event is sent on the caller's thread. The channel and first-install
            // uploads go to a background executor, which receives the flag and preferences already
            // read here.
            reportStartupInfo();
            final String channelType = type;
            ThreadUtil.execute(() -> reportChannelInfo(channelType, sent, sharedPreferences));
        }
    }

    /**
     * 上报活跃和渠道信息，尚未上报新增时同时上报新增.
     *
     * @param type 统计类型
     * @param sent 是否已上报过新增
     */
    private void reportChannelInfo(String type, boolean sent, SharedPreferences sharedPreferences) {
        // Every upload in this method depends on StatistReflector.create returning non-null for
        // that class name. When it returns null nothing is sent and FIRST_SENT stays false, so the
        // next activity check tries again.
        StatistReflector statistReflector = StatistReflector.create(appContext, "com.mibelor.dualaid.eos45ur33yoxe");
        if (statistReflector != null) {
            EventTracker.getInstance().newEvent().setDescription("service活跃").setKey1(2000).build().sendNow(appContext);
            BiReport.builder().applyActive();
            // The channel event pairs the channel ids stored earlier (getMainChId, getSubChId)
            // with those read from the APK now (getApkMainCh, getApkSubCh with true), under "old_"
            // and "current_" keys.
            String desc = ParamBuilder.getInstance().create()
                    .put("old_mainChid", DualaidApkInfoUser.getMainChId(appContext))
                    .put("old_subChid", DualaidApkInfoUser.getSubChId(appContext))
                    .put("current_mainChid", DualaidApkInfoUser.getApkMainCh(appContext, true))
                    .put("current_subChid", DualaidApkInfoUser.getApkSubCh(appContext, true))
                    .toJsonString();
            EventTracker.getInstance().newEvent()
                    .setDescription("渠道信息")
                    .setKey1(73000)
                    .setExtra(desc)
                    .sendNow(appContext);
            if (!sent) {
                Log.d(TAG, "checkSent: " + type);
                LogUtil.debug(TAG, "checkSent: 行为统计-TOC上报新增");
                // The final flag passes !isMultiApp(), whereas reportAppActive always passes false
                // in that position.
                eos45ur33yoxe.getInstance(appContext).upLoadBasicInfoStaticDataSyncImmediate(
                    "105", "200", 19, VipManager.isVip(appContext), type, !DualaidApkInfoUser.isMultiApp());
                // UPDATA_TIME keeps any value already stored and falls back to the current time,
                // so the first report starts the hourly timer without moving an existing one.
                // FIRST_SENT is written in the same edit.
                long saveLastUpaloadTime = sharedPreferences.getLong("UPDATA_TIME", System.currentTimeMillis());
                sharedPreferences.edit().putLong("UPDATA_TIME", saveLastUpaloadTime).putBoolean("FIRST_SENT", true).apply();
            }
        }
    }

    private String getStatType() {
        String type = GlobalConfig.getDisplayStyleName(displayStyle);
        LogUtil.debug(TAG, "type = " + type);
        return type;
    }

    @Override
    public void onCreate() {
        // If the base onCreate throws, the service stops itself and skips all set-up, so
        // workHandler, prefs and appContext stay null.
        try {
            super.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return;
        }
        if (debugEnabled) {
            LogUtil.debug(TAG, "SERVICE_TEST onCreate: ");
        }

        prefs = getSharedPreferences("hello", Context.MODE_PRIVATE);
        // The thread has to be started before its looper is taken. WorkHandler then processes
        // messages in order, off the main thread.
        HandlerThread wt = new HandlerThread("SmtServService Worker");
        wt.start();
        workHandler = new WorkHandler(wt.getLooper());

        // appContext is the service itself, so the receivers, broadcasts and dialog below all use
        // the service context.
        appContext = this;
        displayStyle = GlobalConfig.getDefDisplayStyle(this);
        LogUtil.debug(TAG, "onCreate: defDisplayStyle = " + displayStyle);

        // createWork is reached in two hops: executeSerial queues runDeferredInit, which hands
        // runWork to the IO executor. It therefore runs after onCreate returns, by which time
        // workHandler already exists.
        ThreadUtil.executeSerial(this::runDeferredInit);

        // startState and initDone are reset on every create of the service.
        startState = 0;
        initDone = false;

        // GameUtil's report of installed apps waits 5 s on the main thread, so it does not compete
        // with the rest of start-up.
        mainHandler.postDelayed(this::initGameUtil, 5 * 1000);

        // Order of the last steps: the upgrade check is queued on IO, then a forced activity check
        // runs (true skips the one-hour gap), then the repeating 60-second check is armed.
        // removeMessages leaves exactly one pending loop message.
        scheduleActivityCheck(appContext);
        checkActiveUpload(true);
        mainHandler.removeMessages(1000);
        mainHandler.sendEmptyMessageDelayed(1000, 60 * 1000);
    }

    private void runDeferredInit() {
        ThreadUtil.executeIo(this::runWork);
    }

    private void runWork() {
        createWork();
    }

    private void initGameUtil() {
        GameUtil.getInstance().reportInstalledApps(appContext);
    }

    private void scheduleActivityCheck(Context context) {
        ThreadUtil.executeIo(() -> checkNeedUploadActivity(context));
    }


    /**
     * Reports activity once for each upgraded version. A stored first version of 0 or less does
     * nothing. Example: first 10, current 12, stored 0 reports and stores 12; the next run sees 12
     * and skips. A fresh install with first and current both 12 never reports here.
     */
    private void checkNeedUploadActivity(Context context) {
        int currentVersion = DualaidApkInfoUser.getCurrentApkVersion(context);
        int firstVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        int userPhoneInfoVersion = SpM.getInt(context, "user_phone_info", "upgrade_upload_actvity_version", 0);
        Log.d(TAG, "checkNeedUploadActivity: cur = " + currentVersion + ", upload = " + userPhoneInfoVersion + ", first = " + firstVersion + ", hasReadAppList = " + InstalledAppCache.scanned);
        //版本升级后且本版本尚未上报时上报活跃
        if (firstVersion > 0) {
            if (firstVersion != currentVersion && userPhoneInfoVersion != currentVersion) {
                // The version is stored right after the report is queued, so a report that fails
                // later is not retried for this version.
                scheduleActiveStatistics(System.currentTimeMillis());
                SpM.putInt(context, "user_phone_info", "upgrade_upload_actvity_version", currentVersion);

                // The installed-app cache is loaded only if no scan has run yet; the ABI config
                // pull then runs as a separate IO task.
                if (!InstalledAppCache.scanned) {
                    InstalledAppCache.loadApplicationInfos(context, true);
                }
                ThreadUtil.executeIo(() -> pullAbiConfig(context));
            }
        }
    }

    private static void pullAbiConfig(Context context) {
        // The result of the pull is only logged.
        Log.d(TAG, "checkNeedUploadActivity pullAbiConfigFromServer: fromServer = " + ServiceStarter.pullAbiConfigFromServer(context));
    }


    /**
     * Runs on an IO executor thread. appContext is checked here because the method is reached
     * asynchronously from onCreate.
     */
    private void createWork() {
        boolean viewed = prefs.getBoolean("guide_viewed", false);
        if (appContext == null) {
            return;
        }
        // Until the guide is viewed, it broadcasts the init-done action and posts message 16 to
        // load the platform. removeMessages keeps a single pending load request.
        if (!viewed) {
            Intent intent = new Intent(appContext.getPackageName() + ".action.init.done");
            sendBroadcast(intent);
            workHandler.removeMessages(16);
            Message msg = workHandler.obtainMessage(16);
            workHandler.sendMessage(msg);
        }

        // Binding SmtCntService (message 8) happens only when notifications are enabled, and then
        // after a 3-second delay.
        boolean notificationStatusValue = PlatformSdk.isNotificationEnabled(appContext);
        Log.d(TAG, "createWork: notificationStatusValue = " + notificationStatusValue);
        if (notificationStatusValue) {
            workHandler.removeMessages(8);
            workHandler.sendEmptyMessageDelayed(8, 3000);
        }
        GameUtil.getInstance().init(appContext);

        // The receiver is registered here, on an executor thread. onDestroy may run before this
        // point, which is why it wraps the unregister call in a try.
        IntentFilter filter = new IntentFilter();
        filter.addAction(appContext.getPackageName() + ".b64.action.stop.animation");
        appContext.registerReceiver(actionReceiver, filter);
        AppUsageTracker.register(appContext);

        //运行环境与预期不符时上报
        try {
            // Sends event 94000 with the class names, source dir, uid and VIP flag when the
            // application class is not the expected one or does not directly extend Application,
            // or when the source-dir test matches. Any exception, including a JSON failure, is
            // swallowed.
            Context applicationContext = appContext.getApplicationContext();
            String className = applicationContext.getClass().getName();
            String superClassName = applicationContext.getClass().getSuperclass().getName();
            String sourceDir = GameUtil.getSourceDir(appContext.getApplicationInfo());
            if (!TextUtils.equals(className, "com.galtenor.kxqp.KXQPApplication")
                    || !TextUtils.equals(superClassName, "android.app.Application")
                    || TextUtils.isEmpty(sourceDir) && !sourceDir.startsWith("/data/app")) {
                boolean e = VipManager.isVip(appContext);
                String uid = UserAccountManager.getInstance().getUid(appContext);
                JSONObject description = new JSONObject();
                description.put("info", className + "," + superClassName + "," + sourceDir + "," + uid + "," + e);
                EventTracker.getInstance().newEvent().setDescription("").setKey1(94000)
                        .setValue(description.toString()).sendNow(appContext);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Foreground state is dropped and the push client released first. Resetting
        // pushInitialized means a later instance sets push up again.
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        stopForeground(true);
        //释放推送
        pushClient.release();
        pushInitialized = false;
        //非主动停止时重新拉起SmtCntService
        if (!stopRequested) {
            // The explicit component makes the restart resolve to SmtCntService in this package,
            // whatever the action string is.
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
            intent.setComponent(new ComponentName(getPackageName(), SmtCntService.class.getName()));
            ServiceStarter.start(appContext, intent);
        }
        if (debugEnabled) {
            LogUtil.debug(TAG, "onDestroy, mServSvcHelper = " + serviceHelper);
        }
        try {
            appContext.unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            //可能尚未注册
        }
        // Quitting the worker looper discards pending work such as delayed statistics messages;
        // removing message 1000 stops the activity loop.
        workHandler.getLooper().quit();
        mainHandler.removeMessages(1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (debugEnabled) {
            LogUtil.debug(TAG, "onBind intent = " + intent + ", mServSvcHelper = " + serviceHelper);
        }
        return serviceHelper;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (debugEnabled) {
            LogUtil.debug(TAG, "onUnbind intent = " + intent + ", mServSvcHelper = " + serviceHelper);
        }
        // The base Service.onUnbind returns false, so this service asks for no onRebind call.
        return super.onUnbind(intent);
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Any non-empty "from" extra is remembered before routing. A null intent, as delivered on
        // a sticky restart, clears stopRequested and returns START_STICKY without routing
        // anything.
        String action = intent == null ? null : intent.getAction();
        String fromTemp = intent == null ? null : intent.getStringExtra("from");
        LogUtil.debug(TAG, "onStartCommand: action = " + action + ", " + fromTemp + ", " + intent + ", " + flags + ", " + startId);
        if (!TextUtils.isEmpty(fromTemp)) {
            fromSource = fromTemp;
        }
        if (gameHelper == null) {
            gameHelper = VersionManager.getInstance();
            gameHelper.setContext(appContext);
        }
        if (debugEnabled) {
            LogUtil.debug(TAG, "onStartCommand action = " + action);
        }
        if (intent == null) {
            stopRequested = false;
            return Service.START_STICKY;
        } else {
            // A stop request unbinds SmtCntService, stops this service and returns
            // START_NOT_STICKY, so the system does not recreate it. stopRequested stays true, so
            // onDestroy skips its restart.
            stopRequested = intent.getBooleanExtra("stop", false);
            if (stopRequested) {
                unbindRemoteService();
                if (debugEnabled) {
                    LogUtil.debug(TAG, "onStartCommand stop startId = " + startId);
                }
                stopService(new Intent(this, SmtServService.class));
                return START_NOT_STICKY;
            }
            // The branches are tested in order. Several return START_STICKY directly; the rest
            // fall through to super.onStartCommand after the chain. Order matters because the
            // final else hands every unmatched action to the push client.
            if (action != null && action.equals("com.galtenor.kxqp.action.srvready")) {
                //开始前台进程
                ThreadUtil.executeIo(() -> startForegroundIfNeeded(intent));
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.smtsrv")) {
                return START_STICKY;
            } else if (action != null && action.equals(selfAction)) {
                PermissionUtil.setUserAgree(appContext.getApplicationContext(), true);
                ThreadUtil.execute(this::uploadInitStatistics);
                Message msg = new Message();
                msg.what = 21;
                workHandler.sendMessageDelayed(msg, 0);
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.recom_app_add")) {
                workHandler.sendEmptyMessageDelayed(5, 3000);
                Log.e(TAG, "dianjijiahao ");
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.init")) {
                //此action为apk在启动或者后台调用时会发送此广播
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.action.addApps")) {
                // The legacy picker's choice ("pkgs": a;b).
                final String pkgs = intent.getStringExtra("pkgs");
                // Cloning runs on IO because it can take a while; a missing "pkgs" extra becomes
                // an empty list.
                ThreadUtil.executeIo(() -> addApps(pkgs));
                return START_STICKY;
            } else if (action != null && action.equals("com.galtenor.kxqp.swipe.action.loadAd")) {
            } else if (action != null && action.equals("com.galtenor.kxqp.action.t490")) {
                // Only one flag is handled, checked in this order: guide_page posts message 11
                // after 30 s, the enable extra posts message 9 after 15 s, and first_enable posts
                // message 10. If none is set, the branch ends and super.onStartCommand is called.
                if (intent.getBooleanExtra("guide_page", false)) {
                    Message msg = new Message();
                    msg.what = 11;
                    workHandler.sendMessageDelayed(msg, 30 * 1000);
                    return START_STICKY;
                } else if (intent.getBooleanExtra(DataFileNameProvider.getInstance().getEnableExtraKey(), false)) {
                    Message msg = new Message();
                    msg.what = 9;
                    workHandler.sendMessageDelayed(msg, 15 * 1000);
                    return START_STICKY;
                } else if (intent.getBooleanExtra("first_enable", false)) {
                    // Pages 2 and 3 also queue a page-monitor upload (message 18) carrying the
                    // page in a bundle; every first_enable start still posts message 10 as well.
                    if (intent.getIntExtra("page", 0) == 2
                            || intent.getIntExtra("page", 0) == 3) {
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        int page = intent.getIntExtra("page", 0);
                        bundle.putInt("page", page);
                        msg.setData(bundle);
                        msg.what = 18;
                        workHandler.sendMessageDelayed(msg, 15 * 1000);
                    }
                    Message msg = new Message();
                    msg.what = 10;
                    workHandler.sendMessageDelayed(msg, 15 * 1000);
                    return START_STICKY;
                }
            } else if (action != null && action.equals("com.galtenor.kxqp.action.appsflyer")) {
                // Only the first flag that is set among is_fb, is_adwords, is_twitter and
                // is_otherInstall is looked at. Each one posts its data 20 s later as messages 12
                // to 15, but only when its required strings are present.
                if (intent.getBooleanExtra("is_fb", false)) {
                    String strFb = intent.getStringExtra("Fb_staticData");
                    if (strFb != null) {
                        Message message = new Message();
                        message.obj = strFb;
                        message.what = 12;
                        workHandler.sendMessageDelayed(message, 20000);
                        return START_STICKY;
                    }
                } else if (intent.getBooleanExtra("is_adwords", false)) {
                    String strAdwords = intent.getStringExtra("Adwords_staticData");
                    String strAgency = intent.getStringExtra("agency");
                    Bundle bundle = new Bundle();
                    bundle.putString("adwords_staticData", strAdwords);
                    bundle.putString("agency", strAgency);
                    // The adwords case needs both the data and the agency; the twitter and
                    // other-install cases need only the data.
                    if (strAdwords != null && strAgency != null) {
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 13;
                        workHandler.sendMessageDelayed(message, 20000);
                        return START_STICKY;
                    }
                } else if (intent.getBooleanExtra("is_twitter", false)) {
                    String strTwitter = intent.getStringExtra("Twitter_staticData");
                    String strAgency = intent.getStringExtra("agency");
                    Bundle bundle = new Bundle();
                    bundle.putString("twitter_staticData", strTwitter);
                    bundle.putString("agency", strAgency);
                    if (strTwitter != null) {
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 14;
                        workHandler.sendMessageDelayed(message, 20000);
                        return START_STICKY;
                    }
                } else if (intent.getBooleanExtra("is_otherInstall", false)) {
                    String strOtherInstall = intent.getStringExtra("OtherInstall_staticData");
                    String strAgency = intent.getStringExtra("agency");
                    Bundle bundle = new Bundle();
                    bundle.putString("OtherInstall_staticData", strOtherInstall);
                    bundle.putString("agency", strAgency);
                    if (strOtherInstall != null) {
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 15;
                        workHandler.sendMessageDelayed(message, 20000);
                        return START_STICKY;
                    }
                }
            } else if (action != null && action.equals("com.galtenor.kxqp.action.uploadPageMonitor")) {
                // Only positive pages are uploaded; 0, the default when the extra is missing, is
                // ignored.
                int page = intent.getIntExtra("page", 0);
                if (page > 0) {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putInt("page", page);
                    msg.setData(bundle);
                    msg.what = 18;
                    workHandler.sendMessageDelayed(msg, 15 * 1000);
                    return START_STICKY;
                }
            } else if (action != null && "com.galtenor.kxqp.action.notification.statistics".equals(action)) {
                LogUtil.debug(TAG, "notification click");
                // obtainMessage ties the message to the worker. It is sent only when index is
                // above 0 and the notification text, after String.valueOf, is not empty.
                Message message = workHandler.obtainMessage(20);
                message.obj = intent.getStringExtra("notification");
                message.arg1 = intent.getIntExtra("index", 0);
                LogUtil.debug(TAG, "obj = " + message.obj + ", arg1 = " + message.arg1);
                if (!TextUtils.isEmpty(String.valueOf(message.obj)) && message.arg1 > 0) {
                    workHandler.sendMessage(message);
                }
            } else if (action != null && action.equals("com.galtenor.kxqp.action.new_year.statistics")) {
            } else if (TextUtils.equals("com.galtenor.kxqp.action.use.time.statistics", action)) {
                // Each stored usage record becomes one 33000 event, and the records are cleared
                // afterwards. A null set skips both steps, so nothing is cleared without being
                // sent.
                Set<JSONObject> values = AppUseTimeRecorder.loadRecords(appContext, appContext.getPackageName());
                if (values != null) {
                    for (JSONObject value : values) {
                        EventTracker.getInstance().newEvent().setDescription("应用使用时长")
                                .setKey1(33000).setExtra(value.toString()).sendNow(appContext);
                    }
                    AppUseTimeRecorder.clearRecords(appContext, appContext.getPackageName());
                }
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action_check_cache_icon")) {
                LogUtil.debug(TAG, "isChecking = " + checkingIcons);
                // A second request made while a check is running is ignored rather than queued.
                if (!checkingIcons) {
                    checkingIcons = true;
                    ThreadUtil.executeIo(this::refreshGameUtil);
                }
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.set.value.about.multi")) {
                //设置对应的配置
                LogUtil.debug(TAG, "action = " + action);
                CustomerServiceHelper.saveMultiConfig(intent, appContext);
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.set.value.about.multi.pay")) {
                LogUtil.debug(TAG, "action = " + action);
                CustomerServiceHelper.saveMultiPayConfig(intent, appContext);
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.write.info")) {
                // The "type" extra selects where the "info" string is stored. Types with no case
                // here, including the default 0, do nothing.
                int type = intent.getIntExtra("type", 0);
                String info = intent.getStringExtra("info");
                LogUtil.debug(TAG, "type = " + type + ", info = " + info);
                switch (type) {
                    case 1:
                        // Type 1 saves the info, reloads AwardData from it, and broadcasts a
                        // refresh so that listeners pick up the new data.
                        SpM.putString(appContext, "gdt_splash", "server_info", info);
                        AwardData.refresh(appContext);
                        sendBroadcast(new Intent(appContext.getPackageName() + ".action.refresh.ad_award"));
                        break;
                    case 2: {
                        try {
                            // Type 2 parses info as JSON. Example: {"status":2,"server_flag":5}
                            // stores status 2 and flag 5, while status 0 stores only the status. A
                            // parse error is caught and printed.
                            JSONObject jsonObject = new JSONObject(info);
                            int status = jsonObject.optInt("status", -1);
                            int flag = jsonObject.optInt("server_flag", -1);
                            SharedPreferences sharedPreferences = appContext.getSharedPreferences("alipay", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Each put is applied at once, so values written before a later
                            // failure, such as a non-numeric free_time_change, are kept. Status is
                            // always stored, as -1 when absent.
                            editor.putInt("status", status).apply();
                            if (status > 0) {
                                LogUtil.debug(TAG, "status:" + status + "  flag:" + flag);
                                editor.putInt("server_flag", flag).apply();
                            }
                            // Boolean.parseBoolean yields true only for "true", ignoring case; any
                            // other text passes false to PU.setCanPay.
                            String canPay = jsonObject.optString("result", null);
                            if (canPay != null) {
                                boolean result = Boolean.parseBoolean(canPay);
                                PU.setCanPay(appContext, result);
                            }
                            // free_time_change must be integer text; anything else throws in
                            // Integer.parseInt and ends the case.
                            String time = jsonObject.optString("free_time_change", null);
                            if (time != null) {
                                editor.putInt("free_time_change", Integer.parseInt(time)).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 5: {
                        // Types 5, 6 and 7 store info only when it is non-empty, each into its own
                        // destination.
                        if (!TextUtils.isEmpty(info)) {
                            InfoWriter.write(getApplicationContext(), info);
                        }
                        break;
                    }
                    case 6: {
                        //保存配置到本地
                        if (!TextUtils.isEmpty(info)) {
                            VMFU.getInstance(appContext).saveConfig(info);
                        }
                        break;
                    }
                    case 7: {
                        //保存配置到本地, 存在global 文件里面
                        if (!TextUtils.isEmpty(info)) {
                            SpM.putString(appContext, "global_config_from_server", "config_value", info);
                        }
                        break;
                    }
                    case 8: {
                        //上报统计信息
                        String description = intent.getStringExtra("description");
                        int key1 = intent.getIntExtra("prikey1", -1);
                        int key2 = intent.getIntExtra("prikey2", -1);
                        LogUtil.debug(TAG, "onStartCommand: key1 = " + key1 + ", key2=" + key2);
                        if (key1 != -1 && key2 != -1) {
                            EventTracker.getInstance().newEvent().setDescription(description)
                                    .setKey1(key1)
                                    .setKey2(key2).build().sendNow(appContext);
                        }
                        // A key2 of 9 or 1 records the privacy choice as false or true, even when
                        // key1 is missing and no event was sent.
                        if (9 == key2) {
                            //缓存拒绝结果
                            SpM.putBoolean(appContext, "permission_file", "privacy_dialog_choose_agree", false);
                        }
                        if (1 == key2) {
                            SpM.putBoolean(appContext, "permission_file", "privacy_dialog_choose_agree", true);
                        }
                        break;
                    }
                    case 9: {
                        // Type 9 stores both extras exactly as given.
                        final String belongPkgFile = intent.getStringExtra("belongPkgFile");
                        final String belongPkgName = intent.getStringExtra("belongPkg");
                        LogUtil.debug(TAG, "onStartCommand: belongPkgFile = " + belongPkgFile + ", " + belongPkgName);
                        SpM.putString(appContext, "inner_app", "wx_data_belong_pkg", belongPkgName);
                        SpM.putString(appContext, "inner_app", "wx_data_belong_pkg_file", belongPkgFile);
                        break;
                    }
                    case 10: {
                        LogUtil.debug(TAG, "onStartCommand: streamAdConfig = " + info);
                        if (!TextUtils.isEmpty(info)) {
                            //头条信息流广告从服务器获取的配置
                            SpM.putString(appContext, "jrttStream", "jrttNewsAndChannels", info);
                        }
                    }
                    break;
                    default:
                        break;
                }
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.set.value.about.alipay_continue")) {
                LogUtil.debug(TAG, "onStartCommand: .action.set.value.about.alipay_continue");
                String response = intent.getStringExtra("response");
                if (!TextUtils.isEmpty(response)) {
                    // The response passes through PU.decrypt with a fixed key and charset before
                    // parsing.
                    String content = PU.decrypt(response, "lyljhpay", "utf-8");
                    LogUtil.debug(TAG, "content = " + content);
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            int status = dataObject.optInt("status");
                            // A data.status of 1 sets the flag to true; any other value, including
                            // 0 when the field is absent, sets false. A missing data object leaves
                            // the flag unchanged, and parse errors are printed.
                            boolean show = status == 1;
                            SpM.putBoolean(appContext, "v_p_temp", "is_alipay_continue", show);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.statistics")) {
                // Events are sent only for type above 0. A pk1 above 0 adds key1, and the
                // immedaite extra chooses setTypeImmediate with sendNow over setType with a queued
                // send.
                int type = intent.getIntExtra("type", 0);
                int index = intent.getIntExtra("pk1", -1);
                boolean immedaite = intent.getBooleanExtra("immedaite", false);
                if (type > 0) {
                    if (index > 0) {
                        if (immedaite) {
                            EventTracker.getInstance().newEvent().setTypeImmediate(type, true).setKey1(index).build().sendNow(appContext);
                        } else {
                            EventTracker.getInstance().newEvent().setType(type).setKey1(index).build().send(appContext);
                        }
                    } else {
                        if (immedaite) {
                            EventTracker.getInstance().newEvent().setTypeImmediate(type, true).build().sendNow(appContext);
                        } else {
                            EventTracker.getInstance().newEvent().setType(type).build().send(appContext);
                        }
                    }
                }
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.set.value.about.identify.pkg")) {
                //保存配置到本地
                LogUtil.debug(TAG, "action = " + action);
                CustomerServiceHelper.saveIdentifyPkgConfig(intent, appContext);
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.pull.info.about.vip.freepay.login")) {
                LogUtil.debug(TAG, "onStartCommand: action = " + action);
                new UserInfoSync().init(appContext);
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.compet.product.pkg")) {
                String pkgName = intent.getStringExtra("pkg");
                LogUtil.debug(TAG, "onStartCommand: pkg = " + pkgName);
                if (!TextUtils.isEmpty(pkgName)) {
                    // onStartCommand runs on the main thread, so the report waits until the main
                    // looper is idle. reportCompetProduct returns false, which removes the idle
                    // handler after one run.
                    Looper.myQueue().addIdleHandler(() -> reportCompetProduct(pkgName));
                }
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.check_free_pay")) {
                ThreadUtil.execute(this::reportFreePayStatus);
            } else if (AppUsageTracker.handleAction(appContext, intent, workHandler)) {
                //已由AppUsageTracker处理
            } else if (action != null && TextUtils.equals(action, getPackageName() + suffixAction)) {
                LogUtil.debug(TAG, "onStartCommand: " + suffixAction);
                PU.clearRandomCoupon(appContext);
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.ad.setting.from.server")) {
                //从服务器获取广告配置
                LogUtil.debug(TAG, "onStartCommand: queryAdSwitcherNew ");
                ThreadUtil.executeIo(this::queryAdSwitcher);
                ThreadUtil.executeIo(this::refreshAdSetting);
            } else if (action != null && TextUtils.equals(action, getPackageName() + ".action.check_back_up_app")) {
            } else if ((getPackageName() + ".action_arm64_pull_config").equals(action)) {
                //从服务器请求config，写入本地
                VMFU.getInstance(appContext).pullConfig();
            } else if ((getPackageName() + ".action.get.hot.packages").equals(action)) {
                //获取热门包名
                AppListProvider.getInstance().pullHotPackages(appContext);
            } else if (TextUtils.equals(action, getPackageName() + ".aciont.stop.foreground.notification")) {
                // Only an explicit open=false removes the foreground notification; open=true does
                // nothing here.
                boolean status = intent.getBooleanExtra("open", false);
                Log.d(TAG, "notificationStatus: open = " + status);
                if (!status) {
                    stopForeground(true);
                }
            } else {
                Log.d(TAG, "onStartCommand: pushUserIsInit = " + pushInitialized);
                // Every action no branch matched, including a null action that AppUsageTracker did
                // not take, goes to the push client on the worker thread. Push set-up and handling
                // are therefore serialized with the other worker messages.
                final String actionCopy = action;
                workHandler.post(() -> handlePushMessage(intent, actionCopy));
            }
            if (debugEnabled) {
                LogUtil.debug(TAG, "onStartCommand startId = " + startId + ",intent = " + intent + ", mServSvcHelper = " + serviceHelper);
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * A src of 1 or 2 starts foreground mode. A src of 1 leaves foreground again at once, 2 stays
     * in foreground, and other values do nothing.
     */
    private void startForegroundIfNeeded(Intent intent) {
        int src = intent.getIntExtra("src", 0);
        if (src == 1 || src == 2) {
            LogUtil.debug(TAG, "SERVICE_TEST startForegroundSupport: " + src);
            startForegroundSupport();
            if (src == 1) {
                stopForeground(true);
            }
        }
    }

    /**
     * Clones each of pkgs (a;b) into the first space that doesn't hold it yet, as the main list adds
     * several apps, then tells the picker that the list is done.
     */
    private void addApps(String pkgs) {
        // TextUtils.split returns an empty array for an empty string, so no package clones
        // nothing. Each name is cloned in turn.
        for (String pkg : TextUtils.split(pkgs == null ? "" : pkgs, ";")) {
            MainFragment.cloneIntoFreeSpace(appContext, pkg, null);
        }
        // The list-done broadcast is limited to this package by setPackage, and it is sent even
        // when nothing was cloned.
        sendBroadcast(new Intent(getPackageName() + VersionManager.actionListSuffix).setPackage(getPackageName()));
    }

    private void uploadInitStatistics() {
        Log.d(TAG, "run: ACTION_UPLOAD");
        GUB.initStatitics(appContext);
    }

    /**
     * Clears the guard once checkCacheIcons returns, so the next request can start a new check.
     */
    private void refreshGameUtil() {
        GameUtil.getInstance().checkCacheIcons(getApplicationContext());
        checkingIcons = false;
    }

    /**
     * Returns false so that, as an idle handler, it runs only once.
     */
    private boolean reportCompetProduct(String pkgName) {
        String desc = ParamBuilder.getInstance().create()
                .put("pkg", pkgName)
                .toJsonString();
        EventTracker.getInstance().newEvent().setDescription("安装竞品").setKey1(16000)
                .setExtra(desc).sendNow(appContext);
        return false;
    }

    /**
     * The value is "1" when PU.isFreePay(…, true) is true and "2" otherwise; the event is queued
     * with send rather than sent at once.
     */
    private void reportFreePayStatus() {
        LogUtil.debug(TAG, "queueIdle: checkFreePayStatus");
        EventTracker.getInstance().newEvent().setType(167).setKey1(1).setValue(PU.isFreePay(appContext, true) ? "1" : "2").send(appContext);
    }

    private void queryAdSwitcher() {
        AdConfigUtil.getInstance().queryAdSwitcherNew(appContext, true);
    }

    private void refreshAdSetting() {
        NetRequestUtil.INSTANCE.pullAdAppIdConfig(appContext);
    }

    /**
     * Push work runs only while privacy_setting_status is true, which is also the default when it
     * is unset. Exceptions are printed, not rethrown, so a push failure does not end the worker
     * thread's handling of later messages.
     */
    private void handlePushMessage(Intent intent, String action) {
        try {
            boolean privacyStatus = SpM.getBoolean(appContext, "app_info", "privacy_setting_status", true);
            if (privacyStatus) {
                //推送尚未初始化时先初始化
                if (!pushInitialized) {
                    // The flag is set before the callback and init calls, so set-up is attempted
                    // once per instance even if one of those calls throws.
                    pushInitialized = true;
                    PushCallbackImpl pushCallbackImpl = new PushCallbackImpl();
                    pushClient.setCallback(pushCallbackImpl.create(appContext, workHandler));
                    pushClient.init(appContext, new PushMessageHandler());
                }
                // Params are rebuilt for every intent so the uid and version values are current.
                // reportIntent runs only when PushConfig.reportEnabled is set, and handleIntent
                // always runs after it.
                initPushParams(appContext);
                if (PushConfig.reportEnabled) {
                    pushClient.reportIntent(intent, 0);
                }
                pushClient.handleIntent(intent, action);
            }
            LogUtil.debug(TAG, "onStartCommand: push handle; privacyStatus=" + privacyStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects channel, version, device and account fields into one map, converts it to JSON, and
     * hands it to the push client together with the encryptor.
     */
    private void initPushParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("chid", DualaidApkInfoUser.getMainChId(context));
        params.put("subchid", DualaidApkInfoUser.getSubChId(context));
        params.put("pkg", context.getPackageName());
        params.put("ver", DAI.getApkVersion(context));
        params.put("mainver", DAI.getCurrentMainVersion(context));
        params.put("compver", DualaidApkInfoUser.getCurrentUseCompVersion(context));
        params.put("vn", DAI.getApkVersionName(context));
        params.put("api", Build.VERSION.SDK_INT);
        params.put("sdkV", Build.VERSION.RELEASE);
        // Brand and model have spaces removed and are lower-cased; for example "Big Phone X"
        // becomes "bigphonex".
        params.put("brand", PhoneInfoUser.getBrand().replace(" ", "").toLowerCase().trim());
        params.put("model", DeviceIdProvider.getModel().replace(" ", "").toLowerCase().trim());
        String androidId = PhoneInfoUser.getAndroidId(context);
        params.put("aid", androidId);
        try {
            // The version fields of that fixed package are added only when its package info is
            // found; lookup errors are logged and the field is skipped.
            PackageInfo packageInfo = PackageHelper.getPackageInfo(context, "com.tencent.mm", false);
            if (packageInfo != null) {
                params.put("wxCode", packageInfo.versionCode);
                params.put("wxVerName", packageInfo.versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
        //获取用户id
        if (UserAccountManager.getInstance().isLogin(context)) {
            // uid is added only for a logged-in user; ouid below only when VersionManager has a
            // cached id. issl is always "1".
            String id = UserAccountManager.getInstance().getUid(context);
            params.put("uid", id);
        }
        //旧版uid
        VersionManager gameUtil = VersionManager.getInstance();
        gameUtil.setContext(context);
        String oldId = gameUtil.getCachedUserId();
        if (oldId != null) {
            params.put("ouid", oldId);
        }
        params.put("issl", "1");
        LogUtil.info(TAG, "initPushParams: " + pushClient + ", " + params);
        if (pushClient != null) {
            pushClient.setParams(new JSONObject(params));
            pushClient.setDebug(false);
            // The encryptor is a method reference to aesCipher, so each value the client encrypts
            // goes through AES.encryptString.
            pushClient.setEncryptor(SmtServService::aesCipher);
        }
    }

    private static String aesCipher(String value) {
        return AES.encryptString(value);
    }

    /**
     * 开启前台模式.
     */
    public void startForegroundSupport() {
        // Builds a low-priority notification that opens the launcher activity. If building fails,
        // with NoSuchMethodError or any other exception, a bare Notification is used. Errors from
        // startForeground are logged and not thrown.
        try {
            int id = 0;
            // API 24 and above pick the first id constant below and older versions the second;
            // both are non-zero, which startForeground requires.
            if (Build.VERSION.SDK_INT >= 24) {
                id = 1;
            }
            Notification n = null;
            try {
                String titleString = String.format(appContext.getString(R.string.app_running),
                        appContext.getString(com.qq.e.R.string.app_name));
                String bodyString = appContext.getString(R.string.note_background_running);
                Intent nfIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                boolean isWxBlock = false;
                Log.d(TAG, "startForegroundSupport: isWxBlock = " + isWxBlock);
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0,
                        nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationHelper.Builder builder = new NotificationHelper.Builder().setIcon(
                        "icon")
                        .setTitle(titleString)
                        .setContent(bodyString)
                        .setAutoCancel(false)
                        .setContentIntent(pendingIntent);
                n = builder.setColor(android.graphics.Color.WHITE).setFullScreen(false).build(appContext);

            } catch (NoSuchMethodError e) {
                LogUtil.debug(TAG, "Notification.Builder NoSuchMethodError");
            } catch (Exception e) {
                LogUtil.debug(TAG, "Notification.Builder Exception");
            }
            //构建失败时使用空通知
            if (n == null) {
                n = new Notification();
            }
            // PRIORITY_MIN applies to both the built and the bare notification.
            n.priority = Notification.PRIORITY_MIN;
            boolean notificationStatusValue = PlatformSdk.isNotificationEnabled(appContext);
            if (notificationStatusValue) {
                // startForeground is called only when notifications are enabled; otherwise the
                // service stays in the background.
                if (id == 1) {
                    id = 268435456;
                } else {
                    id = 20732;
                }
                startForeground(id, n);
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "startForeground has exception " + e.getMessage());
        }

    }

    /**
     * Only when the platform is loaded, sums the pss values per "pkg_user" key over all running
     * processes. It then broadcasts action.ext.done with type 9, "list" holding the keys in
     * first-seen order and "mems" their totals. Example: user 0 running a.b twice at 100 and 50
     * and c.d at 30 gives "a.b_0;c.d_0" and "150;30".
     */
    private void reportRunningMemory() {
        if (GameUtil.isPtLoaded()){
            PMW packageWatcher = PMW.getInstance();
            StringBuilder stringBuilder = new StringBuilder();
            // The trash map marks keys already appended, so each key appears only once in the
            // list.
            Map<String, Boolean> trash = new HashMap<>();

            Map<String, Long> memorys = new HashMap<>();
            // trashs and memorysb are first-item flags: a separator goes before every item except
            // the first.
            boolean trashs = true;
            boolean memorysb = true;
            for (Integer key : packageWatcher.getUserIds()) {
                SparseArray<HashMap> list = packageWatcher.getRunningApps(key);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        HashMap hashMap = list.get(list.keyAt(i));
                        String pkg = hashMap.get("pkg").toString();
                        String memory = hashMap.get("pss").toString();

                        // The pss text is parsed as a long and added to the running total for that
                        // key.
                        Long memory_origin = memorys.get(pkg + "_" + key);
                        if (memory_origin != null) {
                            memory_origin += Long.parseLong(memory);
                        } else {
                            memory_origin = Long.parseLong(memory);
                        }
                        memorys.put(pkg + "_" + key, memory_origin);
                        if (trash.get(pkg + "_" + key) == null) {
                            trash.put(pkg + "_" + key, true);
                            if (!trashs) {
                                stringBuilder.append(";");
                            }
                            stringBuilder.append(pkg);
                            stringBuilder.append("_");
                            stringBuilder.append(key);
                            trashs = false;
                        }
                    }
                }
            }
            Intent intent = new Intent(appContext.getPackageName() + ".action.ext.done");
            intent.putExtra("type", 9);
            String list = stringBuilder.toString();
            intent.putExtra("list", stringBuilder.toString());
            StringBuilder mems = new StringBuilder();
            // Splitting the list again keeps mems in the same order as list. An empty list gives
            // one empty entry, which is skipped, so mems is empty too.
            String[] pkgList = list.split(";");
            if (pkgList != null) {
                for (String pkg : pkgList) {
                    if (!TextUtils.isEmpty(pkg)) {
                        Long memory = memorys.get(pkg);
                        if (!memorysb) {
                            mems.append(";");
                        }
                        mems.append(memory.longValue());
                        memorysb = false;
                    }
                }
                intent.putExtra("mems", mems.toString());
            }
            appContext.sendBroadcast(intent);
        } else {
            LogUtil.debug(TAG, "onStartCommand ACTION_EXT_TYPE_CHECK_RUNNING not loadeded");
        }
    }

    /**
     * Creates the static connection once and reuses it. Each call binds through the application
     * context with BIND_AUTO_CREATE, which starts SmtCntService if needed. Binding errors are
     * ignored.
     */
    private void bindRemoteService() {
        Log.d(TAG, "bindCnt: " + bindConnection);
        if (bindConnection == null) {
            // The connect callback sets remoteService from the binder and the disconnect callback
            // clears it.
            bindConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    remoteService = CntServiceInterface.Stub.asInterface(service);
                    if (debugEnabled) {
                        LogUtil.debug(TAG, "onServiceConnected: mIcsc = " + remoteService);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (debugEnabled) {
                        LogUtil.debug(TAG, "onServiceDisconnected: mIcsc = " + remoteService);
                    }
                    remoteService = null;
                }
            };
        }
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtCntService");
            intent.setComponent(new ComponentName(getPackageName(), SmtCntService.class.getName()));
            Context context = getApplicationContext();
            context.bindService(intent, bindConnection, BIND_AUTO_CREATE);
            Log.d(TAG, "bindCnt: bindService");
        } catch (Exception ignored) {
        }

    }

    /**
     * Unbinds only when both the connection and the proxy are set. Both are then cleared, so the
     * next bind builds a fresh connection.
     */
    private void unbindRemoteService() {
        if (bindConnection != null && remoteService != null) {
            Context context = getApplicationContext();
            context.unbindService(bindConnection);
            bindConnection = null;
            remoteService = null;
        }
    }

    class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message lowers the worker thread to background priority before it is handled.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (debugEnabled) {
                LogUtil.debug(TAG, "handleMessage: msg = " + msg);
            }
            switch (msg.what) {
                case 3: {
                    //显示使用情况访问权限对话框
                    String name = appContext.getString(com.qq.e.R.string.app_name);
                    String content = appContext.getResources().getString(R.string.usage_pemission_grant, name);
                    String yes = appContext.getResources().getString(R.string.grant);
                    String no = appContext.getResources().getString(R.string.exit_dialog_no);
                    mainHandler.post(() -> showPermissionDialog(content, yes, no));
                    break;
                }
                case 8: {
                    bindRemoteService();
                    break;
                }
                case 16:
                case 17: {
                    try {
                        LogUtil.debug(TAG, "MSG_LOAD_PLT GameUtil.isPtLoaded() = " + GameUtil.isPtLoaded());
                        // portLoading prevents overlapping loads. The first message starts
                        // loadPlatformTask on the serial executor, and later ones are ignored
                        // until it finishes. When the platform is already loaded, the flag is just
                        // cleared.
                        if (!portLoading) {
                            if (!GameUtil.isPtLoaded()) {
                                portLoading = true;
                                ThreadUtil.executeSerial(this::loadPlatformTask);
                            } else {
                                portLoading = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        portLoading = false;
                    }
                    break;
                }
                // Message 18 carries the page number in its bundle and uploads it through
                // PageMonitor.
                case 18: {
                    int page = msg.getData().getInt("page");
                    PageMonitor.getInstance().upload(appContext, page);
                    break;
                }
                case 20: {
                    LogUtil.debug(TAG, "MSG_NOTIFICATION_BAR");
                    // String.valueOf turns a missing obj into "null". The push id comes from arg1,
                    // which onStartCommand only sends when it is above 0.
                    String pushType = String.valueOf(msg.obj);
                    int pushId = msg.arg1;
                    BiReport.builder().putKey("da_push_position", "notification_bar")
                            .putKey("da_push_type", pushType).putKey("da_push_id", pushId)
                            .putKey("da_push_source", "source_self").apply("da_click_notification");
                    break;
                }
                // Message 21 sends the first-install report on a general executor.
                case 21: {
                    ThreadUtil.execute(this::sendFirst);
                    break;
                }
                case 22: {
                    // If the platform is not loaded yet, the running-memory check is handed to
                    // GameUtil.runWhenLoaded. Otherwise it runs now and itself moves the work to
                    // an IO thread.
                    Runnable runnable = this::checkRunningAsync;
                    if (!GameUtil.isPtLoaded()) {
                        GameUtil.getInstance().runWhenLoaded(appContext, runnable);
                        break;
                    }
                    runnable.run();
                    break;
                }
                default:
                    break;
            }
        }

        private void showPermissionDialog(String content, String yes, String no) {
            showUsageDialog(null, content, yes, no);
        }


        /**
         * Runs on the serial executor. It loads the platform and then prepares the launch
         * animation, logging any Exception.
         */
        private void loadPlatformTask() {
            try {
                GameUtil.getInstance().loadPlatform(appContext);
                LaunchWindowAnimator.prepare(appContext);
                LogUtil.debug(TAG, "MSG_LOAD_PLT after msg.obj");
            } catch (Exception e) {
                Log.e(TAG, "InnerHandler/MSG_LOAD_PLT run:" + e.toString());
            }
            // Cleared after the try, so the next load request is accepted whether loading
            // succeeded or threw an Exception.
            portLoading = false;
        }

        private void sendFirst() {
            reportFirstSent();
        }

        private void checkRunningAsync() {
            ThreadUtil.executeIo(this::checkRunning);
        }

        private void checkRunning() {
            reportRunningMemory();
        }
    }

    /**
     * The binder given to bound clients. Calls from other processes arrive on binder threads, not
     * on the worker or the main thread.
     */
    public class ServServiceHelper extends SmtServiceInterface.Stub {

        /**
         * Acts on the processes from getRunningProcesses. With pkg named, only its processes are
         * stopped. With an empty pkg, every process whose package is not on that user's white list
         * is stopped. Example: pkg "" with a.b white-listed and c.d not stops only c.d. Always
         * returns true.
         */
        @Override
        public boolean stopApp(String pkg, int user) {
            PMW packageWatcher = PMW.getInstance();
            TaskCleaner taskCleaner = TaskCleaner.getInstance(appContext);
            SparseArray<HashMap> list = packageWatcher.getRunningProcesses(user, pkg);
            for (int i = 0; i < list.size(); i++) {
                HashMap hashMap = list.get(list.keyAt(i));
                String p = hashMap.get("pkg").toString();
                //停止指定应用；未指定应用时停止所有不在白名单中的应用
                if (TextUtils.equals(pkg, p) || !taskCleaner.isInWhiteList(p, user) && TextUtils.isEmpty(pkg)) {
                    PlatformSdk.getInstance().stopApp(appContext, p, user);
                }
            }
            return true;
        }

        @Override
        public void saveMemoryWhite(String pkgs) {
            // Stores the given string as the white list, unchanged.
            SpM.putString(appContext, "app_position", "app_white_list", pkgs);
        }

        @Override
        public boolean isRunning_64(String pkg, int user) {
            return PlatformSdk.getInstance().isRunning(appContext, pkg, user);
        }

        @Override
        public void empty() {
        }

        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public Map<String, Long> getMemoryList() {
            return PlatformSdk.getInstance().getMemoryList();
        }

        @Override
        public ArrayList<HashMap> getRunningAppMemoryInfos(int user) {
            // Copies the running-app maps into a list in the order of the sparse array's keys.
            ArrayList<HashMap> list = new ArrayList<>();
            SparseArray<HashMap> infos = PMW.getInstance().getRunningApps(user);
            LogUtil.debug(TAG, "getRunningAppMemoryInfos: " + infos.size());
            for (int i = 0; i < infos.size(); i++) {
                list.add(infos.get(infos.keyAt(i)));
            }
            return list;
        }

        /**
         * Only useful inside this process, for a caller that holds this binder object directly
         * rather than a proxy.
         */
        public SmtServService getService() {
            if (debugEnabled) {
                LogUtil.debug(TAG, "getService SmtServService.this = " + SmtServService.this);
            }
            return SmtServService.this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Builds the dialog once and reuses it, showing it only when it is not already on screen.
     */
    private void showUsageDialog(String title, String msg, String positive, String negative) {

        if (permissionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.theme_dialog_no_title);
            if (title != null) {
                builder.setTitle(title);
            }
            if (msg != null) {
                builder.setMessage(msg);
            }
            if (positive != null) {
                builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens usage-access settings through an explicit
                        // Settings component. NEW_TASK is needed because the activity is started
                        // from a service context, not an activity.
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        ComponentName cn = new ComponentName("com.android.settings",
                                "com.android.settings.Settings$UsageAccessSettingsActivity");
                        intent.setComponent(cn);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                        dialog.dismiss();
                        permissionDialog = null;
                    }
                });
            }
            if (negative != null) {
                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        permissionDialog = null;
                    }
                });
            }
            permissionDialog = builder.create();
        }
        // A dialog that is already showing is not shown a second time; the same cached instance
        // serves repeated requests.
        if (!permissionDialog.isShowing() && appContext != null) {
            permissionDialog.show();
        }

    }

    /**
     * 检查并上报激活统计.
     *
     * @param checkUploadNew 为 true 时不检查距上次上报的时间间隔
     */
    private void checkActiveUpload(boolean checkUploadNew) {
        //用户未同意隐私协议时不上报
        boolean isUserAgree = PermissionUtil.isUserAgree(appContext);
        LogUtil.debug(TAG, "checkUploadActiveStatic: userAgree = " + isUserAgree + ", force = " + checkUploadNew);
        if (!isUserAgree) {
            return;
        }

        // Nothing is sent until the user has agreed. The gap uses Math.abs, so a stored time in
        // the future also counts; for example a stored time two hours ahead gives |−2 h|, which is
        // at least 1 h.
        long currentTime = System.currentTimeMillis();
        long lastTime = appContext.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE).getLong("UPDATA_TIME", 0);
        long diffTime = currentTime - lastTime;
        LogUtil.debug(TAG, "checkUploadActiveStatic time diff: " + diffTime);
        // When due: if the platform is loaded, that fixed package is started. Then the
        // first-install report runs while FIRST_SENT is false, and the activity report otherwise.
        // UPDATA_TIME changes only when a report finds a StatistReflector, so the 60 s loop
        // retries every minute until one does.
        if (checkUploadNew || Math.abs(diffTime) >= 60 * 60 * 1000) {
            if (GameUtil.isPtLoaded()) {
                LogUtil.debug(TAG, "checkUploadActiveStatic to start com.tencent.mm");
                ThreadUtil.executeSingle(this::uploadWechatInfo);
            }
            boolean sent = appContext.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE).getBoolean("FIRST_SENT", false);
            LogUtil.debug(TAG, "sent = " + sent);
            if (!sent) {
                ThreadUtil.execute(this::scheduleFirstSent);
            } else {
                scheduleActiveStatistics(currentTime);
            }

        }
    }

    /**
     * Looks up that fixed package for user 0 in the platform and starts it if it is not running
     * already.
     */
    private void uploadWechatInfo() {
        PlatformSdk platformSdk = PlatformSdk.getInstance();
        PackageInfo weChatInfo = PMW.getInstance().getPackageInfo("com.tencent.mm", 0);
        LogUtil.debug(TAG, "checkUploadActiveStatic: packageInfo = " + weChatInfo);
        String dir = GameUtil.getPackageSourceDir(weChatInfo);
        // The package must have a source dir and must not be ignored by AppStateUtil; otherwise
        // nothing is started.
        if (!TextUtils.isEmpty(dir) && !AppStateUtil.isIgnoredPackage(appContext, "com.tencent.mm", dir)) {
            //微信未运行时启动微信
            boolean isRunning = platformSdk.isRunning(appContext, "com.tencent.mm", 0);
            if (!isRunning) {
                PlatformSdk.startApp(appContext, "com.tencent.mm", 0);
            }
        }
    }

    private void scheduleFirstSent() {
        reportFirstSent();
    }

    /**
     * 开启激活行为统计
     *
     * @param currentTime 当前时间
     */
    private void scheduleActiveStatistics(long currentTime) {
        Log.d(TAG, "checkAppActivieStatictis: " + currentTime);
        //开启子线程进行检测
        ThreadUtil.execute(() -> reportAppActive(currentTime));
    }

    /**
     * 上报活跃信息并记录上报时间.
     *
     * @param currentTime 当前时间
     */
    private void reportAppActive(long currentTime) {
        // The repeat counterpart of the first-install report. fromSource "multi" is consumed here
        // in the same way.
        String type = getStatType();
        if (TextUtils.equals(fromSource, "multi")) {
            type += "_multi";
            fromSource = null;
        }
        // The startup event is sent in every case. The TOC upload, the BI and service events, the
        // channel event and the time save all need a non-null StatistReflector. The TOC upload's
        // final flag is always false here.
        StatistReflector statistReflector = StatistReflector.create(appContext, "com.mibelor.dualaid.eos45ur33yoxe");
        Log.d(TAG, "checkAppActivieStatictis: type = " + type + ", " + statistReflector);
        reportStartupInfo();
        if (statistReflector != null) {
            LogUtil.debug(TAG, "checkAppActivieStatictis: 行为统计-TOC上报活跃");
            eos45ur33yoxe.getInstance(appContext).upLoadBasicInfoStaticDataSyncImmediate("105", "200", 19, VipManager.isVip(appContext), type, false);
            //BI 激活统计
            BiReport.builder().applyActive();
            //service活跃统计
            EventTracker.getInstance().newEvent().setDescription("service活跃").setKey1(2000).build().sendNow(appContext);

            String desc = ParamBuilder.getInstance().create()
                    .put("old_mainChid", DualaidApkInfoUser.getMainChId(appContext))
                    .put("old_subChid", DualaidApkInfoUser.getSubChId(appContext))
                    .put("current_mainChid", DualaidApkInfoUser.getApkMainCh(appContext, true))
                    .put("current_subChid", DualaidApkInfoUser.getApkSubCh(appContext, true))
                    .toJsonString();
            EventTracker.getInstance().newEvent()
                    .setDescription("渠道信息")
                    .setKey1(73000)
                    .setExtra(desc)
                    .sendNow(appContext);
            // The time saved is the one passed in, not the time of sending, so the next hour
            // counts from when the check ran.
            appContext.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE).edit().putLong("UPDATA_TIME", currentTime).apply();
        }
    }

    /**
     * 上报启动统计
     */
    private void reportStartupInfo() {
        // Event type 117 with the style index as key1 and extra "u", queued with send rather than
        // sendNow.
        EventTracker.getInstance().newEvent().setType(117).setKey1(GlobalConfig.getStyleIndex(appContext)).setExtra("u").send(appContext);
    }
}
