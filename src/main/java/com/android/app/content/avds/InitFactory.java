/*
 * Creates, caches and initialises ad-platform factories keyed by an integer platform type.
 * initAdFactory checks a per-type cache and, on a miss, calls getFactoryByType. That method takes
 * a class name and jar name from the FactoryData list or from a built-in switch, loads the class
 * (pulling in a dynamic jar when the class is not yet loadable), and gets an instance through a
 * reflective getInstance. It then runs the version check, the personalised-ads check and SDK
 * initialisation. DYNAMIC_JARS holds per-jar minimum versions and asset names for the lookup
 * helpers, and some types need other types created first, so getFactoryByType calls back into
 * initAdFactory.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.process.CP;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ClassLoaderHolder;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.UmengInitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InitFactory {

    private static final String TAG = "InitFactory";
    public static final String ADSP_NAME = "adSwitcher";
    public static final String ADTIMESP_NAME = "adSwitcherTime";
    /**
     * Minimum jar versions per SDK. checkNeedLimitLoadJar compares only the ZM, JD and JRTT-new
     * values against a loaded factory's own version; the others reach callers only through
     * DYNAMIC_JARS and getLimitedVersion.
     */
    private static final int JAR_KS_LIMITED_VER = 18;
    private static final int JAR_TANX_LIMITED_VER = 15;
    private static final int JAR_TOPON_LIMITED_VER = 6;
    private static final int JAR_UMENG_LIMITED_VER = 9;
    private static final int JAR_BD_LIMITED_VER = 81;
    private static final int JAR_GDTNEW_LIMITED_VER = 97;
    private static final int JAR_JRTTNEW_LIMITED_VER = 97;
    private static final int JAR_JD_LIMITED_VER = 43;
    private static final int JAR_JD_PAY_LIMITED_VER = 4;
    private static final int JAR_ZM_LIMITED_VER = 77;
    private static final int JAR_MM_VER = 2;
    public static final String KEY_REWARD_SETTING = "lookActivity";
    public static final String KEY_TRYLUCKY_NAME = "trylucky";
    public static final String KEY_SPLASH_NAME = "sl";//开屏
    public static final String KEY_BANNER_NAME = "bl";//banner

    public static final String KEY_ICON_NAME = "ic";//icon
    public static final String KEY_CH_NAME = "cl";
    public static final String KEY_INTERSTITIAL_NAME = "interstitial";//插屏

    public static final String KEY_BID = "bid";
    public static final String KEY_CH = "ch";
    public static final String KEY_SPLASH_TAG = "sp";
    public static final String KEY_FAILE_COUNT = "failedcount";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_TIME = "time";
    public static final String KEY_CON = "con";
    public static final String KEY_TITLE = "title";
    /**
     * Mutable static counts that start at 1; nothing in this class changes them.
     */
    public static int b_total = 1;//渠道bid总数
    public static int sp_total = 1;
    public static int ch_total = 1;
    public static final String KEY_B_TOTAL = "b_total";
    public static final String KEY_CH_TOTAL = "ch_total";
    public static final String KEY_SP_TOTAL = "sp_total";
    public static final String KEY_CODE_TIME = "codetime";
    public static final String KEY_BAN_SC_TIME = "scti";//banner自动刷新时间
    public static final String KEY_LASTTIME = "lasttime";

    public static final String KEY_SPLASH_MININTER_TIME = "minInterTime";//开屏最小间隔时间
    public static final String KEY_REWARD = "reward_";//激励广告
    public static final String KEY_BDCC = "bdallice";
    public static final String KEY_BANNER_SHOW_CONTROL = "bsc16022";
    public static final String KEY_BANNER_SHOW_STATUS = "sp_banner_show_status";

    public static final String JAR_NAME_ZM = "zm";
    public static final String JAR_NAME_KS = "ks";
    public static final String JAR_NAME_GDTNEW = "gdtnew";
    public static final String JAR_NAME_GDT_NEW2 = "gdtnew2";
    public static final String JRTT_NEW_NAME = "jrttnew";
    public static final String JAR_NAME_BAI_DU = "bd";

    public static final String KEY_POS = "pos";

    private static final String ASSET_KS_NAME = "ksad_common_encrypt_image.png";
    private static final String ASSET_GDT_NAME = "gdt_plugin/gdtadv2.jar";
    private static final String ASSET_JRTT_NAME = "na.czl";
    private static final String ASSET_JINGDONG_NAME = "jad_click.json";
    private static final String ASSET_TANX_NAME = "orange.json";
    private static final String ASSET_ZM_NAME = "applist.json"; // 卓盟
    private static final String ASSET_FUSION_NAME = "fusv1.jar"; // 聚合
    private static final String ASSET_BD_NAME = "bdxadsdk.jar"; // 百度
    private static final String ASSET_YIN_LIAN_NAME = "data.bin";

    public static final String JAR_NAME_JINGDONG = "jingdong";
    public static final String JAR_NAME_TANX = "tanx";
    public static final String JAR_NAME_MMOB = "mmob";
    public static final String JAR_NAME_UMENG = "umeng";
    public static final String JAR_NAME_TOPON = "topon";
    public static final String JAR_NAME_WX = "wx";
    public static final String JAR_NAME_FUSION = "fusion";
    public static final String JAR_NAME_GDT_TEMPLET = "gdtTemplet";
    public static final String JAR_NAME_JD_PAY = "jdpay";
    public static final String JAR_NAME_OPPO_OPERATE = "oppoOperate";
    public static final String JAR_NAME_YINLIAN = "yinLianPay";

    /**
     * Registry keyed by jar name, built with a double-brace initialiser (an anonymous HashMap
     * subclass). Each entry holds an enable flag, a minimum version and an assets file name.
     * getLimitedVersion returns 0 and getSdkAssetFileName returns null both for entries registered
     * that way (such as "wx") and for unknown keys.
     */
    public static final Map<String, AdJarBean> DYNAMIC_JARS = new HashMap<String, AdJarBean>() {{
        put(JAR_NAME_KS, new AdJarBean(true, JAR_KS_LIMITED_VER, ASSET_KS_NAME));
        put(JAR_NAME_GDTNEW, new AdJarBean(true, JAR_GDTNEW_LIMITED_VER, ASSET_GDT_NAME));
        put(JAR_NAME_BAI_DU, new AdJarBean(true, JAR_BD_LIMITED_VER, ASSET_BD_NAME));
        put(JRTT_NEW_NAME, new AdJarBean(true, JAR_JRTTNEW_LIMITED_VER, ASSET_JRTT_NAME));
        put(JAR_NAME_JINGDONG, new AdJarBean(true, JAR_JD_LIMITED_VER, ASSET_JINGDONG_NAME));
        put(JAR_NAME_WX, new AdJarBean(true, 0, null));
        put(JAR_NAME_ZM, new AdJarBean(true, JAR_ZM_LIMITED_VER, ASSET_ZM_NAME));
        put(JAR_NAME_TANX, new AdJarBean(true, JAR_TANX_LIMITED_VER, ASSET_TANX_NAME));
        put(JAR_NAME_FUSION, new AdJarBean(true, 0, ASSET_FUSION_NAME));
        put(JAR_NAME_MMOB, new AdJarBean(true, JAR_MM_VER, null));
        put(JAR_NAME_UMENG, new AdJarBean(true, JAR_UMENG_LIMITED_VER, null));
        put(JAR_NAME_TOPON, new AdJarBean(true, JAR_TOPON_LIMITED_VER, null));
        put(JAR_NAME_JD_PAY, new AdJarBean(false, JAR_JD_PAY_LIMITED_VER, null));
    }};

    /**
     * Mutable static count that starts at 1, like b_total above.
     */
    public static int sp_app_total = 1;//垂直app

    // 垂直应用广告位总数
    public static String KEY_SP_APP_TOTAL = "sp_app_total";
    // 垂直标签名称
    public static String KEY_SPLASH_APP_NAME = "al";

    /**
     * Looks up the minimum version for a jar name, with 0 for an unknown name; e.g. "ks" gives 18
     * and "wx" gives 0.
     */
    public static int getLimitedVersion(String key) {
        AdJarBean adJarBean = DYNAMIC_JARS.get(key);
        return adJarBean != null ? adJarBean.limitVersion : 0;
    }

    /**
     * Joins the package and id with an underscore, e.g. "com.demo" and 3 give "com.demo_3".
     */
    public static String getPref(String appPkg, int vipId) {
        return appPkg + "_" + vipId;
    }

    /**
     * Cache of created factories by platform type. Only non-null factories are stored, so a type
     * whose creation failed is tried again on the next call.
     */
    private static Map<Integer, AvdsFactory> avdsFactoryMap = new ConcurrentHashMap<>();

    /**
     * Returns the assets file name for a jar name, or null when the name is unknown or its entry
     * has no asset (for example "wx" or "umeng").
     */
    public static String getSdkAssetFileName(String key) {
        AdJarBean adJarBean = DYNAMIC_JARS.get(key);
        return adJarBean == null ? null : adJarBean.assetsName;
    }

    //初始化工厂，正常去调用avdsFactory.initSdk()方法初始化SDK
    public static AvdsFactory initAdFactory(Context mContext, int type) {
        LogUtil.log(TAG, "1 initAdFactory: ");
        // Types -1 and 34 never produce a factory and are never cached.
        if (type == -1) {
            return null;
        }
        if (type == 34) {
            LogUtil.log(TAG, "initAdFactory: bannerNewPolicy");
            return null;
        }


        // A cached factory is returned as it is, without running initialisation again.
        AvdsFactory factory = avdsFactoryMap.get(type);
        LogUtil.log(TAG, "initAdFactory contains : " + (factory != null) + ", " + type);
        if (factory == null) {
            LogUtil.log(TAG, "start initAdFactory: " + type);
            // For types 116 and 117, Umeng is initialised before the factory is resolved;
            // getFactoryByType maps these types to the UMeng factory.
            if (type == 116 || type == 117) {
                UmengInitUtil.initUmeng(mContext);
                UmengInitUtil.initIfAgreed(mContext);
            }
            // Types below 1000 are only created on the main thread. From any other thread a cache
            // miss returns null without trying to create the factory, while types of 1000 and
            // above may be created on any thread.
            boolean init = type >= 1000 || Looper.myLooper() == Looper.getMainLooper();
            if (init) {
                factory = getFactoryByType(mContext.getApplicationContext(), type);
                if (factory != null) {
                    avdsFactoryMap.put(type, factory);
                }
                LogUtil.log(TAG, "end initAdFactory: " + type + ", " + factory);
            }
        }
        LogUtil.log(TAG, "2 initAdFactory: ");
        return factory;
    }

    /**
     * 初始化adSdk
     *
     * @param mContext
     * @param type     规则
     */
    public static AvdsFactory getFactoryByType(Context mContext, int type) {
        LogUtil.log(TAG, "getFactoryByType type : " + type + " context : " + mContext);
        AvdsFactory avdsFactory = null;
        // Returns null, with nothing loaded, when VipChecker reports the free-pay period as due
        // and this is not the first entry.
        if (VipChecker.isFreePayDue(mContext) && !VipChecker.isFirstEnter(mContext)) {
            LogUtil.log(TAG, "getFactoryByType checkIsFirstEnterInDueFreePay");
            return null;
        }

        // Falls back to the application's own class loader when no holder loader is set yet, so
        // the loadClass calls below have a loader to use.
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = mContext.getApplicationContext().getClassLoader();
        }

        boolean isContain = false;
        String name = "";
        String jarName = null;
        // The factory list takes priority. The first entry whose "con" value equals the type as a
        // decimal string supplies the jar name ("jn") and the class name ("jf"); e.g. type 31
        // matches con "31". The built-in switch runs only when no entry matches.
        ArrayList<HashMap<String, String>> fatcoryList = FactoryData.getFactoryData(false, mContext);
        for (int i = 0; i < fatcoryList.size(); i++) {
            if ((Integer.valueOf(type).toString()).equals(fatcoryList.get(i).get(KEY_CON))) {
                isContain = true;
                jarName = fatcoryList.get(i).get("jn");
                name = fatcoryList.get(i).get("jf");
                break;
            }
        }
        if (!isContain) {
            LogUtil.log(TAG, "type:_" + type);
            // Built-in mapping from type to class name and jar name. Where a case leaves the name
            // empty (SDK below 24 for the JRTT cases 85, 71 and 31, or a missing dependency for
            // 93, 112 and 113), the method ends by returning null. Types below 1000 with no case
            // end the same way.
            switch (type) {
                case 85:
                    if (Build.VERSION.SDK_INT >= 24) {
                        name = "com.android.app.content.avds.jrttnew.JrttNewFactory";
                    }
                    jarName = JRTT_NEW_NAME;
                    break;
                case 71:
                    if (Build.VERSION.SDK_INT >= 24) {
                        name = "com.android.app.content.avds.jrttnew.JrttNewRenderFactory";
                    }
                    jarName = JRTT_NEW_NAME;
                    break;
                case 70:
                case 79:
                case 88:
                case 89:
                case 90:
                    name = "com.android.app.content.jingdong.JingdongFactory";
                    jarName = JAR_NAME_JINGDONG;
                    break;
                case 72:
                    name = "com.android.app.content.jingdong.JDRenderFactory";
                    jarName = JAR_NAME_JINGDONG;
                    break;
                case 91:
                case 80:
                case 86:
                    name = "com.android.app.content.avds.guangdiantong3_new.GdtnewFactory";
                    jarName = JAR_NAME_GDTNEW;
                    break;
                case 1:
                case 100:
                case 101:
                    // For types 1, 100 and 101, plugins are initialised and the stored Baidu dex
                    // and native library files are removed before the Baidu factory is chosen.
                    GameUtil.getInstance().initPlugins(mContext);
                    deleteBaiduDynamicFile(mContext);
                    name = "com.android.app.content.avds.baidu.BdFactory";
                    jarName = JAR_NAME_BAI_DU;
                    break;
                case 48:
                case 76:
                    name = "com.android.app.content.ks.KsFactory";
                    jarName = JAR_NAME_KS;
                    break;
                case 81:
                case 82:
                case 83:
                case 84:
                    name = "com.android.app.content.tanx.TanxFactory";
                    jarName = JAR_NAME_TANX;
                    break;
                case 93:
                    // Type 93 needs the type-17 factory to exist, created or cached through
                    // initAdFactory, before its own class name is set.
                    AvdsFactory instance17 = initAdFactory(mContext, 17);
                    if (instance17 != null) {
                        name = "com.android.app.content.fusion.FusionFactory";
                    }
                    jarName = JAR_NAME_FUSION;
                    break;
                case 116:
                case 117:
                    name = "com.android.app.content.umeng.UMengFactory";
                    jarName = JAR_NAME_UMENG;
                    break;
                case 31:
                    if (Build.VERSION.SDK_INT >= 24) {
                        name = "com.android.app.content.avds.jrttnew.JrttNewFactory";
                    }
                    jarName = "jrttnew";
                    break;
                case 17:
                    name = "com.android.app.content.avds.guangdiantongnew.GdtnewFactory";
                    jarName = "gdtnew";
                    break;
                case 33:
                    name = "com.android.app.content.avds.gdttempletnativead_new.GdtnewFactory";
                    jarName = "gdtnew";
                    break;
                case 36:
                    name = "com.android.app.content.avds.guangdiantong2_new.GdtnewFactory";
                    jarName = "gdtnew";
                    break;
                case 112:
                case 113:
                    // Types 112 and 113 first create or fetch six other factories. Each one is
                    // attempted even after an earlier one failed. The class name is set only when
                    // 70, 81, 1, 48 and 17 all exist and, on SDK 24 and above, 31 as well.
                    AvdsFactory avdsFactory31 = initAdFactory(mContext, 31);
                    AvdsFactory avdsFactory70 = initAdFactory(mContext, 70);
                    AvdsFactory avdsFactory81 = initAdFactory(mContext, 81);
                    AvdsFactory avdsFactory1 = initAdFactory(mContext, 1);
                    AvdsFactory avdsFactory48 = initAdFactory(mContext, 48);
                    AvdsFactory avdsFactory17 = initAdFactory(mContext, 17);
                    boolean isContinue = true;
                    if (avdsFactory31 == null && Build.VERSION.SDK_INT >= 24) {
                        isContinue = false;
                    }
                    if (isContinue && avdsFactory70 != null && avdsFactory81 != null && avdsFactory1 != null && avdsFactory48 != null && avdsFactory17 != null) {
                        name = "com.android.app.content.topon.ToponFactory";
                    }
                    jarName = JAR_NAME_TOPON;
                    break;
                case 154:
                case 155:
                    // No jar name is set here, so if this class cannot be loaded no dynamic jar is
                    // fetched for it.
                    name = "com.android.app.content.avds.ifly.IFlyFactory";
                    break;
                case 37:
                case 40:
                case 38:
                case 41:
                case 39:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 49:
                    name = "com.android.app.content.avds.jrttnew.JrttNewFactory37";
                    jarName = JRTT_NEW_NAME;
                    break;
                default:
                    // Types 1030 to 1050 inclusive use ZmMFFactory, and any other type of 1000 or
                    // more uses ZmFactory; e.g. 1040 goes to ZmMFFactory, while 1000 and 1051 both
                    // go to ZmFactory.
                    if (type >= 1030 && type <= 1050) {
                        name = "com.android.app.content.avds.zhuomeng.ZmMFFactory";
                        jarName = JAR_NAME_ZM;
                        break;
                    } else if (type >= 1000) {
                        name = "com.android.app.content.avds.zhuomeng.ZmFactory";
                        jarName = JAR_NAME_ZM;
                        break;
                    }
                    break;
            }
        }
        // The literal string "null" from the factory list is treated like an empty name.
        if (!TextUtils.isEmpty(name) && !"null".equalsIgnoreCase(name)) {
            Log.d(TAG, "getFactoryByType factoryName : " + name + " type : " + type);
            // If the class cannot be loaded yet, the named jar is loaded dynamically and the
            // lookup is tried once more. Without a jar name, the second lookup just repeats the
            // first.
            Class<?> aClass = ClassLoaderHolder.loadClass(name);
            LogUtil.log(TAG, "getFactoryByType jarName : " + jarName + " aClass : " + aClass);
            if (aClass == null) {
                if (!TextUtils.isEmpty(jarName)) {
                    InitialData.getInstance(mContext).loadDynamicJar(jarName, name);
                }
                aClass = ClassLoaderHolder.loadClass(name);
            }
            LogUtil.log(TAG, "getFactoryByType jarName : " + jarName + " factoryName :  " + name + " aClass : " + aClass);
            // For JRTT-new factories a loaded class is not enough: the MainServerManager class
            // must also load, or null is returned before any instance is created.
            if (JRTT_NEW_NAME.equals(jarName) && aClass != null) {
                Class<?> loadClass = ClassLoaderHolder.loadClass("com.bytedance.pangle.servermanager.MainServerManager");
                LogUtil.log(TAG, "getFactoryByType MainServerManager : " + loadClass);
                if (loadClass == null) {
                    Log.e(TAG, "getFactoryByType MainServerManager is null");
                    return null;
                }
            }
            // For GDT-new jars, when the WXAPIFactory class is absent, the pay object for pay type
            // 5 is fetched and only logged. Creation goes on either way.
            if (JAR_NAME_GDTNEW.equals(jarName)) {
                Class<?> wxApi = ClassLoaderHolder.loadClass("com.tencent.mm.opensdk.openapi.WXAPIFactory");
                Log.d(TAG, "getFactoryByType: WXAPIFactory = " + wxApi);
                if (wxApi == null) {
                    BasePay payByType = PayType.getPayByType(mContext, 5);
                    Log.d(TAG, "getFactoryByType: " + payByType);
                }
            }
            if (aClass != null) {
                // When InitialData reports that assets are needed for this jar, the process is
                // prepared and the jar path is set up before the instance is created.
                if (InitialData.needsAssetLoad(mContext, jarName)) {
                    CP.prepareProcess(mContext);
                    InitialData.getInstance(mContext).prepareJarPath(mContext, jarName, name, null);
                }

                // These flags choose which types try getInstance(Context, int) first: 31, 85, 37
                // to 49 except 48, 70, 79, 88, 90, 81 to 84, 80, 86, 91, 1, 100, 101, and anything
                // above 1000. Type 1000 itself goes only through the one-argument form.
                boolean isKlJrtt = type >= 37 && type <= 49 && type != 48;
                boolean isJdPersonal = type == 70 || type == 79 || type == 90 || type == 88;
                boolean isBd = type == 31 || type == 85;
                boolean isTanxPersonal = type == 81 || type == 82 || type == 83 || type == 84;
                boolean isZm = type == 80 || type == 86 || type == 91;
                boolean isBd2 = type == 100 || type == 1 || type == 101;
                if (isBd || isKlJrtt || type > 1000 || isJdPersonal || isTanxPersonal || isZm || isBd2) {
                    //反射调用getInstance创建工厂
                    avdsFactory = (AvdsFactory) ClassLoaderHolder.invokeMethod(new Class[]{Context.class, int.class},
                            new Object[]{mContext, type}, "getInstance", aClass);
                }
                // When the two-argument form was not tried or returned null, the one-argument
                // getInstance(Context) is used.
                if (avdsFactory == null) {
                    avdsFactory = (AvdsFactory) ClassLoaderHolder.invokeMethod(new Class[]{Context.class},
                            new Object[]{mContext}, "getInstance", aClass);
                }
                if (avdsFactory != null) {
                    // A jar older than its limit makes the method drop the factory before any SDK
                    // initialisation, so it is never cached.
                    boolean isVersionLimit = checkNeedLimitLoadJar(jarName, avdsFactory);
                    if (isVersionLimit) {
                        return null;
                    }
                    // Platform id and application are set before initSdk runs.
                    avdsFactory.setAdPlatId(type);
                    avdsFactory.setApplication(GlobalConfig.getApplication());
                    // The privacy setting defaults to true when it is unset.
                    boolean status = SpM.getBoolean(mContext, "app_info", "privacy_setting_status", true);
                    // JD, Tanx and type 93 receive the personal status both before and after
                    // initSdk; all other types receive it only after.
                    if (isJdPersonal || isTanxPersonal || type == 93) {
                        avdsFactory.setPersonalStatus(status);
                    }
                    avdsFactory.initSdk(mContext);
                    // The return value of this post-init call is taken as the factory's current
                    // personal-ads state.
                    boolean personalAdsNow = avdsFactory.setPersonalStatus(status);
                    // First-installed app version. It is compared below with 824 when MJB is
                    // available or enabled, and with 820 otherwise.
                    int versionCode = DualaidApkInfoUser.getFirstApkVersion(mContext);
                    //首次安装版本的比较阈值
                    int version = MJBManager.isMjbAvailable() || MJBManager.isMjbEnabled() ? 824 : 820;
                    // The factory is dropped, even though initSdk has already run, only when the
                    // privacy switch is off, the factory reports personal ads off, and the first
                    // installed version reaches the threshold. E.g. with threshold 820, first
                    // version 821 drops it and 819 keeps it.
                    LogUtil.log(TAG, "getFactoryByType: limitPersonalAds = " + personalAdsNow
                            + ", type = " + type + ", adsFactory = " + avdsFactory
                            + ", status = " + status + ", first = " + versionCode + ", diffVer = " + version);
                    //个性化开关关闭时不返回工厂
                    if (!status && !personalAdsNow && versionCode >= version) {
                        LogUtil.log(TAG, "getFactoryByType: personal switch is closed " + type);
                        return null;
                    }
                }
                LogUtil.log(TAG, "getFactoryByType: adsFactory = " + avdsFactory
                        + (avdsFactory != null ? ", adPlat = " + avdsFactory.getAdPlatId() : "")
                        + ", type = " + type + ", " + jarName);
                // Once the class has loaded, this returns the factory, or null when neither
                // getInstance call produced one.
                return avdsFactory;
            }
        }
        return null;
    }

    /**
     * Reports whether a factory's own jar version is below the minimum for its jar. Only zm (77),
     * jingdong (43) and jrttnew (97) have limits here. Every other jar, an empty jar name, a
     * non-numeric version and a version of 0 all yield false. E.g. jrttnew at "96" gives true, and
     * at "97" gives false.
     */
    public static boolean checkNeedLimitLoadJar(String jarName, AvdsFactory avdsFactory) {
        if (TextUtils.isEmpty(jarName)) {
            return false;
        }
        int jarVersion = 0;
        int limitVersion;
        try {
            // A parse failure throws before jarVersion is assigned, so it stays 0, and the catch
            // also sets the limit to 0.
            jarVersion = Integer.parseInt(avdsFactory.getJarVersion());
            switch (jarName) {
                case JAR_NAME_ZM:
                    limitVersion = JAR_ZM_LIMITED_VER;
                    break;
                case JAR_NAME_JINGDONG:
                    limitVersion = JAR_JD_LIMITED_VER;
                    break;
                case JRTT_NEW_NAME:
                    limitVersion = JAR_JRTTNEW_LIMITED_VER;
                    break;
                default:
                    limitVersion = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            limitVersion = 0;
        }

        return jarVersion > 0 && limitVersion > 0 && jarVersion < limitVersion;
    }

    /**
     * Removes the Baidu security dex jar under the app data directory and a native library under
     * the files directory when each exists. Any exception is printed and swallowed, so the caller
     * continues.
     */
    private static void deleteBaiduDynamicFile(Context context) {
        try {
            String filePath = context.getApplicationInfo().dataDir + File.separator
                    + "app_baidu_ad_sdk" + File.separator + "security_sdk_dex.jar";
            File bdDexFile = new File(filePath);
            String soPath = context.getFilesDir() + File.separator + "com.sofire.zlu"
                    + File.separator + "libzlusec3428.so";
            File soFile = new File(soPath);
            LogUtil.log(TAG, "deleteBaiduDynamicFile: filePath = " + filePath
                    + ", exits = " + bdDexFile.exists()
                    + ", " + soPath + ", " + soFile.exists());
            if (bdDexFile.exists()) {
                FileUtil.deleteFile(bdDexFile);
            }
            if (soFile.exists()) {
                FileUtil.deleteFile(soFile);
            }
            // Logs whether each file still exists after deletion.
            LogUtil.log(TAG, "deleteBaiduDynamicFile: bdDexFile = "
                    + bdDexFile.exists() + ", " + soFile.exists());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Per-jar settings stored in DYNAMIC_JARS; all fields are public and mutable.
     */
    public static class AdJarBean {
        /**
         * Only the jdpay entry is registered with this set to false, and nothing in this class
         * reads it.
         */
        public boolean enable;
        /**
         * 最小支持版本
         */
        public int limitVersion;
        /**
         * assets 中的文件名
         */
        public String assetsName;

        public AdJarBean(boolean enable, int limitVersion, String assetsName) {
            this.enable = enable;
            this.limitVersion = limitVersion;
            this.assetsName = assetsName;
        }

        @Override
        public String toString() {
            return "{ enable : " + enable + " limitVersion : " + limitVersion + " assetsName : " + assetsName + "}";
        }
    }
}
