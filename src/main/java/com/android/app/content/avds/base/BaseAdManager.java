package com.android.app.content.avds.base;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.bean.AdLoadStatusBean;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 并行广告管理基类：保存一轮拉取的公共状态，并按广告单元向广告平台请求广告
 * （ParallelAdManager 与 ParallelAdController 共用）。
 */
public abstract class BaseAdManager<T> {

    public String logTag = "BaseAdManager";

    /**
     * 一轮拉取结束（有或没有最优广告）时在主线程执行
     */
    public Runnable callback;
    /**
     * 广告位置编码（1 主界面，2 应用，3 快捷方式，4 HOME，5 切换应用）
     */
    public int position = -1;
    /**
     * 广告位置名（socket 下发）
     */
    public String positionName;
    public String tag;
    public String strategyType;
    public int winRatio;
    public int failRatio;
    /**
     * 广告池大小与超时（服务端下发正数时覆盖）
     */
    public int poolMax = 1;
    public int poolTimeout = 30 * 60 * 1000;
    public int arrayCount;
    /**
     * 最优广告与它的配置
     */
    public T bestAvd;
    public ParallelAdBean bestAd;
    /**
     * 配置单元与已创建的广告对象
     */
    public Map<ParallelAdBean, BaseAvd> adBeanMap = new ConcurrentHashMap<>();
    /**
     * 本轮请求/超时记录
     */
    public AdLoadStatusBean cacheKey;
    public boolean hasDestroy;
    public CallBackForAdAction adActionCallback;
    protected Context context;

    /**
     * 广告请求、超时与结果都在这个线程上处理
     */
    public Handler postHandler;

    public BaseAdManager() {
        HandlerThread thread = new HandlerThread("BaseAdManager");
        thread.start();
        postHandler = new Handler(thread.getLooper());
    }

    /**
     * 广告类型编码（2 插屏，4 开屏，9 激励视频...）
     */
    public abstract int getAdType();

    /**
     * 向平台工厂要的广告类型（默认同 {@link #getAdType()}）
     */
    public int getFactoryAdType() {
        return getAdType();
    }

    public abstract void notifyAdStatus(ParallelAdBean bean);

    public abstract void initAdPoolParams(Context context);

    public abstract void onLoadTimeOut();

    /**
     * 用广告对象发起一次请求（或展示），结果经 callBack 回来
     */
    protected abstract void applyAd(Context context, AvdParallelCallBack callBack, ViewGroup container,
                                    Map<String, Object> map, Object ad, ParallelAdBean bean);

    public abstract void sendAdEvent(Context context, int action, Map<String, Object> map, int adPosition, boolean isNow);

    public abstract void destroyAd(Object ad);

    public void setCallBack(CallBackForAdAction callBackForAdAction) {
        this.adActionCallback = callBackForAdAction;
    }

    /**
     * 广告池参数，拉取开始前调用
     */
    protected void initAdPool(Context context) {
        this.context = context.getApplicationContext();
        initAdPoolParams(context);
    }

    /**
     * 向各广告平台请求这一组广告单元
     */
    protected void onAdListReady(String tag, int arrayIndex, List<ParallelAdBean> list) {
        logInfo("onAdListReady: " + tag + ", " + arrayIndex + ", " + list);
        if (list == null || hasDestroy) {
            return;
        }
        for (ParallelAdBean bean : list) {
            postHandler.post(() -> requestAd(bean));
        }
    }

