/*
 * Adapts reward-video ads to ParallelStrategy and reads its fields, such as bestAd, bestAdBean,
 * adPosition, finished, platform and tag. requestAd stores the ParallelAdBean in the RewardAvd's
 * info map under "ad_info_key", adds the device aid to the request map and calls applyReward.
 * getAdObject reads the value under that key back. canHandleActivity reports a "da_ad_event_show"
 * event and shows bestAd, while sendAdEvent hands other events to RewardAdStatistic. Preloading is
 * reported off, and setRefreshMode, loadAd and release do nothing.
 */
package com.android.app.content.avds.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.parallel2.ParallelStrategy;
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
public class RewardAdParallelStrategy extends ParallelStrategy<RewardAvd> {
    /**
     * The same key is used to store the bean in loadRewardAd and to read it in getAdInfoFromAvd.
     */
    private static final String AD_INFO_KEY = "ad_info_key";
    private static final String TAG = "RewardAdParallel";

    private final RewardAdStatistic statistics = new RewardAdStatistic();

    @Override
    protected Object getAdObject(RewardAvd mAd) {
        return getAdInfoFromAvd(mAd);
    }

    @Override
    protected void requestAd(Context context, AvdParallelCallBack avdParallelCallBack, ViewGroup parentView,
                             Map<String, Object> localMap, RewardAvd mAd, ParallelAdBean adBean) {
        loadRewardAd(context, avdParallelCallBack, parentView, localMap, mAd, adBean);
    }

    @Override
    public void destroyAd(RewardAvd mAd) {
        onDestroyAd(mAd);
    }

    @Override
    public boolean canHandleActivity(Activity activity) {
        Log.d(TAG, "showAd2: " + bestAd);
        // With no best ad, nothing is reported and false is returned.
        if (bestAd != null) {
            // finished picks the pull mode label, real-time versus preloaded, and only a finished
            // pull reports platform as its reason. The event is sent before showAd, so it is
            // reported even when showing fails.
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "广告即将展示")
                    .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                    .putKey("da_ad_pull_mode", finished ? "实时拉取" : "预拉取")
                    .putKey("da_ad_real_time_pull_reason", finished ? platform : null)
                    .putKey("da_ad_plat", bestAdBean.getAdPlat())
                    .putKey("da_ad_id", bestAdBean.getAdId())
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType)
                    .putKey("da_ad_price", bestAdBean.getPrice())
                    .putKey("da_ad_diff_load_time", getCacheDuration())
                    .putKey("da_ad_diff_success_time", getElapsedTime())
                    .apply("da_ad_event_show");
            return bestAd.showAd(activity);
        }
        return false;
    }

    @Override
    public void setRefreshMode(int statusFlag) {
    }

    @Override
    public void loadAd(Context context, ParallelAdBean adBean) {
    }


    /**
     * 销毁广告
     */
    public void onDestroyAd(RewardAvd rewardAvd) {
        // Only logs the ad; nothing is released here.
        Log.d(TAG, "destroyAd: " + rewardAvd);
    }


    protected Object getAdInfoFromAvd(RewardAvd avd) {
        return avd.getValueFromInfoMap(AD_INFO_KEY);
    }

    @Override
    protected int getAdType() {
        // Type 9 is the one named in the show report, while requests use the factory type below.
        return 9;
    }

    /**
     * The factories make the reward of the parallel pull under type 8 (9 is the hybrid web ad).
     */
    @Override
    protected int getFactoryAdType() {
        return 8;
    }

    @Override
    protected String getAdTypeName() {
        return "reward";
    }

    protected void loadRewardAd(final Context context, AvdParallelCallBack avdParallelCallBack, final ViewGroup parent, final Map<String, Object> map, RewardAvd avd, ParallelAdBean adBean) {
        avd.putInfoMap(AD_INFO_KEY, adBean);
        // The device aid is added to the caller's own map before the request.
        map.put("aid", PhoneInfoUser.getPhoneAid(context));
        avd.applyReward(context, avdParallelCallBack, map);
    }

    @Override
    public String getStrategyName() {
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
    public void sendAdEvent(Context context, int type, Map<String, Object> extraMap, int pos, boolean isSplash) {
        Log.d(TAG, "handleParallelAdStatistic: action = " + type + ", splashPosition = " + pos);
        long duration = 0;
        // Only action 1004 reports the cached duration from getCacheDuration; all other actions
        // send 0.
        if (type == 1004) {
            duration = getCacheDuration();
        }

        // Passes the strategy's tag, strategyType and entryName along with the event.
        statistics.reportAdStatistic(context, type, extraMap, pos, isSplash, tag, strategyType, entryName, duration);
    }

}
