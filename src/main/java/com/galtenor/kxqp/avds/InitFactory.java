/*
 * Turns an integer ad platform type into an AvdsFactory instance that is loaded by reflection,
 * loading the platform's jar on demand when its class is not yet visible. getFactoryByType first
 * checks the pay status and can refuse at once. It then looks the type up in the table from
 * FactoryData and falls back to a hard-coded switch that picks a jar name and a factory class
 * name. Version and availability gates follow, then InitialData loads the jar and the class's
 * static getInstance is invoked. Several switch cases call getFactoryByType again with type 17,
 * and they share the static gdtNewLoaded counter. The rest is jar-name and preference-key
 * constants, mutable totals and two small string helpers.
 */
package com.galtenor.kxqp.avds;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.SoftPreferences;
import com.mibelor.dualaid.util.DebugLogger;
import com.mibelor.dualaid.util.FileDeleter;
import com.mibelor.dualaid.util.ReflectLoader;
import com.mibelor.dualaid.util.SdkInitHelper;
import com.galtenor.kxqp.pay.PayStatusChecker;
import com.galtenor.kxqp.sdk.JrttNewSdkLoader;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the class is used without instances and all of its mutable state is
 * shared process-wide.
 */
@SuppressWarnings("unchecked")
public class InitFactory {
    private static final String TAG = "InitFactory";
    private static final boolean DEBUG = false;

    public static final String ADSP_NAME = "adSwitcher";

    /**
     * Not part of JAR_NAMES; type 35 loads this jar first whenever its check-util class cannot yet
     * be loaded, before the type's own jar.
     */
    public static final String JAR_NAME_BASE = "baseJar";
    public static final String JAR_NAME_BAI_DU = "bd";
    public static final String JAR_NAME_ZH = "zh";
    public static final String JAR_NAME_JC = "jc";
    public static final String JAR_NAME_AL = "al";
    public static final String JAR_NAME_GDT = "gdt";
    public static final String JAR_NAME_CC = "cc";
    public static final String JAR_NAME_FB = "fb";
    public static final String JAR_NAME_ADMOB = "admob";
    public static final String JAR_NAME_MT = "mt";
    public static final String JAR_NAME_JRTT = "jrtt";
    public static final String JAR_NAME_GDTNEW = "gdtnew";
    public static final String JAR_NAME_XF = "xf";
    public static final String JAR_NAME_PP = "pp";
    public static final String JAR_NAME_CLIB = "clib";
    public static final String JAR_NAME_YC = "yc";
    public static final String JAR_NAME_KX = "kx";
    public static final String JAR_NAME_IT = "it";
    public static final String JAR_NAME_YZ = "yz";
    public static final String JAR_NAME_LS = "ls";
    public static final String JAR_NAME_HT = "ht";
    public static final String JAR_NAME_LM = "lm";
    public static final String JAR_NAME_AV = "av";
    /**
     * 百度地图单独jar包
     */
    public static final String JAR_NAME_BAI_DU_MAP = "baidumap";
    /**
     * 微信的jar
     */
    public static final String JAR_NAME_WX = "wx";
    public static final String JAR_NAME_ZM = "zm";
    public static final String JAR_NAME_ALIPAY = "alipay";
    public static final String JAR_NAME_JD_PAY = "jdpay";
    public static final String JAR_NAME_OKHTTP3 = "okhttp3";
    public static final String JAR_NAME_OPPO_AD = "oppoAd";
    public static final String JAR_NAME_OPPO_OPERATE = "oppoOperate";
    public static final String JAR_NAME_GDT_SPLASH = "gdtsplash";
    public static final String JAR_NAME_GDT_COMPETE = "gdtsplashCompete";
    public static final String JAR_NAME_GDT_TEMPLET = "gdtTemplet";
    public static final String JAR_NAME_GDT_NEW2 = "gdtnew2";
    public static final String JRTT_NEW_NAME = "jrttnew";
    public static final String JAR_NAME_JUHE = "juhe";
    public static final String JAR_NAME_CBX = "cbx";
    public static final String JAR_NAME_MIMO = "mimo";
    public static final String JAR_KS = "ks";
    /**
     * Holds 30 of the jar-name constants; JAR_NAME_BASE, JRTT_NEW_NAME, JAR_KS, JAR_NAME_JUHE,
     * JAR_NAME_CBX, JAR_NAME_MIMO, JAR_NAME_OKHTTP3, JAR_NAME_JD_PAY and both oppo names are not
     * in it, and getFactoryByType does not read it.
     */
    public static final String[] JAR_NAMES = new String[]{JAR_NAME_BAI_DU, JAR_NAME_ZH, JAR_NAME_JC,
            JAR_NAME_AL, JAR_NAME_GDT, JAR_NAME_CC, JAR_NAME_FB, JAR_NAME_ADMOB,
            JAR_NAME_MT, JAR_NAME_JRTT, JAR_NAME_GDTNEW, JAR_NAME_XF, JAR_NAME_PP, JAR_NAME_CLIB, JAR_NAME_YC,
            JAR_NAME_KX, JAR_NAME_IT, JAR_NAME_YZ, JAR_NAME_LS, JAR_NAME_HT, JAR_NAME_LM, JAR_NAME_AV, JAR_NAME_BAI_DU_MAP,
            JAR_NAME_WX, JAR_NAME_ZM, JAR_NAME_ALIPAY, JAR_NAME_GDT_SPLASH, JAR_NAME_GDT_COMPETE, JAR_NAME_GDT_TEMPLET, JAR_NAME_GDT_NEW2};

