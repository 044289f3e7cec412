/*
 * Loads a bundled asset, recommend.json, and uses it to replace two public static package-name
 * arrays here and the blacklist array in BlackListConfig. loadAppListFromConfig first reads the
 * whole asset into a string. It then parses that string as a JSON object whose "data" object may
 * hold a "hotList" and a "forbidList" array. The first 50 hotList entries become firstPackageList,
 * any entries past index 49 become secondPackageList, and a non-empty forbidList becomes
 * BlackListConfig.blackList. A missing, unreadable or malformed file, or an absent or empty list,
 * leaves the matching array as it was.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.config.BlackListConfig;
import com.mibelor.dualaid.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lists are public mutable statics with no synchronization. Each load assigns freshly built
 * arrays instead of editing the old ones, so a reader already holding an earlier array reference
 * keeps seeing that whole array.
 */
public class AppListConfig {
    /**
     * File reading and JSON parsing both run on the calling thread. Every Exception is caught and
     * printed, so a caller gets no signal of failure and cannot tell from the call whether any
     * list changed.
     */
    public static void loadAppListFromConfig(Context context) {
        Log.d("GuideAddConstants", "initAppListFromConfig: start");
        // Stays null if opening or reading the asset fails, which makes the whole parse step below
        // skip.
        String hotJsonStr = null;
        // getApplicationContext() is used only to reach the asset manager. Try-with-resources
        // closes the reader and then the stream even when reading throws. InputStreamReader
        // decodes with the platform default charset.
        try (InputStream is = context.getApplicationContext().getAssets().open("recommend.json");
             InputStreamReader isr = new InputStreamReader(is)) {
            StringBuilder builder = new StringBuilder();
            // Reads in chunks of up to 1024 chars and appends only the count each read reports.
            // For instance, a 2500-char file could arrive as 1024, 1024 and 452 before read
            // returns -1.
            char[] buffer = new char[1024];
            int len;
            // The loop stops only at end of stream, when read returns -1.
            while ((len = isr.read(buffer, 0, buffer.length)) >= 0) {
                builder.append(buffer, 0, len);
            }
            hotJsonStr = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("GuideAddConstants", "initAppListFromConfig: parse file over");

        // TextUtils.isEmpty treats both null and a zero-length file as nothing to parse, so all
        // current arrays are left untouched.
        if (!TextUtils.isEmpty(hotJsonStr)) {
            try {
                // A top-level value that is not a JSON object throws JSONException here; it is
                // caught below and nothing is changed.
                JSONObject dataJson = new JSONObject(hotJsonStr);
                // optJSONObject returns null for a missing or non-object "data" key instead of
                // throwing, so such a file changes nothing.
                JSONObject data = dataJson.optJSONObject("data");
                if (data != null) {
                    JSONArray hotListArr = data.optJSONArray("hotList");
                    LogUtil.log("GuideAddConstants", "initAppListFromConfig: hotList = " + hotListArr);
                    // An absent or empty hotList leaves both package lists untouched, so an empty
                    // array in the file cannot clear them.
                    if (hotListArr != null && hotListArr.length() > 0) {
                        // The first array is capped at 50 slots: 30 entries give a 30-slot array,
                        // and 120 entries give 50.
                        String[] temp = new String[hotListArr.length() > 50 ? 50 : hotListArr.length()];
                        for (int i = 0; i < hotListArr.length() && i < 50; i++) {
                            // optString converts a non-string entry to text rather than throwing.
                            String packageName = hotListArr.optString(i);
                            temp[i] = packageName;
                        }
                        // The field is replaced by the new array rather than filled in place.
                        AppListConfig.firstPackageList = temp;
                        Log.d("GuideAddConstants", "initAppListFromConfig: PACKAGE_ARR_FIRST = " + AppListConfig.firstPackageList.length);

                        // Only a hotList longer than 50 entries touches secondPackageList. With 50
                        // or fewer entries, secondPackageList keeps its previous contents while
                        // firstPackageList comes from the file.
                        if (hotListArr.length() > 50) {
                            // Holds the overflow. For 120 entries it gets 70 slots, filled from
                            // file indices 50 to 119 through the j + 50 offset.
                            String[] temp2 = new String[hotListArr.length() - 50];
                            for (int j = 0; j < hotListArr.length() - 50; j++) {
                                String packageName = hotListArr.optString(j + 50);
                                temp2[j] = packageName;
                            }
                            AppListConfig.secondPackageList = temp2;
                            Log.d("GuideAddConstants", "initAppListFromConfig: PACKAGE_ARR_SECOND = " + AppListConfig.secondPackageList.length);
                        }
                    }

                    // forbidList is read from the same data object independently of hotList, so it
                    // still applies when hotList is missing or empty.
                    JSONArray forbidArray = data.optJSONArray("forbidList");
                    LogUtil.log("GuideAddConstants", "initAppListFromConfig: forbidList = " + forbidArray);
                    // Follows the same rule as hotList: absent or empty leaves
                    // BlackListConfig.blackList unchanged. Otherwise every entry is kept, with no
                    // cap.
                    if (forbidArray != null && forbidArray.length() > 0) {
                        String[] temp = new String[forbidArray.length()];
                        for (int i = 0; i < forbidArray.length(); i++) {
                            String packageName = forbidArray.optString(i);
                            temp[i] = packageName;
                        }
                        // Writes shared state owned by another class, replacing its whole array.
                        BlackListConfig.blackList = temp;
                        Log.d("GuideAddConstants", "initAppListFromConfig: blacklist = " + (BlackListConfig.blackList != null ? BlackListConfig.blackList.length : null));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("GuideAddConstants", "initAppListFromConfig: end");
    }

    /**
     * Built-in defaults, used until a load replaces them. The array has exactly 50 entries, the
     * same cap the loader applies to hotList.
     */
    public static String[] firstPackageList = new String[]{
            "com.tencent.mm",
            "com.yicong.ants",
            "zanyouninesix.say",
            "com.chain.tourist.master",
            "com.taobao.taobao",
            "com.ifreetalk.ftalk",
            "com.eg.android.AlipayGphone",
            "com.chain.tourist.xrs",
            "com.jingdong.app.mall",
            "com.ss.android.ugc.aweme",
            "com.taobao.idlefish",
            "com.tencent.mobileqq",
            "com.kuaishou.nebula",
            "com.xunmeng.pinduoduo",
            "com.kuodong.ninesix.say",
            "com.smile.gifmaker",
            "com.pggcn.pggvideo",
            "com.sankuai.meituan.meituanwaimaibusiness",
            "com.sina.weibo",
            "com.ninesixshop.say",
            "com.blockchainvault",
            "cn.xuexi.android",
            "com.unionpay",
            "com.aniversary.videoline",
            "com.yestuyouyixiang.tuyou",
            "com.ss.android.ugc.aweme.lite",
            "com.jlsh.internation",
            "com.buli",
            "com.jd.jdlite",
            "com.taobao.litetao",
            "com.miaojiahui.strategy",
            "com.example.mainapp",
            "com.netease.sky",
            "com.chain.tourist.tll",
            "com.immomo.momo",
            "com.faxianhui.strategy",
            "cn.weizhennic.plus",
            "com.jd.pingou",
            "me.ele.napos",
            "com.youlin.app",
            "com.hjst.app",
            "com.zhongye.jnb",
            "com.zhilingshenghuo.app",
            "com.taptap",
            "com.netease.sky.huawei",
            "com.tencent.wework",
            "com.cd.eate.ktv",
            "com.netease.sky.vivo",
            "com.alibaba.android.rimet",
            "com.kidswant.ss",
    };


    /**
     * Default overflow list, used until a hotList longer than 50 entries replaces it. Together
     * with firstPackageList it forms one ordered list split at index 50.
     */
    public static String[] secondPackageList = new String[]{
            "cn.longmaster.pengpeng",
            "com.sat21.global.pro",
            "com.xingin.xhs",
            "com.netease.sky.nearme.gamecenter",
            "me.ele",
            "com.example.youxyouy",
            "com.lilithgames.rok.offical.cn",
            "com.sankuai.meituan",
            "com.gbits.atm.leiting",
            "com.aoyou.victory_android",
            "com.pingan.lifeinsurance",
            "com.guoao.youxuan",
            "com.whwy.equchong",
            "com.shibo.bx",
            "com.example.hmapp",
            "com.sunboxsoft.charge.institute",
            "com.caike.ticket",
            "com.zhunong.znapp.zhunong",
            "com.ccb.longjiLife",
            "com.tencent.wemeet.app",
            "com.ss.android.article.lite",
            "com.mc.yyshop",
            "tv.danmaku.bili",
            "com.sxdachun.entrepreneurial_world",
            "com.tencent.Meng",
            "com.xunmeng.merchant",
            "com.changyou.zzb",
            "com.netease.mkey",
            "com.catstart.android",
            "com.yiyou.ga",
            "com.tencent.karaoke",
            "cn.quxiaoyao.qxy",
            "com.example.csc",
            "cn.soulapp.android",
            "jp.naver.line.android",
            "com.netease.mhxyhtb",
            "com.microsight.kuaibu",
            "com.igt.usa",
            "com.moutai.mall",
            "com.kairui.discounts.gdlt",
            "com.tokshine.shortvideo",
            "com.kpkphlby1.videohl1",
            "com.vv51.mvbox",
            "cn.com.hkgt.gasapp",
            "com.wm.dmall",
            "com.igg.android.lordsmobile_cn",
            "com.jd.jrapp",
            "com.baidu.netdisk",
            "com.haowanzb.live",
            "com.thg.shop",
            "com.jqsj.xxsj",
            "com.aiouysj.phone.cj",
            "com.hizhg.tong",
            "com.android.bankabc",
            "com.life.wd",
            "com.tencent.fenghuang",
            "com.tencent.aoshi",
            "com.tmall.wireless",
            "com.gy.fuyao",
            "com.netease.moyi",
            "cc.xlstar.xuelistar",
            "com.mlyp.stt",
            "com.dianping.v1",
            "com.mtbook34.capp",
            "com.a3xh1.phoenix",
            "com.tencent.tmgp.wec",
            "com.chinamworld.main",
            "com.starnet.rainbow.cordova",
            "com.taobao.qianniu",
            "com.p1.mobile.putong",
            "io.starnetwork.app",
            "com.wuba.zhuanzhuan",
            "com.gxyzcwl.microkernel",
            "com.camelgames.superking.cn",
            "com.sankuai.meituan.merchant",
            "com.tencent.Mtown",
            "com.douban.frodo",
            "com.netease.gl",
            "com.anjuke.android.newbroker",
            "com.sina.weibog3",
            "com.superapp.nfpz",
            "com.sagacious.market",
            "com.lightricks.pixaloop",
            "com.tencent.tmgp.eyou.eygy",
            "com.soft.blued",
            "com.netease.sky.mi",
            "com.mihoyo.hyperion",
            "com.laoyouzhibo.app",
            "com.wsecar.wsjc",
            "com.hhshshop",
            "vip.mytokenpocket",
            "com.dragon.read",
            "com.keesail.leyou_shop.feas",
            "com.ss.android.article.news",
            "cn.gyyx.phonekey",
            "com.greenpoint.android.mc10086.activity",
            "com.aligames.sgzzlb.aligames",
            "com.taobao.live",
            "com.tencent.tmgp.sgqyz",
            "com.caihonghezi.www",
            "games.bee.app",
            "com.exodus.myloveidol.china",
            "com.sinovatech.unicom.ui",
            "org.telegram.messenger.web",
            "com.tuoluo.shijie",
            "com.taobao.etao",
            "com.whatsapp",
            "com.mosheng",
            "com.weipaitang.wpt",
            "com.netease.sky.aligames",
            "com.ss.android.ugc.live",
            "com.tencent.tmgp.pubgmhd",
            "com.plm.qmsq",
            "com.lili.sky",
            "com.quyum.store",
            "com.tencent.tmgp.sgame",
            "com.sina.wbsupergroup",
            "com.duigood.dshopsly",
            "com.kiki.sky.android",
            "com.example.galaxy",
            "com.meitukanglv.app",
            "com.ainimei.worldcity",
            "com.sankuai.meituan.takeoutnew",
            "com.netease.dhxy",
            "com.xingjiabi.shengsheng",
            "com.cmbchina.ccd.pluto.cmbActivity",
            "com.dingdonghixuan.app",
            "com.baidu.lbs.xinlingshou",
            "com.citiccard.mobilebank",
            "com.zhilianyugg.shly",
            "com.shijieyun.kuaikanba.app",
            "com.ximalaya.ting.android",
            "uni.UNIEB59BB0",
            "com.tgc.yingnai",
            "com.sankuai.mhotel",
            "com.ulic.misp.asp",
            "com.gbits.atm.huawei",
            "com.bankcomm.maidanba",
            "com.imaginer.yunji",
            "com.sabac.hy",
            "com.tyt.paydex",
            "com.anjuke.weiliaoke",
            "com.suning.mobile.ebuy",
            "com.achievo.vipshop",
            "uni.zyst.com",
            "com.common.fuce",
            "com.bbl.jyShortVideo",
            "com.jx.cmcc.ict.ibelieve",
            "com.m475448737.ive",
            "com.JUDj.longju.driver",
            "com.wodi.who",
            "com.hicorenational.antifraud",
            "com.tsh.mall.tt",
            "com.chinamworld.bocmbci",
            "com.sjm.detao",
            "com.netease.android.cloudgame",
            "com.baidu.tieba",
            "com.wjkj.loosrun",
            "com.sesame.zgjjgame.huawei",
            "com.midea.ccs",
            "com.app.aipass",
            "com.jxnews.wmjx",
            "com.aligames.sgzzlb.huawei",
            "com.valvesoftware.android.steam.community",
            "com.Hotel.EBooking",
            "com.ubei365.youbei",
            "com.jifen.qukan",
            "com.sencent.mm",
            "com.ixx.app",
            "com.app.xkx",
            "com.sankuai.meituan.dispatch.crowdsource",
            "com.jd.b2b",
            "com.netease.sky.m4399",
            "com.ztgame.bob",
            "com.tencent.Mengpro",
            "com.alibaba.mmcHmjs",
            "uni.UNI8BC23BB",
            "uni.UNI35CC040",
            "com.next.netcraft.m4399",
            "com.videogo",
            "com.netease.sky.bilibili",
            "com.ks1999.www",
            "com.lphtsccft",
            "carrot.chat.com",
            "com.zenmen.palmchat",
            "com.tencent.tmgp.gbits.atm",
            "com.app.jqg",
            "com.pingan.paces.ccms",
            "com.netease.XY2Pocket",
            "com.xs.fm",
            "com.jbdfw.huawei",
            "com.appprogram.huishenghuo",
            "com.rivergame.ap.worldbattle",
            "com.tencent.ig",
            "com.tencent.saoyao",
            "com.tencent.qqmusic",
            "com.alibaba.wireless",
            "com.netease.onmyoji",
            "com.onethingcloud.android",
            "com.eastmoney.android.berlin",
            "com.ataaw.tianyi",
            "com.gbits.atm.vivo",
            "com.app.lht",
            "com.mszmapp.detective",
            "com.earn.zysx",
            "com.wuba",
            "com.supercell.clashofclans.huawei",
            "io.dcloud.maiyatian",
            "com.netease.my",
            "plus.H50DA80B5",
            "com.aworld.shortvideo",
            "com.tencent.Qfarm",
            "me.yidui",
            "com.yinsx.yu",
            "com.netease.lglr",
            "com.sofunny.Sausage",
            "com.jd.mrd.jingming",
            "com.tencent.mtt",
            "com.linglu.lecheng",
            "com.jsy.secret",
            "com.haiba.video",
            "com.mk39.skyhack",
            "com.xcwlkj.jxljhs",
            "com.UCMobile",
            "com.feimao.app",
            "com.baidu.searchbox",
            "indi.mkkk.sky",
            "com.alibaba.icbu.app.aliexpress.seller",
            "com.hby.byb",
            "com.jkyd100.tsyd",
            "com.view.asim.enterprise",
            "com.capelabs.leyou",
            "com.thestore.main",
            "com.hailang.app",
            "com.bytedance.ls.merchant",
            "com.landicorp.jd.delivery",
            "io.xiaoshnegyi.app",
            "com.hsq.shouqianpay",
            "pi.browser",
            "com.dsyh.hbsc",
            "com.aiouysj.phone.zc",
            "com.supercell.clashofclans.uc",
            "com.st.tcnew",
            "com.zhihu.android",
            "com.tencent.yingnai",
            "com.wosai.cashbar",
            "com.anzhuojpzmg.ckhd.huawei",
            "com.twitter.android",
            "com.supercell.clashofclans.baidu",
            "com.tencent.news",
    };
}
