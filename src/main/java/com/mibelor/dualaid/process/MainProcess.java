/*
 * Runs app startup in two phases: attachBaseContext wires logging, version providers and early
 * tasks, then onCreate sets up config, networking, analytics, push and services. Both phases
 * branch on ProcessUtil.isMainProcess and on PermissionUtil.isPrivacyAgreed, so reporting, id
 * collection and most deferred work wait for user consent. Work is spread over the calling thread,
 * ThreadUtil's background, delayed and later queues, and a main-looper idle handler. In the main
 * process InitTaskManager is started in attachBaseContext, given pre-tasks early in onCreate, and
 * called with awaitOnCreated last, and that order must hold.
 */
package com.mibelor.dualaid.process;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.gkdualaid.DualaidGanker;
import com.android.app.sign.SVS;
import com.android.nuser.NUserHelper;
import com.android.router.service.IServiceLoader;
import com.android.zmpush.PushSdk;
import com.bytedance.applog.AppLog;
import com.example.bytedancebi.BiConfig;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GUB;
import com.galtenor.kxqp.ProcessUtil;
import com.mibelor.dualaid.common.prefs.PayPrefs;
import com.mibelor.dualaid.landpage.LandPageChannels;
import com.mibelor.dualaid.preload.IdPreloader;
import com.mibelor.dualaid.process.init.InitTaskManager;
import com.mibelor.dualaid.process.init.task.LoadAdJarTask;
import com.mibelor.dualaid.process.init.task.PushInitTask;
import com.mibelor.dualaid.shortcut.AppInitializer;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.shortcut.LifeCycleUtil;
import com.mibelor.dualaid.account.ReceiverRegistrar;
import com.mibelor.dualaid.shortcut.ShortcutHelper;
import com.mibelor.dualaid.interstitial.AppProxy;
import com.mibelor.dualaid.ad.banner.ModuleEntry;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.VMCapFlagUtil;
import com.mibelor.dualaid.util.VMFU;
import com.mibelor.dualaid.util.log.LogUtil;
import com.mibelor.dualaid.uuu.ATFU;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.network.interceptor.CommonParamsInterceptor;
import com.galtenor.kxqp.network.interceptor.DomainInterceptor;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.TouTiaoReporter;
import com.galtenor.kxqp.util.network.NetworkHeaderProvider;
import com.github.nativehandler.wla21az68jcgb;

import java.util.Iterator;
import java.util.ServiceLoader;

import config.ConfigLoader;

import org.json.JSONObject;

/**
 * Startup for the main process and its child processes; many steps check
 * ProcessUtil.isMainProcess so only the main process runs them.
 */
public class MainProcess extends BaseProcess {
    /**
     * The host Application, used by main-process steps, AppProxy, loadServices and push pre-init.
     */
    private final Application application;
    private static boolean initialized = false;
    private static final String TAG = "CP";

    /**
     * Process name saved by attachBaseContext; onCreate logs it and passes it to
     * HomeKeyEventReceiver and LifeCycleUtil, so attachBaseContext must run first.
     */
    private String attachTag;

    public MainProcess(Application application) {
        this.application = application;
    }

