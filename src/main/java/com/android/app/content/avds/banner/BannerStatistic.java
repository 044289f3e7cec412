/*
 * Turns one banner ad callback into statistics. It reads fields from the params map, fills a
 * ParamBuilder with shared request details, and picks a tracker action and a handle value from the
 * event code. A success code also sends a one-off fill event through BiReport, gated by a static
 * flag in NativeAdParallelManager. Recognised codes are also passed to AdTestReporter2, and the
 * built content is uploaded either immediately or through the regular path, depending on realtime.
 */
package com.android.app.content.avds.banner;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.test.AdTestReporter2;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.interstitial.NativeAdParallelManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.uuu.info.DAI;
import com.mibelor.dualaid.uuu.info.DeviceIdProvider;
import com.galtenor.kxqp.util.ParamBuilder;

import java.util.Map;

/**
 * Description: 横幅广告回传
 */
public class BannerStatistic {

    /**
     * A null map returns early, so neither the tracker nor the test report is produced. Missing
     * keys become the text "null" through String.valueOf rather than null, except order, which
     * falls back to 0.
     */
    public static void handleBannerStatistic(Context context, int code, Map<String, Object> params, int page, boolean realtime) {
        if (params == null) {
            return;
        }
        int adPlat = Integer.parseInt(String.valueOf(params.get("adPlat")));
        Object temp = params.get("order");
        int order = temp != null ? (int) temp : 0;
        String adId = String.valueOf(params.get("adId"));
        String tag = String.valueOf(params.get("tag"));
        String price = String.valueOf(params.get("price"));
        String priceSupply = String.valueOf(params.get("price_param"));
        // Stays -1 for unrecognised codes. That skips AdTestReporter2 later, while the tracker is
        // still uploaded with no action set.
        int handle = -1;
        ParamBuilder paramBuilder = ParamBuilder.create()
                .init();
        paramBuilder.put("apkVer", DAI.getApkVersion(context))
                .put("order", order)
                .put("page", page)
                .put("adId", adId)
                .put("netType", DeviceIdProvider.isWifiNetwork(context) ? 1 : 0)
                .put("tag", tag)
                .put("ty", AdControlManager.INSTANCE.getAdStrategyType("banner"));
        EventTracker tracker = EventTracker.obtain()
                .init()
                .setType(164)
                .setAdPlat(adPlat);
        String handleStr;
        // Two codes map to each outcome, and each outcome sets both the handle (0 to 3) and the
        // tracker action. handleStr is only used in the debug log.
        switch (code) {
            case 100:
            case 1000:
                handle = 0;
                tracker.setAction(100);
                handleStr = "开始拉取";
                break;
            case 105:
            case 1002:
                paramBuilder.put("adError", 1);
                tracker.setAction(106);
                handle = 2;
                handleStr = "拉取广告错误";
                break;
            case 1003:
                handle = 3;
                tracker.setAction(108);
                handleStr = "请求超时";
                break;
            case 101:
            case 1001:
                LogUtil.debug("StatisticForBanner", "onHandle: priceP=" + priceSupply + ", " + price);
                // parseIntSafely yields -2 for unparsable text, so bidding_price is added only
                // when price_param is exactly -1 and price is a non-negative integer. For example,
                // price_param "-1" with price "250" adds bidding_price "250", while a missing
                // price_param ("null", parsed to -2) adds nothing.
                int priceInt = parseIntSafely(priceSupply);
                if (priceInt == -1 && parseIntSafely(price) >= 0) {
                    paramBuilder.put("bidding_price", price);
                }
                handle = 1;
                tracker.setAction(101);
                handleStr = "拉取广告成功";
                // 仅首次填充时上报
                if (!NativeAdParallelManager.isShowFlag()) {
                    // The flag is set before reporting, so later fills skip this block until other
                    // code clears it.
                    NativeAdParallelManager.setShowFlag(true);
                    BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                            .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getStartModeName(AdControlManager.INSTANCE.getCurrentMode()))
                            .putKey("da_ad_pull_status", "广告平台填充")
                            .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                            .putKey("da_ad_plat", adPlat)
                            .putKey("da_ad_id", adId)
                            .putKey("da_tag", tag)
                            .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("banner"))
                            .apply("da_ad_event_show");
                }
                break;
            default:
                handleStr = null;
                break;
        }
        if (handle != -1) {
            // isDigitsOnly rejects a minus sign and the "null" placeholder, so a negative or
            // missing price is reported as 0.
            if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
                AdTestReporter2.getInstance().report(String.valueOf(adPlat), adId, handle, Integer.parseInt(price));
            } else {
                AdTestReporter2.getInstance().report(String.valueOf(adPlat), adId, handle, 0);
            }
        }
        String content = paramBuilder.build();
        LogUtil.debug("StatisticForBanner", "handleBannerStatistic: "
                + "\ttag: " + tag + ", ty = " + AdControlManager.INSTANCE.getAdStrategyType("banner") + ", adPlat: " + adPlat + ", \t" + adId + ", \t\t"
                + code + ": " + handleStr + ", \t\t"
                + (realtime ? "实时" : "非实时") + ", \t\t"
                + content);
        if (tracker != null) {
            tracker.setContent(content);
            if (realtime) {
                // Both upload paths receive the application context rather than the context passed
                // in.
                tracker.uploadRealtime(context.getApplicationContext());
            } else {
                tracker.upload(context.getApplicationContext());
            }
        }
    }

    /**
     * Returns -2 both for null and for text that Integer.parseInt rejects, which leaves -1 as a
     * real value the caller can test for. The exception is only printed.
     */
    private static int parseIntSafely(Object value) {
        int valueInt = -2;
        if (value != null) {
            try {
                valueInt = Integer.parseInt(String.valueOf(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return valueInt;
    }

}
