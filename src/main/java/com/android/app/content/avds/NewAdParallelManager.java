/*
 * Runs one round of parallel ad requests across several logical platforms and picks the
 * highest-priced result. init chooses a config list by position, parseAdConfig groups its entries
 * by logic platform, and the subclass's loadAd starts one request per group. Each platform reports
 * back through postBestAd. Once as many results as groups have arrived, the collected best beans
 * are sorted by price, the head becomes the ad to show, every platform gets a loss notice, the
 * batch is uploaded and the caller's runnable runs. destroy drops pending posts and releases each
 * platform.
 */
package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;
import com.mibelor.dualaid.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NewAdParallelManager<T> {

    public String TAG = "NewAdParallelManager";

    /**
     * Number of logic-platform groups from the last parse; postBestAd finishes the round only when
     * resultsList reaches this count.
     */
    public int logicPlatCount = 0;
    private String positionName;

    //key为返回的广告对象，value 为对应的方案商
    private Map<ParallelAdBean, AdPlatForParallel<T>> bestAdMap = new HashMap<>();
    //方案商返回的最优广告
    private List<ParallelAdBean> bestAdList = new ArrayList<>();
    //广告方案商列表
    public List<AdPlatForParallel<T>> adPlatForParallelList = new ArrayList<>();

    /**
     * Once set by destroy, postBestAd ignores any result that arrives afterwards.
     */
    public boolean hasDestroy = false;

    //价格map缓存
    Map<Integer, Integer> adPlatPriceMap = new HashMap<>();

    // 广告位置
    protected int adPosition;

    // 是否是探针配置
    boolean isProbe = false;

    // 最优方案商
    protected AdPlatForParallel<T> bestAdPlatForParallel;
    //key为logicPlat
    private Map<String, List<ParallelAdBean>> adPlatListMap;
    //最优广告
    protected T bestParallelAd;

    /**
     * Head of the price-sorted bestAdList, also used as the key into bestAdMap to find the winning
     * platform.
     */
    protected ParallelAdBean mBestParallelAdBean;

    /**
     * Main-thread handler used to post the completion runnable on failure paths; destroy removes
     * everything still queued on it.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Caller's completion callback: posted when init fails after the argument checks, or run
     * directly once every group has reported.
     */
    private Runnable mRunnable;

    // 广告基础数据
    private String mProbe_id;
    private String mBatch_id;
    private String mStrategy;
    private String mTag;
    //单条返回结果
    public List<ParellelAdResultBean.AdResult> resultsList = new ArrayList<>();

    /**
     * Null until postBestAd has picked a winner.
     */
    public T getBestAd() {
        return bestParallelAd;
    }

    public abstract ParallelStrategyBean.ParallelBean getParallelBean(Context context);

    /**
     * Returning true drops the entry, but it is only consulted while isProbe is set and the entry
     * price is above zero.
     */
    public abstract boolean filterLowPrice(Context context, ParallelAdBean parallelAdBean);

    /**
     * Called once per logic-platform group; the round completes only after each group's platform
     * has called postBestAd.
     */
    protected abstract void loadAd(Context context, int position, List<ParallelAdBean> list, String strategy);

    public abstract String getAdType();

    public abstract String getAdTypeName();

    public abstract boolean show(Activity activity, ViewGroup container);

    /**
     * 初始化,并且加载广告; 能够处理的广告都会走
     *
     * @param config   三个位置的配置文件，需要配置好
     */
    public boolean init(Context context, int position, Runnable runnable, ParallelStrategyBean.ParallelBean config) {
        log("init: " + position + ", " + config);
        // A missing context or runnable fails at once, and here the runnable runs synchronously
        // instead of being posted.
        if (context == null || runnable == null) {
            if (runnable != null) {
                runnable.run();
            }
            return false;
        }
        mRunnable = runnable;
        adPosition = position;
        List<List<ParallelAdBean>> adListConfig = null;
        // 100 为探针位置，依次取 main、app、short 中第一个非空的配置
        if (position == 100) {
            if (config != null) {
                adListConfig = config.getMain();
                positionName = "main";
                if (adListConfig == null || adListConfig.isEmpty()) {
                    adListConfig = config.getApp();
                    positionName = "app";
                    if (adListConfig == null || adListConfig.isEmpty()) {
                        adListConfig = config.getShortX();
                        positionName = "short";
                    }
                }
                if (adListConfig != null && !adListConfig.isEmpty()) {
                    isProbe = true;
                }
            }
        } else {
            if (config != null) {
                // Positions other than 1, 2 and 3 leave the list null, so parseAdConfig fails
                // below and the runnable is posted.
                switch (position) {
                    case 1:
                        adListConfig = config.getMain();
                        positionName = "main";
                        break;
                    case 2:
                        adListConfig = config.getApp();
                        positionName = "app";
                        break;
                    case 3:
                        adListConfig = config.getShortX();
                        positionName = "short";
                        break;
                    default:
                        break;
                }
            }
        }
        log("init: position = " + position + ", " + positionName + ", adConfig = " + config);
        if (config == null) {
            log("init: adConfig is null");
            if (mRunnable != null) {
                uiHandler.post(mRunnable);
            }
            return false;
        }

        // Read before parsing because parseAdConfig copies mStrategy and mTag into every bean.
        mProbe_id = config.getProbe_id();
        mBatch_id = config.getBatch_id();
        mStrategy = config.getStrategy();
        mTag = config.getTag();

        //获取对应的请求方案商和对应的配置列表
        if (!parseAdConfig(context, adListConfig)) {
            log("init: list is empty");
            if (mRunnable != null) {
                uiHandler.post(mRunnable);
            }
            return false;
        }
        logicPlatCount = adPlatListMap.size();
        log("start init: factory " + logicPlatCount);
        // Initializes one factory per group, chosen by the adPlat of the group's first bean,
        // before any load starts; the returned factory is only logged.
        for (String logicPlat : adPlatListMap.keySet()) {
            List<ParallelAdBean> adBeans = adPlatListMap.get(logicPlat);
            if (adBeans != null && !adBeans.isEmpty()) {
                ParallelAdBean bean = adBeans.get(0);
                AvdsFactory factory = InitFactory.initAdFactory(context, bean.getAdPlat());
                log("init: factory = " + bean + ", " + factory);
            }
        }
        log("end init: factory");

        //初始化对应方案商的请求
        for (String logicPlat : adPlatListMap.keySet()) {
            loadAd(context, adPosition, adPlatListMap.get(logicPlat), mStrategy);
        }
        return true;
    }

    public void destroy() {
        log("destroy: " + resultsList.size() + ", logicPlatCount = " + logicPlatCount);
        // Clears any completion runnable still posted, so it cannot fire after teardown.
        uiHandler.removeCallbacksAndMessages(null);
        for (AdPlatForParallel<T> adPlatForParallel : adPlatForParallelList) {
            adPlatForParallel.destroy();
        }
        adPlatForParallelList.clear();
        resultsList.clear();
        hasDestroy = true;
        isProbe = false;
        adPlatPriceMap.clear();
    }

    /**
     * 获取该方案商的广告数据
     */
    protected void postBestAd(Context context, AdPlatForParallel<T> adPlatForParallel) {
        log("postBestAd: hasDestroy = " + hasDestroy+", "+adPlatForParallel);
        // Late callbacks after destroy must not add results or rerun the completion.
        if (hasDestroy) {
            return;
        }
        ParellelAdResultBean.AdResult adResult = new ParellelAdResultBean.AdResult();
        if (adPlatForParallel != null) {
            String logicPlat = adPlatForParallel.getLOGIC_PLAT();
            //去重
            for (ParellelAdResultBean.AdResult adResult1 : resultsList) {
                if (TextUtils.equals(adResult1.getLogicPlat(), logicPlat)) {
                    loge("postBestAd: has posted " + logicPlat);
                    return;
                }
            }
            adResult.setLogicPlat(logicPlat);
            adResult.setAdPlat(adPlatForParallel.getAD_PLAT());
            adResult.setPos(positionName);
            adResult.setTy(getAdType());
            // A platform with no best bean still adds a result, so failures count toward
            // completion but never enter the price ranking.
            if (adPlatForParallel.getBestParallelBean() != null) {
                log("postBestAd: " + adPlatForParallel.getBestParallelBean() + ", " + bestAdList.size());
                ParallelAdBean adBean = adPlatForParallel.getBestParallelBean();
                adResult.setId(adBean.getId());
                adResult.setPrice(adBean.getPrice());
                adResult.setAdPlat(adBean.getAdPlat());
                adResult.setAdId(adBean.getAdId());
                bestAdList.add(adBean);
                bestAdMap.put(adBean, adPlatForParallel);
            }
            log("postBestAd: adResult = " + adResult);
            resultsList.add(adResult);
        }

        log("postBestAd: logicPlatCount = " + logicPlatCount + ", " + resultsList.size());
        // With three groups, the third distinct report triggers ranking and upload; resultsList is
        // cleared afterwards, so a later report starts a fresh count.
        if (resultsList.size() >= logicPlatCount) {
            //上报
            ParellelAdResultBean parellelAdResultBean = new ParellelAdResultBean();
            parellelAdResultBean.setBatch_id(mBatch_id);
            parellelAdResultBean.setProbe_id(mProbe_id);
            parellelAdResultBean.setTag(mTag);
            parellelAdResultBean.setResults(resultsList);
            log("postBestAd: parellelAdResultBean = " + parellelAdResultBean);
            //对广告list进行价格排序
            AdPlatForParallel.sortByPrice(bestAdList);

            //开始展示广告,选定最优
            if (!bestAdList.isEmpty()) {
                // After sorting, index 0 is taken as the winner.
                mBestParallelAdBean = bestAdList.get(0);
                bestAdPlatForParallel = bestAdMap.get(mBestParallelAdBean);
                bestParallelAd = bestAdPlatForParallel.getBestAd();
                log("postBestAd: 最优广告: " + bestAdPlatForParallel.getBestParallelBean() + ", bestParallelAd = " + bestParallelAd);
                //请求成功，发送竞价通知给除最优外的方案商
                for (AdPlatForParallel<T> platForParallel : adPlatForParallelList) {
                    platForParallel.sendLossNotification(mBestParallelAdBean);
                }
            }

            //上报
            NetRequestUtil.postParallelAdResult(context, parellelAdResultBean);

            // Runs synchronously on whichever thread called postBestAd, unlike the posted failure
            // paths.
            if (mRunnable != null) {
                mRunnable.run();
            }
            resultsList.clear();
        }
    }


    /**
     * 解析配置文件获取对应的方案商配置信息类
     */
    public boolean parseAdConfig(Context context, List<List<ParallelAdBean>> ad) {
        // Null or empty input leaves adPlatListMap untouched and reports failure.
        if (ad == null || ad.size() == 0) {
            loge("parseAdConfig2: list is empty");
            return false;
        }
        // Rebuilt on each call, so groups never carry over between rounds.
        adPlatListMap = new HashMap<>();
        // Any exception while walking the lists is printed, and the groups built so far are kept.
        try {
            for (int i = 0; i < ad.size(); i++) {
                List<ParallelAdBean> config = ad.get(i);
                for (int j = 0; j < config.size(); j++) {
                    ParallelAdBean parallelAdBean = config.get(j);
                    // Example: a probe bean priced 50 whose cached platform price is 80 is
                    // skipped; beans priced 0 or -1 are never filtered.
                    if (isProbe && parallelAdBean.getPrice() > 0 && filterLowPrice(context, parallelAdBean)) {
                        //如果是探针，则根据价格过滤
                    } else {
                        // requestOrder is the 1-based position inside the inner list, arrayIndex
                        // the inner list's index in the outer list; price -1 marks a compete ad.
                        parallelAdBean.setRequestOrder(j + 1);
                        parallelAdBean.setArrayIndex(i);
                        parallelAdBean.setStatus(AdStatus.WAITING);
                        parallelAdBean.setCompeteAd(parallelAdBean.getPrice() == -1);
                        parallelAdBean.setUsePriceCompare(TextUtils.equals(mStrategy, ParallelStrategyBean.TAG_STRATEGY_PRICE));
                        parallelAdBean.setTag(mTag);
                        // Beans are grouped by logic platform, keeping their config order within
                        // each group.
                        if (adPlatListMap.containsKey(parallelAdBean.getLogicPlat())) {
                            List<ParallelAdBean> adBeans = adPlatListMap.get(parallelAdBean.getLogicPlat());
                            adBeans.add(parallelAdBean);
                        } else {
                            List<ParallelAdBean> adBeans = new ArrayList<>();
                            adBeans.add(parallelAdBean);
                            adPlatListMap.put(parallelAdBean.getLogicPlat(), adBeans);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("parseAdConfig: aplatListMap size = " + adPlatListMap.size() + ", isProbe = " + isProbe);
        // Succeeds only if at least one bean survived filtering.
        return !adPlatListMap.isEmpty();
    }

    /**
     * Only reaches the winning platform; calling before a winner is chosen has no effect.
     */
    public void setCallBackForAdAction(CallBackForAdAction callBackForAdAction) {
        if (bestAdPlatForParallel != null) {
            bestAdPlatForParallel.setCallBackForAdAction(callBackForAdAction);
        }
    }

    /**
     * Tag gets the ad type name appended, so each subclass logs under its own tag.
     */
    public void log(String msg) {
        LogUtil.c(TAG + getAdTypeName(), msg);
    }

    public void loge(String msg) {
        LogUtil.d(TAG + getAdTypeName(), msg);
    }
}
