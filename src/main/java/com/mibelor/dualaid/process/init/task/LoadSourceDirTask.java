/*
 * Runs PackageInfoUtil.init with both flags false as the only pre-task, on the IO executor. It
 * opens and clears a one-count static latch in finally, so a failed init still releases it. The
 * private helpers form a second path: updateSourceJar reads loadSourceDirJar from the global
 * config and loads the packageInfo jar when the switch is on and the hook method has not yet been
 * called. It then sets the hook state and notifies GameUtil when enabling succeeds.
 * registerConfigReceiver runs that path whenever a local broadcast named after the package
 * arrives.
 */
package com.mibelor.dualaid.process.init.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AdJarStore;
import com.galtenor.kxqp.util.PackageInfoUtil;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class LoadSourceDirTask extends BaseInitTask {

    private static volatile CountDownLatch latch = new CountDownLatch(1);

    public LoadSourceDirTask(Context context, int type) {
        super(context, type);
    }

    @Override
    public void run() {
        try {
            Log.d("InitTask", "LoadSourceDir disableSourceDir : " + false + " jarSwitch : " + false);
            PackageInfoUtil.init(context, false, false);
        } catch (Exception e) {
            Log.d("InitTask", "failed in LoadSourceDirTask : " + e.getMessage());
        } finally {
            if (latch != null) {
                latch.countDown();
                // Nulling makes a later run skip the countDown, since the latch is single-use.
                latch = null;
            }
        }
    }

    private void loadPackageInfoJar(Context context) {
        String path = InitialData.resolveJarPath(context, "packageInfo", null);
        // Extraction from the packageInfo.png asset is skipped when the jar file already exists at
        // the resolved path.
        extractAssetIfMissing(context, "packageInfo" + ".png", path);

        // Checked again because extractAssetIfMissing only logs its failures, so the file may
        // still be absent.
        boolean exists = new File(path).exists();
        Log.d("InitTask", "LoadSourceDir loadPackageInfoJar : " + path + " exists : " + exists);
        if (exists) {
            AdJarStore.loadJar(context, "packageInfo", path);
        }
    }

    private void extractAssetIfMissing(Context context, String assetPath, String outPath) {
        File outFile = new File(outPath);
        if (outFile.exists()) {
            return;
        }
        try {
            File parent = outFile.getParentFile();
            parent.mkdirs();
            DualaidApkInfoUser.xOrExtractAsset(context, assetPath, outFile);
            // The version marker is written only after extraction returns without throwing.
            context.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putInt("package_info_jar_version", 1).apply();
        } catch (Exception e) {
            Log.d("InitTask", "failed in extractAssetFile : " + e.getMessage());
        }
    }

    private void registerConfigReceiver(Context context) {
        String pkgName = context.getPackageName();
        // For a package named com.x the action is com.x.global_config_update.
        // LocalBroadcastManager delivers only broadcasts sent within this process.
        String action = pkgName + ".global_config_update";
        IntentFilter intentFilter = new IntentFilter(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateSourceJar(context);
            }
        }, intentFilter);
    }

    private void updateSourceJar(Context context) {
        GlobalConfigBean globalConfigBean = GlobalConfig.p(context);
        if (globalConfigBean == null) {
            return;
        }
        GlobalConfigBean.DataBean data = globalConfigBean.getData();
        if (data == null) {
            return;
        }
        int loadSourceDirJar = data.getLoadSourceDirJar();
        // Only the value 1 turns the switch on. Any other value, including 0, passes false to
        // setHookEnabled.
        boolean jarSwitch = loadSourceDirJar == 1;
        boolean loadPackageInfoJar = jarSwitch && !PackageInfoUtil.hasCallMethod();
        if (loadPackageInfoJar) {
            loadPackageInfoJar(context);
        }
        boolean success = PackageInfoUtil.setHookEnabled(jarSwitch);
        Log.d("InitTask", "updateSourceJarEnable jarSwitch : " + jarSwitch + " updated : " + success);
        // GameUtil is told only when the switch is on and setHookEnabled reports success.
        if (success && jarSwitch) {
            GameUtil.getInstance().onSourceJarEnabled(context);
        }

    }
}
