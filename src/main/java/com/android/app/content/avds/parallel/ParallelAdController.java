/*
 * Runs one round of aggregated ad loading for a single ad position and picks one ad from it.
 * initAds copies the socket client's parameters, groups the configured beans by logical platform
 * in parseAdConfig, sets up the ad pool, and calls the subclass's loadAds once per logical
 * platform. Each platform's outcome comes back through postBestAd, which keeps one AdResult per
 * logical platform. When results from every logical platform are in, postBestAd sorts the winning
 * beans once, picks bestAd, reports the outcome and posts the callback on the main thread. destroy
 * clears the shared item and result collections and blocks any further posting.
 */
package com.android.app.content.avds.parallel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.apps.AdClientConfig;
import com.android.app.content.avds.apps.AdResultPostManager;
import com.android.app.content.avds.apps.AdSocketClient;
import com.android.app.content.avds.base.BaseAdManager;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.splash.SplashParallelManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.interstitial.InterstitialParallelAdManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.uuu.info.DAI;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;
import com.galtenor.kxqp.util.ParamBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聚合广告加载
 */
public abstract class ParallelAdController<T> extends BaseAdManager<T> {
    
    /**
     * Main-thread handler used for the callback and for dispatched ads; destroy removes every
     * pending post on it, so a callback queued before destroy never runs.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 广告平台的广告条集合
     */
    public Map<String, List<ParallelAdBean>> platAdListMap;
    
    /**
     * 广告配置item与广告item的映射
     */
    private Map<ParallelAdBean, AdItem<T>> adToItemMap = new HashMap<>();
    
    /**
     * 广告配置中每个逻辑平台的基础信息
     */
    public List<AdItem<T>> adItems = new ArrayList<>();

    /**
     * 所有聚合广告的返回结果
     */
    public List<ParellelAdResultBean.AdResult> adResults = Collections.synchronizedList(new ArrayList<ParellelAdResultBean.AdResult>());
    /**
     * 逻辑平台-------逻辑平台的广告
     */
    public Map<String, AdItem<T>> logicPlatItems = new HashMap<>();

    /**
     * 聚合广告拉取的最优广告
     */
    protected AdItem<T> bestAdItem;

    /**
     * Copied from the provider in initAds and passed unchanged to every loadAds call.
     */
    private int parallelNum;
    
    public Map<Integer, Integer> requestCounts = new HashMap<>();

    /**
     * 广告池个数
     */
    private int poolNum;


    /**
     * 初始化的时间
     */
    private long initTime;
    /**
     * 最优一条广告的拉取时间戳
     */
    private long bestAdTime;

    /**
     * Set once the final reporting and callback of postBestAd have run.
     */
    private boolean bestAdPosted;

    /**
     * Raw provider value; initAdPoolParams copies it into the inherited poolTimeout only when it
     * is positive.
     */
    private int poolTimeOut;

    /**
     * 本次探测的 id、批次、策略（socket 下发）
     */
    public String probeId;
    public String batchId;
    public String strategy;
    /**
     * 逻辑平台个数，决出结果前要收齐这么多个结果
     */
    public int logicPlatCount;
    /**
     * 各逻辑平台拉取成功的最优广告
     */
    public List<ParallelAdBean> winningBeans = Collections.synchronizedList(new ArrayList<>());
    /**
     * 是否正在拉取
     */
    public boolean loadingStatus;

    /**
     * Stays null until postBestAd has seen results from all logical platforms and at least one
     * winner exists.
     */
    public ParallelAdBean getBestAd() {
        return bestAd;
    }
    
    /**
     * Returns the same bestAd field as getBestAd.
     */
    public ParallelAdBean getWinningAd() {
        return bestAd;
    }

