package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.mibelor.dualaid.uuu.info.DAI;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static gateway to app version, channel, OAID and identity data. Nearly every member is native,
 * so behaviour, persistence and defaults are decided outside this class.
 */
public class DualaidApkInfoUser extends DAI {
    private final static String TAG = "DualaidApkInfoUser";
    /**
     * The channel values (mainch, subch) that the requests carry, as NUserHelper last set them.
     */
    public static final Map<String, String> infoMaps = new java.util.HashMap<>();
    /**
     * These constants are storage key names. Renaming one loses access to values already saved
     * under the old name.
     */
    public final static String FIRST_APK_VERSION = "new_user_version";
    public final static String CURRENT_APK_VERSION = "currentApkVersion";
    public static final String LAST_APK_VERSION = "lastApkVersion";
    public final static String FIRST_MAIN_VERSION = "firstMainVersion";
    public final static String FIRST_COMP_VERSION = "firstCompVersion";
    public static final String KEY_ADD_MM_TIME = "add_mm_time";
    public static final String KEY_IS_CURRENT_NEUSER = "is_current_new_user";
    public static final String KEY_INSTALLER_PKG = "installer_pkg";

    public static final String KEY_FIRST_LAUNCH_TIME = "firstLaunchTime";
    private static SharedPreferences sMainSp;
    private static SharedPreferences sHelloSP;
    /**
     * The SharedPreferences handles come only from native code. The cached static fields are not
     * assigned in Java.
     */
    private static SharedPreferences getHelloSP(Context context) {
        if (sHelloSP == null) {
            sHelloSP = context.getApplicationContext().getSharedPreferences("hello", Context.MODE_PRIVATE);
        }
        return sHelloSP;
    }

    private static SharedPreferences getMainSP(Context context) {
        if (sMainSp == null) {
            sMainSp = context.getApplicationContext().getSharedPreferences("app_info", Context.MODE_PRIVATE);
        }
        return sMainSp;
    }

    private static String APP_NAME;

    private static boolean hasApkModifyResult;

    private static String mirrorPackageName;
    private static boolean isMultiApp = false;
    private static int sSubChid;
    private static int sMainChid;
    private static String sOAID;
    /**
     * 保存上次打开时主渠道和子渠道的id
     */
    private static int sLastMainChid;
    private static int sLastSubChid;

    private static String sInstallerPkg;
    private static int sCurrentApkVersion;
    private static int sFirstApkVersion;
    private static boolean sApkModify;
    /**
     * 当前使用的一级数据的版本号
     */
    private static int sCurrentUseCompVersion;
    private static SharedPreferences mSpVmUpdate;

    /**
     * 获取当前绿色包的版本号
     * @param context 上下文环境
     * @return 版本号
     */
    public static int getApkVersion(Context context) {
        return DAI.getApkVersion(context);
    }

    public static String getApkVersionName(Context context) {
        return DAI.getApkVersionName(context);
    }

    /**
     * 获取当前使用的一级json的版本号
     */
    public static int getCurrentUseCompVersion(Context context) {
        if (sCurrentUseCompVersion <= 0) {
            sCurrentUseCompVersion = getMainSP(context).getInt("currentUseCompVersion", getCompVersion(context));
        }
        return sCurrentUseCompVersion;
    }
    /**
     * 获取当前使用的主版本号
     */
    public native static int getCurrentUseMainVersion(Context context);

    /**
     * 更换当前使用的一级json的版本号
     * @param apkVersion 当前使用的一级json的版本号
     */
    public static void setCurrentUseCompVersion(Context context, int apkVersion) {
        sCurrentUseCompVersion = apkVersion;
        getMainSP(context).edit().putInt("currentUseCompVersion", apkVersion).apply();
    }

