/*
 * Loads the enabled dynamic ad jars in parallel and lets awaitAdJars wait for them, capped at 8
 * seconds. The constructor picks the jars and sizes a static CountDownLatch to their count. run
 * submits one IO job per jar, and each job counts the latch down after AdJarStore.loadJar.
 * awaitAdJars waits, clears the latch and, when the wait took over one second, reports the
 * duration and jar names as an AppLog event. Both static fields are shared by the constructor, the
 * workers and the waiter, so a second instance would replace them.
 */
package com.mibelor.dualaid.process.init.task;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.InitFactory;
import com.bytedance.applog.AppLog;
import com.mibelor.dualaid.common.SpM;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AdJarStore;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LoadAdJarTask extends BaseInitTask {

    private static volatile CountDownLatch loadLatch;
    private static List<String> jarNames;

    public LoadAdJarTask(Context context, int type) {
        super(context, type);
        jarNames = collectEnabledJars(context);
        int size = jarNames.size();
        Log.d("InitTask", "LoadAdJarTask: size " + size);
        // With no jars the latch stays null, so awaitAdJars returns at once.
        if (size > 0) {
            loadLatch = new CountDownLatch(size);
        }
    }

    @Override
    public void run() {
        Context context = this.context;
        try {
            // run returns right after queuing the jobs, and the loads finish later on IO threads.
            for (String jar : jarNames) {
                ThreadUtil.runOnIoThread(() -> loadAdJar(context, jar));
            }
        } catch (Exception e) {
            Log.d("InitTask", "failed in LoadAdJarTask : " + e.getMessage());
        }
    }

    private static void loadAdJar(Context context, String jarName) {
        String path = InitialData.resolveJarPath(context, jarName, null);
        Log.d("InitTask", "run: loadAdJar " + jarName + " : " + path);
        // If loadJar throws, countDown is skipped, and awaitAdJars then waits the full 8 seconds.
        AdJarStore.loadJar(context, jarName, path);
        try {
            if (loadLatch != null) {
                loadLatch.countDown();
            }
        } catch (Exception e) {
            Log.d("InitTask", "failed in loadAdJar " + jarName + " : " + e.getMessage());
        }
    }

    private List<String> collectEnabledJars(Context context) {
        List<String> jarNames = new ArrayList<>();
        // appCount is reset here and then counts the enabled jars that need no load. For example,
        // three enabled jars with one already loaded give appCount 1 and a list of two names.
        InitialData.appCount = 0;
        for (Map.Entry<String, InitFactory.AdJarBean> entry : InitFactory.DYNAMIC_JARS.entrySet()) {
            boolean enable = entry.getValue().enable;
            if (!enable) {
                continue;
            }
            String jarName = entry.getKey();
            boolean needLoad = InitialData.checkNeedLoadJar(context, jarName);
            if (!needLoad) {
                InitialData.appCount++;
                continue;
            }
            jarNames.add(jarName);
        }
        return jarNames;
    }

    public static boolean needsAdJarLoad(Context context) {
        int previousVer = DualaidApkInfoUser.getFirstApkVersion(context);
        int currentVer = DualaidApkInfoUser.getCurrentApkVersion(context);
        // A stored has_load_ad flag wins when present; the version comparison is only the default.
        // For example, first version 5 and current version 6 yield true when the flag was never
        // written.
        return SpM.getBoolean(context, "user_phone_info", "has_load_ad", previousVer < currentVer);
    }

    public static void awaitAdJars() {
        if (loadLatch == null) {
            return;
        }
        long startAwait = System.currentTimeMillis();
        try {
            // A timeout returns false without throwing, and the result is ignored, so execution
            // goes on whether or not all jars finished.
            loadLatch.await(8000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
        // Clearing the latch makes later calls return immediately, and late worker countDown calls
        // then see null.
        loadLatch = null;
        long awaitDuration = System.currentTimeMillis() - startAwait;
        if (awaitDuration > 1000) {
            try {
                JSONObject jsonParam = new JSONObject();
                JSONObject eventParam = new JSONObject();

                eventParam.put("duration", awaitDuration);
                if (jarNames != null) {
                    eventParam.put("jarName", jarNames);
                    jarNames = null;
                }

                jsonParam.put("da_event_id", "da_load_ad_jar");
                jsonParam.put("da_args", eventParam);
                AppLog.onEventV3("da_biz_event", jsonParam);
            } catch (Exception e) {
                Log.d("InitTask", "failed in onEventV3 : " + e.getMessage());
            }
        }
        Log.d("InitTask", "LoadAdJarTask parallelLoad : " + true + " await : " + awaitDuration);
    }
}
