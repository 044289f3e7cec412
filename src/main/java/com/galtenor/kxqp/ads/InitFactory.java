/*
 * Turns an integer ad-platform type into an AdsFactory. It first finds a class name and a jar
 * name, then loads that jar and calls the class's static getInstance through ReflectUtil. Locally
 * stored factory records are searched first; a hard-coded switch supplies the pair only when no
 * record's "con" value matches the type. Some types need other jars ready first: the gdtsplash,
 * gdtsplashCompete, gdtTemplet and gdtnew2 types preload the gdtnew factory, type 35 loads the
 * base jar, and jrttnew types must pass JrttNewSdkLoader checks. Lookup runs only for VIP users or
 * when free-pay is off. The class also holds shared preference-key and jar-name constants.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.PlatformConfig;
import com.mibelor.dualaid.sxn27ddi.AdsInitHelper;
import com.mibelor.dualaid.sxn27ddi.ReflectUtil;
import com.galtenor.kxqp.pay.PayUtils;
import com.galtenor.kxqp.sdk.JrttNewSdkLoader;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * module InitFactory;
 *广告广方模块。用于对平台数据进行相关的查询更新操作，以及获取当前使用的平台
 *
 */
public class InitFactory {
    private static final String TAG = "InitFactory";
    public static final String KEY_TIME = "time";
    public static final String KEY_TITLE = "title";
    public static final String KEY_FAILE_COUNT = "failedcount";
    public static final String KEY_POS = "pos";
    public static final String KEY_CH = "ch";
    public static final String KEY_BID = "bid";
    /**
     * Local factory records are matched on this key against the decimal text of the requested
     * type, so a record for type 17 must store "17" here.
     */
    public static final String KEY_CON = "con";
    public static final String KEY_SUB_CON = "subcon";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_B_TOTAL = "b_total";
    public static final String KEY_SP_TOTAL = "sp_total";
    public static final String KEY_CH_TOTAL = "ch_total";
    public static final String KEY_CH_LASTTYPE = "lasttype";
    public static final String KEY_CH_NAME= "cl";
    public static final String KEY_BANNER_NAME = "bl";
    public static final String KEY_SPLASH_NAME = "sl";
    public static final String KEY_SPLASH_TAG = "sp"; //开屏状态标识
    public static final String KEY_ICON_NAME= "ic";
    public static final String KEY_LASTTIME = "lasttime";
    public static final String KEY_SPLASH_START_TIME = "splashStartMinute";
    public static final String KEY_SPLASH_MININTER_TIME = "minInterTime";
    public static final String KEY_BAN_SC_TIME = "scti"; // 插屏时间 second
    public static final String KEY_HOT_TIME = "hottime";
    public static final String KEY_CODE_TIME = "codetime";//广告码失效时间间隔
    public static final String KEY_BDCC = "bdallice";//百度广告内容是否展示渠道
    public static final String KEY_TRYLUCKY_NAME = "trylucky";
    public static final String KEY_BANNER_SHOW_CONTROL = "bsc16022"; // 控制访问用户广告更新
    public static final String KEY_BANNER_SHOW_STATUS = "sp_banner_show_status"; //控制访问用户广告更新 本地存储key

    public static final String JAR_NAME_BAI_DU = "bd";
    public static final String JAR_NAME_ZH = "zh";
    public static final String JAR_NAME_JC = "jc";
    public static final String JAR_NAME_AL = "al";
    public static final String JAR_NAME_GDT = "gdt";
    public static final String JAR_NAME_CC = "cc";
    public static final String JAR_NAME_FB = "fb";
    public static final String JAR_NAME_ADMOB = "admob";
    public static final String JAR_NAME_MT = "mt";
    /**
     * Jar used by types 15 and 16; type 15 is rejected below when PlatformConfig reports this
     * jar's version under 7.
     */
    public static final String JAR_NAME_JRTT = "jrtt";
    /**
     * Jar for type 17, which the gdtnew-dependent types 29, 32, 33 and 36 request recursively when
     * the gdtnew factory class cannot yet be loaded.
     */
    public static final String JAR_NAME_GDTNEW = "gdtnew";

