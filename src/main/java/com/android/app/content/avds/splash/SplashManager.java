/*
 * Decides whether a splash ad may be shown at a position, and turns splash ad lifecycle callbacks
 * into analytics events. isTimeOk reads frequency settings and last-shown timestamps from two
 * SharedPreferences files, then applies the VIP, new-user and switch-app checks. It logs a start
 * event and exactly one pass or fail event on every path. reportSplashEvent takes an action code
 * and a parameter map, builds BI reports plus two EventTracker messages, and keeps per-session
 * state (fill reported, click count, exposure flag, unique id) on the singleton. reset() must run
 * before each new splash session, or that state leaks from the previous ad into the next.
 */
package com.android.app.content.avds.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.apps.AdConfigCache;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.bean.AdBean;
import com.android.app.content.avds.test.TestAdHelper;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.interstitial.ShareHelper;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.FrequencyChecker;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.uuu.info.DAI;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.TouTiaoReporter;
import com.galtenor.kxqp.util.ParamBuilder;

import java.util.Map;

/**
 * One process-wide instance: the session fields below are shared by every caller, and launchCount
 * is static.
 */
public class SplashManager {
    private static final String TAG = "SplashManager";

    private static SplashManager instance;

    private NextListener listener;

    /**
     * Holds the pending 2-second exposure watchdog started after a show; a platform exposure
     * (1006) cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Status sent for main-screen splashes: 1 on cold start, baseStatus + 1 = 2 on warm start.
     */
    protected final int baseStatus = 1;
    /**
     * Static and capped at 2 by addLaunchStatus, so it only tells the first launch from later
     * ones.
     */
    private static int launchCount = 0;
    protected int adClickCount = 0;   //开屏广告点击统计
    /**
     * Ensures the "platform fill" BI event is sent once per session; only reset() clears it.
     */
    protected boolean fillReported = false;
    /**
     * Set by the platform exposure callback and read by the watchdog's onFinish to decide whether
     * to report a show failure.
     */
    protected boolean exposed = false;
    /**
     * Created on each show (1004) and attached to later exposure, click and close reports. It is
     * null until the first show.
     */
    private String uniqueId;
    /**
     * Counts request actions (1000) for logging only; reset() zeroes it.
     */
    private int loadCount = 0;
    private boolean enabled = false;

