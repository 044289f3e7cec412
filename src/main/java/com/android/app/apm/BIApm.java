/*
 * Sets up crash reporting and app performance monitoring in two phases, init then start, using one
 * app id and token chosen by which build flavour MJBManager reports. init resolves the id and
 * token and returns early if either is empty; otherwise it builds the crash monitor without
 * starting it and initialises the APM instance and its log. start must follow init: it starts the
 * saved crash monitor and then the APM with the given channel. The did and ssid come from
 * biConfigJson, which setBIConfig sets. The crash config reads it once at init, while the APM's
 * dynamic params read it on each call, so a later setBIConfig reaches only the APM.
 */
package com.android.app.apm;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.apm.insight.ExitType;
import com.apm.insight.MonitorCrash;
import com.apm.insight.log.VLog;
import com.bytedance.apm.insight.ApmInsight;
import com.bytedance.apm.insight.ApmInsightInitConfig;
import com.bytedance.apm.insight.IDynamicParams;
import com.mibelor.dualaid.ProcessChecker;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * describe：头条崩溃分析和应用性能监控
 */
public class BIApm {

    private static final String TAG = "BIApm";
    /**
     * Set only by getAID and getAppToken, and checked again by start. They stay null when no
     * flavour check matches, which makes both init and start return early.
     */
    private static String APP_ID;
    private static String APP_TOKEN;

    private static JSONObject biConfigJson;

    private static MonitorCrash monitorCrash;

    /**
     * The checks run in a fixed order and the first true one wins, so a build matching several
     * flavours takes the earliest id. When none matches, APP_ID keeps its previous value, which is
     * null on the first call.
     */
    private static String getAID() {
        if (MJBManager.isAssistantSdk()) {
            APP_ID = "YOUR_APM_APP_ID_1";
        } else if (MJBManager.isAssistantSdkShell()) {
            APP_ID = "YOUR_APM_APP_ID_2";
        } else if (MJBManager.isMultiVendorSdkShell()) {
            APP_ID = "YOUR_APM_APP_ID_3";
        } else if (MJBManager.isVendorSdkShell()) {
            APP_ID = "YOUR_APM_APP_ID_4";
        } else if (MJBManager.isVendorSdk()) {
            APP_ID = "YOUR_APM_APP_ID_5";
        } else if (MJBManager.isAssistantShell()) {
            APP_ID = "YOUR_APM_APP_ID_6";
        } else if (MJBManager.isGenericSdkShell()) {
            APP_ID = "YOUR_APM_APP_ID_7";
        } else if (MJBManager.isMultiVendorSdk()) {
            APP_ID = "YOUR_APM_APP_ID_8";
        } else if (MJBManager.isCloudGameShell()) {
            APP_ID = "YOUR_APM_APP_ID_9";
        }
        return APP_ID;
    }


    /**
     * Uses the same checks in the same order as getAID, so the id and the token come from matching
     * branches.
     */
    private static String getAppToken() {
        if (MJBManager.isAssistantSdk()) {
            APP_TOKEN = "YOUR_APM_APP_TOKEN_1";
        } else if (MJBManager.isAssistantSdkShell()) {
            APP_TOKEN = "YOUR_APM_APP_TOKEN_2";
        } else if (MJBManager.isMultiVendorSdkShell()) {
            APP_TOKEN = "YOUR_APM_APP_TOKEN_3";
        } else if (MJBManager.isVendorSdkShell()) {
            APP_TOKEN = "YOUR_APM_APP_TOKEN_4";
        } else if (MJBManager.isVendorSdk()) {
            APP_TOKEN = "YOUR_APM_APP_TOKEN_5";
        } else if (MJBManager.isAssistantShell()) {
            APP_TOKEN = "YOUR_APM_APP_TOKEN_6";
        } else if (MJBManager.isGenericSdkShell()) {
            APP_TOKEN = "YOUR_APM_APP_TOKEN_7";
        } else if (MJBManager.isMultiVendorSdk()) {
            APP_TOKEN = "YOUR_APM_APP_TOKEN_8";
        } else if (MJBManager.isCloudGameShell()) {
            APP_TOKEN = "YOUR_APM_APP_TOKEN_9";
        }
        return APP_TOKEN;
    }

    public static void init(Application application) {

        // The return values are ignored; both calls work by setting the static fields tested next.
        getAID();
        getAppToken();
        if (TextUtils.isEmpty(APP_ID) || TextUtils.isEmpty(APP_TOKEN)) {
            Log.e(TAG, "init: APPID or APP_TOKEN is empty");
            return;
        }

        crashInit(application);

        apmInit(application);
    }

    /**
     * start does not resolve the id and token itself, so calling it before a successful init only
     * logs and returns.
     */
    public static void start(String channel) {
        if (TextUtils.isEmpty(APP_ID) || TextUtils.isEmpty(APP_TOKEN)) {
            Log.e(TAG, "start: APPID or APP_TOKEN is empty");
            return;
        }

        crashStart();

        apmStart(channel);
    }

