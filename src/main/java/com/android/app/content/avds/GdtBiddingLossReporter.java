/*
 * Decides whether a GDT bidding ad that lost should be reported, and with which win price, loss
 * reason code and rival network id, then passes them to BaseAvd.sendLossNotification. Each public
 * entry first requires a non-null "sdk" bean on a GDT platform that is flagged as a competing ad,
 * either through canReport or the same checks written inline. Three entry points always report
 * network id "2" with a fixed reason, 1 or 2. sendLossNotification instead derives both the reason
 * and the network id from the winning ad. Exceptions thrown by the report call are caught and
 * logged, so callers never see them.
 */
package com.android.app.content.avds;

import androidx.annotation.Nullable;

import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 广点通bidding竞价失败数据上报
 */
public final class GdtBiddingLossReporter {
    private static final String TAG = "GdtBiddingLossReporter";

    /**
     * Loss reason used when the losing ad has no price (-1) and its status is anything other than
     * NO_AD.
     */
    private static final int REASON_GDT_NO_BIDDING = 10001;

    private GdtBiddingLossReporter() {}

    /**
     * True only when both arguments are non-null, the bean type is exactly "sdk", the platform is
     * a GDT one and the bean is flagged as a competing ad.
     */
    private static boolean canReport(ParallelAdBean avd, BaseAvd baseAvd) {
        if (avd == null || baseAvd == null) {
            return false;
        }
        if (!"sdk".equals(avd.getTy())) {
            return false;
        }
        if (!AvdsFactory.isGdtPlat(avd.getAdPlat())) {
            return false;
        }
        return avd.isCompeteAd();
    }

    /**
     * 第二次拉取广点通广告时, 第一次拉取的广告被顶替掉, 上报竞价失败
     * @param avd 被顶替掉竞价失败的广点通广告
     */
    public static void sendEvictedLossNotification(@Nullable ParallelAdBean avd, @Nullable BaseAvd baseAvd) {
        if (!canReport(avd, baseAvd)) {
            return;
        }
        try {
            // nextInt(1001, 1201) yields 1001..1200, and the product is done in long before
            // integer division by 1000. For example, price 500 with a draw of 1100 gives 550, and
            // max(501, 550) is 550. Price 0 gives 0, which the floor raises to 1. The result is
            // capped at Integer.MAX_VALUE before the cast.
            int ownPrice = avd.getPrice();
            // 随机wp, 广告价格的1.001~1.2倍, 至少比自身价格高1
            int lossPrice = (int) Math.min(Integer.MAX_VALUE, Math.max(ownPrice + 1L, ThreadLocalRandom.current().nextInt(1001, 1201) * (ownPrice * 1L) / 1000));

            LogUtil.info(TAG, "sendEvictedLossNotification: adId = " + avd.getAdId()
                    + ", ownPrice = " + ownPrice + ", winPrice = " + lossPrice + ", lossReason = 1, adnId = 2");
            // The evicted ad is always reported as losing on price (reason 1) to network "2".
            baseAvd.sendLossNotification(lossPrice, 1, "2");
        } catch (Exception e) {
            LogUtil.d(TAG, "sendEvictedLossNotification: " + e.getMessage());
        }
    }