    /**
     * 更换当前使用的主版本号
     * @param apkVersion 当前使用的主版本号
     */
    public native static void setCurrentUseMainVersion(Context context, int apkVersion);
    /**
     * 获取当前绿色json版本
     * @return 版本号
     */
    public native static int getApkCompVersion();
    /**
     * 获取主版本号
     * @param context 上下文环境
     */
    public static int getApkMainVersion(Context context) {
        return getMainVersion(context);
    }

    public native static void updateOaid(Context context, String oaid);

    public native static boolean isInteger(String param);

    /**
     * 保存oaid
     */
    public static void setOAID(Context context) {
        // The OAID comes from the device's OAID service through its SDK (_lambda$setOAID$0), which
        // is not here; there is none to save.
    }

    /**
     * 初始化OaidSdk 中各个变量
     */
    private native static void initOaidSdk(Context context, String oaid);

    private native static void _lambda$initOaidSdk$1(String method, Context context, boolean success, String oaid);

    /** The device's OAID as the OAID SDK last handed it over (kept in user_phone_info), or "". */
    public static String getOAID(Context context) {
        if (sOAID == null || sOAID.isEmpty()) {
            sOAID = com.mibelor.dualaid.common.SpM.getString(context, "user_phone_info", "oaid", "");
        }
        return sOAID;
    }

    /**
     * 保存最后一次打开的主渠道的id
     */
    public native static void setLastMainChId(Context context, int chid);

    public native static void setLastSubChId(Context context, int chid);

    public native static int getLastMainChId(Context context);

    public native static int getLastSubChId(Context context);

    /**
     * 最新的主渠道id保存在本地
     */
    public static void setMainChId(Context context, int chid) {
        sMainChid = chid;
        getMainSP(context).edit().putInt("mainChid", chid).apply();
    }

    /** The main channel the app was first installed with (kept), the apk's until one is kept. */
    public static int getMainChId(Context context) {
        if (sMainChid <= 0) {
            sMainChid = getMainSP(context).getInt("mainChid", 0);
            if (sMainChid <= 0) {
                setMainChId(context, getApkMainCh(context));
            }
        }
        return sMainChid;
    }
    public static void setSubChId(Context context, int chid) {
        sSubChid = chid;
        getMainSP(context).edit().putInt("subChid", chid).apply();
    }

    public static int getSubChId(Context context) {
        if (sSubChid <= 0) {
            sSubChid = getMainSP(context).getInt("subChid", 0);
            if (sSubChid <= 0) {
                setSubChId(context, getApkSubCh(context));
            }
        }
        return sSubChid;
    }

    /**
     * 跳转到应用商店指定页面进行更新
     */
    public native static void jumpToAppStoreDetailUpdate(Context context, String appPackageName);

    /**
     * The name implies HMAC-SHA256 of seed keyed by appSecret. The output format is decided
     * natively.
     */
    public native static String HmacSHA256(String appSecret, String seed);

    /**
     * private，加密函数的帮助函数
     *
     * @param bytes 需要转换成16进制字符串的字节数组
     * @return 16进制字符串
     */
    private native static String byteArr2HexStr(byte[] bytes);

    public static void setCityIpv4(Context context, String ipv4) {
        getMainSP(context).edit().putString("city_ipv4", ipv4).apply();
    }

    public static String getCityipv4(Context context) {
        return getMainSP(context).getString("city_ipv4", "");
    }

    public static void setToufangChannel(Context context, String toufangChannel) {
        getMainSP(context).edit().putString("toufang_channel", toufangChannel).apply();
    }

    /** The ad campaign channel the install came from, "" when none was told. */
    public static String getToufangChannel(Context context) {
        return getMainSP(context).getString("toufang_channel", "");
    }

    public native static void setIsMultiApp(boolean isMultiApp);

    public static boolean isMultiApp() {
        return isMultiApp;
    }