    private static void crashInit(Application application) {
        long time = System.currentTimeMillis();
        Map<String, String> configMap = new HashMap<>();
        configMap.put("APP_NAME", DualaidApkInfoUser.getAppName(application));
        configMap.put("APP_OAID", DualaidApkInfoUser.getOAID(application));
        configMap.put("APP_AID", PhoneInfoUser.getPhoneAid(application));
        // did and ssid become page-view tags only if setBIConfig ran before init with non-empty
        // values. optString gives an empty string for a missing key, and TextUtils.isEmpty rejects
        // that too.
        String did = biConfigJson != null ? biConfigJson.optString("did") : null;
        if (!TextUtils.isEmpty(did)) {
            configMap.put("APP_DID", did);
        }

        String ssid = biConfigJson != null ? biConfigJson.optString("ssid") : null;
        if (!TextUtils.isEmpty(ssid)) {
            configMap.put("APP_SSID", ssid);
        }

        Log.d(TAG, "crashInit: " + application + ", " + ProcessChecker.currentProcess() + ", " + configMap);
        // The channel is the main and sub channel ids joined by an underscore; for example, 12 and
        // 3 give "12_3". autoStart(false) leaves the monitor idle until crashStart calls start().
        MonitorCrash.Config config = MonitorCrash.Config.app(APP_ID)
                .token(APP_TOKEN)
                .channel(DualaidApkInfoUser.getMainChId(application)
                        + "_" + DualaidApkInfoUser.getSubChId(application))
                .exitType(ExitType.EXCEPTION)
                .enableApmPlusLog(true)
                .autoStart(false)
                .debugMode(false)
                .pageViewTags(configMap)
                .build();

        // Kept static so crashStart can start this same instance later.
        monitorCrash = MonitorCrash.init(application, config);
        time = System.currentTimeMillis() - time;
        Log.d(TAG, "crashInit: end = " + time + ", " + ProcessChecker.currentProcess());
    }

    private static void crashStart() {

        Log.d(TAG, "crashStart: " + monitorCrash + ", " + ProcessChecker.currentProcess());

        long time = System.currentTimeMillis();

        // Guards against a start where crashInit never built the monitor.
        if (monitorCrash != null) {
            monitorCrash.start();
        }

        time = System.currentTimeMillis() - time;
        Log.d(TAG, "crashStart: end = " + time + ", " + ProcessChecker.currentProcess());
    }

    private static void apmInit(Application application) {

        long time = System.currentTimeMillis();
        Log.d(TAG, "apmInit: " + application + ", " + ProcessChecker.currentProcess());
        ApmInsight.getInstance().init(application);

        // apm 打印 日志
        VLog.init(application, 20);

        time = System.currentTimeMillis() - time;
        Log.d(TAG, "apmInit: end = " + time + ", " + ProcessChecker.currentProcess());
    }

    private static void apmStart(String channel) {
        long time = System.currentTimeMillis();
        Log.d(TAG, "apmStart: " + channel + ", " + ProcessChecker.currentProcess());
        // Only block detection and serious-block detection are switched on; every other monitor
        // and both log options below are off.
        ApmInsightInitConfig.Builder builder = ApmInsightInitConfig.builder();
        builder.aid(APP_ID);
        builder.token(APP_TOKEN);
        builder.blockDetect(true);
        builder.seriousBlockDetect(true);
        // 帧率监测
        builder.fpsMonitor(false);
        builder.enableHybridMonitor(false);
        // 内存监测
        builder.memoryMonitor(false);
        // 电池监测
        builder.batteryMonitor(false);
        // CPU占用率监测
        builder.cpuMonitor(false);
        // 磁盘空间监测
        builder.diskMonitor(false);
        // 流量监测
        builder.trafficMonitor(false);
        // 操作监测
        builder.operateMonitor(false);
        // 启动监测
        builder.startMonitor(false);
        // 页面监测
        builder.pageMonitor(false);
        // 网络监测
        builder.netMonitor(false);
        builder.debugMode(false);
        // Here the channel is the caller's string, unlike the crash config, which joins the main
        // and sub channel ids.
        builder.channel(channel);
        builder.enableLogRecovery(false);
        // 启用APM本地日志记录
        builder.enableAPMPlusLocalLog(false);
        // Each getter reads biConfigJson at the moment it is called, so values stored by
        // setBIConfig after start are returned from then on.
        builder.setDynamicParams(new IDynamicParams() {
            @Override
            public String getSsid() {
                String ssid = biConfigJson != null ? biConfigJson.optString("ssid") : null;
                LogUtil.log(TAG, "ssid = " + ssid);
                return ssid;
            }

            @Override
            public String getDid() {
                String did = biConfigJson != null ? biConfigJson.optString("did") : null;
                LogUtil.log(TAG, "getDid: " + did);
                return did;
            }

            @Override
            public String getUserId() {
                // Unlike getSsid, a missing config yields the literal "userid" rather than null. A
                // config without an ssid key yields an empty string from optString.
                String ssid = biConfigJson != null ? biConfigJson.optString("ssid") : "userid";
                LogUtil.log(TAG, "getUserId: " + ssid);
                return ssid;
            }

            @Override
            public String getAbSdkVersion() {
                // No AB SDK version or unique user id is supplied; both getters return null.
                return null;
            }

            @Override
            public String getUserUniqueID() {
                return null;
            }
        });
        ApmInsight.getInstance().start(builder.build());

        time = System.currentTimeMillis() - time;
        Log.d(TAG, "apmStart: end = " + time + ", " + ProcessChecker.currentProcess());
    }

    /**
     * 提供业务的 did 和 ssid
     */
    public static void setBIConfig(JSONObject jsonObject) {
        LogUtil.log(TAG, "setBIConfig: " + jsonObject);
        // Stores the reference, not a copy, so later changes to the same JSONObject show up in the
        // APM getters. To affect the crash tags, it must run before init.
        biConfigJson = jsonObject;
    }
}