    /**
     * Disables LogUtil output and registers a PMW version provider before any process check, so
     * every process gets them; later steps depend on the process and consent checks.
     */
    @Override
    public void attachBaseContext(final Context context, String app) {
        Log.d(TAG, "attachBaseContext : " + app);
        LogUtil.enabled = false;
        attachTag = app;
        h();

        // The provider answers lazily on each call; the first-version lookup uses the base context
        // captured here, not the Application.
        PMW.a(context, new PMW.VersionProvider() {
            @Override
            public int getFirstApkVersion() {
                return DualaidApkInfoUser.getFirstApkVersion(context);
            }

            @Override
            public int getCurrentVersion() {
                return MainProcess.b();
            }
        });

        // Computed once and reused for the three main-process branches below.
        boolean isMainProcess = ProcessUtil.isMainProcess(context);
        if (isMainProcess) {
            b(application);
        }

        // Consent only switches BiReport on here; nothing in this method sets it back to false.
        boolean userAgreePrivacy = PermissionUtil.isPrivacyAgreed(context);
        if(userAgreePrivacy) {
            BiReport.setAgreePrivcy(true);
        }

        if (isMainProcess) {
            GlobalConfig.debugEnabled = true;
        }

        // onContextAttached runs once with the base context and again in the main process with
        // the Application, so both contexts are covered.
        new AppProxy().onContextAttached(context);
        boolean agreementFeaturesEnabled = MJBManager.isFeatureEnabled();

        if (isMainProcess) {
            new AppProxy().onContextAttached(application);

            // Receives the consent flag read above, so the task manager starts in the main process
            // even before the user agrees.
            InitTaskManager.getInstance().start(application, userAgreePrivacy);

            // Queued 200 ms later, and only when the feature flag and consent are both true.
            if (agreementFeaturesEnabled && userAgreePrivacy) {
                ThreadUtil.postDelayed(() -> _lambda$8_DFmutuUeTrVgvdbbgHzezwB9k(this, context), 200L);
            }

            PayPrefs.migrateTrialEndTime(context);

            boolean needPreLoadId = false;
            // Preload needs the feature flag plus either a land-page sub-channel or main channel
            // 10019; for example, main channel 10019 with an unsupported sub-channel still
            // preloads, while a disabled feature never does.
            if (agreementFeaturesEnabled && (LandPageChannels.isLandPageSuppported(DualaidApkInfoUser.getSubChId(context)) || DualaidApkInfoUser.getMainChId(context) == 10019)) {
                needPreLoadId = true;
            }
            if (needPreLoadId) {
                IdPreloader.preload(context);
            }
            // Runs on every main-process start, whatever the consent state.
            AdConfigUtil.initSupportAdPlat(context);
        }
    }

