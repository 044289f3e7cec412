package com.mibelor.dualaid.process;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.gkdualaid.DualaidGanker;
import com.android.app.sign.SVS;
import com.android.router.service.IServiceLoader;
import com.android.zmpush.ManufacturerPushTask;
import com.android.zmpush.PushSdk;
import com.bytedance.applog.AppLog;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GUB;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.account.ReceiverRegistrar;
import com.mibelor.dualaid.account.AdTaskRunner;
import com.mibelor.dualaid.account.PrivacyHelper;
import com.mibelor.dualaid.process.init.task.PushInitTask;
import com.mibelor.dualaid.ad.banner.ModuleEntry;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.VMFU;
import com.mibelor.dualaid.uuu.ATFU;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.ProcessUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadPoolHelper;
import com.galtenor.kxqp.util.TouTiaoApi;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.network.interceptor.DomainInterceptor;
import com.galtenor.kxqp.network.interceptor.HeaderInterceptor;
import com.galtenor.kxqp.util.AppUpdateManager;
import com.github.nativehandler.wla21az68jcgb;
import com.other3rd.module.umeng.util.UmengUtil;

import com.example.bytedancebi.BiConfig;

import boot.BootHelper;

import channel.ChannelReporter;

import config.ConfigLoader;

import hook.RunningTaskHook;


import vip.VipRightItem;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import launch.LaunchStats;

import pkg.PackageUtil;

import preload.PreloadManager;

import remote.RemoteParams;


import trace.StartupTracer;

/**
 * 应用进程初始化，负责广告、统计等各模块的初始化工作
 */

public class CP extends BP {

    public static final String TAG = "CP";
    public final Application application;
    public boolean mainProcess;
    public String channel;

    public static boolean initialized;


    public CP(Application application) {
        this.application = application;
    }

    public static boolean initIfNeeded(Context context) {
        v(context);
        if (VipRightItem.isEnabled(context)) {
            ThreadPoolHelper.executeIo(() -> lambda$made$8(context));
        }
        // Always returns false, even when the async task is scheduled.
        return false;
    }

    public static void clearDrmId() {
        if (MJBManager.isEnabled()) {
            // Both the profile value and the header copy are removed so neither keeps the id.
            AppLog.profileUnset("da_drmId");
            AppLog.removeHeaderInfo("da_drmId");
        }
    }

    public final void initRenderView() {
        // The maker push registration carries the device and version fields that it supplies.
        ManufacturerPushTask.INSTANCE.setListener(new ExtraInfoProvider(application));
        new PushInitTask(application, 0).preInit();
    }

