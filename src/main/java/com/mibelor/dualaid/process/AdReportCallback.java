/*
 * Turns ad SDK init-timing and bidding-loss events into log lines and BI reports. Each report goes
 * out under event da_ad_event_show, with a da_ad_pull_status text that marks which kind of event
 * it was.
 */
package com.mibelor.dualaid.process;

import com.android.app.content.util.AvdLogUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.util.LogUtil;

public class AdReportCallback implements AvdLogUtil.Listener {
    @Override
    public void onInitTime(int platform, long timeMs) {
        LogUtil.info(CP.t(), "reportInitTime: " + platform + ", " + timeMs);
        // Both init events put the time under da_ad_diff_load_time, so only the status text tells
        // them apart.
        BiReport.builder().putKey("da_ad_pull_status", "广告SDK初始化执行")
                .putKey("da_ad_plat", platform)
                .putKey("da_ad_diff_load_time", timeMs)
                .apply("da_ad_event_show");
    }

    @Override
    public void onInitDiffTime(int platform, long timeMs) {
        LogUtil.info(CP.t(), "reportInitDiffTime: " + platform + ", " + timeMs);
        BiReport.builder().putKey("da_ad_pull_status", "广告SDK初始化完成")
                .putKey("da_ad_plat", platform)
                .putKey("da_ad_diff_load_time", timeMs)
                .apply("da_ad_event_show");
    }

    @Override
    public void onBiddingLoss(int price, int reason, String adnId, String adId, int adPlat, String type) {
        LogUtil.info(CP.t(), "reportBiddingLoss: adPlat = " + adPlat + ", type = " + type
                + ", adId = " + adId + ", adnId = " + adnId + ", reason = " + reason + ", price = " + price);
        // The bidding price appears in the log line only. The report carries platform, ids, type
        // and reason.
        BiReport.builder().putKey("da_ad_pull_status", "广告竞败回传")
                .putKey("da_ad_plat", adPlat)
                .putKey("da_ad_id", adId)
                .putKey("da_ad_adnId", adnId)
                .putKey("da_ad_loss_adtype", type)
                .putKey("da_ad_loss_reason", reason)
                .apply("da_ad_event_show");
    }
}