    /**
     * ConfigLoader.init runs first. The PMW package filter is registered before any network setup,
     * and Retrofit gets its domain interceptor before RetrofitUtil.init is called.
     */
    @Override
    public void onCreate(final Context context) {
        ConfigLoader.init(context);
        e(context);
        // The filter sends each record to VMFU, accepts a package only when SVS.verify reports
        // passed, and checks permission through VMCapFlagUtil capability flags.
        PMW.a(new PMW.PackageFilter() {
            @Override
            public void record(Context ctx, int code, String value) {
                VMFU.getInstance(ctx).j(code, value);
            }

            @Override
            public boolean verifySignature(PackageInfo pkg, String installChannel) {
                SVS.SignVerifyResult status = SVS.verify(pkg, installChannel);
                return status.passed;
            }

            @Override
            public boolean isAllowed(Context context, String mainChId, int chId) {
                return VMCapFlagUtil.hasCapFlag(context, mainChId, chId);
            }
        });

        // Consent is read again because attachBaseContext's local is not kept; a user who agreed
        // between the two callbacks is seen here.
        boolean userAgreePrivacy = PermissionUtil.isPrivacyAgreed(context);
        Log.d(TAG, "onCreate: " + attachTag + ", userAgree = " + userAgreePrivacy);
        if (userAgreePrivacy) {
            // Deferred 550 ms and only with consent, so the queued task always receives true.
            ThreadUtil.postDelayed(() -> _lambda$ehlmZ0ESkKmDb0QRAEVgGDTp6XE(this, userAgreePrivacy), 550L);
        }

        // The listener is installed in every process, before either NUserHelper.init call below.
        // onNuserReady casts the context to Application, so onCreate must be given an Application.
        NUserHelper.INSTANCE.setListener(new NUserHelper.NUserListener() {
            @Override
            public void onNuserReady() {
                PushSdk.init((Application) context);
            }

            @Override
            public void onNuserIdChanged(String ssid) {
                // Each user id change reposts client activation and reports an open event again.
                NetRequestUtil.INSTANCE.doPostClientActive(context, true, true);
                TouTiaoReporter.reportOpenClient(context);
            }
        });

        if (userAgreePrivacy) {
            wla21az68jcgb.a().a(context);
        }

        if (DualaidApkInfoUser.isMultiApp()) {
            GUB.initNewUserTime(context);
        }
        g(context);
        GUB.checkDebugSever();

        // AppProxy and RetrofitUtil each get a separate CommonParamsInterceptor built from the
        // same context.
        RetrofitUtil.INSTANCE.setDomainInterceptor(DomainInterceptor.Companion.getInstance());
        new AppProxy().addInterceptor(new CommonParamsInterceptor(context));


        RetrofitUtil.INSTANCE.init(new CommonParamsInterceptor(context));
        // The header JSON is produced again on each provider query, not cached here.
        NetworkHeaderProvider.setProvider(() -> _lambda$rXT4JdliPZ9gMt8P31eGAQ8iuUg(context));


        boolean isMainProcess = ProcessUtil.isMainProcess(context);
        if (isMainProcess) {
            // Pre-tasks are queued before the rest of main-process setup; awaitOnCreated at the
            // end of onCreate is the matching call.
            InitTaskManager.getInstance().startPreTasks(context);

            AppInitializer.init(context);

            new AppProxy().onApplicationCreate(application);

            // Runs in the background, so it may overlap the shortcut and consent steps that
            // follow.
            ThreadUtil.runInBackground(() -> _lambda$_A0IsWKrrll6Yus8XzkG4e7U1rU(context));

            f();
            ShortcutHelper.init(context);
            // Launch reporting, package list, receivers and lifecycle tracking run only after the
            // user agrees.
            if (userAgreePrivacy) {
                BiReport.builder()
                        .putKey("da_ad_start_mode", "app")
                        .apply("da_client_launch");

                GUB.initPkgList(context);
                GUB.checkNeddPreLoadImg(context);
                ReceiverRegistrar.registerReceiver(context.getApplicationContext());
                HomeKeyEventReceiver.initProcessName(attachTag);
                LifeCycleUtil.registerLifeCycle(application, attachTag);

                // Queued only when this check passes and DualaidApkInfoUser.isMultiApp is false.
                if (VL.isFeatureEnabled()) {
                    if (!DualaidApkInfoUser.isMultiApp()) {
                        ThreadUtil.runLater(() -> _lambda$28GRKEWtMswmPBYuck9hkQ2uACc(this));
                    }
                }
            }

            h(context);
            BiConfig biConfig = b(context);
            // BiManager is initialized in the main process even without consent; the cloud-phone
            // branch repeats this with the same config call.
            BiManager.init(application, biConfig);

            // OAID, the server UUID, user-id setup, DualaidGanker and AppLog registration all wait
            // for consent.
            if (userAgreePrivacy) {
                DualaidApkInfoUser.setOAID(context);
                DualaidApkInfoUser.pullUUIdFromServer(context);
                // Uses GlobalConfig.getApplication rather than the application field.
                NUserHelper.init(GlobalConfig.getApplication());

                DualaidGanker.initialize(GlobalConfig.getApplication());
                AppLog.register();
                ThreadUtil.runInBackground(() -> _lambda$Sc2_X1KuAqKbmQn1_nC1KmotqcI(context));
                ThreadUtil.runLater(() -> _lambda$nbT4O6oObLS2hDxDYoWpK9nKLI8(context));
                // Only pre-initializes push; PushSdk.init itself runs later, from onNuserReady.
                launchBackgroundTask();

                // 主线程空闲时执行
                Looper.myQueue().addIdleHandler(() -> _lambda$cPPSJ7OxMk1yF7Ojte5aXnp_zyQ(context));

                // Two more consent-gated tasks go to ThreadUtil.runLater; ATFU.init runs on the
                // calling thread without waiting for them.
                ThreadUtil.runLater(() -> _lambda$6giOVC9p4YWUGGrNY78FUEDxBZE(context));

                ThreadUtil.runLater(() -> _lambda$ipyhvR6R_5s7ica3FtHvx2KOmyE(context));
                ATFU.init(context);
            }

            // Services
            loadServices();
        } else {
            // Non-main processes make the same h(context) call as the main branch, then log their
            // process name.
            h(context);
            String processName = ProcessUtil.getProcessName();
            Log.d(TAG, "onCreate: processName=" + processName);
            // Only the ":cloudPhone" child process, and only with privacy consent, gets BI and
            // user-id setup; other child processes skip it.
            if (userAgreePrivacy && processName.endsWith(":cloudPhone")) {
                //云机进程
                NUserHelper.init(GlobalConfig.getApplication());
                BiConfig biConfig = b(context);
                BiManager.init(application, biConfig);
                AppLog.register();
            }
        }
        // Runs in every process, after whichever branch was taken.
        new ModuleEntry().finishInit(context);
        if (isMainProcess) {
            InitTaskManager.getInstance().awaitOnCreated();
        }
    }

