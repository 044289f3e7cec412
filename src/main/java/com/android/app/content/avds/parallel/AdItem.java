package com.android.app.content.avds.parallel;

import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Collections;
import java.util.List;

/**
 * 一个逻辑平台在并行拉取中的结果：它的最优广告配置，以及胜出时的广告对象。
 */
public class AdItem<T> {

    /**
     * 整轮胜出时的广告对象
     */
    public T parallelAd;
    protected ParallelAdBean bean;
    protected String logicPlat;
    protected ParallelAdBean winBean;
    protected boolean destroyed;

    public String getLogicPlat() {
        return logicPlat;
    }

    /**
     * 本逻辑平台拉取成功的最优广告，没有时为 null
     */
    public ParallelAdBean getBean() {
        return bean;
    }

    public int getAdPlat() {
        // Returns 0, null and 0 while no ad of this platform has loaded successfully.
        return bean != null ? bean.getAdPlat() : 0;
    }

    public String getAdId() {
        return bean != null ? bean.getAdId() : null;
    }

    public int getPrice() {
        return bean != null ? bean.getPrice() : 0;
    }

    /**
     * 本逻辑平台某条广告的状态变化
     */
    public void onStatus(ParallelAdBean adBean) {
        // After destroy, status changes are ignored. onBestAd is not guarded this way.
        if (destroyed || adBean == null) {
            return;
        }
        if (adBean.getStatus() == AdStatus.LOAD_SUCCESS
                && (bean == null || adBean.compareTo(bean) < 0)) {
            bean = adBean;
        }
    }

    /**
     * 整轮决出的最优广告
     */
    public void onBestAd(ParallelAdBean bestAd) {
        winBean = bestAd;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * 按 ParallelAdBean 的顺序排列（价格高的在前）
     */
    public static void sortAds(List<ParallelAdBean> beans) {
        // Sorts the given list in place, so it must be mutable.
        Collections.sort(beans);
    }

    @Override
    public String toString() {
        return "AdItem{logicPlat=" + logicPlat + ", bean=" + bean + '}';
    }
}
