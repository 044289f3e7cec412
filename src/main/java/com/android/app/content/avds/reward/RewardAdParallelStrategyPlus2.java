/*
 * Adapts reward-video ads to ParallelAdManager, which supplies fields such as bestAvd, bestAd,
 * position, finished, platform and tag. applyAd casts the untyped ad to RewardAvd, stores the
 * ParallelAdBean in its info map, adds the device aid to the request map and calls applyReward.
 * canHandleActivity reports a "da_ad_event_show" event and then shows bestAvd, and sendAdEvent
 * hands events to RewardAdStatistic. getBestAd and getRewardAd expose bestAvd. destroyAd only
 * logs, preloading is reported off, and onActivity, setRefreshMode and release do nothing.
 */
package com.android.app.content.avds.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.parallel3.ParallelAdManager;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.reward.RewardAdStatistic;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Map;

/**
 * 激励视频的并行策略
 */
public class RewardAdParallelStrategyPlus2 extends ParallelAdManager<RewardAvd> {
    private static final String AD_INFO_KEY = "ad_info_key";

    private final RewardAdStatistic statistics;

    public RewardAdParallelStrategyPlus2() {
        statistics = new RewardAdStatistic();
        // Sets the tag used by this class's log calls.
        logTag = "RewardAdParallelStrategyPlus2";
    }

    @Override
    protected void applyAd(Context context, AvdParallelCallBack avdParallelCallBack, ViewGroup parentView, Map<String, Object> localMap, Object mAd, ParallelAdBean adBean) {
        // The untyped ad is cast to RewardAvd, so any other type throws ClassCastException here.
        loadRewardAd(context, avdParallelCallBack, parentView, localMap, (RewardAvd) mAd, adBean);
    }

    @Override
    public void destroyAd(Object mAd) {
        // Same cast as in applyAd.
        onDestroyAd((RewardAvd) mAd);
    }

    @Override
    public boolean canHandleActivity(Activity activity) {
        // The show event is reported before showing. bestAvd must be a RewardAvd, because it is
        // cast without a check.
        Log.d(logTag, "showAd2: " + bestAvd);
        if (bestAvd != null) {
            // finished selects the real-time pull label and reports platform as the reason;
            // otherwise the label is preloaded and the reason is null.
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "广告即将展示")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_pull_mode", finished ? "实时拉取" : "预拉取")
                    .putKey("da_ad_real_time_pull_reason", finished ? platform : null)
                    .putKey("da_ad_plat", bestAd.getAdPlat())
                    .putKey("da_ad_id", bestAd.getAdId())
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_price", bestAd.getPrice())
                    .putKey("da_ad_diff_load_time", getCachedValue())
                    .putKey("da_ad_diff_success_time", getElapsedSinceBest())
                    .apply("da_ad_event_show");
            return bestAvd.showAd(activity);
        }
        // With no best ad, nothing is reported and false is returned.
        return false;
    }

    @Override
    public void onActivity(Activity activity) {

    }

    @Override
    public void setRefreshMode(int finished) {
    }

    @Override
    public RewardAvd getBestAd() {
        // Both getters return the bestAvd field as it stands, null when none is held.
        return getRewardAd();
    }

    public RewardAvd getRewardAd() {
        return bestAvd;
    }


    /**
     * 销毁广告
     */
    public void onDestroyAd(RewardAvd rewardAvd) {
        // Only logs; nothing is released here.
        Log.d(logTag, "destroyAd: " + rewardAvd);
    }


    @Override
    public int getAdType() {
        return 9;
    }

    /**
     * The factories make the reward of the parallel pull under type 8 (9 is the hybrid web ad).
     */
    @Override
    public int getFactoryAdType() {
        return 8;
    }

    @Override
    protected String getAdTypeCode() {
        return "reward";
    }

    protected void loadRewardAd(final Context context, AvdParallelCallBack avdParallelCallBack, final ViewGroup parent, final Map<String, Object> map, RewardAvd avd, ParallelAdBean adBean) {
        // Stores the bean under "ad_info_key" and adds the device aid to the caller's own map
        // before applyReward.
        avd.putInfoMap(AD_INFO_KEY, adBean);
        map.put("aid", PhoneInfoUser.getPhoneAid(context));
        avd.applyReward(context, avdParallelCallBack, map);
    }

    @Override
    public String getAdTypeName() {
        // Returns the display name, while getAdTypeCode returns the code "reward".
        return "<激励视频>";
    }


    @Override
    public boolean isPreloadable() {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void sendAdEvent(Context context, int action, Map<String, Object> customMap, int splashPosition, boolean isSplash) {
        Log.d(logTag, "sendAdEvent: action = " + action + ", splashPosition = " + splashPosition);
        long duration = 0;
        // Only action 1004 sends getCachedValue as the duration. Other actions send 0.
        if (action == 1004) {
            duration = getCachedValue();
        }

        // Passes the manager's tag, strategyType and entryName along with the event.
        statistics.reportAdStatistic(context, action, customMap, splashPosition, isSplash, tag, strategyType, entryName, duration);
    }
}
