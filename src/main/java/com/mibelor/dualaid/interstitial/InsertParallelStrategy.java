/*
 * Interstitial ("insert") flavour of ParallelStrategy. requestAd stores the chosen ParallelAdBean
 * in the ad and starts the load, getAdObject reads that bean back, and canHandleActivity reports
 * and shows the winning bestAd held by the base class. Statistics go through sendAdEvent, which
 * hands loadInsertAd to ThreadUtil; event 1004 there replaces requestId, the value getUniqueId
 * returns. requestId is the only field this class declares. bestAd, bestAdBean, adPosition, tag,
 * strategyType and destroyed come from the superclass.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.parallel2.ParallelStrategy;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.uuu.info.DeviceIdProvider;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.Map;

public class InsertParallelStrategy extends ParallelStrategy<InterstitialAvd> {
    private String requestId;

    @Override
    public boolean canHandleActivity(Activity activity) {
        // Returns true only once a show has been started. With no bestAd, or if reporting or
        // showing throws (for example on a null bestAdBean), it returns false.
        LogUtil.debug("InsertParallelStrategy", "showAd2: " + activity + ", " + bestAd + ", pos = " + adPosition);
        try {
            if (bestAd != null) {
                // The show event is reported before the ad is shown. Start mode is recorded as
                // cold (冷启动) or hot (热启动) start, and the status as "ad about to show".
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告即将展示")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_ad_plat", bestAdBean.getAdPlat())
                        .putKey("da_ad_id", bestAdBean.getAdId())
                        .putKey("da_ad_price", bestAdBean.getPrice())
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", strategyType)
                        .putKey("da_ad_diff_load_time", getCacheDuration())
                        .putKey("da_ad_diff_success_time", getElapsedTime())
                        .apply("da_ad_event_show");


                AdStatisticUtil.INSTANCE.uploadInsertShow(bestAd.context);
                // Pre-rendered ads are rendered into the given activity and shown with showAd2;
                // other ads go through showAd with a null argument.
                if (bestAd.supportPreRender) {
                    bestAd.renderAd(activity);
                    bestAd.showAd2(activity);
                } else {
                    bestAd.showAd(null);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected int getAdType() {
        return 2;
    }

    @Override
    protected String getAdTypeName() {
        return "insert";
    }

    @Override
    protected Object getAdObject(InterstitialAvd bestAd) {
        // Returns the bean stored under this key by requestAd.
        return bestAd.getValueFromInfoMap("ad_info_key");
    }

    @Override
    protected void requestAd(Context mContext, AvdParallelCallBack avdParallelCallBack, ViewGroup adContainerView,
                                  Map<String, Object> adMap, InterstitialAvd interstitialAvd, ParallelAdBean parallelAdBean) {
        // The shake and close-click-area settings are merged into adMap before
        // applyInterstitialAvd receives it. The bean is stored under ad_info_key first, so
        // getAdObject can read it back later.
        AdConfigUtil.scheduleInsertAdMapWithShakeBean(parallelAdBean, adPosition, AdConfigUtil.getShakeBeanMap(mContext), adMap);
        AdConfigUtil.scheduleInsertAdMapWithBtnSize(parallelAdBean, adPosition, AdConfigUtil.getShakeBeanMap(mContext, "insert_close_click_area"), adMap);
        interstitialAvd.putInfoMap("ad_info_key", parallelAdBean);
        interstitialAvd.applyInterstitialAvd(mContext, avdParallelCallBack, adContainerView, adMap);
    }

    @Override
    public void sendAdEvent(Context mContext, int adType, Map<String, Object> adMap, int adPosition, boolean onOff) {
        // The statistic is handed to ThreadUtil.execute rather than run here, and loadInsertAd is
        // where requestId can change.
        ThreadUtil.execute(()-> loadInsertAd(adPosition, adType, mContext, adMap, onOff));
    }

    private void loadInsertAd(int adPosition, int adType, Context context, Map hashMap, boolean onOff){
        // The lookup key is "insert_" plus the position, e.g. insert_3. With no bean for that key,
        // the event is dropped and requestId is left as it was.
        InsertAdStatistic beanEditText = AdControlManager.INSTANCE.getInsertStaticBean("insert_" + adPosition);
        if (beanEditText != null) {
            // Only event type 1004 starts a new request id, made of the device id, "_" and the
            // current time in milliseconds. Later events reuse it, and getUniqueId returns it.
            if (1004 == adType) {
                requestId = DeviceIdProvider.getDeviceId(context) + "_" + System.currentTimeMillis();
                beanEditText.setUniqueId(requestId);
            }
            beanEditText.postStatistic(context, adType, hashMap, adPosition, onOff);
        }
    }

    @Override
    public void setRefreshMode(int eventType) {

    }

    @Override
    public void loadAd(Context context, ParallelAdBean parallelAdBean) {

    }

    @Override
    public String getUniqueId() {
        // Null until the first 1004 event reaches loadInsertAd with a statistic bean present.
        return requestId;
    }

    @Override
    public void destroyAd(InterstitialAvd bestAd) {
        if (bestAd != null) {
            bestAd.destroy();
        }
    }

    @Override
    public boolean isPreloadable() {
        // Preloading stays allowed until the base class's destroyed flag is set.
        return !destroyed;
    }

    @Override
    public String getStrategyName() {
        // Display name; 插屏 means interstitial.
        return "<插屏>";
    }

    @Override
    public void release() {

    }
}
