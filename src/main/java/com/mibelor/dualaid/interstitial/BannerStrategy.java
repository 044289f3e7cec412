/*
 * Runs banner ads through the inherited parallel-strategy machinery, with NativeAvd as the ad
 * type. For each candidate, requestAd stores its ParallelAdBean on the ad, wraps the caller's
 * callback in a BannerCallBack that carries the shake settings, and starts the native load. Once
 * the inherited bestAd and bestAdBean fields are set, prepareShow renders the ad and
 * canShowInGroup reports a show event before displaying it. loadAd does nothing, so every load
 * goes through requestAd.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.banner.BannerCallBack;
import com.android.app.content.avds.banner.BannerStatistic;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.parallel2.ParallelStrategy;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import java.util.List;
import java.util.Map;

public class BannerStrategy extends ParallelStrategy<NativeAvd> {

    /**
     * Read once in the constructor and reused for every request this strategy makes, so later
     * config changes are not picked up by an existing instance.
     */
    private final Map<Integer, List<ShakeBean>> shakeBeanMap;
    /**
     * Handed to each BannerCallBack built in requestAd.
     */
    NativeAdParallelManager parent;


    public BannerStrategy(Context context, NativeAdParallelManager parent) {
        shakeBeanMap = AdConfigUtil.getShakeBeanMap(context);
        this.parent= parent;
    }

    @Override
    public void loadAd(Context context, ParallelAdBean adBean) {
        // do nothing
    }

    @Override
    public void setRefreshMode(int position) {
        // Kept only so that canShowInGroup can report the refresh mode name.
        refreshMode = position;
    }

    @Override
    public void prepareShow() {
        // Does nothing when bestAd is null. Any exception from renderAd is printed and swallowed,
        // so callers never see a render failure.
        try {
            if (bestAd != null) {
                bestAd.renderAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canShowInGroup(ViewGroup viewGroup) {
        LogUtil.log("BannerParallelStrategy", "showAd: " + viewGroup + ", " + bestAd);

        // Stays false when there is no best ad, or when anything in the try block throws. If the
        // report throws, showAd is never reached.
        boolean result = false;
        try {
            if (bestAd != null) {
                // The show upload is always tagged with the MAIN position, whatever adPosition
                // holds.
                AdStatisticUtil.INSTANCE.uploadBannerShow(bestAd.context, AdStatisticUtil.AD_POSITION.MAIN);
                // This reads bestAdBean along with bestAd. If it throws, the catch below leaves
                // result false and the banner is not shown.
                BiReport
                        .builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告即将展示")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getStartModeName(refreshMode))
                        .putKey("da_ad_plat", bestAdBean.getAdPlat())
                        .putKey("da_ad_id", bestAdBean.getAdId())
                        .putKey("da_ad_price", bestAdBean.getPrice())
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", strategyType)
                        .putKey("da_ad_diff_load_time", getCacheDuration())
                        .putKey("da_ad_diff_success_time", getElapsedTime())
                        .apply("da_ad_event_show");
                // Runs only after both statistics calls succeed, so every banner display is
                // preceded by its show event.
                bestAd.showAd();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected Object getAdObject(NativeAvd bestAd) {
        // Returns the ParallelAdBean stored under the same key in requestAd, or whatever else has
        // been put there.
        return bestAd.getValueFromInfoMap("ad_info_key");
    }

    @Override
    protected int getAdType() {
        // Type code 1 is passed to AdControlManager.getAdTypeName when building the show report.
        return 1;
    }

    @Override
    protected String getAdTypeName() {
        return "banner";
    }


    @Override
    protected void requestAd(Context destContext, AvdParallelCallBack callBack, ViewGroup parent, Map<String, Object> otherConfig, NativeAvd ad, ParallelAdBean adBean) {
        // The bean is stored before loading starts, so getAdObject can return it as soon as
        // callbacks arrive.
        ad.putInfoMap("ad_info_key", adBean);
        BannerCallBack bannerCallBack = new BannerCallBack(destContext, adBean, callBack, adPosition, ad, this.parent);
        // Shake settings are prepared on the callback before applyNativeAd, so they are in place
        // for the load. The same otherConfig map goes to both calls.
        bannerCallBack.prepareShake(shakeBeanMap, otherConfig);
        ad.applyNativeAd(destContext, bannerCallBack, otherConfig);
    }

    @Override
    public void sendAdEvent(Context context, int action, Map<String, Object> otherConfig, int adPosition, boolean isMidasAd) {
        // Only action 1003 with a non-null config is forwarded to BannerStatistic. Every other
        // action or a null config is dropped silently.
        if (otherConfig != null) {
            if (action == 1003) {
                BannerStatistic.handleBannerStatistic(context, action, otherConfig, adPosition, isMidasAd);
            }
        }
    }

    @Override
    public void destroyAd(NativeAvd ad) {
        // Null-safe, so destroying an ad that was never created is a no-op.
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public String getStrategyName() {
        return "<Banner>";
    }

    @Override
    public boolean isPreloadable() {
        return false;
    }

    @Override
    public void release() {
    }
}