    public final void loadServices() {
        try {
            // Each provider is initialized in discovery order; one exception stops the remaining
            // providers.
            for (Iterator iterator = ServiceLoader.load(IServiceLoader.class).iterator(); iterator.hasNext();) {
                IServiceLoader loader = (IServiceLoader) iterator.next();
                loader.init(application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Context context) {
        boolean userAgree = PermissionUtil.isUserAgreed(context);
        String tag = TAG;
        // Reads channel and mainProcess, which must be set before onCreate is called.
        LogUtil.info(tag, "onCreate: " + channel + ", userAgree = " + userAgree + ", mainProcess = " + mainProcess);
        if (mainProcess) {
            AppUpdateManager.getInstance().init(application);
        }
        ConfigLoader.init(context);
        F(context);
        // The delegate is installed before any later step that may call PMW.
        PMW.a(new PMW.PackageFilter() {
            @Override
            public void record(Context ctx, int code, String value) {
                VMFU.getInstance(ctx).j(code, value);
            }

            @Override
            public boolean verifySignature(PackageInfo info, String value) {
                return SVS.verify(info, value).passed;
            }

            @Override
            public boolean isAllowed(Context ctx, String packageName, int userId) {
                return VMFU.l(ctx, packageName, userId);
            }
        });
        if (userAgree) {
            // Delayed 550 ms to keep the work off the immediate startup path; only scheduled after
            // user consent.
            ThreadPoolHelper.postMainDelayed(() -> lambda$made$0(this, userAgree), 550L);
        }
        LaunchStats.INSTANCE.setCallback(new LaunchStats.Callback() {
            @Override
            public void onConfigUpdated(@NonNull String value) {
                PreloadManager.INSTANCE.preload(context, true, true);
                TouTiaoApi.reportActivation(context);
            }

            @Override
            public int getOtherAppLaunchCount(@NotNull Context ctx) {
                return AdConfigUtil.getOtherAppLaunchCount(ctx);
            }

            @Override
            public int getHistoryAppLaunchCount(@NotNull Context ctx) {
                return AdConfigUtil.getHistoryAppLaunchCount(ctx);
            }

            @Override
            public void initSdk() {
                // Casts the context to Application, so onCreate must receive the Application, else
                // this callback throws.
                PushSdk.init((Application) context);
            }

            @Override
            public int getLast3DaysAppLaunchCount(@NotNull Context ctx) {
                return AdConfigUtil.getLast3DaysAppLaunchCount(ctx);
            }

            @Override
            public int getMMAppLaunchCount(@NotNull Context ctx) {
                return AdConfigUtil.getMMAppLaunchCount(ctx);
            }
        });
        if (userAgree) {
            // Gated on consent like every other data-collecting step.
            wla21az68jcgb.a().c(context);
        }
        if (DualaidApkInfoUser.isMultiApp()) {
            GUB.initNewUserTime(context);
        }
        Y(context);
        GUB.checkDebugSever();
        // The domain interceptor is set before init so the client is built with it.
        RetrofitUtil util = RetrofitUtil.INSTANCE;
        util.setDomainInterceptor(DomainInterceptor.Companion.getInstance());
        new ModuleEntry().setup(new HeaderInterceptor(context));
        util.init(new HeaderInterceptor(context));
        RemoteParams.setProvider(() -> lambda$made$2(context));
        // Computed once; reused at the end to pair StartupTracer start and finish.
        boolean isMainProcess = ProcessUtil.isMainProcess(context);
        if (isMainProcess) {
            StartupTracer.getInstance().start(context);
            BootHelper.init(context);
            new ModuleEntry().initApplication(application);
            ThreadPoolHelper.executeSerial(() -> lambda$made$5(context));
            B();
            PrivacyHelper.init(context);
            GUB.initPrivacyForAd(context);
            GameUtil.getInstance().init(context);
            if (userAgree) {
                AdTaskRunner.run(channel);
                BiReport report = BiReport.builder().putKey("da_ad_start_mode", "app");
                // appComponentFactory exists only from API 28, hence the version check.
                if (Build.VERSION.SDK_INT >= 28) {
                    PackageInfo info = PackageUtil.getPackageInfo(context, context.getPackageName(), true);
                    if (info != null) {
                        ApplicationInfo applicationInfo = info.applicationInfo;
                        if (applicationInfo != null && applicationInfo.appComponentFactory != null) {
                            report.putKey("da_app_component_factory", info.applicationInfo.appComponentFactory);
                        }
                    }
                }
                report.apply("da_client_launch");
                GUB.initPkgList(context);
                GUB.checkNeddPreLoadImg(context);
                ReceiverRegistrar.registerReceiver(context.getApplicationContext());
                ChannelReporter.report(application, channel);
                if (VL.isFeatureEnabled() && !DualaidApkInfoUser.isMultiApp()) {
                    ThreadPoolHelper.executeComputation(() -> lambda$made$6(this));
                }
            }
            // Runs in both branches regardless of consent, before BI setup.
            w(context);
            // An empty listener is registered before BiManager.init.
            BiManager.setListener(new BiManager.Listener() {});
            BiConfig biConfig = y(context);
            BiManager.init(application, biConfig);
            if (userAgree) {
                CommonData.androidId = PhoneInfoUser.getAndroidId(context);
                DualaidApkInfoUser.setOAID(context);
                UmengUtil.getUMmengOaid(context);
                DualaidApkInfoUser.pullUUIdFromServer(context);
                LaunchStats.setDebug(BaseGlobalConfig.isDebug());
                DualaidGanker.setDebug(BaseGlobalConfig.isDebug());
                AppLog.register();
                ThreadPoolHelper.executeSerial(() -> lambda$made$1(context));
                ThreadPoolHelper.executeComputation(() -> lambda$made$4(context));
                initRenderView();
                // Runs when the main looper goes idle; the native return value decides whether the
                // handler stays registered.
                Looper.myQueue().addIdleHandler(() -> lambda$made$9(context));
                ThreadPoolHelper.executeComputation(() -> lambda$made$3(context));
                ThreadPoolHelper.executeComputation(() -> lambda$made$7(context));
                ATFU.init(context);
            }
            loadServices();
        } else {
            w(context);
            String processName = ProcessUtil.getProcessName();
            LogUtil.info(tag, "onCreate: processName=" + processName);
            // the cloud phone process only needs statistics, and only with privacy consent
            if (userAgree && processName.endsWith(":cloudPhone")) {
                LaunchStats.setDebug(BaseGlobalConfig.isDebug());
                BiConfig biConfig = y(context);
                BiManager.init(application, biConfig);
                AppLog.register();
            }
        }
        // Runs for every process, after all branch-specific setup.
        new ModuleEntry().finishInit(context);
        if (isMainProcess) {
            StartupTracer.getInstance().finish();
        }
    }

    public static native int A();

    public static void B() {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
    }

    public static void F(Context context) {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
    }

    public static native void G(Intent intent, String packageName, String className, int reason, long time, String extra);

    public static native void H(RunningTaskHook.RecentCallback callback);

    private native void I(Context context);

    public static native void J(Context context);

    public static native void L(Context context);

    public static native void M(Context context);

    private native void N(boolean debug);

    public static native JSONObject O(Context context);

    public static native void P(Context context);

    private native void Q();

    public static native void R(Context context);

    public static native void S(Context context);

    public static native void T(Context context);

    public static native void f(Intent intent, String packageName, String className, int reason, long time, String extra);

    public static void lambda$made$0(CP self, boolean userAgree) {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
    }

    public static void lambda$made$1(Context context) {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
    }

    public static native JSONObject lambda$made$2(Context context);

    public static void lambda$made$3(Context context) {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
    }

    public static native void k(RunningTaskHook.RecentCallback callback);

    public static void lambda$made$4(Context context) {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
    }

    public static void lambda$made$5(Context context) {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
    }

    public static void lambda$made$6(CP self) {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
    }

    public static native void o(Context context);

    public static void lambda$made$7(Context context) {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
    }

    public static native void lambda$made$8(Context context);

    public static boolean lambda$made$9(Context context) {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
        // false: the idle handler runs once and is removed.
        return false;
    }

    public static native void s(CP self, Context context);

    /**
     * Called before an ad SDK's jar is taken from the assets (InitFactory). This step's work was
     * in the native library, which is gone; nothing of it can be recovered from the code around it.
     */
    public static void prepareProcess(Context context) {
    }

    /**
     * Called before an ad SDK's jar is copied from the assets (InitialData.prepareJarPath). This
     * step's work was in the native library, which is gone; nothing of it can be recovered from the
     * code around it.
     */
    public static void setup(Context context) {
    }

    public static String t() {
        return TAG;
    }

    public static native void u();

    public static native void v(Context context);

    public static native void x(String value);

    @NonNull
    public static BiConfig y(Context context) {
        BiConfig.Builder builder = new BiConfig.Builder()
                .appName(context.getPackageName())
                .uqid(GUB.getUqID(context))
                .cqid(GUB.getIntance().getCliendID(context))
                .abi(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "")
                .vip(false)
                .svip(false);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            builder.currentApkVer(info.versionCode);
            if (info.versionName != null) {
                builder.currentApkVerN(info.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.info(TAG, "y: " + e.getMessage());
        }
        return builder.build();
    }

    public static native void z(Context context);

    public final native void C();

    public final native void D(Context context);

    public final native void V(String name, String value);

    public final native void W(Application app);

    public final void Y(Context context) {
        // This step's work was in the native library, which is gone; nothing of it can be
        // recovered from the code around it.
    }

    @Override
    public void a(Context context, String channel) {
        // The second argument is the process name (VP names it pkgName, MainProcess attachTag).
        this.channel = channel;
        this.mainProcess = TextUtils.equals(channel, context.getPackageName());
    }

    public final void w(Context context) {
        // The BI reports may only be sent once the user has agreed; without consent the flag stays
        // unset (BiReport sends nothing while it is null).
        if (PermissionUtil.isUserAgreed(context)) {
            BiReport.setAgreePrivcy(true);
        }
    }

}
