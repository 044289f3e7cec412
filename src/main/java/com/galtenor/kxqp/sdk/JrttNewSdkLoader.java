package com.galtenor.kxqp.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galtenor.kxqp.util.ClassLoaderHolder;
import com.galtenor.kxqp.ui.InitialData;

/**
 * Process-wide holder that toggles the ad SDK's manifest components and loads the jrttnew factory
 * class on demand.
 */
public class JrttNewSdkLoader {
    public static JrttNewSdkLoader instance;
    private static final String TAG = "JrttNewSdkLoader";
    private boolean jrttNewAdCanUse = true;

    /**
     * Lazy singleton without synchronization, so two threads calling at once can each create an
     * instance and one replaces the other.
     */
    public static JrttNewSdkLoader getInstance() {
        if(instance == null){
            instance = new JrttNewSdkLoader();
        }
        return instance;
    }

    /**
     * 将组件置为启用或禁用
     * @param state true 启用，false 禁用
     */
    public void enabledComponent(Context context, boolean state){
        // Components are resolved against this app's own package, so every name must be declared
        // in this app's manifest. DownloadHandlerService appears twice, and the second pass finds
        // the state already set and does nothing.
        String [] components = {"com.ss.android.downloadlib.activity.TTDelegateActivity",
                "com.ss.android.downloadlib.core.download.DownloadReceiver",
                "com.ss.android.downloadlib.guide.install.InstallGuideActivity",
                "com.ss.android.socialbase.downloader.notification.DownloadNotificationService",
                "com.ss.android.socialbase.downloader.downloader.DownloadService",
                "com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService",
                "com.ss.android.socialbase.downloader.impls.DownloadHandleService",
                "com.ss.android.socialbase.downloader.impls.RetryJobSchedulerService",
                "com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService",
                "com.ss.android.socialbase.appdownloader.DownloadHandlerService",
                "com.ss.android.socialbase.appdownloader.view.DownloadSizeLimitActivity",
                "com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity",
                "com.ss.android.socialbase.appdownloader.DownloadHandlerService",
                "com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity",
                "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTDelegateActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTWebPageActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTPlayableWebPageActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTVideoWebPageActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.multipro.aidl.BinderPoolService",
                "com.bytedance.embedapplog.collector.Collector",
                "com.bytedance.tea.crash.upload.CrashUploadService"
        };
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        for (String component : components){
            ComponentName cn = new ComponentName(pkgName, component);
            try {
                int old = pm.getComponentEnabledSetting(cn);
                Log.d(TAG, "enabledComponent: state = " + state + ", " + old + ", " + cn);
                // DEFAULT counts as "not yet enabled" when enabling, so a component left at its
                // manifest default is forced to an explicit ENABLED. When disabling, only an
                // explicit ENABLED is switched off, and DEFAULT is left alone.
                if (state && (old == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || old == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)){
                    // DONT_KILL_APP keeps the running process alive while the component states
                    // change.
                    pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }else if (!state && old == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public boolean isJrttNewAdCanUse() {
        return jrttNewAdCanUse;
    }

    /**
     * Does nothing with a null context. If the factory class is already visible, nothing is
     * loaded. Otherwise the "jrttnew" jar is loaded and the lookup is tried once more.
     */
    public void loadSdk(Context context) {
        Log.d(TAG, "loadSdk: ");
        if(context == null){
            return;
        }
        // A one-element array holds the class so the slot can be overwritten after the dynamic
        // load.
        Class [] aClass = {ClassLoaderHolder.loadClass("com.galtenor.kxqp.avds.jrttnew.JrttNewFactory")};
        Log.d(TAG, "aClass = " + aClass[0]);
        if(aClass[0] == null){
            // Falls back to the caller's class loader only when no loader was set before, so a
            // loader installed earlier is kept.
            if(ClassLoaderHolder.classLoader == null){
                ClassLoaderHolder.classLoader = context.getClassLoader();
            }
            try {
                InitialData.getInstance(context).loadDynamicJar("jrttnew", "com.galtenor.kxqp.avds.jrttnew.JrttNewFactory");
                aClass[0] = ClassLoaderHolder.loadClass("com.galtenor.kxqp.avds.jrttnew.JrttNewFactory");
                Log.d(TAG, "loadSdk: aClass = " + aClass[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
