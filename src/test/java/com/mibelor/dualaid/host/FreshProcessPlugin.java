package com.mibelor.dualaid.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Each test is a new process of the app: Robolectric keeps the app's classes loaded from one test to
 * the next, so the holders that keep the process's application (and what they read through it) are
 * emptied before each test, and fall back to the test's own application.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    /** The app's classes that keep preference files of the process in static fields. */
    private static final String[] PREFERENCE_HOLDERS = {
            "config.AdConfigUtil2", "config.ConfigLoader", "account.AccountUtil",
            "com.galtenor.kxqp.util.PackageInfoUtil", "com.galtenor.kxqp.util.AppListProvider",
            "com.galtenor.kxqp.util.PermissionUtil", "com.galtenor.kxqp.ui.InitialData",
            "com.galtenor.kxqp.pay.ali.AliPay", "com.galtenor.kxqp.info.DualaidApkInfoUser",
            "com.mibelor.dualaid.swipe.BaseGlobalConfig", "com.mibelor.dualaid.util.SpUtil",
            "com.mibelor.dualaid.GUB", "com.mibelor.dualaid.platform.PU",
            "com.mibelor.dualaid.account.LockManager", "com.mibelor.dualaid.AppUseTimeRecorder",
            "com.mibelor.dualaid.shortcut.EntranceIdProvider", "com.mibelor.dualaid.shortcut.CustomerServiceHelper",
            "com.android.pkglist.PkgListManager", "com.android.app.content.avds.AvdIdManager",
            "com.android.app.content.avds.AdConfigUtil", "com.android.app.content.avds.apps.AdConfigCache",
            "com.android.app.cloud.zmcaplayer.client.SettingsActivity",
    };

    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            awaitPools(loader);
            set(loader, "com.mibelor.dualaid.swipe.BaseGlobalConfig", "context", null);
            set(loader, "com.mibelor.dualaid.swipe.BaseGlobalConfig", "application", null);
            set(loader, "com.mibelor.dualaid.shortcut.ApkUpdateInfo", "instance", null);
            // the camera photo of the previous process (the picker's camera tile reads it back)
            set(loader, "com.mibelor.dualaid.shortcut.interstitial.CameraCaptureHelper", "instance", null);
            // the engine wrapper's application, which reads the previous process's spaces
            set(loader, "com.mibelor.dualaid.wra.PMW", "appContext", null);
            // the splash loader of the previous process, with its last load
            set(loader, "com.android.app.content.avds.splash.SplashAdLoader", "instance", null);
            // the main banner's manager, with the previous process's preferences and banner view
            set(loader, "com.mibelor.dualaid.interstitial.BannerContainerManager", "instance", null);
            // the splash switch and the new-user check (with its preferences) of the previous process
            set(loader, "com.android.app.content.avds.splash.SplashManager", "instance", null);
            set(loader, "com.mibelor.dualaid.interstitial.ShareHelper", "instance", null);
            // the dialog helper, which answers for the previous process's application
            set(loader, "com.galtenor.kxqp.util.DialogHelper", "instance", null);
            // the cloud region store, which reads the region address through the previous process's application
            set(loader, "com.android.app.cloud.repository.RegionRepository", "instance", null);
            // the main process's receivers are registered anew by each start
            set(loader, "com.mibelor.dualaid.account.ReceiverRegistrar", "registered", false);
            set(loader, "com.galtenor.kxqp.ReportReceiver", "instance", null);
            set(loader, "com.galtenor.kxqp.ui.InitialData", "self", null);
            // the statistics agent, its manager and set-up of the previous process, and the plugin
            // provider's one-time foreground rewrite
            set(loader, "com.mibelor.dualaid.AnalyticsAgent", "instance", null);
            set(loader, "com.mibelor.dualaid.AnalyticsAgent", "basicDataScheduled", false);
            set(loader, "com.mibelor.dualaid.StatisticsManager", "instance", null);
            set(loader, "com.galtenor.kxqp.sdk.staticslio.StaticSdk", "sInstance", null);
            set(loader, "com.galtenor.kxqp.plugininfo.PluginProvider", "isSet", false);
            // the worker thread of the previous process, whose Looper has quit
            set(loader, "com.galtenor.kxqp.util.ThreadUtil", "workerHandler", null);
            // the last tap on the grid, in the previous process's clock
            set(loader, "com.mibelor.dualaid.shortcut.BusyChecker", "lastTime", 0L);
            // the own ad library's kept ads, its listeners and video helpers, its downloads and context
            set(loader, "app.common.AdCache", "instance", null);
            set(loader, "app.reward2.RewardAdManager", "instance", null);
            set(loader, "g.DownloadManagers", "instance", null);
            set(loader, "com.lormeno.priory.IFLYAdSDK", "appContext", null);
            // the push extras of the previous process's application (CP sets them anew)
            set(loader, "com.android.zmpush.ManufacturerPushTask", "listener", null);
            ((Map<?, ?>) field(loader, "com.mibelor.dualaid.common.SpM", "spCache").get(null)).clear();
            // the mirror producers of the previous process, with its apks and folders
            Class<?> producers = Class.forName("com.android.app.alone.producer.ProducerManager", false, loader);
            if (!notYetInitialized(producers)) {
                ((Map<?, ?>) field(loader, producers.getName(), "producers")
                        .get(producers.getMethod("getInstance").invoke(null))).clear();
            }
            // the cloud screens of the previous process
            Class<?> stack = Class.forName("com.mibelor.dualaid.shortcut.ActivityStackManager", false, loader);
            if (!notYetInitialized(stack)) {
                ((java.util.List<?>) field(loader, stack.getName(), "activities")
                        .get(stack.getMethod("getInstance").invoke(null))).clear();
            }
            // the last ad configuration load of the previous process (a load within 3 s is skipped)
            Class<?> adConfig = Class.forName("com.android.app.content.avds.AdNewConfigUtil", false, loader);
            if (!notYetInitialized(adConfig)) {
                set(loader, adConfig.getName(), "lastLoadTime", 0L);
            }
            // the home key's record of the previous process's screens and presses
            Class<?> homeKey = Class.forName("com.mibelor.dualaid.shortcut.HomeKeyEventReceiver", false, loader);
            if (!notYetInitialized(homeKey)) {
                for (String list : new String[]{"homeAdActivities", "resumedActivities", "pausedActivities", "startedActivities"}) {
                    ((java.util.List<?>) field(loader, homeKey.getName(), list).get(null)).clear();
                }
                for (String flag : new String[]{"checkHomeAd", "homeKeyReceived", "homePressed", "onStopCalled", "launchAppSuccess"}) {
                    set(loader, homeKey.getName(), flag, false);
                }
                set(loader, homeKey.getName(), "enterBackgroundTime", -1L);
                set(loader, homeKey.getName(), "closeAdRunnable", null);
            }
            Class<?> versionManager = loader.loadClass("com.mibelor.dualaid.VersionManager");
            Field context = versionManager.getDeclaredField("context");
            context.setAccessible(true);
            context.set(versionManager.getMethod("getInstance").invoke(null), null);
            for (String holder : PREFERENCE_HOLDERS) {
                Class<?> type = Class.forName(holder, false, loader);
                if (notYetInitialized(type)) {
                    // nothing kept yet; touching it now would run its static set-up too early
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType().getName().equals("android.content.SharedPreferences")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits (3 s at most) for the work that the previous process left on the app's pools, which would
     * otherwise set the holders of this one (VersionManager's context, the engine's spaces...).
     */
    private static void awaitPools(ClassLoader loader) throws ReflectiveOperationException {
        long end = System.currentTimeMillis() + 3000;
        // the requests still on the way, whose answers go on to the pools
        Class<?> retrofit = Class.forName("com.galtenor.kxqp.util.RetrofitUtil", false, loader);
        if (!notYetInitialized(retrofit)) {
            Object client = field(loader, retrofit.getName(), "sOkHttpClient").get(null);
            Object dispatcher = client.getClass().getMethod("dispatcher").invoke(client);
            Busy running = () -> (Integer) dispatcher.getClass().getMethod("runningCallsCount").invoke(dispatcher) > 0;
            if (!waitWhile(running, end)) {
                return;
            }
        }
        // the ad socket clients' threads (AdSocketClient), still at a message or reading their
        // socket: the ad factories that their messages reach set this process's holders
        // (InitialData) with the previous process's application
        if (!waitWhile(FreshProcessPlugin::adSocketThreadBusy, end)) {
            return;
        }
        Class<?> helper = Class.forName("com.galtenor.kxqp.util.ThreadPoolHelper", false, loader);
        if (notYetInitialized(helper)) {
            return;
        }
        for (String name : new String[]{"ioPool", "computationPool", "adPool", "serialPool", "singlePool", "statisticPool"}) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field(loader, helper.getName(), name).get(null);
            if (!waitWhile(() -> pool != null && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()), end)) {
                return;
            }
        }
    }

    /** Something of the previous process that is still at work. */
    private interface Busy {
        boolean get() throws ReflectiveOperationException;
    }

    /** Sleeps while busy holds, until end (the machine's time); false: the wait was interrupted. */
    private static boolean waitWhile(Busy busy, long end) throws ReflectiveOperationException {
        while (busy.get() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Whether a live ad socket thread is at work rather than waiting for its next message. */
    private static boolean adSocketThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String name = thread.getKey().getName();
            if (!name.equals("ad-manager-handler") && !name.equals("ad-read-handler")
                    && !name.equals("ad-timer-handler")) {
                continue;
            }
            boolean waiting = false;
            for (StackTraceElement frame : thread.getValue()) {
                waiting |= frame.getMethodName().equals("nativePollOnce");
            }
            if (!waiting && thread.getKey().isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static boolean notYetInitialized(Class<?> type) throws ReflectiveOperationException {
        Class<?> unsafeType = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeType.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        return (Boolean) unsafeType.getMethod("shouldBeInitialized", Class.class).invoke(theUnsafe.get(null), type);
    }

    private static Field field(ClassLoader loader, String type, String name) throws ReflectiveOperationException {
        Field field = loader.loadClass(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(ClassLoader loader, String type, String name, Object value) throws ReflectiveOperationException {
        field(loader, type, name).set(null, value);
    }
}