    public static final String KEY_SPLASH_START_TIME = "splashStartMinute";
    public static final String KEY_SPLASH_MININTER_TIME = "minInterTime";
    public static final String KEY_SPLASH_TAG = "sp";
    public static final String KEY_CH = "ch";
    public static final String KEY_B_TOTAL = "b_total";

    /**
     * Public and non-final, so other code can change this limit at run time; it starts at 2.
     */
    public static int failedMaxCount = 2;

    /**
     * These totals are public mutable statics that start at 1; nothing in this class changes them.
     */
    public static int b_total = 1;
    public static int sp_total = 1;
    public static int ch_total = 1;

    private static ArrayList<HashMap<String, String>> factoryData = new ArrayList<HashMap<String, String>>();

    public static int sp_app_total = 1;
    public static String KEY_SP_APP_TOTAL = "sp_app_total";
    /**
     * Non-final and initialised from JAR_NAME_AL, so it holds "al" until other code reassigns it.
     */
    public static String KEY_SPLASH_APP_NAME = JAR_NAME_AL;
    public static String KEY_SPLASH_APP_NAME_3 = "sl_3";

    public static final String KEY_CH_NAME = "cl";
    public static final String KEY_BANNER_NAME = "bl";
    public static final String KEY_SPLASH_NAME = "sl";
    public static final String KEY_ICON_NAME = "ic";
    public static final String KEY_TRYLUCKY_NAME = "trylucky";
    public static final String KEY_CON = "con";

    public static final String KEY_SUB_CON = "subcon";
    public static final String KEY_BDCC = "bdallice";
    public static final String KEY_CH_TOTAL = "ch_total";
    public static final String KEY_CH_LASTTYPE = "lasttype";
    public static final String KEY_SP_TOTAL = "sp_total";

    public static final String KEY_TITLE = "title";
    public static final String KEY_POS = "pos";
    public static final String KEY_TIME = "time";
    public static final String KEY_FLAG = "flag";

    public static final String KEY_CODE_TIME = "codetime";
    public static final String KEY_FAILE_COUNT = "failedcount";

    public static final String KEY_LASTTIME = "lasttime";
    public static final String KEY_HOT_TIME = "hottime";
    public static final String KEY_BID = "bid";
    public static final String KEY_REWARD = "reward_";
    public static final String KEY_REWARD_SETTING = "lookActivity";
    public static final String KEY_BANNER_SHOW_STATUS = "sp_banner_show_status";
    public static final String KEY_BANNER_SHOW_CONTROL = "bsc16022";

    public static final String KEY_BAN_SC_TIME = "scti";