    /**
     * Builds the instance lazily and checks for null again inside the class lock, so concurrent
     * first calls do not each create one.
     */
    public static SplashManager getInstance() {
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }
        return instance;
    }

    private SplashManager() {
    }

    /**
     * Trace: the first call takes 0 to 1 (still cold), the second takes 1 to 2 (warm), and any
     * later call returns early because 2 > 1. The ">= 5" test therefore never decides the result.
     */
    public static void addLaunchStatus() {
        Log.d(TAG, "addLauchStatus: " + launchCount);
        int baseStatus = 1;
        if (launchCount > baseStatus || launchCount >= 5) return;
        launchCount++;
    }

    /**
     * True only while at most one launch has been recorded, including before any call (count 0).
     */
    public static boolean isColdStart() {
        return launchCount <= 1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public NextListener getListener(){
        return listener;
    }

    public void setListener(final NextListener listener) {
        this.listener = listener;
    }

    /**
     * Position 1 is the main-screen splash.
     */
    public boolean isMainTimeOk(Context context) {
        return isTimeOk(context, 1);
    }

    /**
     * 功能描述：判断广告频控时间判断
     *
     * @return 是否满足广告频控要求
     * @name: getTimeIsOk
     */
    public boolean isTimeOk(Context context, int position) {
        // Every return path below first sends this "check started" event, then exactly one pass or
        // fail event for the same position.
        LogUtil.logInfo(TAG, "getTimeIsOk: position = " + position);
        BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                .putKey("da_ad_type_new", "开屏广告")
                .putKey("da_ad_pull_status", "频控判断开始")
                .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                .apply("da_ad_event_show");

        // VIP广告位置屏蔽
        boolean isVip = VipChecker.isVip(context) || PU.isPaying(context) || VipChecker.isVipActive(context);
        // Any of the three VIP or paying checks rejects the position before preferences or
        // frequency counters are read.
        if (isVip) {
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", "开屏广告")
                    .putKey("da_ad_pull_status", "频控不满足")
                    .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_time_not_ok_reason", "VIP用户")
                    .apply("da_ad_event_show");
            return false;
        }

        boolean isTimeOk = false;
        long diffTime = 0L;

        // "adSwitcher" holds the per-position config values; "adSwitcherTime" holds last-shown
        // timestamps, which this method only reads.
        SharedPreferences sharedSp = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        SharedPreferences timeSp = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        //获取配置中ti字段
        String configKey = InitFactory.getPref("sl", position);
        // Both values default to 0 when the config was never saved. miniTime is in minutes, as the
        // threshold below shows.
        int ti = sharedSp.getInt(configKey + "time", 0);
        int miniTime = sharedSp.getInt(configKey + "minInterTime", 0);
        long curTime = System.currentTimeMillis();
        // A missing timestamp reads as 0, which makes the gap equal to the current epoch time and
        // so always large.
        long lastTime = timeSp.getLong(getLastTimeKey(position), 0L);

        LogUtil.logInfo(TAG, "getTimeIsOk: ti = " + ti + ", diffTime = " + Math.abs(curTime - lastTime) + ", lastTime = " + lastTime);

        // prepareFrequency is called for the same position before checkFrequency. The result is
        // computed here but may still be overridden by the early returns below.
        FrequencyChecker.prepareFrequency(context, position);
        //计算是否满足时间周期
        isTimeOk = FrequencyChecker.checkFrequency(context, ti, lastTime, miniTime, position);

        // checkOldMan uses its own numbering: position 4 maps to 8, position 5 to 13, and all
        // others pass through unchanged.
        int pos = position == 4 ? 8
                : position == 5 ? 13 : position;
        boolean checkOldMan = ShareHelper.getInstance().checkOldMan(context, pos);
        Log.d(TAG, "getTimeIsOk: checkOldMan = " + checkOldMan + ", timeIsOk = " + isTimeOk);
        // This rejection runs after the frequency check but wins over it, and it reports the "new
        // user" reason.
        if (!checkOldMan) {
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", "开屏广告")
                    .putKey("da_ad_pull_status", "频控不满足")
                    .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_time_not_ok_reason", "新用户")
                    .apply("da_ad_event_show");
            return false;
        }

        //切换应用特殊处理(需要先启动了双开应用才允许切换)
        if (position == 5 && !DualaidApkInfoUser.isLaunchAppSuccess(context)) {
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", "开屏广告")
                    .putKey("da_ad_pull_status", "频控不满足")
                    .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_time_not_ok_reason", "未启动过双开应用")
                    .apply("da_ad_event_show");
            return false;
        }

        // Applies a cross-position minimum gap only when the per-position check passed. For
        // positions other than 1, 4 and 5, diffTime stays 0, so any miniTime above 0 rejects them.
        if (isTimeOk) {
            long shortcutSplashLastTime = timeSp.getLong("shortcut_splash_lasttime", 0L);
            if (position == 1) {
                long homeSplashLastTime = timeSp.getLong("home_splash_lasttime", 0L);
                LogUtil.logInfo(TAG, "getTimeIsOk: shortcutSplashLastTime = " + shortcutSplashLastTime + ", " + homeSplashLastTime);
                // Position 1 measures from the nearer of the last shortcut and last home splash.
                // For example, shows 10 and 2 minutes ago give diffTime = 120000 ms.
                diffTime = Math.min(Math.abs(curTime - shortcutSplashLastTime), Math.abs(curTime - homeSplashLastTime));
            } else if (position == 4 || position == 5) {
                long mainSplashLastTime = timeSp.getLong("main_splash_lasttime", 0L);
                diffTime = Math.min(Math.abs(curTime - shortcutSplashLastTime), Math.abs(curTime - mainSplashLastTime));
            }
            // With miniTime 3 the threshold is 180000 ms, so a 120000 ms gap fails. With miniTime
            // 0 the threshold is 0 and no gap can fail.
            if (diffTime < miniTime * 60 * 1000L) {
                isTimeOk = false;
            }
        }

        LogUtil.logInfo(TAG, "getTimeIsOk: diffTime = " + (diffTime / 1000L / 60.0F) + ", min(" + diffTime + ")"
                + ", timeIsOk = " + isTimeOk
                + ", miniTime = " + miniTime);

        LogUtil.logInfo(TAG, "getTimeIsOk: end timeIsOk = " + isTimeOk);
        // The failure reason here is always "time not reached", even when the cross-position gap
        // was the cause.
        if (isTimeOk) {
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", "开屏广告")
                    .putKey("da_ad_pull_status", "频控满足")
                    .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .apply("da_ad_event_show");
        } else {
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", "开屏广告")
                    .putKey("da_ad_pull_status", "频控不满足")
                    .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_time_not_ok_reason", "频控时间未到")
                    .apply("da_ad_event_show");
        }

        return isTimeOk;
    }

    /**
     * 功能描述：处理开屏广告事件
     */
    public synchronized void reportSplashEvent(Context context,
                                               int what,
                                               Map<String, Object> map,
                                               int splashType,
                                               boolean realTime) {
        // Synchronized so the session fields and uniqueId change under the singleton's lock. The
        // action code `what` selects the branch below; splashType 1 to 5 names the position.
        // realTime chooses immediate or delayed EventTracker sends.
        LogUtil.logInfo(TAG, "handleSplashStatistic: " + what + ", " + map + ", "
                + splashType + ", thread-name = " + Thread.currentThread().getName());
        // A null map returns before any counter, flag or report changes.
        if (map == null) {
            Log.e(TAG, "handleSplashStatistic: map is null");
            return;
        }
        String tag = "";
        String priceParamObj = "";
        String priceObj = "";
        String winPriceStr = "";
        int price = 0;
        // The map must carry a numeric adPlat: a missing key becomes the text "null", and parseInt
        // throws on it.
        int adPlat = Integer.parseInt(String.valueOf(map.get("adPlat")));
        String adId = String.valueOf(map.get("adId"));
        tag = String.valueOf(map.get("tag"));
        Object factoryObj = map.get("factory");
        // Price is resolved only for show, fill, exposure, self-render exposure and click. For
        // other actions it stays 0.
        if (what == 1004 || what == 1001 || what == 1006
                || what == 1008 || what == 1005) {// 为了获取价格
            priceObj = String.valueOf(map.get("price"));
            priceParamObj = String.valueOf(map.get("price_param"));
            winPriceStr = String.valueOf(map.get("win_price")); //胜出广告的价格
            LogUtil.logInfo(TAG, "handleSplashResult: action = " + what + ", " + adPlat + ", " + adId + ", tag = " + tag + ", priceObj = " + priceObj + ", winPrice = " + winPriceStr + ", pricePObj = " + priceParamObj);
            // A digits-only win_price replaces price. For example, win_price "500" with price
            // "300" gives 500.
            if (!TextUtils.isEmpty(winPriceStr) && TextUtils.isDigitsOnly(winPriceStr)) {
                priceObj = winPriceStr;
            }
            // String.valueOf turns a missing key into "null", so that text is treated as absent
            // here. If price is absent, price_param survives: price_param "350" yields 350.
            if (!TextUtils.isEmpty(priceObj) && !priceObj.equalsIgnoreCase("null")) {
                priceParamObj = priceObj;
            }
            // isDigitsOnly rejects signs and decimals, so "-1" or "12.5" leaves price at 0.
            if (!TextUtils.isEmpty(priceParamObj) && TextUtils.isDigitsOnly(priceParamObj)) {
                price = Integer.parseInt(priceParamObj);
            }
        }
        // A missing or non-numeric factory gives -2, and the factory field is then left out below.
        int factory = parseIntSafe(factoryObj);
        Object layoutObj = map.get("layout");
        int layout = -1;
        if (layoutObj != null) {
            // The layout value must be an Integer when present; any other boxed type fails this
            // cast.
            layout = (int) layoutObj;
        }

        // Base JSON for the type-163 tracker event. Action-specific fields are added in the switch
        // before it is serialized.
        ParamBuilder paramsInLoad = ParamBuilder.obtain().init()
                .put("apkVer", DAI.getApkVersion(context))
                .put("adId", adId)
                .put("action", what)
                .put("tag", tag)
                .put("ty", AdControlManager.INSTANCE.getAdStrategyType("splash"));
        // Stays empty unless a layout is given. It becomes the message of the type-181 event,
        // which is sent only for show, click and self-render exposure.
        ParamBuilder paramsInLayout = ParamBuilder.obtain().init();
        if (layout != -1) {
            paramsInLayout.put("adId", adId).put("action", what).put("layout", layout);
        }
        // Only main-screen splashes carry a cold (1) or warm (2) status.
        if (splashType == 1) {
            final int status = isColdStart() ? baseStatus : baseStatus + 1;
            LogUtil.logInfo(TAG, "handleSplashStatistic: status : " + status);
            paramsInLoad.put("status", status);
        }
        if (factory >= 0) {
            paramsInLoad.put("factory", factory);
        }
        int adPlatValue = adPlat;
        // For platform 28 the ad id itself is used as the tracker platform, so that id must be
        // numeric.
        if (adPlat == 28) {
            adPlatValue = Integer.parseInt(adId);
        }
        EventTracker eventRecorder = EventTracker.getInstance().newEvent()
                .setType(163).setPlatform(adPlatValue).setPosition(splashType);
        EventTracker eventForJar = EventTracker.getInstance().newEvent()
                .setType(181).setPlatform(adPlatValue).setPosition(splashType)
                .setMessage(paramsInLayout.toJson());

        // Code sent to TestAdHelper. It stays -1 for factory status (1007), self-render exposure
        // (1008) and unknown actions, which skips that report.
        int actionReport = -1;
        String statusInfo = null;

        switch (what) {
            case 1000: // 广告请求
                statusInfo = "请求";
                loadCount++;
                LogUtil.logInfo(TAG, "handleSplashStatistic: loadCount = " + loadCount);
                actionReport = 0;
                break;
            case 1001: // 广告请求成功
                // Later fills in the same session skip the BI event but still reach the tracker
                // and TestAdHelper.
                if (!fillReported) {
                    fillReported = true;
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashType))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                            .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告平台填充")
                            .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                            .apply("da_ad_event_show");
                }
                statusInfo = "请求成功";
                Object priceObj1 = map.get("price");
                Object priceParamObj2 = map.get("price_param");
                int biddingPrice = parseIntSafe(priceObj1);
                int priceParamBiddingPrice = parseIntSafe(priceParamObj2);
                // bidding_price is added only when price_param parses to exactly -1 and price to 0
                // or more. An absent price_param yields -2, so it is not added.
                if (priceParamBiddingPrice == -1 && biddingPrice >= 0) {
                    paramsInLoad.put("bidding_price", biddingPrice);
                }
                actionReport = 1;
                break;
            case 1002: // 广告请求失败
                statusInfo = "请求失败";
                actionReport = 2;
                break;
            case 1003: //请求超时
                statusInfo = "请求超时";
                actionReport = 3;
                break;
            case 1004: {// 广告展示
                LogUtil.logInfo(TAG, "handleSplashStatistic: 展示 loadCount = " + loadCount);
                AdStatisticUtil.uploadSplashAction(context, toAdPosition(splashType), tag, 3);
                // Combines the device id with the show time. Later callbacks for this ad reuse it
                // until the next show replaces it.
                uniqueId = PhoneInfoUser.getDeviceId(context) + "_" + System.currentTimeMillis();
                AdConfigCache.recordAdShowTimes(context, String.valueOf(adPlat), adId);
                BiReport report = BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashType))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告jar展示回调")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", price)
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                        .putKey("da_ad_diff_load_time", AdControlManager.INSTANCE.getTimeSinceLoad("splash_" + splashType));
                // Platforms numbered 1000 and above add material type and package name. A missing
                // material_type is sent as the text "null".
                if (adPlat >= 1000) {
                    String materialType = String.valueOf(map.get("material_type"));
                    String pkgName = String.valueOf(map.get("pkgName"));
                    report.putKey("da_ad_material_type", materialType);
                    if (!TextUtils.isEmpty(pkgName)) {
                        report.putKey("da_ad_pkgname", pkgName);
                    }
                }
                report.apply("da_ad_event_show");

                // 2秒内未收到平台曝光回调则上报展示回调失败
                if (adPlat < 1000) {
                    // The same builder is handed to the watchdog, which reapplies it with a
                    // failure status if no exposure arrives within 2 seconds.
                    ThreadUtil.post(() -> startExposureTimer(report));
                }

                if (map.containsKey("win_price")) {
                    // win_price must be an Integer here, unlike the string parsing above.
                    paramsInLoad.put("win_price", (Integer) map.get("win_price"));
                    Log.d(TAG, "handleSplashStatistic: 展示" + paramsInLoad.toJson());
                }
                if (layout != -1) {
                    if (realTime) {
                        eventForJar.sendRealTime(context.getApplicationContext());
                    } else {
                        eventForJar.sendDelayed(context.getApplicationContext());
                    }
                }
                statusInfo = "展示";
                actionReport = 4;
                break;
            }
            case 1005: {// 广告点击
                LogUtil.logInfo(TAG, "handleSplashStatistic: 点击 adClickStatisticCount = " + adClickCount);
                // Only the first click per session is handled; later clicks return before any
                // tracker or TestAdHelper report. reset() reopens it.
                if (adClickCount >= 1) return;
                adClickCount++;
                AdStatisticUtil.uploadSplashAction(context, toAdPosition(splashType), tag, 4);
                BiReport report = BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashType))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_pull_status", "广告素材点击")
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", price)
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"));
                if (adPlat >= 1000) {
                    Object materialTypeObj = map.get("material_type");
                    if (materialTypeObj != null) {
                        String materialType = String.valueOf(materialTypeObj);
                        report.putKey("da_ad_material_type", materialType);
                    }
                    Object pkgNameObj = map.get("pkgName");
                    if (pkgNameObj != null) {
                        String pkgName = String.valueOf(pkgNameObj);
                        if (!TextUtils.isEmpty(pkgName)) {
                            report.putKey("da_ad_pkgname", pkgName);
                        }
                    }

                    Object deeplinkObj = map.get("has_deeplink_click");
                    Object loadDeeplinkObj = map.get("load_deeplink_click");
                    if (deeplinkObj != null) {
                        report.putKey("da_is_deeplink", Integer.parseInt(deeplinkObj.toString()));
                    }
                    if (loadDeeplinkObj != null) {
                        report.putKey("da_load_deeplink", Integer.parseInt(loadDeeplinkObj.toString()));
                    }
                    Object deeplinkPreObj = map.get("deeplink_pre");
                    if (deeplinkPreObj != null) {
                        report.putKey("da_deeplink_pre", deeplinkPreObj.toString());
                    }
                }
                report.apply("da_ad_event_click");

                // Records the click kind against the "splash_" + position key, where the close and
                // remove-ad handlers below write their own kinds.
                AdControlManager.INSTANCE.setSplashClickType("splash_" + splashType,
                        "点击广告素材");
                TouTiaoReporter.reportAdClickOnce(context);
                if (layout != -1) {
                    if (realTime) {
                        eventForJar.sendRealTime(context.getApplicationContext());
                    } else {
                        eventForJar.sendDelayed(context.getApplicationContext());
                    }
                }

                statusInfo = "点击";
                actionReport = 6;
                break;
            }
            case 1006: // 广告平台曝光
                // Stops the show watchdog, and the flag set next stops it from reporting failure
                // even if it was already due.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                exposed = true;
                statusInfo = "曝光";
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashType))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告平台展示回调")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", price)
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                        .apply("da_ad_event_show");
                actionReport = 5;
                break;
            // Counted only in the tracker event; no BI or TestAdHelper report.
            case 1007:
                statusInfo = "广告工厂状态";
                actionReport = -1;
                break;
            case 1008: //自渲染曝光
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(splashType))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                        .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告自渲染曝光")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_unique_id", uniqueId)
                        .putKey("da_ad_plat", adPlat)
                        .putKey("da_ad_id", adId)
                        .putKey("da_ad_price", price)
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                        .apply("da_ad_event_show");
                if (layout != -1) {
                    if (realTime) {
                        eventForJar.sendRealTime(context.getApplicationContext());
                    } else {
                        eventForJar.sendDelayed(context.getApplicationContext());
                    }
                }
                statusInfo = "自渲染曝光";
                actionReport = -1;
                break;
            default:
                break;
        }

        // Used only in the log line below; unknown positions log an empty label.
        String positionInfo = "";
        switch (splashType) {
            case 1:
                positionInfo = "主界面";
                break;
            case 2:
                positionInfo = "应用开屏";
                break;
            case 3:
                positionInfo = "快捷方式";
                break;
            case 4:
                positionInfo = "HOME";
                break;
            case 5:
                positionInfo = "切换应用";
                break;
        }

        // Codes map as request 0, fill 1, fail 2, timeout 3, show 4, exposure 5, click 6.
        if (actionReport != -1) {
            TestAdHelper.getInstance().report(String.valueOf(adPlat), adId, actionReport, price);
        }
        String params = paramsInLoad.toJson();
        LogUtil.logInfo(TAG, "handleSplashStatistic: "
                + "\ttag: " + tag
                + ", ty = " + AdControlManager.INSTANCE.getAdStrategyType("splash")
                + ", adPlat: " + adPlat
                + ", "
                + "\t" + adId
                + ", "
                + "\t\t" + what + ":" + statusInfo
                + ", \t\t" + splashType + ":" + positionInfo
                + ", \t\t" + (realTime ? "实时" : "非实时")
                + ", \t\t" + params);

        // Every action that reaches here, including 1007 and unknown codes, sends the type-163
        // event with the assembled parameters.
        if (eventRecorder != null) {
            eventRecorder.setMessage(params);
            if (realTime) {
                eventRecorder.sendRealTime(context.getApplicationContext());
            } else {
                eventRecorder.sendDelayed(context.getApplicationContext());
            }
        }
    }

    /**
     * Replaces any earlier watchdog, so only the latest show is timed.
     */
    private void startExposureTimer(BiReport report) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 2000 ms in total with empty 1000 ms ticks; only onFinish matters.
        countDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish: AD_PLAT_SHOW_FAIL：" + exposed);
                // Reads the shared flag at finish time. A reset() in the meantime clears it, so a
                // finished watchdog would then report a failure.
                if (!exposed) {
                    report
                            .putKey("da_ad_pull_status", "广告平台展示回调失败")
                            .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                            .apply("da_ad_event_show");
                }
            }
        }.start();
    }

    /**
     * Returns -2 for null or unparsable input, such as "abc" or "1.5". Callers treat negative
     * values as absent.
     */
    private int parseIntSafe(Object obj) {
        if (obj != null) {
            try {
                return Integer.parseInt(String.valueOf(obj));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * Positions outside 1 to 5 fall back to MAIN.
     */
    private AdStatisticUtil.AD_POSITION toAdPosition(final int splashType) {
        AdStatisticUtil.AD_POSITION position = AdStatisticUtil.AD_POSITION.MAIN;
        switch (splashType) {
            case 1:
                position = AdStatisticUtil.AD_POSITION.MAIN;
                break;
            case 2:
                position = AdStatisticUtil.AD_POSITION.APP;
                break;
            case 3:
                position = AdStatisticUtil.AD_POSITION.SHORT;
                break;
            case 4:
                position = AdStatisticUtil.AD_POSITION.HOME;
                break;
            case 5:
                position = AdStatisticUtil.AD_POSITION.SWITCH;
                break;
        }
        return position;
    }

    /**
     * Starts a new session: it reopens the first-click and fill gates and clears exposure. It does
     * not touch uniqueId, the watchdog or launchCount.
     */
    public void reset() {
        adClickCount = 0;
        fillReported = false;
        exposed = false;
        loadCount = 0;
    }

    /**
     * Stored and returned by this class, never invoked here.
     */
    public interface NextListener {
        void handleNex();
    }

    /**
     * Position 4 and 5 keep their own last-shown keys; every other position shares "lasttime".
     */
    private String getLastTimeKey(final int pos) {
        String key;
        if (pos == 4) {
            key = "home_lasttime";
        } else if (pos == 5) {
            key = "switch_lasttime";
        } else {
            key = "lasttime";
        }
        return key;
    }

    /**
     * Reports a show or click of the remove-ad control for an ad's position. Any other event name
     * returns without sending anything.
     */
    public void reportEvent(AdBean adBean, String eventName) {
        if (adBean == null) {
            return;
        }
        String positionInfo = AdControlManager.INSTANCE.getPositionName(adBean.getPosition());
        String adTypeName = "-去广告按钮";
        String expTag = "去广告按钮曝光";
        String clickTag = "会员去广告按钮点击";
        // Ad type 2 is the banner form; every other type uses the button labels.
        if (adBean.getAdType() == 2) {
            adTypeName = "-去广告横幅";
            expTag = "去广告横幅曝光";
            clickTag = "会员去广告横幅点击";
        }
        String viewPath = positionInfo + AdControlManager.INSTANCE.getAdTypeName(4) + adTypeName;

        final BiReport report = buildBaseReport(adBean);
        // The view exposure and click helpers fire alongside the event report, building their path
        // from the position name, ad type name and control label.
        switch (eventName) {
            case "da_ad_event_show":
                report.putKey("da_ad_pull_status", expTag)
                        .putKey("da_ad_diff_load_time", AdControlManager.INSTANCE.getTimeSinceLoad("splash_" + adBean.getPosition()));
                BiReport.builder().exposureView(positionInfo, viewPath);
                break;
            case "da_ad_event_click":
                report.putKey("da_pull_status", clickTag);

                AdControlManager.INSTANCE.setSplashClickType("splash_" + adBean.getPosition(),
                        "点击去广告");
                BiReport.builder().clickView(positionInfo, viewPath);
                break;
            default:
                return;
        }
        report.apply(eventName);
    }

    /**
     * Sends a click event with the given status. Only the exact status "关闭广告" also records the
     * close as the position's click kind.
     */
    public void reportCloseClick(AdBean adBean, String status) {
        if (adBean == null) {
            return;
        }
        if (TextUtils.equals(status, "关闭广告")) {
            AdControlManager.INSTANCE.setSplashClickType("splash_" + adBean.getPosition(),
                    "点击关闭");
        }
        BiReport report = buildBaseReport(adBean);
        report.putKey("da_pull_status", status);
        report.apply("da_ad_event_click");
    }

    /**
     * The map must be non-null, because it is read directly. Deeplink flags must be numeric text,
     * or parseInt throws.
     */
    public void reportDeeplinkLeave(AdBean adBean, Map<String, Object> map, boolean isComplete) {
        if (adBean == null) return;
        BiReport report = buildBaseReport(adBean);
        if (isComplete) {
            report.putKey("da_pull_status", "deeplink离开app完全遮盖");
        } else {
            report.putKey("da_pull_status", "deeplink离开app");
        }

        Object materialTypeObj = map.get("material_type");
        if (materialTypeObj != null) {
            report.putKey("da_ad_material_type", String.valueOf(materialTypeObj));
        }
        Object pkgNameObj = map.get("pkgName");
        if (pkgNameObj != null) {
            String pkgName = String.valueOf(pkgNameObj);
            if (!TextUtils.isEmpty(pkgName)) {
                report.putKey("da_ad_pkgname", pkgName);
            }
        }

        Object deeplinkObj = map.get("has_deeplink_click");
        Object loadDeeplinkObj = map.get("load_deeplink_click");
        Object deeplinkPreObj = map.get("deeplink_pre");
        // The fields match those added on an ad click, so leave events can be joined with clicks.
        if (deeplinkObj != null) {
            report.putKey("da_is_deeplink", Integer.parseInt(deeplinkObj.toString()));
        }
        if (loadDeeplinkObj != null) {
            report.putKey("da_load_deeplink", Integer.parseInt(loadDeeplinkObj.toString()));
        }
        if (deeplinkPreObj != null) {
            report.putKey("da_deeplink_pre", deeplinkPreObj.toString());
        }
        report.apply("da_ad_event_click");
    }

    /**
     * Common fields for the AdBean-based reports. It carries uniqueId from the most recent show,
     * which may be null before any show.
     */
    private BiReport buildBaseReport(AdBean adBean) {
        // A non-numeric or empty price falls back to 0. For example, "120" gives 120 and "1.2"
        // gives 0.
        int price = !TextUtils.isEmpty(adBean.getPrice()) && TextUtils.isDigitsOnly(adBean.getPrice()) ? Integer.parseInt(adBean.getPrice()) : 0;
        return BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adBean.getPosition()))
                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(4))
                .putKey("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                .putKey("da_ad_plat", adBean.getPlatform())
                .putKey("da_ad_id", adBean.getAdId())
                .putKey("da_ad_price", price)
                .putKey("da_ad_unique_id", uniqueId)
                .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"))
                .putKey("da_tag", adBean.getTag());
    }
}