    /**
     * Whether apps may be taken from the Zhuoyitong market's shared APKs: only where that market
     * (PackageConstants.ZHUOYITONG, unset in this build) is installed.
     */
    public static boolean supportZhuoyitong(Context context) {
        String pkg = constants.PackageConstants.ZHUOYITONG;
        if (context == null || pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the long-press menu's shortcut, rename and info work for app: not for an entry that is
     * only waiting to be installed into its space (standby).
     */
    public static boolean isAppFunctionAvailable(com.mibelor.dualaid.account.AppInfo app) {
        return app != null && !app.isStandby();
    }

    public native static int getLastApkVersion(Context context);

    public native static void setLastApkVersion(Context context, int version);

    public native static ApplicationInfo getMetaDataAppInfo(Context context);

    public native static int getIntMetaData(Context context, String key);

    /**
     * 获取通用的参数
     */
    public native static JSONObject getBizParam(Context context);

    /** Keeps when the main messaging app was added (KEY_ADD_MM_TIME). */
    public static void setAddMmTime(Context context) {
        getMainSP(context).edit().putLong(KEY_ADD_MM_TIME, System.currentTimeMillis()).apply();
    }

    public native static void getAllInfos(Context context);

    public native static boolean checkAidIsEffect(String pkg);

    /** The start of today (00:00, the device's time zone) in ms. */
    public static long getTimeSmorning() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        today.set(java.util.Calendar.SECOND, 0);
        today.set(java.util.Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    public native static long getAddMmTime(Context context);

    /** When the app was first installed (ms), kept from the first time it is asked. */
    public static long getFirstInstallTime(Context context) {
        long time = getMainSP(context).getLong("first_install_time", 0L);
        if (time <= 0L) {
            try {
                time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (Exception e) {
                time = System.currentTimeMillis();
            }
            getMainSP(context).edit().putLong("first_install_time", time).apply();
        }
        return time;
    }

    /** A first-day user: the app was first installed today. */
    public static boolean isFirstDayUser(Context context) {
        return getFirstInstallTime(context) >= getTimeSmorning();
    }

    /**
     * 是否已启动到首页
     */
    public static boolean isLaunchAppSuccess(Context context) {
        return getMainSP(context).contains(FIRST_LAUNCH_SUCCESS_APP_TYPE);
    }

    /** Keeps the install type of the app whose launch first succeeded. */
    public static void setFirstLaunchSuccessAppType(Context context, int type) {
        getMainSP(context).edit().putInt(FIRST_LAUNCH_SUCCESS_APP_TYPE, type).apply();
    }

    /** The install type of the app whose launch first succeeded; -1 before any. */
    public static int getFirstLaunchSuccessAppType(Context context) {
        return getMainSP(context).getInt(FIRST_LAUNCH_SUCCESS_APP_TYPE, -1);
    }

    private static final String FIRST_LAUNCH_SUCCESS_APP_TYPE = "first_launch_success_app_type";

    /** The id the server gave this install ("" until it gave one). */
    public static String getUUId(Context context) {
        return getMainSP(context).getString("uuid", "");
    }

    /** Asks the uuid server for this install's id, off the caller's thread, and keeps it. */
    public static void pullUUIdFromServer(Context context) {
        com.galtenor.kxqp.util.ThreadUtil.runOnBackground(() -> _lambda$pullUUIdFromServer$2(context));
    }

    private native static void _lambda$setOAID$0(Context context, String methodName);

    private static void _lambda$pullUUIdFromServer$2(Context context) {
        model.UUIDResult result = com.mibelor.dualaid.uuid.UUIDHelper.getUUID2(context, new ApkInfoRequestBuilder(context));
        if (result != null && !android.text.TextUtils.isEmpty(result.getUuid())) {
            getMainSP(context).edit().putString("uuid", result.getUuid()).apply();
        }
    }

    public native static String getWhiteAppList(Context context);

    public native static void setWhiteAppList(Context context, String str);

    /**
     * 获取渠道的安装来源apk
     */
    public native static String getChannelInstallerPkg(Context context);

    public native static String getPackageInstallerPacakgeName(Context context);

    public native static String getUqID(Context context);

    /** A new user: this install started with the version it runs now (no upgrade from an older one). */
    public static boolean checkIsNewUser(Context context) {
        return getFirstApkVersion(context) >= getCurrentApkVersion(context);
    }

    private native static String getAppSecret(Context context);

    private native static String getDevelopAcount(Context context);

    public static native int getFirstMainVersion(Context context);
    /** The version the app was first started with ("new_user_version" in the hello preferences). */
    public static int getFirstApkVersion(Context context) {
        if (sFirstApkVersion <= 0) {
            sFirstApkVersion = getHelloSP(context).getInt(FIRST_APK_VERSION, 0);
            if (sFirstApkVersion <= 0) {
                sFirstApkVersion = getApkVersion(context);
                getHelloSP(context).edit().putInt(FIRST_APK_VERSION, sFirstApkVersion).apply();
            }
        }
        return sFirstApkVersion;
    }
    public native static int getFirstCompVersion(Context context);
    public native static boolean checkHasUpgradeApk(Context context);
    private static native boolean isReadBooleanAvailable();
    /**
     * 检测APK是否被重新打包
     */
    public native static boolean checkApkHadModify(Context context);


    public static int getCurrentApkVersion(Context context) {
        if (sCurrentApkVersion <= 0) {
            sCurrentApkVersion = getMainSP(context).getInt(CURRENT_APK_VERSION, getApkVersion(context));
        }
        return sCurrentApkVersion;
    }

    public static void setCurrentApkVersion(Context context) {
        sCurrentApkVersion = getApkVersion(context);
        getMainSP(context).edit().putInt(CURRENT_APK_VERSION, sCurrentApkVersion).apply();
    }

    public static native boolean hasChangeChannel(Context context);

    public static native void setHasChangeChannel(Context context, boolean change);

    /** When this user became a new user: the app's first start. */
    public static long getNewUserTime(Context context) {
        return com.mibelor.dualaid.swipe.BaseGlobalConfig.getFirstLaunchTime(context);
    }

    /** The free space of the app's data storage, e.g. "1.5 GB". */
    public static String getAvailableStorage() {
        long bytes = new File(android.os.Environment.getDataDirectory().getPath()).getUsableSpace();
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1f GB", bytes / (1024f * 1024 * 1024));
        }
        return String.format(java.util.Locale.US, "%.1f MB", bytes / (1024f * 1024));
    }

    /**
     * 获取sign
     */
    public native static String getSign(Context context, Long timestamp);

    /**
     * 界面debug时打印
     * @param msg
     */
    private native static void debugLog(String msg);

    public native static void printThreadInfo();

    /**
     * 获取线程数
     * @return 当前的线程数目
     */
    public native static int getThreadCount();

    public native static String getUrlParamsFromMap(Map<String, Object> map);

    public native static void enableLauncherAlias(Context context);

    public native static String getAppName(Context context);

    public native static String getMirrorPackageName();

    public native static void setMirrorPackageName(String mirrorPackageName);

    public native static int getSeverCompVersion(Context context);

    public native static void setSeverCompVersion(Context context, int version);

    public native static int getSeverMainVersion(Context context);

    public native static void setSeverMainVersion(Context context, int version);

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** A random id made once for this install and kept (user_phone_info "c_uuid"). */
    public static String getDeviceUuid(Context context) {
        String uuid = com.mibelor.dualaid.common.SpM.getString(context, "user_phone_info", "c_uuid", "");
        if (uuid.isEmpty()) {
            uuid = java.util.UUID.randomUUID().toString();
            com.mibelor.dualaid.common.SpM.putString(context, "user_phone_info", "c_uuid", uuid);
        }
        return uuid;
    }

    public native static String getDrmId();

    /**
     * These three overloads extract an asset or file to target and may throw IOException. Callers
     * must handle partial output.
     */
    public native static void xOrExtractAsset(Context context, String assetName, File target) throws IOException;

    public native static void xOrExtractAsset(Context context, String assetName, File target, int mode) throws IOException;

    public native static void xOrExtractAsset(File source, File target) throws IOException;

}