    /**
     * 初始化参数并开始拉取各逻辑平台的广告
     */
    public boolean initAds(Context context, final int position, Runnable runnable, List<List<ParallelAdBean>> lists
            , AdSocketClient provider) {
        logDebug("init: " + position + ", " + lists);
        // A null context or callback aborts at once; unlike the later failure paths, a non-null
        // callback runs synchronously on the caller's thread instead of being posted.
        if (context == null || runnable == null) {
            if (runnable != null) {
                runnable.run();
            }
            return false;
        }
        // Start point for getInitElapsedTime.
        initTime = System.currentTimeMillis();
        this.callback = runnable;

        this.position = position;
        this.positionName = provider.getAdPosition();

        logDebug("init: position = " + position + ", " + positionName + ", " + (lists != null ? lists.size() : null));

        String startMode;
        // With no configuration at all, only the "config missing" event is reported and the
        // callback is posted; no loading starts.
        if (lists == null || lists.isEmpty()) {
            logDebug("init: lists is empty, " + position + ", " + getAdType());
            startMode = SplashManager.isColdStart() ? "冷启动" : "热启动";
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                    .putKey("da_ad_start_mode", startMode)
                    .putKey("da_ad_pull_status", "广告配置不存在")
                    .putKey("da_tag",tag)
                    .putKey("da_strategy_type",strategyType)
                    .apply("da_ad_event_show");
            if (callback != null) {
                mainHandler.post(callback);
            }
            return false;
        }

        // Provider values must be copied before parseAdConfig, which reads strategy and tag into
        // every bean.
        probeId = provider.getProbeId();
        batchId = provider.getBatchId();
        strategy = provider.getStrategy();
        parallelNum = provider.getParallelNum();
        poolNum = provider.getPoolNum();
        poolTimeOut = provider.getPoolTimeOut();
        tag = provider.getAdTag();
        strategyType = provider.strategyVersion;
        logDebug("init: mTag = " + tag + ", ty = " + strategyType + ", mStrategy = " + strategy + ", mProbe_id = " + probeId + ", mBatch_id = " + batchId + ", mParallel_num = " + parallelNum
                + ", mPool_num = " + poolNum + ", mPool_time_out = " + poolTimeOut);


        // Returns false when nothing could be grouped, for example when every inner list is empty.
        boolean available = parseAdConfig(context, lists);
        if (!available) {
            logDebug("init: list is empty, " + position + ", " + getAdType());
            startMode = SplashManager.isColdStart() ? "冷启动" : "热启动";
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                    .putKey("da_ad_start_mode", startMode)
                    .putKey("da_ad_pull_status", "广告配置不存在")
                    .putKey("da_tag",tag)
                    .putKey("da_strategy_type",strategyType)
                    .apply("da_ad_event_show");
            if (this.callback != null) {
                mainHandler.post(this.callback);
            }
            return false;
        }

        // Builds the cache lookup key from the type key and position; a type key "k" with position
        // 3 gives "k_3".
        String codeKey = AdControlManager.INSTANCE.getAdTypeKey(getAdType()) + "_" + this.position;

         cacheKey = AdControlManager.INSTANCE.getAdBean(codeKey);
        //上报广告可以开始显示的事件
        startMode = SplashManager.isColdStart() ? "冷启动" : "热启动";
        BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                .putKey("da_ad_start_mode", startMode)
                .putKey("da_ad_pull_status", "广告配置存在")
                .putKey("da_tag",tag)
                .putKey("da_strategy_type",strategyType)
                .apply("da_ad_event_show");

        // One entry per distinct logical platform; postBestAd waits until adResults holds this
        // many entries.
        logicPlatCount = platAdListMap.size();

        // Only the splash subclass gets its parameters prepared here, before any request.
        if (this instanceof SplashParallelManager) {
            prepareAds(context);
        }

        logDebug("start init: factory " + logicPlatCount);
        // Initialises the factory only for the ad platform of the first bean of each logical
        // platform; the returned factory is only logged.
        for (String key : platAdListMap.keySet()) {
            List<ParallelAdBean> value = platAdListMap.get(key);
            if (value != null && !value.isEmpty()) {
                ParallelAdBean ad = value.get(0);
                AvdsFactory factory = InitFactory.initAdFactory(context, ad.getAdPlat());
                logDebug("init: factory = " + ad + ", " + factory);
            }
        }
        logDebug("end init: factory");

        // A single level-result bean is shared by every loadAds call of this round.
        ParellelAdLevelResultBean levelResultBean = new ParellelAdLevelResultBean();
        levelResultBean.setBatch_id(batchId);
        levelResultBean.setProbe_id(probeId);
        levelResultBean.setPos(positionName);
        levelResultBean.setTy(getAdTypeCode());
        levelResultBean.setTag(tag);

        // Marks loading and sets up the pool before any loadAds call issues requests.
        startLoading(context);

        //上报请求广告的事件
        startMode = SplashManager.isColdStart() ? "冷启动" : "热启动";
        BiReport.builder()
                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                .putKey("da_ad_start_mode", startMode)
                .putKey("da_ad_pull_status", "广告开始拉取")
                .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                .putKey("da_tag",tag)
                .putKey("da_strategy_type",strategyType)
                .apply("da_ad_event_show");


        // One loadAds call per logical platform, each with that platform's beans in configuration
        // order.
        for (String key : platAdListMap.keySet()) {
            List<ParallelAdBean> value = platAdListMap.get(key);
            loadAds(context, this.position, value, strategy, levelResultBean, parallelNum);
        }

        return true;
    }

