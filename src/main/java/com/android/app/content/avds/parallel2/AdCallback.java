package com.android.app.content.avds.parallel2;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.apps.AdSocketClient;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/**
 * 老并行广告策略（ParallelStrategy、ParallelAdManager、ParallelAdManager2）对调用方（开屏、插屏、
 * 激励视频的加载管理）的统一接口。
 */
public interface AdCallback<T> {

    void setFinished(boolean finished);

    /**
     * 最优广告对象，没有时为 null
     */
    T getBestAd();

    /**
     * 最优广告的配置单元
     */
    ParallelAdBean getBestAdBean();

    void setPlatform(String platform);

    /**
     * 解析分组配置并准备拉取；没有可拉取的广告时返回 false（runnable 仍会执行）
     */
    boolean init(Context context, int adPosition, List<List<ParallelAdBean>> adTable, AdSocketClient client,
                 Runnable runnable);

    /**
     * 销毁除 bean 以外的所有广告
     */
    void destroyAllAds(ParallelAdBean bean);

    /**
     * 开始按分组拉取
     */
    void loadAds(Context context, ViewGroup parentLayer);

    /**
     * 记下竞败的竞价广告，等待发送竞败通知
     */
    void addLossCandidate(ParallelAdBean loseBean);

    /**
     * 给竞败的竞价广告发送竞败通知
     */
    void sendLossNotifications(ParallelAdBean winningBean);

    /**
     * Unlike destroyAllAds(bean), which keeps one ad, this releases the whole round.
     */
    void destroy();

    /**
     * 本次拉取的刷新方式（横幅）
     */
    void setRefreshMode(int refreshMode);

    /**
     * 展示前渲染最优广告（横幅）；其余广告无需渲染
     */
    default void prepareShow() {
    }

    boolean isDestroyed();

    /**
     * 本次拉取的标识（插屏为请求 id）
     */
    String getUniqueId();

    /**
     * Ad actions go to this callback. It is separate from the Runnable given to init(), which runs
     * even when init() returns false.
     */
    void setCallBack(CallBackForAdAction callBackForAdAction);

    void onActivity(Activity runningActivity);

    /**
     * 在该 Activity 中展示最优广告（插屏、激励视频）
     */
    boolean canHandleActivity(Activity activity);

    /**
     * 在该容器中展示最优广告（开屏）
     */
    boolean canShowInGroup(ViewGroup viewGroup);
}