    /**
     * Jar shared by type 31 and types 37 to 47 and 49; any lookup whose jar name equals this value
     * must also pass the JrttNewSdkLoader and countdown-view class checks before a factory is
     * returned.
     */
    public static final String JRTT_NEW_NAME = "jrttnew";

    public static final String JAR_NAME_XF = "xf";
    public static final String JAR_NAME_PP = "pp";
    public static final String JAR_NAME_CLIB= "clib";
    public static final String JAR_NAME_YC = "yc";
    public static final String JAR_NAME_KX = "kx";
    public static final String JAR_NAME_IT = "it";
    public static final String JAR_NAME_YZ = "yz";
    public static final String JAR_NAME_LS = "ls";
    public static final String JAR_NAME_HT = "ht";
    //luomi 洛米
    public static final String JAR_NAME_LM = "lm";
    public static final String JAR_NAME_AV = "av";
    public static final String JAR_NAME_BAI_DU_MAP = "baidumap";
    public static final String JAR_NAME_WX = "wx";
    public static final String JAR_NAME_ZM = "zm";
    public static final String JAR_NAME_ALIPAY = "alipay";
    public static final String JAR_NAME_JD_PAY = "jdpay";
    public static final String JAR_NAME_OKHTTP3 = "okhttp3";
    public static final String JAR_NAME_GDT_SPLASH = "gdtsplash"; //优量新版广点通的开屏广告
    public static final String JAR_NAME_GDT_COMPETE = "gdtsplashCompete"; //优量新版广点通的开屏广告(合并广点通竞价)
    public static final String JAR_NAME_GDT_TEMPLET = "gdtTemplet"; //优量新版广点通的模板信息流广告
    public static final String JAR_NAME_GDT_NEW2 = "gdtnew2"; //优量新版广点通的sdk

    public static final String JAR_NAME_OPPO_OPERATE = "oppoOperate";//OPPO运营相关的jar包,与开屏广告相同
    /**
     * Jar loaded for type 35, after the base jar when its check class is missing.
     */
    public static final String JAR_NAME_OPPO_AD = "oppoAd";//OPPO相关的jar包是全方广告的一种,正常的插入广告流程,
    /**
     * Loaded ahead of the type-35 jar only when com.galtenor.kxqp.common.BaseJarCheckUtil cannot
     * be loaded.
     */
    public static final String JAR_NAME_BASE = "baseJar";

    //sp唯一的ads配置
    public static final String ADSP_NAME = "adSwitcher";

    // 设置广告商
    public static final String[] JAR_NAMES = { JAR_NAME_BAI_DU, JAR_NAME_ZH, JAR_NAME_JC,
            JAR_NAME_AL, JAR_NAME_GDT, JAR_NAME_CC, JAR_NAME_FB, JAR_NAME_ADMOB, JAR_NAME_MT, JAR_NAME_JRTT,
            JAR_NAME_GDTNEW, JAR_NAME_XF,JAR_NAME_PP, JAR_NAME_CLIB, JAR_NAME_YC,JAR_NAME_KX,JAR_NAME_IT,
            JAR_NAME_YZ, JAR_NAME_LS, JAR_NAME_HT,JAR_NAME_LM,JAR_NAME_AV, JAR_NAME_BAI_DU_MAP, JAR_NAME_WX
            , JAR_NAME_ZM, JAR_NAME_ALIPAY, JAR_NAME_GDT_SPLASH, JAR_NAME_GDT_COMPETE, JAR_NAME_GDT_TEMPLET,
            JAR_NAME_GDT_NEW2};

    // 防止在某个广告一直失败的情况下
    public static int failedMaxCount = 2;
    //百度的配置存放位置
    public static int b_total = 1;
    //通用的splash的存放位置
    public static int sp_total = 1;
    //渠道的最新存放位置
    public static int ch_total = 1;
    //工厂的数据
    private static ArrayList<HashMap<String, String>> factoryData = new ArrayList<>();
    private static final boolean DEBUG = false;

    // splash app 配置
    public static int sp_app_total = 1;
    public static String KEY_SP_APP_TOTAL = "sp_app_total";
    public static String KEY_SPLASH_APP_NAME = "al";
    /**
     * Same text that getPref(KEY_SPLASH_NAME, 3) builds: "sl" + "_" + 3.
     */
    public static String KEY_SPLASH_APP_NAME_3 = "sl_3";