    /**
     * Returns null when the pay-status gate refuses, when no class name is resolved, when a
     * version or availability gate fails, or when getInstance yields nothing. A non-null result
     * has setAdPlatId(type) applied. Some types call this method again with 17, 31 or 1, and those
     * nested calls pass through the same pay-status gate and table lookup.
     */
    public static AvdsFactory getFactoryByType(Context context, int type) {
        Log.d(TAG, "getFactoryByType:_" + type + ", " + (context));
        boolean isVip = PayStatusChecker.isVip(context);
        boolean firstEnter = PayStatusChecker.isFirstEnterInDueFreePay(context);
        Log.d(TAG, "getFactoryByType: vip = " + isVip + ", " + firstEnter);
        // Refusal needs both conditions: a VIP user is never refused here, and neither is a
        // non-VIP user who is not in the first-entry state.
        if (!isVip && firstEnter) {
            Log.d(TAG, "getFactoryByType: .......checkIsFirstEnterInDueFreePay");
            return null;
        }
        // Every ReflectLoader.loadClass call below relies on this loader, so it is set to the
        // application's class loader before any lookup, but only when no loader is set yet.
        if (ReflectLoader.classLoader == null) {
            ClassLoader cloader = context.getApplicationContext().getClassLoader();
            ReflectLoader.classLoader = cloader;
        }
        String jarName = null;
        String factoryClassName = "";

        // Each row maps "con" (the type as a decimal string) to "jn" (jar name) and "jf" (factory
        // class name). A matching row takes priority over the switch, so it can redirect any type
        // to a different jar or class.
        ArrayList<HashMap<String, String>> mFactoryData = FactoryData.getFactoryData(false, context);

        boolean found = false;
        for (int i = 0; i < mFactoryData.size(); i++) {
            Map<String, String> map = mFactoryData.get(i);
            // Compares decimal text: type 10 matches a "con" of "10" but not "010". The first
            // matching row wins, and a row with no "jf" leaves factoryClassName null, which
            // returns null further down.
            if ((Integer.valueOf(type)).toString().equals(map.get("con"))) {
                jarName = map.get("jn");
                factoryClassName = map.get("jf");
                found = true;
                break;
            }
        }
        // The switch runs only when no table row matched. An unlisted type leaves factoryClassName
        // as "", which the empty-name check after the switch turns into null.
        if (!found) {
            Log.d(TAG, "type:_" + type);
            switch (type) {
                //广点通
                case 10:
                    // Types 15 and 16 share the next assignment; only type 15 later gets the
                    // SdkInitHelper call and the jar-version check.
                    jarName = JAR_NAME_GDT;
                    factoryClassName = "com.galtenor.kxqp.avds.guangdiantong.GdtFactory";
                    break;

                //穿山甲
                case 15:
                case 16:
                    jarName = JAR_NAME_JRTT;
                    factoryClassName = "com.galtenor.kxqp.avds.jinritoutiao.JrttFactory";
                    break;
                // Only the jar name is set, so factoryClassName stays "" and this type always ends
                // with null; case 2 below behaves the same.
                case 7:
                    jarName = "loadJdJar";
                    break;
                //穿山甲新的sdk
                case 31:
                    jarName = JRTT_NEW_NAME;
                    factoryClassName = "com.galtenor.kxqp.avds.jrttnew.JrttNewFactory";
                    break;
                //oppo
                case 35:
                    // The base jar is loaded only when its check class is missing, so repeat calls
                    // do not load it again.
                    if (ReflectLoader.loadClass("com.galtenor.kxqp.common.BaseJarCheckUtil") == null) {
                        InitialData.getInstance(context).loadDynamicJar(JAR_NAME_BASE,
                                "com.galtenor.kxqp.common.BaseJarCheckUtil");
                    }
                    jarName = JAR_NAME_OPPO_AD;
                    factoryClassName = "com.galtenor.kxqp.avds.oppoAd.OppoAdFactory";
                    break;
                case 50:
                    jarName = JAR_NAME_MIMO;
                    factoryClassName = "com.galtenor.kxqp.avds.mimo.MimoAvdFactory";
                    break;
                //百度
                case 1:
                    // Preferences are initialised before deleteBaiduDynamicFile runs, and the
                    // files are deleted on every switch-path resolution of type 1, including the
                    // nested call made by type 52.
                    SoftPreferences.getInstance().init(context);

                    factoryClassName = "com.galtenor.kxqp.avds.baidu.BdFactory";
                    jarName = JAR_NAME_BAI_DU;
                    deleteBaiduDynamicFile(context);
                    break;
                case 2:
                    jarName = "wdj";
                    break;
                case 5:
                    jarName = JAR_NAME_JC;
                    factoryClassName = "com.galtenor.kxqp.avds.jicheng.JcFactory";
                    Log.d(TAG, "type:_jc" + type);
                    break;
                case 11:
                    jarName = JAR_NAME_CC;
                    factoryClassName = "com.galtenor.kxqp.avds.commercial_cash.CcFactory";
                    break;
                case 4:
                    jarName = JAR_NAME_ZH;
                    factoryClassName = "com.galtenor.kxqp.avds.zhanghong.ZhFactory";
                    Log.d(TAG, "type:_zh" + type);
                    break;
                case 6://阿里妈妈
                    jarName = JAR_NAME_AL;
                    factoryClassName = "com.galtenor.kxqp.avds.alimama.AliFactory";
                    break;
                case 8://facebook
                    jarName = JAR_NAME_FB;
                    factoryClassName = "com.galtenor.kxqp.avds.facebook.FbFactory";
                    break;
                case 9://admob
                    jarName = JAR_NAME_ADMOB;
                    factoryClassName = "com.galtenor.kxqp.avds.admob.AdmobFactory";
                    break;
                case 12:
                    jarName = JAR_NAME_MT;
                    factoryClassName = "com.galtenor.kxqp.avds.meitu.MtFactory";
                    break;
                case 18:
                    jarName = JAR_NAME_XF;
                    factoryClassName = "com.galtenor.kxqp.avds.xunfei.XfFactory";
                    break;
                case 19:
                    jarName = JAR_NAME_PP;
                    factoryClassName = "com.galtenor.kxqp.avds.pphelper.PpFactory";
                    break;
                case 20: //引诚
                    jarName = JAR_NAME_YC;
                    factoryClassName = "com.galtenor.kxqp.avds.yincheng.YcFactory";
                    break;
                case 21: //酷显
                    jarName = JAR_NAME_KX;
                    factoryClassName = "com.galtenor.kxqp.avds.kuxian.KxFactory";
                    break;
                case 22:
                    jarName = JAR_NAME_IT;
                    factoryClassName = "com.galtenor.kxqp.avds.imageter.ItFactory";
                    break;
                case 23: //有滋
                    jarName = JAR_NAME_YZ;
                    factoryClassName = "com.galtenor.kxqp.avds.youzi.YzFactory";
                    break;
                case 24: //联商
                    jarName = JAR_NAME_LS;
                    factoryClassName = "com.galtenor.kxqp.avds.lianshang.LsFactory";
                    break;
                case 25: //弘途
                    jarName = JAR_NAME_HT;
                    factoryClassName = "com.galtenor.kxqp.avds.hongtu.HtFactory";
                    break;
                case 26:
                    jarName = JAR_NAME_LM;
                    factoryClassName = "com.galtenor.kxqp.avds.luomi.LmFactory";
                    break;
                case 27: //AV
                    jarName = JAR_NAME_AV;
                    factoryClassName = "com.galtenor.kxqp.avds.adview.AvFactory";
                    break;
                case 28:
                    jarName = JAR_NAME_ZM;
                    factoryClassName = "com.galtenor.kxqp.avds.zhuomeng.ZmFactory";
                    break;
                case 29://广点通开屏
                    jarName = JAR_NAME_GDT_SPLASH;
                    // If the gdtnew factory class is already loadable, the _new splash class is
                    // preferred and the jar switches to JAR_NAME_GDTNEW; when that class is absent
                    // the older splash class is used from JAR_NAME_GDT_SPLASH. Otherwise a single
                    // nested call with type 17 loads the gdtnew jar.
                    Class tempANew = ReflectLoader.loadClass("com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory");
                    Log.d(TAG, "getFactoryByType: aClass = " + tempANew);
                    if (tempANew != null) {
                        factoryClassName = "com.galtenor.kxqp.avds.guangdiantongsplash_new.GdtSplashFactory";
                        Class aClass = ReflectLoader.loadClass(factoryClassName);
                        if (aClass != null) {
                            jarName = JAR_NAME_GDTNEW;
                        } else {
                            factoryClassName = "com.galtenor.kxqp.avds.guangdiantongsplash.GdtSplashFactory";
                        }
                    } else {
                        // gdtNewLoaded is shared with cases 32, 33, 36 and 52 and is only ever
                        // incremented here. Once any of them has tried, later calls whose gdtnew
                        // class is still missing skip this branch, keep factoryClassName as "" and
                        // return null.
                        if (gdtNewLoaded == 0) {
                            AvdsFactory aNew = getFactoryByType(context, 17);
                            Log.d(TAG, "getFactoryByType: factoryByType = " + aNew);
                            // The counter goes up whether or not the nested call succeeded, so a
                            // failed attempt also blocks later attempts.
                            gdtNewLoaded++;

                            // A null nested result leaves factoryClassName as "", so this call
                            // returns null too.
                            if (aNew != null) {
                                factoryClassName = "com.galtenor.kxqp.avds.guangdiantongsplash_new.GdtSplashFactory";
                                Class aClass = ReflectLoader.loadClass(factoryClassName);
                                if (aClass != null) {
                                    jarName = JAR_NAME_GDTNEW;
                                } else {
                                    factoryClassName = "com.galtenor.kxqp.avds.guangdiantongsplash.GdtSplashFactory";
                                }
                            }
                        }
                    }
                    break;
                case 32://广点通开屏
                    // Follows the same decision path as case 29, but with the compete-splash class
                    // names and JAR_NAME_GDT_COMPETE as the fallback jar.
                    jarName = JAR_NAME_GDT_COMPETE;
                    Class tempA = ReflectLoader.loadClass("com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory");
                    Log.d(TAG, "getFactoryByType: aClass = " + tempA);
                    if (tempA != null) {
                        factoryClassName = "com.galtenor.kxqp.avds.gdtcompetesplash_new.GdtSplashCompeteFactory";
                        Class aClass = ReflectLoader.loadClass(factoryClassName);
                        if (aClass != null) {
                            jarName = JAR_NAME_GDTNEW;
                        } else {
                            factoryClassName = "com.galtenor.kxqp.avds.gdtcompetesplash.GdtSplashCompeteFactory";
                        }
                    } else {
                        if (gdtNewLoaded == 0) {
                            AvdsFactory aNew = getFactoryByType(context, 17);
                            Log.d(TAG, "getFactoryByType: factoryByType = " + aNew);
                            gdtNewLoaded++;

                            if (aNew != null) {
                                factoryClassName = "com.galtenor.kxqp.avds.gdtcompetesplash_new.GdtSplashCompeteFactory";
                                Class aClass = ReflectLoader.loadClass(factoryClassName);
                                if (aClass != null) {
                                    jarName = JAR_NAME_GDTNEW;
                                } else {
                                    factoryClassName = "com.galtenor.kxqp.avds.gdtcompetesplash.GdtSplashCompeteFactory";
                                }
                            }
                        }
                    }
                    break;
                case 33://广点通模板广告

                    // Follows the same path as case 29, using the template native-ad class names
                    // and JAR_NAME_GDT_TEMPLET as the fallback jar.
                    jarName = JAR_NAME_GDT_TEMPLET;
                    Class cTempA = ReflectLoader.loadClass("com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory");
                    Log.d(TAG, gdtNewLoaded + "fetBannerAd getFactoryByType: aClass = " + cTempA);
                    if (cTempA != null) {
                        factoryClassName = "com.galtenor.kxqp.avds.gdttempletnativead_new.GdtnewFactory";
                        Class aClass = ReflectLoader.loadClass(factoryClassName);
                        if (aClass != null) {
                            jarName = JAR_NAME_GDTNEW;
                        } else {
                            factoryClassName = "com.galtenor.kxqp.avds.gdttempletnativead.GdtnewFactory";
                        }
                    } else {
                        if (gdtNewLoaded == 0) {
                            AvdsFactory aNew = getFactoryByType(context, 17);
                            Log.d(TAG, "getFactoryByType: factoryByType = " + aNew);
                            gdtNewLoaded++;

                            if (aNew != null) {
                                factoryClassName = "com.galtenor.kxqp.avds.gdttempletnativead_new.GdtnewFactory";
                                Class aClass = ReflectLoader.loadClass(factoryClassName);
                                if (aClass != null) {
                                    jarName = JAR_NAME_GDTNEW;
                                } else {
                                    factoryClassName = "com.galtenor.kxqp.avds.gdttempletnativead.GdtnewFactory";
                                }
                            }
                        }
                    }
                    Log.d(TAG, "fetBannerAd getFactoryByType: " + gdtNewLoaded);
                    break;
                case 17://广点通新sdk
                    jarName = JAR_NAME_GDTNEW;
                    factoryClassName = "com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory";
                    break;

                case 36://广点通新2 sdk
                    // Follows the same path as case 29 with the guangdiantong2 class names;
                    // without a loadable _new class it stays on JAR_NAME_GDT_NEW2.
                    jarName = JAR_NAME_GDT_NEW2;
                    Class gdtNewJar = ReflectLoader.loadClass("com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory");
                    Log.d(TAG, gdtNewLoaded + "fetBannerAd getFactoryByType: aClass = " + gdtNewJar);
                    if (gdtNewJar != null) {
                        factoryClassName = "com.galtenor.kxqp.avds.guangdiantong2_new.GdtnewFactory";
                        Class aClass = ReflectLoader.loadClass(factoryClassName);
                        if (aClass != null) {
                            jarName = JAR_NAME_GDTNEW;
                        } else {
                            factoryClassName = "com.galtenor.kxqp.avds.guangdiantong2.GdtnewFactory";
                        }
                    } else {
                        if (gdtNewLoaded == 0) {
                            AvdsFactory aNew = getFactoryByType(context, 17);
                            Log.d(TAG, "getFactoryByType: factoryByType = " + aNew);
                            gdtNewLoaded++;

                            if (aNew != null) {
                                factoryClassName = "com.galtenor.kxqp.avds.guangdiantong2_new.GdtnewFactory";
                                Class aClass = ReflectLoader.loadClass(factoryClassName);
                                if (aClass != null) {
                                    jarName = JAR_NAME_GDTNEW;
                                } else {
                                    factoryClassName = "com.galtenor.kxqp.avds.guangdiantong2.GdtnewFactory";
                                }
                            }
                        }
                    }
                    Log.d(TAG, "fetBannerAd getFactoryByType: " + gdtNewLoaded);
                    break;

                //字节跳动
                case 37:
                // All these types share one factory class; the getInstance call below passes the
                // type in, for example getInstance(context, 40), so one class can serve each of
                // them.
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
                    // This jar name triggers the jrttnew availability gate further down before any
                    // class is loaded.
                    jarName = JRTT_NEW_NAME;
                    factoryClassName = "com.galtenor.kxqp.avds.jrttnew.JrttNewFactory37";
                    break;

                case 48:
                    // Type 48 sits inside the 37–49 range, but the two-argument getInstance branch
                    // excludes it because it maps to a different factory.
                    jarName = JAR_KS;
                    factoryClassName = "com.galtenor.kxqp.avds.ks.KsFactory";
                    break;
                case 53:
                    //广点通平台Sdk
                    jarName = JAR_NAME_GDTNEW;
                    // Uses the gdtnew jar directly, with no check for the gdtnew factory class and
                    // no nested call.
                    factoryClassName = "com.galtenor.kxqp.avds.gdtnewplatform.GdtnewPlatFormFactory";
                    break;
                case 55:
                    //CBX Sdk
                    jarName = JAR_NAME_CBX;
                    // Unlike cases 29–36, this case does not check gdtNewLoaded, so a nested
                    // type-17 call is made every time the gdtnew class is missing; a null result
                    // leaves the name "" and the method returns null.
                    Class tempACBX = ReflectLoader.loadClass("com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory");
                    DebugLogger.d(TAG, "getFactoryByType: aClass9=" + tempACBX);
                    if (tempACBX != null) {
                        factoryClassName = "com.galtenor.kxqp.avds.cbx.CBXFactory";
                    } else {
                        AvdsFactory factoryByType = getFactoryByType(context, 17);
                        DebugLogger.d(TAG, "getFactoryByType:CBX factoryByType = " + factoryByType);
                        if (factoryByType != null) {
                            factoryClassName = "com.galtenor.kxqp.avds.cbx.CBXFactory";
                        }
                    }
                    break;
                case 52:
                    jarName = JAR_NAME_JUHE;

                    // All three classes must already be loadable; if any is missing, nested calls
                    // for types 17, 31 and 1 run. All three run even when an earlier one returns
                    // null, and each goes through its own gates, such as the version checks for 31
                    // and 1.
                    Class tempACGTC = ReflectLoader.loadClass("com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory");
                    Class tempJRTTC = ReflectLoader.loadClass("com.galtenor.kxqp.avds.jrttnew.JrttNewFactory");
                    Class tempBDC = ReflectLoader.loadClass("com.galtenor.kxqp.avds.baidu.BdFactory");
                    Log.d(TAG, "getFactoryByType: JUHE aClass6=" + tempACGTC + ", aClass7=" + tempJRTTC + ", " + tempBDC);
                    if (tempACGTC != null && tempJRTTC != null && tempBDC != null) {
                        factoryClassName = "com.galtenor.kxqp.avds.juhe.JuheFactory";
                    } else {
                        if (gdtNewLoaded == 0) {
                            AvdsFactory aNew = getFactoryByType(context, 17);
                            AvdsFactory aNew1 = getFactoryByType(context, 31);
                            AvdsFactory aNew2 = getFactoryByType(context, 1);
                            if (aNew != null && aNew1 != null && aNew2 != null) {
                                factoryClassName = "com.galtenor.kxqp.avds.juhe.JuheFactory";
                                // Here the shared counter rises only when all three nested calls
                                // succeed, so a failed attempt lets a later call try again, unless
                                // another case has already raised the counter.
                                gdtNewLoaded++;
                            }
                        }
                    }
                    break;
            }
        }
        // Covers three cases: null from a table row without "jf", the literal text "null", and the
        // "" left by unmatched or name-less cases.
        if (factoryClassName != null) {
            if ("null".equals(factoryClassName) || "".equals(factoryClassName)) {
                return null;
            }
        } else {
            return null;
        }
        // SdkInitHelper runs before the version gates, so it is called even if a gate below then
        // returns null.
        if (type == 15 || type == 20 || type == 23 || type == 24) {
            SdkInitHelper.init(context);
        }
        // The jar's stored version is read as text and parsed; anything below 7 returns null, so
        // "6" is rejected and "7" passes.
        if (type == 15 && !TextUtils.isEmpty(jarName)) {
            SoftPreferences sSoftPreferences = SoftPreferences.getInstance();
            sSoftPreferences.init(context);
            //版本是否最新
            String currentVersion = sSoftPreferences.getString(jarName);
            int ver = 7;
            int vercode = Integer.parseInt(currentVersion);
            if (vercode < ver) {
                return null;
            }
        }
        // Applies to any path that ends on the "bd" jar, table rows included; a stored version of
        // 39 returns null, while 40 passes.
        if (JAR_NAME_BAI_DU.equals(jarName)) {
            int currentVersion = SoftPreferences.getJarVersion(context, JAR_NAME_BAI_DU);
            int ver = 40;
            if (currentVersion < ver) {
                return null;
            }
        }
        // This first attempt only sees classes already visible to the loader; a miss is handled by
        // dynamic loading further down, after the jrttnew gate.
        Class aClass = ReflectLoader.loadClass(factoryClassName);
        Log.d(TAG, "getFactoryByType: aClass = " + aClass);
        // The gate runs before any dynamic load, so enabledComponent is told whether the factory
        // class is already loaded. It passes only if the loader reports the ads usable, the SDK
        // activity class in the string is loadable and the jrttnew jar version is at least 26;
        // otherwise the method returns null.
        if (JRTT_NEW_NAME.equals(jarName)) {
            JrttNewSdkLoader jrttNewSdkLoader = JrttNewSdkLoader.getInstance();
            jrttNewSdkLoader.enabledComponent(context, aClass != null);
            boolean jrttNewAdCanUse = jrttNewSdkLoader.isJrttNewAdCanUse();
            Class tempHoustActy = ReflectLoader.loadClass("com.bytedance.sdk.openadsdk.activity.base.TTFullScreenExpressVideoActivity");

            Log.d(TAG, "getFactoryByType: jrttNewAdCanUse = " + jrttNewAdCanUse + ", " + tempHoustActy);
            if (jrttNewAdCanUse && tempHoustActy != null && SoftPreferences.getJarVersion(context, "jrttnew") >= 26) {
            } else {
                return null;
            }
        }
        Log.d(TAG, "getFactoryByType: jarName = " + jarName + ", aClass = " + aClass);
        // On a miss the jar is loaded and the class is looked up again; with no jar name only the
        // lookup is repeated.
        if (aClass == null) {
            if (!TextUtils.isEmpty(jarName)) {
                InitialData.getInstance(context).loadDynamicJar(jarName, factoryClassName);
            }
            aClass = ReflectLoader.loadClass(factoryClassName);
        }
        Log.d(TAG, "getFactoryByType: " + jarName + ", " + factoryClassName + ", " + aClass);
        AvdsFactory factory = null;

        // For types 37 to 49 except 48, the factory is first built with getInstance(Context, int)
        // so it receives its type; a null result falls through to the one-argument form below.
        if (type >= 37 && type <= 49 && type != 48) {
            factory = (AvdsFactory) ReflectLoader.invoke(new Class<?>[]{Context.class, int.class},
                    new Object[]{context, type}, "getInstance", aClass);
        }
        // Every other type, and any two-argument attempt that returned null, uses
        // getInstance(Context).
        if (factory == null) {
            factory = (AvdsFactory) ReflectLoader.invoke(new Class<?>[]{Context.class},
                    new Object[]{context}, "getInstance", aClass);
        }
        // Stamps the requested type on the factory, so a factory found through a table row or a
        // nested call still reports the type it was asked for.
        if (factory != null) {
            factory.setAdPlatId(type);
        }
        // This runs after the factory already exists and does not change the result. If an asset
        // jar exists, it is loaded and its asset is opened only to log the stream, and any
        // exception is printed and swallowed.
        boolean click = InitialData.hasAssetJar(context, jarName);
        if (click) {
            InitialData.getInstance(context).loadAssetJar(jarName, factoryClassName, null);
            String asseets = InitialData.getAssetJarName(jarName);
            try {
                InputStream open = context.getApplicationContext().getAssets().open(asseets);
                Log.d(TAG, "getFactoryByType: open = " + open + ", " + jarName + ", " + asseets);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getFactoryByType: adsFactory = " + factory + (factory != null ? ", adPlat = " + factory.getAdPlatId() : "") + ", type = " + type + ", " + jarName);
        return factory;
    }

    /**
     * Reads the stored version of the "gdtnew" jar and reports true at 63 or above, so 62 gives
     * false and 63 gives true.
     */
    private static boolean canUseNewJar(Context context) {
        int gdtnew = SoftPreferences.getJarVersion(context, "gdtnew");
        Log.d(TAG, "canUseNewJar: " + gdtnew);
        return gdtnew >= 63;
    }

    /**
     * A process-wide counter shared by the gdtnew-dependent cases in getFactoryByType; it starts
     * at 0 and nothing in this class resets it, so the nested type-17 fallback in cases 29, 32, 33
     * and 36 is tried only while it is still 0.
     */
    private static int gdtNewLoaded = 0;

    /**
     * Only types 1 and 3 map to a bid, each to its own digits; any other type, such as 2, gives
     * null, so callers must handle a null bid.
     */
    public static String convertBid(int type) {
        String bid;
        switch (type) {
            case 1:
                bid = "1";
                break;
            case 3:
                bid = "3";
                break;
            default:
                bid = null;
                break;
        }
        return bid;
    }

    /**
     * 删除百度的动态包
     */
    private static void deleteBaiduDynamicFile(Context application) {
        // Builds two paths, a jar under a folder in the app's data directory and a native library
        // under a folder in its files directory, and deletes each one only if it exists. Any
        // exception is printed and swallowed, so a failed delete never stops the lookup that
        // called this.
        try {
            String folds = "app_baidu_ad_sdk";
            String curPageName = application.getApplicationInfo().dataDir;
            File bdDexFile = new File(curPageName + File.separator + folds + File.separator + "security_sdk_dex.jar");
            folds = "com.sofire.zlu";
            File zjsDexFile = new File(application.getFilesDir() + File.separator + folds + File.separator + "libzlusec3428.so");
            Log.d(TAG, "deleteBaiduDynamicFile: filePath = " + bdDexFile.getAbsolutePath() + ", exits = " + bdDexFile.exists() +
                    ", " + zjsDexFile.getAbsolutePath() + ", " + zjsDexFile.exists());
            if (bdDexFile.exists()) {
                FileDeleter.delete(bdDexFile);
            }
            if (zjsDexFile.exists()) {
                FileDeleter.delete(zjsDexFile);
            }
            Log.d(TAG, "deleteBaiduDynamicFile: bdDexFile = " + bdDexFile.exists() + ", " + zjsDexFile.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins a key and an id with an underscore: getPref(KEY_BID, 2) gives "bid_2". A key that
     * already ends in "_", such as KEY_REWARD, gives a double underscore: "reward__2".
     */
    public static String getPref(String string, int id) {
        return string + "_" + id;
    }
}