    /**
     * 广点通Bidding广告竞价失败, 此时有其他平台/广点通自家售卖的广告赢得广告位的竞价, 上报到广点通
     *
     * @param lossAvd 竞价失败的广告
     * @param winAvd  赢得竞价的广告
     */
    public static void sendLossNotification(@Nullable ParallelAdBean lossAvd, @Nullable BaseAvd baseAvd, @Nullable ParallelAdBean winAvd) {
        // A bean never reports a loss against itself; the check compares identity.
        if (lossAvd == null || baseAvd == null || winAvd == null || lossAvd == winAvd) {
            return;
        }
        if (!"sdk".equals(lossAvd.getTy())) {
            return;
        }
        if (!AvdsFactory.isGdtPlat(lossAvd.getAdPlat())) {
            return;
        }
        if (!lossAvd.isCompeteAd()) {
            return;
        }
        // Any price other than -1 means reason 1 regardless of status. With price -1, NO_AD gives
        // 2, and every other status, WAITING included, gives 10001.
        int lossReason;
        if (lossAvd.getPrice() != -1) {
            lossReason = 1;
        } else if (lossAvd.getStatus() == AdStatus.NO_AD) {
            lossReason = 2;
        } else if (lossAvd.getStatus() == AdStatus.WAITING) {
            lossReason = REASON_GDT_NO_BIDDING;
        } else {
            lossReason = REASON_GDT_NO_BIDDING;
        }
        String adnId;
        int lossWinPrice;
        // A GDT winner gives "4" when it is a competing ad and "1" otherwise. Another platform
        // gives "3" when its id is above 1000 and "2" otherwise.
        // GdtManager.getBiddingFailedReason2 maps these ids to log labels.
        int adPlat = winAvd.getAdPlat();
        if (AvdsFactory.isGdtPlat(adPlat)) {
            if (winAvd.isCompeteAd()) {
                adnId = "4";
            } else {
                adnId = "1";
            }
            lossWinPrice = winAvd.getPrice();
        } else {
            if (adPlat > 1000) {
                adnId = "3";
            } else {
                adnId = "2";
            }
            // A non-GDT winner's price is raised by 20% in integer arithmetic, so 333 becomes
            // 39960 / 100 = 399.
            lossWinPrice = winAvd.getPrice() * 120 / 100;
        }
        // The log runs outside the try block; only the report call is guarded.
        LogUtil.info(TAG, "sendLossNotification:cacheType = " + lossAvd.getCacheType()
                + ", adId = " + lossAvd.getAdId() + ", winPlat = " + adPlat + ", winPrice = " + lossWinPrice + ", lossReason = " + lossReason + ", adnId = " + adnId);
        try {
            baseAvd.sendLossNotification(lossWinPrice, lossReason, adnId);
        } catch (Exception e) {
            LogUtil.d(TAG, "sendLossNotification: " + e.getMessage());
        }
    }

    /**
     * 不展示的广告, 广点通广告竞价失败
     * 根据广告价格, 随机wp, 广告价格的1.001~1.2倍
     */
    public static void sendLossNotificationNotShow(@Nullable ParallelAdBean avd, @Nullable BaseAvd baseAvd) {
        if (!canReport(avd, baseAvd)) {
            return;
        }
        try {
            // Same formula as the evicted path. For example, price 1000 with the smallest draw,
            // 1001, gives 1001, which equals the floor of price + 1.
            int ownPrice = avd.getPrice();
            // 根据广告价格, 随机wp, 广告价格的1.001~1.2倍
            int lossPrice = (int) Math.min(Integer.MAX_VALUE, Math.max(ownPrice + 1L, ThreadLocalRandom.current().nextInt(1001, 1201) * (ownPrice * 1L) / 1000));
            LogUtil.info(TAG, "sendLossNotificationNotShow: adId = " + avd.getAdId()
                    + ", ownPrice = " + ownPrice + ", winPrice = " + lossPrice + ", lossReason = 1, adnId = 2");
            baseAvd.sendLossNotification(lossPrice, 1, "2");
        } catch (Exception e) {
            LogUtil.d(TAG, "sendLossNotificationNotShow: " + e.getMessage());
        }
    }

    /**
     * 广点通分发对应的广告, 此时没有广告
     */
    public static void sendNoAdLossNotification(@Nullable ParallelAdBean avd, @Nullable BaseAvd baseAvd) {
        // These are the same gate conditions as canReport, written out inline.
        if (avd == null || baseAvd == null) {
            return;
        }
        if (!"sdk".equals(avd.getTy())) {
            return;
        }
        if (!AvdsFactory.isGdtPlat(avd.getAdPlat())) {
            return;
        }
        if (!avd.isCompeteAd()) {
            return;
        }
        try {
            LogUtil.info(TAG, "sendNoAdLossNotification: adId = " + avd.getAdId()
                    + ", winPrice = " + 0 + ", adnId = 2");
            // Reported with win price 0, reason 2 and network "2", without reading the ad's price.
            baseAvd.sendLossNotification(0, 2, "2");
        } catch (Exception e) {
            LogUtil.d(TAG, "sendNoAdLossNotification: " + e.getMessage());
        }
    }
}