    /**
     * Queues the ad-jar task on ThreadUtil's serial queue only when LoadAdJarTask reports a load
     * is needed; it returns false in every case.
     */
    private static boolean warmUp(final Context context) {
        d(context);
        if (LoadAdJarTask.needsAdJarLoad(context)) {
            ThreadUtil.runSerial(() -> _lambda$MXJZA_fQxxQSJhRkyCj9io0TkBY(context));
        }
        return false;
    }

    /**
     * Builds a new PushInitTask on each call and runs its preInit on the calling thread.
     */
    private void launchBackgroundTask() {
        new PushInitTask(application, 0).preInit();
    }

    /**
     * 清理drmid
     */
    public static void clearDrmId() {
        // When MJBManager allows it, removes the da_drmId entry from both the AppLog profile and
        // its header info.
        if (MJBManager.shouldClearDrmId()) {
            AppLog.profileUnset("da_drmId");
            AppLog.removeHeaderInfo("da_drmId");
        }
    }

    /**
     * Finds IServiceLoader implementations through java.util.ServiceLoader and passes each one the
     * Application. An exception from discovery or from a service's init ends the loop and is only
     * printed, so services after the failing one are not initialized.
     */
    private void loadServices() {
        try {
            Iterator<IServiceLoader> iterator = ServiceLoader.load(IServiceLoader.class).iterator();
            while (iterator.hasNext()) {
                IServiceLoader service = iterator.next();
                service.init(application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defers one task for this context through ThreadUtil.runLater.
     */
    private void postInit(final Context context) {
        ThreadUtil.runLater(() -> _lambda$kEVDaDU9INYQfsR7EoNWH3S_fyo(context));
    }

    private static native void a(String processTag);

    private native void a(String key, String value);

    private native void a(boolean agreed);

    public static native int b();

    public static native BiConfig b(Context context);

    private native void b(Application application);

    public static native void c(Context context);

    static native String access$3500();

    public static native void d(Context context);

    private static native void e(Context context);

    private static native void f();

    private native void g(Context context);

    private native void h();

    private native void h(Context context);

    private native void i();

    private static native void i(Context context);

    private static native void j(Context context);

    private static native void k(Context context);

    private static native void _lambda$_A0IsWKrrll6Yus8XzkG4e7U1rU(Context context);

    private static native void _lambda$28GRKEWtMswmPBYuck9hkQ2uACc(MainProcess mainProcess);

    private static native void _lambda$6giOVC9p4YWUGGrNY78FUEDxBZE(Context context);

    /**
     * Body of the task posted 200 ms into attachBaseContext when the feature flag and consent both
     * hold.
     */
    private static native void _lambda$8_DFmutuUeTrVgvdbbgHzezwB9k(MainProcess mainProcess, Context context);

    private static native void _lambda$MXJZA_fQxxQSJhRkyCj9io0TkBY(Context context);

    private static native void _lambda$Sc2_X1KuAqKbmQn1_nC1KmotqcI(Context context);

    /**
     * Its boolean result is the MessageQueue idle handler's keep flag: true keeps the handler for
     * later idle moments, false removes it after one run.
     */
    private static native boolean _lambda$cPPSJ7OxMk1yF7Ojte5aXnp_zyQ(Context context);

    /**
     * Body of the 550 ms task queued in onCreate; it is posted only on the consent path, so the
     * flag it gets is always true.
     */
    private static native void _lambda$ehlmZ0ESkKmDb0QRAEVgGDTp6XE(MainProcess mainProcess, boolean userAgreePrivacy);

    private static native void _lambda$ipyhvR6R_5s7ica3FtHvx2KOmyE(Context context);

    private static native void _lambda$kEVDaDU9INYQfsR7EoNWH3S_fyo(Context context);

    private static native void _lambda$nbT4O6oObLS2hDxDYoWpK9nKLI8(Context context);

    /**
     * Supplies the header JSONObject each time the NetworkHeaderProvider set in onCreate is
     * queried.
     */
    private static native JSONObject _lambda$rXT4JdliPZ9gMt8P31eGAQ8iuUg(Context context);

    private static native void m(Context context);

    private static native void n(Context context);

    private static native void o(Context context);

    private static native void p(Context context);

    private static native JSONObject q(Context context);

    private native void r(Context context);
}
