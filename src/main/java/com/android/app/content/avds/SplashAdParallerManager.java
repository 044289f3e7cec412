/*
 * Splash-screen specialization of the parallel manager. Each group gets a new b platform,
 * registered in adPlatForParallelList, whose completion callback reports to postBestAd. show
 * records a splash show statistic, hands the winner the activity and draws into the container.
 * Probe filtering compares a bean against a cached price per ad platform.
 */
package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.splash.b;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.mibelor.dualaid.util.LogUtil;

import java.util.List;

public class SplashAdParallerManager extends NewAdParallelManager<SplashAvd> {

    @Override
    protected void loadAd(Context context, int position, List<ParallelAdBean> list, String strategy) {
        // A fresh platform per group; it is registered before loading so destroy and loss notices
        // reach it even if it never reports.
        b adPlat = new b(context);
        log("loadAd: " + context + ", " + position + ", " + (list != null && !list.isEmpty() ? list.get(0).getLogicPlat() + ", size = "+ list.size() : 0) + ", strategy = " + strategy);
        adPlatForParallelList.add(adPlat);
        // The callback passes this exact platform, letting postBestAd dedupe by its logic
        // platform.
        adPlat.initAndLoad(context, position, list, strategy, () -> {
            log("loadAd: postBestAd " + adPlat);
            postBestAd(context, adPlat);
        });
    }

    @Override
    public boolean show(Activity activity, ViewGroup container) {
        log("show: " + activity + ", " + bestAdPlatForParallel);
        if (bestAdPlatForParallel != null) {
            // The statistic is recorded only when a winner exists, before the winner receives the
            // activity.
            AdStatisticUtil.INSTANCE.uploadSplashShow(activity.getApplicationContext());
            bestAdPlatForParallel.updateContext(activity);
            return bestAdPlatForParallel.showAd(container);
        }
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public ParallelStrategyBean.ParallelBean getParallelBean(Context context) {
        ParallelStrategyBean parallelStrategyBean = AdNewConfigUtil.getParallelStrategyBean(context);
        if (parallelStrategyBean == null || parallelStrategyBean.getSplash() == null) {
            loge("init: error");
            return null;
        }
        return parallelStrategyBean.getSplash();
    }

    @Override
    public boolean filterLowPrice(Context context, ParallelAdBean parallelAdBean) {
        if (parallelAdBean == null) {
            return false;
        }
        int price = 0;
        // Each adPlat's cached price is read once per round and kept in adPlatPriceMap, which
        // destroy clears.
        if (adPlatPriceMap.containsKey(parallelAdBean.getAdPlat())) {
            price = adPlatPriceMap.get(parallelAdBean.getAdPlat());
        } else {
            price = AdNewConfigUtil.getCacheSplashAdPrice(context, parallelAdBean.getAdPlat());
            adPlatPriceMap.put(parallelAdBean.getAdPlat(), price);
        }
        // Example: cached 80 against a bean priced 50 filters it; equal prices are kept.
        if (price > parallelAdBean.getPrice()) {
            LogUtil.c(TAG, "filterLowPrice: " + price + ", " + parallelAdBean);
            return true;
        }
        return false;
    }

    @Override
    public String getAdType() {
        return "splash";
    }

    @Override
    public String getAdTypeName() {
        return "<开屏>";
    }
}