    /**
     * 开始拉取：广告池参数就位
     */
    protected void startLoading(Context context) {
        loadingStatus = true;
        initAdPool(context);
    }

    /**
     * 逻辑平台的加载器要求请求这些广告
     */
    protected void handleAdListResult(String type, int plat, List<ParallelAdBean> list) {
        // Forwards unchanged to the inherited onAdListReady.
        onAdListReady(type, plat, list);
    }

    /**
     * 逻辑平台的加载器没有更多广告要请求
     */
    protected void handleStrategyComplete(String strategyType) {
        // Only logs; no state changes when a platform runs out of ads.
        logDebug("handleStrategyComplete: " + strategyType);
    }

    /**
     * 准备各种参数
     */
    public abstract void prepareAds(Context context);

    /**
     * 加载该逻辑平台所有子平台的广告
     */
    protected abstract void loadAds(Context context, int position, List<ParallelAdBean> list, String strategy,
                                    ParellelAdLevelResultBean levelResultBean, int parallelNum);

    public abstract String getAdTypeName();

    public abstract String getAdTypeCode();


    /**
     * 初始化广告池参数
     */
    @Override
    public void initAdPoolParams(Context context) {
        // A non-positive provider value keeps the inherited default; poolNum 3 sets poolMax to 3,
        // poolNum 0 leaves poolMax as it was.
        if (poolNum > 0) {
            poolMax = poolNum;
        }
        if (poolTimeOut > 0) {
            poolTimeout = poolTimeOut;
        }

        logDebug("initAdPoolParams: " + poolMax + ", " + poolTimeout);
    }

