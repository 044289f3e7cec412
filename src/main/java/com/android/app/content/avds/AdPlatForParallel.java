package com.android.app.content.avds;

import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.Collections;
import java.util.List;

/**
 * 并行广告一轮里的一个方案商（逻辑平台）：加载它那一组广告位，给出组内最优的广告，由
 * {@link NewAdParallelManager} 在各方案商之间比出最终展示的那一个。
 */
public abstract class AdPlatForParallel<T> {

    /** 逻辑平台 */
    protected String LOGIC_PLAT = "";
    /** 组内第一个广告位的平台号 */
    protected int AD_PLAT;
    /** 组内最优的广告位及其广告 */
    protected ParallelAdBean bestParallelBean;
    /**
     * Stays null when the group produced no ad, so check it before showing.
     */
    protected T bestAd;
    protected CallBackForAdAction callBackForAdAction;
    protected Context context;

    public String getLOGIC_PLAT() {
        return LOGIC_PLAT;
    }

    public int getAD_PLAT() {
        return AD_PLAT;
    }

    public ParallelAdBean getBestParallelBean() {
        return bestParallelBean;
    }

    public T getBestAd() {
        return bestAd;
    }

    public void setCallBackForAdAction(CallBackForAdAction callBackForAdAction) {
        this.callBackForAdAction = callBackForAdAction;
    }

    /**
     * 展示前换成展示所在的页面
     */
    public void updateContext(Context context) {
        this.context = context;
    }

    /**
     * 加载这一组广告位，组内结果定下后调用 onLoaded（没有广告时也调用）
     */
    public abstract void initAndLoad(Context context, int position, List<ParallelAdBean> list, String strategy,
                                     Runnable onLoaded);

    /**
     * Returns whether the ad was shown in the container.
     */
    public abstract boolean showAd(ViewGroup container);

    /**
     * 本轮的胜出者；组内没有胜出的广告都收到竞败通知
     */
    public abstract void sendLossNotification(ParallelAdBean winBean);

    public abstract void destroy();

    /**
     * 按价格从高到低（ParallelAdBean 的顺序）
     */
    public static void sortByPrice(List<ParallelAdBean> beans) {
        // Sorts in place, so the list must be mutable. The order is ParallelAdBean's natural
        // order.
        Collections.sort(beans);
    }
}