    public static String getPref(String name, int plat) {
        // Only joins the two parts with an underscore and reads no storage; for example
        // getPref(KEY_CH_NAME, 2) returns "cl_2".
        String key = name + "_" + plat;
        return key;
    }

    // 记录是否已为依赖 gdtnew 的平台预加载过 gdtnew
    private static int gdtNewLoaded = 0;

    /**
     * 获取对应的广告工厂 添加的时候请先添加Class Finder
     */
    public static AdsFactory getFactoryByType(Context context, int type) {
        // Returns null in any of these cases: the VIP/free-pay gate fails, no class name is found,
        // a type-15 jar is older than version 7, a jrttnew check fails, or getInstance yields
        // nothing. A factory that is returned gets its plat id set to the requested type.
        Log.d(TAG, "getFactoryByType:_" + type);

        AdsFactory adsFactory = null;
        String log = null;
        String jarName = null;
        String className = "";
        // Both flags come from PayUtils. With vip false and isFreePay true, the else branch below
        // runs and the method returns null without loading anything.
        boolean vip = PayUtils.isVip(context); //开通会员开关
        boolean isFreePay = PayUtils.isFreePay(context);//是否开启了限免功能
        Log.d(TAG, "getFactoryByType: vip = " + vip + ", " + isFreePay);
        if (vip || !isFreePay) {
            // The loader is set from the application context only while it is unset, so a loader
            // assigned earlier elsewhere is kept; ReflectUtil.loadClass relies on it below.
            if (ReflectUtil.classLoader == null) {
                ReflectUtil.classLoader = context.getApplicationContext().getClassLoader();
            }
            //先加载本地数据
            ArrayList<HashMap<String, String>> localData = FactoryData.getFactoryData(false, context);
            boolean isFind = false;
            for (int i = 0; i < localData.size(); i++) {
                HashMap<String, String> map = localData.get(i);
                // The first record whose "con" equals the type wins and stops the scan. Its "jf"
                // and "jn" values replace the switch entirely, so a record with no "jf" makes the
                // method return null.
                if (Integer.valueOf(type).toString().equals(map.get(KEY_CON))) {
                    className = map.get("jf");
                    jarName = map.get("jn");
                    isFind = true;
                    break;
                }

            }

            // Types not listed in the switch leave className as "", which the check below turns
            // into a null result.
            if (!isFind) {
                Log.d(TAG, "type:_" + type);
                switch (type) {
                    //zh
                    case 4:
                        jarName = JAR_NAME_ZH;
                        className = "com.galtenor.kxqp.ads.zhanghong.ZhFactory";
                        Log.d(TAG, "type:_" + JAR_NAME_ZH + type);
                        break;
                    //jc
                    case 5:
                        jarName = JAR_NAME_JC;
                        className = "com.galtenor.kxqp.ads.jicheng.JcFactory";
                        Log.d(TAG, "type:_" + JAR_NAME_JC + type);
                        break;
                    case 1:
                        // Only type 1 initialises PlatformConfig here. Type 15 initialises it
                        // later, just before its version check.
                        PlatformConfig.getInstance().init(context);
                        jarName = JAR_NAME_BAI_DU;
                        className = "com.galtenor.kxqp.ads.baidu.BdFactory";
                        break;
                    // Only a jar name is set. className stays "", so the method returns null
                    // before any jar is loaded. Type 7 works the same way.
                    case 2:
                        jarName = "wdj";
                        break;
                    case 6:
                        jarName = "al";
                        className = "com.galtenor.kxqp.ads.alimama.AliFactory";
                        break;
                    case 10:
                        jarName = JAR_NAME_GDT;
                        className = "com.galtenor.kxqp.ads.guangdiantong.GdtFactory";
                        break;

                    case 11:
                        jarName = JAR_NAME_CC;
                        className = "com.galtenor.kxqp.ads.commercial_cash.CcFactory";
                        break;
                    //fb
                    case 8:
                        jarName = JAR_NAME_FB;
                        className = "com.galtenor.kxqp.ads.facebook.FbFactory";
                        break;
                    //admob
                    case 9:
                        jarName = JAR_NAME_ADMOB;
                        className = "com.galtenor.kxqp.ads.admob.AdmobFactory";
                        break;
                    case 7:
                        jarName = "loadJdJar";
                        break;
                    case 12:
                        jarName = JAR_NAME_MT;
                        className = "com.galtenor.kxqp.ads.meitu.MtFactory";
                        break;
                    //新的广点通
                    case 17:
                        jarName = JAR_NAME_GDTNEW;
                        className = "com.galtenor.kxqp.ads.guangdiantongnew.GdtnewFactory";
                        break;
                    //科大讯飞
                    case 18:
                        jarName = JAR_NAME_XF;
                        className = "com.galtenor.kxqp.ads.xunfei.XfFactory";
                        break;
                    // Types 15 and 16 map to the same factory class. Only 15 goes through
                    // AdsInitHelper and the jar-version check below.
                    case 15:
                    case 16:
                        jarName = JAR_NAME_JRTT;
                        className = "com.galtenor.kxqp.ads.jinritoutiao.JrttFactory";
                        break;
                    //PP 对接
                    case 19:
                        jarName = JAR_NAME_PP;
                        className = "com.galtenor.kxqp.ads.pphelper.PpFactory";
                        break;
                    //引诚对接
                    case 20:
                        jarName = JAR_NAME_YC;
                        className = "com.galtenor.kxqp.ads.yincheng.YcFactory";
                        break;
                    //kx对接
                    case 21:
                        jarName = JAR_NAME_KX;
                        className = "com.galtenor.kxqp.ads.kuxian.KxFactory";
                        break;
                    //imageter 对接
                    case 22:
                        jarName = JAR_NAME_IT;
                        className = "com.galtenor.kxqp.ads.imageter.ItFactory";
                        break;
                    //优资对接
                    case 23:
                        jarName = JAR_NAME_YZ;
                        className = "com.galtenor.kxqp.ads.youzi.YzFactory";
                        break;
                    //联尚微对接
                    case 24:
                        jarName = JAR_NAME_LS;
                        className = "com.galtenor.kxqp.ads.lianshang.LsFactory";
                        break;
                    //洪图对接
                    case 25:
                        jarName = JAR_NAME_HT;
                        className = "com.galtenor.kxqp.ads.hongtu.HtFactory";
                        break;
                    //luomi 洛米
                    case 26:
                        jarName = JAR_NAME_LM;
                        className = "com.galtenor.kxqp.ads.luomi.LmFactory";
                        break;
                    case 27:
                        jarName = JAR_NAME_AV;
                        className = "com.galtenor.kxqp.ads.adview.AvFactory";
                        break;
                    case 28:
                        jarName = JAR_NAME_ZM;
                        className = "com.galtenor.kxqp.ads.zhuomeng.ZmFactory";
                        break;
                    case 29:
                        //让gdtnew先加载
                        jarName = JAR_NAME_GDT_SPLASH;
                        // If the gdtnew factory class is already loadable, its jar is in place and
                        // the splash class can be used directly.
                        Class aClass1 = ReflectUtil.loadClass("com.galtenor.kxqp.ads.guangdiantongnew.GdtnewFactory");
                        Log.d(TAG, "getFactoryByType: aClass = " + aClass1);
                        if (aClass1 != null) {
                            className = "com.galtenor.kxqp.ads.guangdiantongsplash.GdtSplashFactory";
                        } else {
                            // gdtNewLoaded is shared by cases 29, 32, 33 and 36, so only the first
                            // of them to find gdtnew missing preloads it. For example, if type 32
                            // preloads and type 17 still fails, the counter is 1 and a later
                            // type-29 call skips the preload. className stays "" and that call
                            // returns null.
                            if (gdtNewLoaded == 0) {
                                //先预加载
                                AdsFactory fatcory = InitFactory.getFactoryByType(context, 17);
                                Log.d(TAG, "getFactoryByType: factoryByType = " + fatcory);
                                gdtNewLoaded++;
                                if (fatcory != null) {
                                    className = "com.galtenor.kxqp.ads.guangdiantongsplash.GdtSplashFactory";
                                }

                            }

                        }

                        break;

                    //oppo广告
                    case 35:
                        // The base jar is loaded first, but only while its check class is
                        // unreachable, so repeated type-35 calls do not reload it.
                        if (ReflectUtil.loadClass("com.galtenor.kxqp.common.BaseJarCheckUtil") == null) {
                            InitialData.getInstance(context).loadDynamicJar(
                                    JAR_NAME_BASE, "com.galtenor.kxqp.common.BaseJarCheckUtil");
                        }
                        jarName = JAR_NAME_OPPO_AD;
                        className = "com.galtenor.kxqp.ads.oppoAd.OppoAdFactory";
                        break;
                    case 32:
                        //让gdtnew先加载
                        jarName = JAR_NAME_GDT_COMPETE;

                        // Same gdtnew precondition and shared counter as case 29, with the compete
                        // splash class chosen on success.
                        Class aClass = ReflectUtil.loadClass("com.galtenor.kxqp.ads.guangdiantongnew.GdtnewFactory");
                        Log.d(TAG, "getFactoryByType: aClass = " + aClass);
                        if (aClass != null) {
                            className = "com.galtenor.kxqp.ads.gdtcompetesplash.GdtSplashCompeteFactory";
                        } else {
                            if (gdtNewLoaded == 0) {
                                //先预加载
                                AdsFactory fatcory = InitFactory.getFactoryByType(context, 17);
                                Log.d(TAG, "getFactoryByType: factoryByType = " + fatcory);
                                gdtNewLoaded++;
                                if (fatcory != null) {
                                    className = "com.galtenor.kxqp.ads.gdtcompetesplash.GdtSplashCompeteFactory";
                                }

                            }
                        }

                        break;
                    case 33:
                        //让gdtnew先加载
                        jarName = JAR_NAME_GDT_TEMPLET;

                        // Same gdtnew precondition and shared counter as case 29. The chosen class
                        // is the one in the gdttempletnativead package.
                        Class aClass2 = ReflectUtil.loadClass("com.galtenor.kxqp.ads.guangdiantongnew.GdtnewFactory");
                        Log.d(TAG, gdtNewLoaded + "fetBannerAd getFactoryByType: aClass = " + aClass2);
                        if (aClass2 != null) {
                            className = "com.galtenor.kxqp.ads.gdttempletnativead.GdtnewFactory";
                        } else {
                            if (gdtNewLoaded == 0) {
                                //先预加载
                                AdsFactory fatcory = InitFactory.getFactoryByType(context, 17);
                                Log.d(TAG, "getFactoryByType: factoryByType = " + fatcory);
                                gdtNewLoaded++;
                                if (fatcory != null) {
                                    className = "com.galtenor.kxqp.ads.gdttempletnativead.GdtnewFactory";
                                }

                            }
                        }
                        Log.d(TAG, "fetBannerAd getFactoryByType: " + gdtNewLoaded);
                        break;
                    case 36:
                        //让gdtnew先加载
                        jarName = JAR_NAME_GDT_NEW2;

                        // Same gdtnew precondition and shared counter as case 29. The chosen class
                        // is the one in the guangdiantong2 package.
                        Class aClass3 = ReflectUtil.loadClass("com.galtenor.kxqp.ads.guangdiantongnew.GdtnewFactory");
                        Log.d(TAG, gdtNewLoaded + "fetBannerAd getFactoryByType: aClass = " + aClass3);
                        if (aClass3 != null) {
                            className = "com.galtenor.kxqp.ads.guangdiantong2.GdtnewFactory";
                        } else {
                            if (gdtNewLoaded == 0) {
                                //先预加载
                                AdsFactory fatcory = InitFactory.getFactoryByType(context, 17);
                                Log.d(TAG, "getFactoryByType: factoryByType = " + fatcory);
                                gdtNewLoaded++;
                                if (fatcory != null) {
                                    className = "com.galtenor.kxqp.ads.guangdiantong2.GdtnewFactory";
                                }

                            }
                        }
                        Log.d(TAG, "fetBannerAd getFactoryByType: " + gdtNewLoaded);
                        break;
                    case 31:
                        jarName = InitFactory.JRTT_NEW_NAME;
                        className = "com.galtenor.kxqp.ads.jrttnew.JrttNewFactory";
                        break;
                    // These types share one class and are told apart by the type passed to
                    // getInstance(Context, int) below. Type 48 is not listed, so it reaches
                    // default unless a local record covers it.
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 49:
                        jarName = InitFactory.JRTT_NEW_NAME;
                        className = "com.galtenor.kxqp.ads.jrttnew.JrttNewFactory37";
                        break;
                    default:
                        break;
                }
            }
            // Besides null and empty, the literal text "null" is rejected, which a local record's
            // "jf" value may hold. The check runs before any jar loading.
            if ( className == null || "null".equals(className) || "".equals(className)) {
                return null;
            }

            // For these four types, AdsInitHelper is initialised before their jar is loaded and
            // the class is looked up.
            if (type == 15 || type == 20 || type == 23 || type == 24) {
                AdsInitHelper.init(context);
            }

           if (type == 15 ) {
               if (!TextUtils.isEmpty(jarName)) {
                   PlatformConfig config = PlatformConfig.getInstance();
                   config.init(context);
                   String jrverStr = config.getJarVersion(jarName);
                   // The version string must parse as an int: "6" gives 6, below 7, so the result
                   // is null, while "7" continues. A null or non-numeric string makes
                   // Integer.parseInt throw NumberFormatException out of this method.
                   int jrttVersion = Integer.parseInt(jrverStr);
                   // 头条 jar 版本低于 7 时不使用
                   if (jrttVersion < 7 ){
                       return null;
                   }
               }
           }
            // The jar is loaded before loadClass so the class can be found. With an empty jar name
            // the class must already be reachable through ReflectUtil's loader.
            if (!TextUtils.isEmpty(jarName)) {
                InitialData id = InitialData.getInstance(context);
                id.loadDynamicJar(jarName, className);
            }
            Class<?> clazz = ReflectUtil.loadClass(className);
            Log.d(TAG, "getFactoryByType: aClass = " + clazz);
            // The SDK loader is told whether the factory class loaded. Even with the class
            // present, null is returned unless the loader reports the ad usable and the SDK
            // countdown view class loads.
            if (JRTT_NEW_NAME.equals(jarName)) {
                JrttNewSdkLoader.getInstance().enabledComponent(context, clazz != null);
                boolean b = JrttNewSdkLoader.getInstance().isJrttNewAdCanUse();
                Class<?> countdownClass = ReflectUtil.loadClass("com.bytedance.sdk.openadsdk.core.widget.TTCountdownView");
                Log.d(TAG, "getFactoryByType: " + "" +
                        "jrttNewAdCanUse = " + b + ", " + countdownClass);
                if (!b || countdownClass == null) {
                    return null;
                }
            }
            // Types 37 to 49 except 48 first try getInstance(Context, int) so the shared class
            // receives its type. If that yields null, the single-argument getInstance(Context) is
            // tried next.
            if ((type >= 37 && type <= 49) && type != 48) {
                adsFactory = (AdsFactory) ReflectUtil.callStatic(new Class[]{Context.class, int.class}, new Object[]{context, type}, "getInstance", clazz);
            }
            if (adsFactory == null) {
                adsFactory = (AdsFactory) ReflectUtil.callStatic(new Class[]{Context.class}, new Object[]{context}, "getInstance", clazz);
            }
            if (adsFactory != null) {
                // Tagging the instance with the requested type keeps shared classes apart. For
                // example, types 38 and 39 both build JrttNewFactory37, and each result reports
                // its own plat id.
                adsFactory.setAdPlatId(type);
            }
            log = "getFactoryByType: adsFactory = " + adsFactory;
            if (adsFactory != null) {
                log += ", adPlat = " + adsFactory.getAdPlatId();
            }

            log += ", type = " + type + ", " + jarName;

            Log.d(TAG, log);
        } else {
            // Non-VIP user with free-pay on: no lookup runs and adsFactory stays null.
            log = "getFactoryByType: .......checkIsFirstEnterInDueFreePay";
            Log.d(TAG, log);
        }

        return adsFactory;
    }

    /**
     * 广告商平台需要的bid是1 或者3
     */
    public static String convertBid(int type) {
        // Gives "1" for type 1 and "3" for type 3 via String.valueOf. Every other type yields
        // null, so callers must handle a missing bid.
        String result = null;
        switch (type) {
            case 1:
            case 3:
                result = String.valueOf(type);
                break;
            default:
                break;
        }
        return result;
    }
}
