/*
 * Sets up the analytics agent through one shared instance. It fixes the upload settings, starts
 * the agent with the product, channel, SDK version and a first-start flag, and then attaches
 * common info fields such as ids, device details and app versions. The instance holds the
 * application context, so it does not keep an Activity alive. When FeatureGate is on, a track id
 * is also sent through both AnalyticsAgent and BiManager, and its channel is pulled out when the
 * id is JSON.
 */
package com.mibelor.dualaid.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.AnalyticsAgent;
import com.mibelor.dualaid.GUB;
import com.mibelor.dualaid.ProcessChecker;
import com.mibelor.dualaid.feature.FeatureGate;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

public class BasicInfoReporter {

    private static BasicInfoReporter instance;
    private Context appContext;
    private boolean initialized;

    private BasicInfoReporter(Context context) {
        Context ac = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        this.appContext = ac != null ? ac : context;
    }

    public static BasicInfoReporter getInstance(Context context) {
        if (instance == null) {
            instance = new BasicInfoReporter(context);
        }
        return instance;
    }

    public void initBasicInfo(String productId, String channel, String sdkVersion) {
        // Later calls on the same instance return at once, so only the first call's productId,
        // channel and sdkVersion take effect.
        if (initialized) {
            return;
        }
        // A missing "gameCenterFirstStart" entry counts as a first start and is sent below as 1.
        // Nothing in this class writes that entry.
        boolean first_flag = appContext.getSharedPreferences("extractInfo", Context.MODE_MULTI_PROCESS)
                .getBoolean("gameCenterFirstStart", true);
        initialized = true;

        String uqid = GUB.getUqID(appContext);

        final String clientId = GUB.getIntance().getCliendID(appContext);

        Log.d("StaticSdk", "initBasicInfo init processName : " + ProcessChecker.getProcessName() + " uqid : " + uqid + " clientId : " + clientId);

        AnalyticsAgent.setProductId(5000);
        AnalyticsAgent.setNewUserValidTime(864000000L);
        AnalyticsAgent.setCheckPeriod(180000L, 2);
        AnalyticsAgent.enableLog(false);
        AnalyticsAgent.saveToFile(false);
        AnalyticsAgent.updateUploadDomainNameOfAll(CommonData.staticServerHost);
        AnalyticsAgent.setBasicDataUrl(CommonData.BASE_STATIC_URL);
        AnalyticsAgent.setAdvCtrlInfoUrl(CommonData.ADV_CTRLINFO_URL);
        AnalyticsAgent.setCtrlUrl(CommonData.CTRLINFO_URL);

        AnalyticsAgent.initBasicInfo(productId, channel, sdkVersion, first_flag ? 1 : 0);

        AnalyticsAgent agent = AnalyticsAgent.getInstance(appContext);
        agent.putExtra_common_info("uqid", uqid);
        agent.putExtra_common_info("cqid", clientId);
        agent.putExtra_common_info("brand", PhoneInfoUser.getBrand());
        agent.putExtra_common_info("manufacturer", PhoneInfoUser.getManufacturer());
        agent.putExtra_common_info("mainVer", DualaidApkInfoUser.getMainVersion(appContext));
        agent.putExtra_common_info("compileVer", DualaidApkInfoUser.getCompVersion(appContext));
        agent.putExtra_common_info("targetSdkVer", DualaidApkInfoUser.getTargetSdkVersion(appContext));
        agent.putExtra_common_info("rid", SpHelper.getInstance().getRid(appContext));
        agent.putExtra_common_info("apiLevel", PhoneInfoUser.getApiLevel());
        agent.putExtra_common_info("cpuName", PhoneInfoUser.getHardwarePlatform());
        agent.putExtra_common_info("abi", 64);

        if (FeatureGate.isEnabled(appContext)) {
            String trackId;
            // In the multi-app case the id comes from GlobalConfig. Otherwise it is whatever a.a
            // returns for the app context and this package name.
            if (DualaidApkInfoUser.isMultiApp()) {
                trackId = GlobalConfig.getHuaweiTrackId();
            } else {
                trackId = com.android.huaweisplitpackage.a.a(appContext.getApplicationContext(), appContext.getPackageName());
            }
            if (!TextUtils.isEmpty(trackId)) {
                agent.putExtra_common_info("huaweiTrackId", trackId);
                BiManager.putProperty("da_huaweiTrackId", trackId);
                try {
                    // For example, a track id of {"channel":"abc"} sets the da_huawei-channel
                    // property to abc and stores abc through setToufangChannel. Valid JSON without
                    // a channel key sets neither.
                    JSONObject json = new JSONObject(trackId);
                    String channel1 = json.optString("channel");
                    if (!TextUtils.isEmpty(channel1)) {
                        BiManager.putProperty("da_huawei-channel", channel1);
                        DualaidApkInfoUser.setToufangChannel(appContext, channel1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // trackId 不是 JSON 时直接上报原值
                    BiManager.putProperty("da_huawei-channel", trackId);
                }
            }
        }
        String OAID = DualaidApkInfoUser.getOAID(appContext);
        // The OAID is attached only when it is non-empty, so an unavailable id leaves the field
        // out instead of sending a blank value.
        if (!TextUtils.isEmpty(OAID)) {
            agent.putExtra_common_info("oaid", OAID);
        }
    }

}