    /**
     * 逻辑平台处理
     */
    public boolean parseAdConfig(Context context, List<List<ParallelAdBean>> list) {
        // An empty input returns false before platAdListMap is rebuilt.
        if (list == null || list.size() == 0) {
            logInfo("parseAdConfig2: list is empty");
            return false;
        }

        // Rebuilt on every call, so groups from an earlier round are dropped.
        platAdListMap = new HashMap<>();
        // An exception, such as a null inner list, stops grouping part way; the result then
        // depends only on the beans grouped before it.
        try {
            for (int i = 0; i < list.size(); i++) {
                List<ParallelAdBean> logicList = list.get(i);
                for (int j = 0; j < logicList.size(); j++) {
                    ParallelAdBean adBean = logicList.get(j);
                    // requestOrder is 1-based within its inner list and arrayIndex is the inner
                    // list's index; the second bean of the first list gets order 2 and index 0.
                    adBean.setRequestOrder(j + 1);
                    adBean.setArrayIndex(i);
                    adBean.setStatus(AdStatus.WAITING);//初始状态为 等待
                    // A price of -1 marks the bean as a competing ad; any other price marks it
                    // fixed.
                    if (adBean.getPrice() == -1) {
                        adBean.setCompeteAd(true);
                    } else {
                        adBean.setCompeteAd(false);
                    }
                    // Price comparison is enabled only when the round's strategy equals the price
                    // strategy tag.
                    adBean.setUsePriceCompare(TextUtils.equals(strategy, ParallelStrategyBean.TAG_STRATEGY_PRICE));
                    adBean.setTag(tag);
                    // Beans from different inner lists that share a logical platform are merged
                    // into one list in the order they are met.
                    if (platAdListMap.containsKey(adBean.getLogicPlat())) {
                        platAdListMap.get(adBean.getLogicPlat()).add(adBean);
                    } else {
                        List<ParallelAdBean> tempList = new ArrayList<>();
                        tempList.add(adBean);
                        platAdListMap.put(adBean.getLogicPlat(), tempList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logDebug("parseAdConfig: aplatListMap size = " + platAdListMap.size());
        return !platAdListMap.isEmpty();
    }

    /**
     * 通知逻辑平台---具体的广告的状态
     */
    @Override
    public void notifyAdStatus(ParallelAdBean adBean) {
        // A null bean is ignored, and status for a logical platform with no registered AdItem is
        // dropped.
        if (adBean == null) {
            return;
        }
        String logicPlat = adBean.getLogicPlat();

        boolean hasLogicPlat = logicPlatItems.containsKey(logicPlat);
        logDebug("notifyAdStatus2LogicPlat: " + logicPlat + ", " + hasLogicPlat);
        if (hasLogicPlat) {
            AdItem<T> adItem = logicPlatItems.get(logicPlat);
            adItem.onStatus(adBean);
        }
    }

    @Override
    public void onLoadTimeOut() {
        // Only logs; a timeout by itself produces no result and no callback.
        logDebug("notifyAdLoadTimeOut: ");
    }
    
    public void dispatchAd(T t) {
        // Delivery is posted, so destroyAd always runs later on the main thread, never inside the
        // caller's stack.
        try {
            mainHandler.post(() -> deliverAd(t));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Hands the delivered object to the inherited destroyAd.
     */
    private void deliverAd(Object obj) {
        destroyAd(obj);
    }

    @Override
    public void destroy() {
        logDebug("destroy: " + adResults.size() + ", logicPlatCount = " + logicPlatCount);
        // Super is destroyed first, then pending main-thread posts are cancelled before each item
        // is destroyed and the collections are cleared.
        super.destroy();
        mainHandler.removeCallbacksAndMessages(null);
        for (AdItem<T> adItem : adItems) {
            adItem.destroy();
        }
        logicPlatItems.clear();
        adItems.clear();
        adResults.clear();
        // With this flag set, any later postBestAd returns at once, so a late platform result can
        // neither report nor trigger the callback.
        hasDestroy = true;
        requestCounts.clear();
    }

    /**
     * 获取拉取用时
     */
    public long getInitElapsedTime() {
        // Before initAds has run, initTime is 0, so this returns the current epoch milliseconds;
        // abs keeps the value non-negative if the clock moves back.
        return Math.abs(System.currentTimeMillis() - initTime);
    }

    /**
     * 获取最优单条广告的用时
     */
    public long getBestElapsedTime() {
        // Only meaningful once postBestAd has chosen a best ad; before that bestAdTime is 0.
        return Math.abs(System.currentTimeMillis() - bestAdTime);
    }

    /**
     * 上报下发广告
     */
    protected void postBestAd(Context context, AdItem<T> bestAdItem, ParellelAdLevelResultBean levelResultBean) {
        logDebug("postBestAd: hasDestroy = " + hasDestroy + ", " + bestAdItem);
        // After destroy, nothing is recorded or reported.
        if (hasDestroy) {
            return;
        }
        String logic_plat = null;
        ParellelAdResultBean.AdResult adResult = new ParellelAdResultBean.AdResult();
        // A null item adds no result but still reaches the threshold check below.
        if (bestAdItem != null) {
            logic_plat = bestAdItem.getLogicPlat();
            // A second result for the same logical platform is ignored, so each platform counts
            // only once toward logicPlatCount.
            for (ParellelAdResultBean.AdResult adResult1 : adResults) {
                if (TextUtils.equals(adResult1.getLogicPlat(), logic_plat)) {
                    logInfo("postBestAd: has posted " + logic_plat);
                    return;
                }
            }

            adResult.setLogicPlat(logic_plat);
            adResult.setAdPlat(bestAdItem.getAdPlat());
            adResult.setPos(positionName);
            adResult.setTy(getAdTypeCode());
            // Only items that carry a bean become candidates in winningBeans; an item without one
            // still adds a result and counts toward the threshold.
            if (bestAdItem.getBean() != null) {
                logDebug("postBestAd: " + bestAdItem.getBean() + ", " + winningBeans.size());
                ParallelAdBean ad = bestAdItem.getBean();
                adResult.setId(ad.getId());
                adResult.setPrice(ad.getPrice());
                adResult.setAdPlat(ad.getAdPlat());
                adResult.setAdId(ad.getAdId());

                winningBeans.add(ad);
                adToItemMap.put(ad, bestAdItem);
            }
            logDebug("postBestAd: adResult = " + adResult);
            adResults.add(adResult);
        }
        logDebug("postBestAd: logicPlatCount = " + logicPlatCount + ", " + adResults.size() + ", logic_plat = " + logic_plat);

        // The final reporting and the callback run only once, when the threshold is first reached.
        if (!bestAdPosted && adResults.size() >= logicPlatCount) {
            // With logicPlatCount 3, results from A and B give sizes 1 and 2 and nothing happens;
            // C makes it 3, the block runs, and the flag stops any repeat.
            bestAdPosted = true;

            ParellelAdResultBean parellelAdResultBean = new ParellelAdResultBean();
            parellelAdResultBean.setBatch_id(batchId);
            parellelAdResultBean.setProbe_id(probeId);
            parellelAdResultBean.setTag(tag);
            // Launch status is 1 for a cold start and 2 otherwise.
            int launchStatus = 2;
            if (SplashManager.isColdStart()) {
                launchStatus = 1;
            }
            parellelAdResultBean.setLaunchStatus(launchStatus);
            parellelAdResultBean.setResults(adResults);
            parellelAdResultBean.setPos(positionName);
            parellelAdResultBean.setTy(getAdTypeCode());

            // The first element after AdItem.sortAds orders the winners is taken as the best ad.
            AdItem.sortAds(winningBeans);
            if (!winningBeans.isEmpty()) {
                bestAd = winningBeans.get(0);
                this.bestAdItem = adToItemMap.get(bestAd);
                // The loaded ad object comes from the inherited adBeanMap; if it is missing,
                // bestAvd is null, which later reports da_fail and ad_use 2.
                bestAvd = (T) adBeanMap.get(bestAd);
                this.bestAdItem.parallelAd = bestAvd;
                parellelAdResultBean.setWinId(bestAd.getAdId());
                bestAdTime = System.currentTimeMillis();
                logDebug("postBestAd: SDK最优广告: " + this.bestAdItem.getBean() + ", bestAvd = " + bestAvd);

                // Every item, winners and losers alike, is told which bean won.
                for (AdItem<T> adItem : adItems) {
                    adItem.onBestAd(bestAd);
                }
            } else {
                logInfo("postBestAd: SDK无最优广告");
            }

            logDebug("postBestAd: parellelAdResultBean = " + parellelAdResultBean);

            AdStatisticUtil.AD_TYPE ad_type;
            // Only the splash subclass sends the da_ad_post event; interstitials are counted as
            // INSERT and any other subclass as SPLASH.
            if (this instanceof SplashParallelManager) {
                ad_type = AdStatisticUtil.AD_TYPE.SPLASH;
                BiReport builder = BiReport.builder()
                        .putKey("da_splash_pos", position)
                        .putKey("da_strategy_type",strategyType)
                        .putKey("da_tag",tag);
                if (bestAd != null) {
                    builder.putKey("da_ad_id", bestAd.getAdId())
                            .putKey("da_ad_plat", bestAd.getAdPlat());
                }
                builder.putKey("da_result", bestAvd != null ? "da_success" : "da_fail")
                        .apply("da_ad_post");
            } else if (this instanceof InterstitialParallelAdManager) {
                ad_type = AdStatisticUtil.AD_TYPE.INSERT;
            } else {
                ad_type = AdStatisticUtil.AD_TYPE.SPLASH;
            }
            // ad_use is 1 when a loaded ad object exists and 2 otherwise.
            int ad_use = bestAvd != null ? 1 : 2;
            String parmas =
                    ParamBuilder.getInstance().newBuilder()
                            .put("ad_type", AdStatisticUtil.INSTANCE.getAdTypeValue(ad_type))
                            .put("ad_pos", position)
                            .put("ad_tag", tag)
                            .put("ad_use", ad_use)
                            .put("apkVer", DAI.getApkVersion(context))
                            .build();
            LogUtil.d(logTag, "postBestAd: build = " + parmas);
            EventTracker.getInstance().newEvent().setDescription("广告行为统计").setEventId(130000).setEventType(6).setParams(parmas).send(context);

            // The summary is stored under this round's probeId.
            AdResultPostManager.getInstance().putResultBean(probeId, parellelAdResultBean);

            // The per-level result goes to the network only when the configured maximum detail
            // count is exactly 1.
            if (AdClientConfig.getMaxDetailCount(context) == 1) {
                NetRequestUtil.postParallelAdLevelResult(context, levelResultBean);
            }
            // The callback is posted last, after all reporting, and runs on the main thread.
            if (callback != null) {
                mainHandler.post(callback);
            }
        }

    }
}