    private void requestAd(ParallelAdBean bean) {
        if (hasDestroy || context == null) {
            return;
        }
        int adPlat = bean.getAdPlat();
        AvdsFactory factory = InitFactory.initAdFactory(context, adPlat);
        Object ad = null;
        if (factory != null) {
            factory.setAd_source(adPlat);
            ad = factory.getAD(getFactoryAdType());
        }
        logInfo("requestAd: " + bean + ", factory = " + factory + ", ad = " + ad);
        // A platform without factory or ad object counts as no fill.
        if (!(ad instanceof BaseAvd)) {
            bean.setStatus(AdStatus.NO_AD);
            notifyAdStatus(bean);
            return;
        }
        adBeanMap.put(bean, (BaseAvd) ad);
        if (cacheKey != null) {
            cacheKey.addRequestCount();
            cacheKey.addRequestAdId(bean.getAdId());
        }
        bean.setStatus(AdStatus.STARTED);
        postHandler.postDelayed(() -> onRequestTimeout(bean), bean.getOut_time());
        Map<String, Object> params = new HashMap<>();
        params.put("adId", bean.getAdId());
        params.put("adPlat", adPlat);
        params.put("oaid", DualaidApkInfoUser.getOAID(context));
        params.put("win_ratio", winRatio);
        final Object adObject = ad;
        try {
            applyAd(context, new AvdParallelCallBack() {
                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    onAdDismissed(0);
                }

                @Override
                public void onAdDismissed(int dismissType) {
                    super.onAdDismissed(dismissType);
                    if (adActionCallback != null && bestAd == bean) {
                        adActionCallback.onAdDismiss(dismissType);
                    }
                }

                @Override
                public void onAdHandle(int action, Map<String, Object> map) {
                    super.onAdHandle(action, map);
                    onAdAction(bean, adObject, action, map);
                }
            }, null, params, ad, bean);
        } catch (Exception e) {
            e.printStackTrace();
            bean.setStatus(AdStatus.NO_AD);
            notifyAdStatus(bean);
        }
    }

    private void onAdAction(ParallelAdBean bean, Object ad, int action, Map<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        if (1004 == action && bean.isCompeteAd() && bean.getPrice() != -1) {
            map.put("win_price", bean.getPrice());
        }
        map.put("price_param", bean.getPrice());
        map.put("tag", bean.getTag());
        if (context != null) {
            sendAdEvent(context, action, map, position, bean.getIs_now());
        }
        if (adActionCallback != null && bestAd == bean) {
            adActionCallback.onHandle(action, map);
        }
        if (hasDestroy || bean.getStatus() != AdStatus.STARTED) {
            // A result after the timeout no longer changes the round.
            return;
        }
        final Map<String, Object> result = map;
        if (1001 == action) {
            postHandler.post(() -> {
                if (hasDestroy || bean.getStatus() != AdStatus.STARTED) {
                    return;
                }
                // A bid ad (price -1) gets its price from the load result.
                if (bean.getPrice() == -1 && result.get("price") instanceof Integer) {
                    bean.setPrice((Integer) result.get("price"));
                }
                bean.setStatus(AdStatus.LOAD_SUCCESS);
                notifyAdStatus(bean);
            });
        } else if (1002 == action) {
            postHandler.post(() -> {
                if (hasDestroy || bean.getStatus() != AdStatus.STARTED) {
                    return;
                }
                bean.setStatus(AdStatus.NO_AD);
                adBeanMap.remove(bean);
                destroyAd(ad);
                notifyAdStatus(bean);
            });
        }
    }

    private void onRequestTimeout(ParallelAdBean bean) {
        if (hasDestroy || bean.getStatus() != AdStatus.STARTED) {
            return;
        }
        logInfo("onRequestTimeout: " + bean);
        bean.setStatus(AdStatus.OUTTIME);
        if (cacheKey != null) {
            cacheKey.addTimeoutCount();
            cacheKey.addTimeoutAdId(bean.getAdId());
        }
        notifyAdStatus(bean);
    }

    /**
     * 决出结果后记录最优广告
     */
    protected void updateBestAdState(ParallelAdBean bean) {
        logInfo("updateBestAdState: " + (bean != null ? bean : bestAd) + ", " + bestAvd);
    }

    /**
     * 停止本轮的请求与超时
     */
    public void destroy() {
        hasDestroy = true;
        postHandler.removeCallbacksAndMessages(null);
        postHandler.getLooper().quitSafely();
    }

    public void logInfo(Object msg) {
        LogUtil.logInfo(logTag + "-" + tag + "-" + strategyType, String.valueOf(msg));
    }

    public void logDebug(String msg) {
        LogUtil.debug(logTag + "-" + tag + "-" + strategyType, msg);
    }

    public void logError(String msg) {
        LogUtil.error(logTag + "-" + tag + "-" + strategyType, msg);
    }

    public void logThreadName(String threadName) {
        logInfo("thread: " + threadName);
    }
}
