/*
 * Configures the AnalyticsAgent reporting library for this app through one shared StaticSdk. init
 * first hands the app key, title, package and version code to AnalyticsAgent.initBasicInfo, then
 * fetches the agent and sets its product ID, new-user window (10 × 86400 × 1000 = 864,000,000 ms),
 * check period and on/off switches. It then attaches device and install identifiers as common
 * fields and sets the basic data URL. configureUrls can switch the agent into debug mode and sets
 * the two behaviour report URLs. Every agent call goes through AnalyticsAgent.getInstance with the
 * context held by this object.
 */
package com.galtenor.kxqp.sdk.staticslio;

import android.content.Context;
import android.util.Log;

import com.mibelor.dualaid.AnalyticsAgent;
import com.mibelor.dualaid.GUB;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;

/**
 * Wraps AnalyticsAgent setup: init writes the basic info and common fields, configureUrls sets
 * the behaviour report endpoints.
 */
public class StaticSdk {


    /**
     * Filled by the first getInstance call and reused after that.
     */
    public static StaticSdk sInstance;
    private Context context;

    public StaticSdk(Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is the one kept for good; later calls return the same
     * object and ignore their argument.
     */
    public static StaticSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StaticSdk(context);
        }
        return sInstance;
    }

    /**
     * 初始化静态服务sdk
     */

    public void init(String appKey, String title, String packageName, int versionCode) {

        // 将一些基本信息写到SDK中，后续的接口方法中可以使用
        AnalyticsAgent.initBasicInfo(appKey, title, packageName, versionCode);

        //获取实例对象
        AnalyticsAgent statisticsAgent = AnalyticsAgent.getInstance(context);
        //产品ID为5000
        statisticsAgent.setProductId(5000);
        //设置新用户有效期为10天
        statisticsAgent.setNewUserValidTime(10 * 86400 * 1000);
        //设置间隔检查周期为3分钟、检查次数为2次
        statisticsAgent.setCheckPeriod(3 * 60 * 1000, 2);
        //是否开启日志
        statisticsAgent.enableLog(false);
        //是否将数据保存到本地
        statisticsAgent.saveToFile(false);

        //设置通用公用信息
        //设置uqid
        statisticsAgent.putExtra_common_info("uqid", GUB.getUqID(context));
        //设置cqid
        statisticsAgent.putExtra_common_info("cqid", GUB.getIntance().getCliendID(context));
        //设置imei
        statisticsAgent.putExtra_common_info("imei", GUB.getIntance().getIMEI(context));
        //设置brand
        statisticsAgent.putExtra_common_info("brand", PhoneInfoUser.getBrand());
        //设置manufacturer
        statisticsAgent.putExtra_common_info("manufacturer", PhoneInfoUser.getManufacturer());
        //设置主版本号
        statisticsAgent.putExtra_common_info("mainVer", DualaidApkInfoUser.getMainVersion(context));
        //设置编译版本
        statisticsAgent.putExtra_common_info("compileVer", DualaidApkInfoUser.getCompVersion(context));
        //设置targetSdk版本号
        statisticsAgent.putExtra_common_info("targetSdkVer", DualaidApkInfoUser.getTargetSdkVersion(context));
        //设置rid
        statisticsAgent.putExtra_common_info("rid", SpHelper.getInstance().getRid(context));
        //设置apilevel
        statisticsAgent.putExtra_common_info("apiLevel", PhoneInfoUser.getApiLevel());
        //设置cpu名称
        statisticsAgent.putExtra_common_info("cpuName", PhoneInfoUser.getHardwarePlatform());

        //基础数据上报
        AnalyticsAgent.getInstance(context).setBasicDataUrl(CommonData.BASE_STATIC_URL + "newuserdata.php");
        // Reads both IDs again only for this log line, which joins them with a bar and a tab.
        Log.e("StaticSdk", "initClientId: " + GUB.getUqID(context) + "|\t" + GUB.getIntance().getCliendID(context));

    }


    /**
     * 设置后台URL 配置
     *
     * @param debug 是否是开发模式
     */
    public void configureUrls(boolean debug) {

        // Debug mode is only ever switched on here, never off; the URLs below are set in either
        // case.
        if (debug) {
            AnalyticsAgent.getInstance(context).setDebugMode();
        }
        // Both behaviour URLs share CommonData.BASE_STATIC_URL with the basic data URL set in init
        // and differ only in path.
        AnalyticsAgent.getInstance(context).setBehaveNewUrl(CommonData.BASE_STATIC_URL + "daBehaveCount.php");   //行为数据上报
        AnalyticsAgent.getInstance(context).setBehaveUrl(CommonData.BASE_STATIC_URL + "multistatis/multiaddata.php");   //行为数据上报
    }
}
