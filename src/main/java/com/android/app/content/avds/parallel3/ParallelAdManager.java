/*
 * Runs a parallel ad auction for one ad position. init reads settings from the socket client,
 * flattens the grouped unit configs into one sorted candidate list, initializes each platform's
 * factory and starts a dedicated handler thread. loadAds resets per-load state and starts one
 * AdQueueForParallel per group, keyed by the group index as a string. Loaders report each unit's
 * status through notifyAdStatus, which records successful loads, prunes candidates in checkBestAd
 * and forwards the status to the group's loader. When a loaded unit leads the list, or the list
 * empties, message 10001 on the manager thread adopts the winner, posts the callback and uploads
 * the result; init must run first because it creates that thread.
 */
package com.android.app.content.avds.parallel3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.base.BaseAdManager;
import com.android.app.content.avds.apps.AdSocketClient;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.bean.AdPubConfig;
import com.android.app.content.avds.parallel.AdListCallback;
import com.android.app.content.avds.parallel2.AdCallback;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelArrayBean;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @description: 多开广告调度管理基类
 */
public abstract class ParallelAdManager<T> extends BaseAdManager<T> implements AdCallback<T> {

    /**
     * 已结束（激励视频发放奖励后置为 true）
     */
    public boolean finished;
    /**
     * 拉取原因/平台
     */
    public String platform;
    /**
     * 入口名（socket 下发）
     */
    public String entryName;
    /**
     * 存放 每一个数组中 每一个 广告单元的完整信息
     */
    private List<ParallelArrayBean<ParallelAdBean>> arrayBeans = new ArrayList<>();
    /**
     * 所有的有关广告的数据列表 起到一个过滤 的作用
     */
    private final List<ParallelAdBean> allAdBeans = Collections.synchronizedList(new ArrayList<>());
    /**
     * 所有的广告平台id
     */
    public List<Integer> adPlatIds = Collections.synchronizedList(new ArrayList<>());

    /**
     * 待发送竞败通知的广告
     */
    private final List<ParallelAdBean> lossNotifyBeans = Collections.synchronizedList(new ArrayList<>());
    /**
     * 每个数组对应的广告加载器
     */
    public Map<String, AdQueueForParallel<T>> loaderMap = new HashMap<>();

    /**
     * Bound to the HandlerThread created in init; checkBestAd sends message 10001 here and
     * destroyManagerHandler quits its looper.
     */
    private Handler managerHandler;
    /**
     * Posts the completion callback and main-thread destroyAd calls; destroy removes everything
     * still pending on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by destroy and cleared by loadAds; checkBestAd stops before choosing a winner while it
     * is true.
     */
    public boolean destroyed;



    /**
     * Pool size from the socket client; initAdPoolParams copies it to poolMax only when it is
     * positive.
     */
    private int poolCapacity;
    /**
     * Pool timeout from the socket client; copied to poolTimeout only when positive.
     */
    private int poolTtl;
    /**
     * Rebuilt on each loadAds; notifyAdStatus appends one entry per successful load, and the
     * manager thread stores the winner id and uploads it.
     */
    private ParellelAdResultBean resultBean;
    /**
     * Latch set once checkBestAd has picked a winner, so later calls return at the top until
     * loadAds clears it.
     */
    boolean hasBestAd = false;
    private long initTimeMillis;
    /**
     * Set when the manager thread adopts a winner; stays 0 until then, which getElapsedSinceBest
     * does not guard against.
     */
    private long bestAdTime;
    /**
     * Receives the group index of each winner chosen by checkBestAd.
     */
    private List<Integer> bestArrayIndexes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by onLoadTimeOut; makes checkBestAd drop every candidate that has not reached
     * LOAD_SUCCESS.
     */
    private boolean loadTimedOut;

    /**
     * Returns the position name read from the socket client, so it is null until init has run.
     */
    @Override
    public String getUniqueId() {
        return positionName;
    }

    /**
     * Sorts each group in place by the beans' natural order, then stamps every unit with a 1-based
     * level and request order within its group, its group index, WAITING status, the tag and a
     * bidding flag. Example: groups [[A,B],[C]] give A level 1 index 0, B level 2 index 0, C level
     * 1 index 1. Null or empty input returns an empty list without touching allAdBeans; an
     * exception returns an empty list and may leave allAdBeans partly filled.
     */
    public List<ParallelArrayBean<ParallelAdBean>> parseAdConfig(List<List<ParallelAdBean>> sortedArrayList) {

        if (sortedArrayList == null || sortedArrayList.size() == 0) {
            return new ArrayList<>();
        }

        try {
            List<ParallelArrayBean<ParallelAdBean>> returnList = new ArrayList<ParallelArrayBean<ParallelAdBean>>();
            // Both shared lists are rebuilt from this config, so stale candidates and loss entries
            // from an earlier config are dropped.
            allAdBeans.clear();
            lossNotifyBeans.clear();
            for (int groupIndex = 0; groupIndex < sortedArrayList.size(); groupIndex++) {
                List<ParallelAdBean> currentList = sortedArrayList.get(groupIndex);
                Collections.sort(currentList); //升序
                ParallelArrayBean<ParallelAdBean> parallelArrayBean = new ParallelArrayBean<>();
                int level = 0;
                for (int i = 0; i < currentList.size(); i++) {
                    ParallelAdBean currentBean = currentList.get(i);
                    currentBean.setRequestOrder(++level);
                    currentBean.setArrayIndex(groupIndex);
                    currentBean.setStatus(AdStatus.WAITING);
                    // A price of -1 marks a bidding unit; checkBestAd skips it in price
                    // comparisons and later reinserts it by its loaded price.
                    currentBean.setCompeteAd(currentBean.getPrice() == -1);
                    currentBean.setTag(tag);
                    currentBean.setLevel(level);
                    // adPlatIds is never cleared here, so ids accumulate across calls; the
                    // contains check keeps each id once for the factory loop in init.
                    if (!adPlatIds.contains(currentBean.getAdPlat())){
                        adPlatIds.add(currentBean.getAdPlat());
                    }

                    allAdBeans.add(currentBean);
                }
                parallelArrayBean.setBeanList(currentList);
                parallelArrayBean.setArrayIndex(groupIndex);
                logInfo("parseAdConfig: " + parallelArrayBean);
                returnList.add(parallelArrayBean);

            }
            // The flattened list orders candidates across all groups; checkBestAd treats index 0
            // as the current leader.
            Collections.sort(allAdBeans);
            return returnList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 对于多开类广告 一次性将所有位置的所有广告位的code值处理 这么一个 固定的类型
     */
    @Override
    public boolean init(Context context, int type, List<List<ParallelAdBean>> sortedArrayList,
                                AdSocketClient socketClient, Runnable runnable) {
        logInfo("init: ");
        // The same callback runs on the main thread in both outcomes: immediately when the config
        // is empty, or after the auction ends.
        callback = runnable;
        position = type;
        initTimeMillis = System.currentTimeMillis();

        // 网络请求信息参数值对存储
        tag = socketClient.getAdTag();
        strategyType = socketClient.strategyVersion;
        poolCapacity = socketClient.getPoolNum();
        poolTtl = socketClient.getPoolTimeOut();
        positionName = socketClient.getAdPosition();
        entryName = socketClient.getLastMsg();
        winRatio = socketClient.getWinRatio();
        failRatio = socketClient.getFailRatio();

        logInfo("init: tag = " + tag + ", ty = " + strategyType + ", " +
                poolCapacity + ", " + poolTtl + ", " + positionName);

        // parseAdConfig fills allAdBeans as a side effect, which is what the emptiness check below
        // reads.
        arrayBeans = parseAdConfig(sortedArrayList);
        // With no units, the missing config is reported and the callback posted, and false is
        // returned without creating managerHandler.
        if (allAdBeans.isEmpty()) {
            logInfo("init: list is empty, " + position + ", " + getAdType());
            BiReport.builder().putKey("da_ad_position_new",
                            AdControlManager.getPositionName(type))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(getAdType()))
                    .putKey("da_ad_start_mode",
                            SplashManager.isColdStart()? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "广告配置不存在")
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_show");
            if (callback != null) {
                mainHandler.post(callback);
            }

            return false;
        }

        // Uses the "<type key>_<position>" key, the same form getCachedValue reads.
        cacheKey = AdControlManager.getAdBean(
                AdControlManager.getAdTypeKey(getAdType()) + "_" + position);

        BiReport.builder().putKey("da_ad_position_new",
                        AdControlManager.getPositionName(type))
                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(getAdType()))
                .putKey("da_ad_start_mode",
                        SplashManager.isColdStart()? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "广告配置存在")
                .putKey("da_tag", tag)
                .putKey("da_strategy_type", strategyType)
                .apply("da_ad_event_show");

        logInfo("start init: factory , allAdBeanList size = " + allAdBeans.size() +
                ", array size = " + arrayBeans.size() + ", all plat size = " + adPlatIds.size());
        // Each distinct platform id is initialized once, before any loader starts.
        for (Integer platId : adPlatIds) {
            InitFactory.initAdFactory(context, platId);
        }
        logInfo("end init: factory");

        // One thread per manager, named by position and ad type; destroyManagerHandler quits it.
        HandlerThread managerThread = new HandlerThread("managerThread_" + positionName
                + "_" + getAdType());
        managerThread.start(); //启动线程
        managerHandler = new Handler(managerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String threadName = getLooper().getThread().getName();
                // Only message 10001 is handled; obj holds the winning bean, or null when
                // checkBestAd found no candidate left.
                if (msg.what == 10001) {
                    if (msg.obj != null) {
                        ParallelAdBean bestAdBean = (ParallelAdBean) msg.obj;
                        // The winner is adopted only if its ad object is still in adBeanMap.
                        // Otherwise bestAvd and bestAd keep their previous values, but the
                        // callback still fires.
                        if (adBeanMap.containsKey(bestAdBean)) {
                            bestAvd = (T) adBeanMap.get(bestAdBean);
                            bestAd = bestAdBean;
                            if (resultBean != null)
                                resultBean.setWinId(bestAdBean.getAdId());
                        }
                        logInfo(threadName + " managerHandler  结果 有SDK最优广告单元 " + bestAdBean
                                + ", bestAvd = " + bestAvd);
                        bestAdTime = System.currentTimeMillis();
                    } else {
                        logError("结果 无SDK最优广告");
                    }

                    // Three steps follow, in order: the ready hook is posted to postHandler, the
                    // callback to the main thread, and the upload runs synchronously on this
                    // manager thread.
                    logInfo(threadName + " managerHandler  mRunnable = " + callback);
                    postHandler.post(this::onManagerReady);

                    if (callback != null) {
                        mainHandler.post(callback);
                    }

                    // The upload also runs when there is no winner, with no win id set; its
                    // exceptions are only logged and do not affect the callback already posted.
                    try {
                        NetRequestUtil.postParallelAdResultForOld(context, resultBean);
                    } catch (Exception exception) {
                        Log.e(logTag, "handleMessage: has exception = "
                                + exception.getMessage());
                        exception.printStackTrace();
                    }
                }
            }

            // Runs on postHandler and clears the best-ad state through updateBestAdState(null).
            private void onManagerReady() {
                updateBestAdState(null);
                logThreadName(Looper.myLooper().getThread().getName());
            }
        };

        return true;
    }

    @Override
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * True only after the manager thread has adopted an ad object; checkBestAd uses it to skip
     * reordering once a winner is in place.
     */
    public boolean hasBestSplash(){
        return bestAvd != null;
    }

    /**
     * 拿到当前的最优 商单
     */
    @Override
    public ParallelAdBean getBestAdBean() {
        return bestAd;
    }

    /**
     * 销毁所有的广告信息
     */
    @Override
    public void destroyAllAds(ParallelAdBean currentBean) {
        // Compares each key with currentBean by identity. Every other entry's ad object goes to
        // showAd2, but only when bestAd is set and its platform is not 50. The map is cleared
        // afterwards in every case, so with no bestAd nothing is destroyed but all references are
        // still dropped.
        logInfo("destroyAllParallelAd: " + currentBean + ", "
                + bestAd + ", adBeanTMap.size = " + (adBeanMap != null ? adBeanMap.size() : 0));
        try {
            for (ParallelAdBean bean : adBeanMap.keySet()) {
                logInfo("destroyAllParallelAd: adBean=" + bean);
                if (currentBean != bean) {
                    if (null != bestAd && bestAd.getAdPlat() != 50) {
                        T splash = (T) adBeanMap.get(bean);
                        logInfo("destroyAllParallelAd: " + splash);
                        showAd2(splash);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logInfo("destroyAllParallelAd: adBeanTMap clear");
        adBeanMap.clear();
    }

    /**
     * Destroys inline when already on the main thread or when the object is not the current best;
     * only the best ad object off the main thread is posted to the main thread first. Exceptions
     * from destroyAd are caught on both paths.
     */
    public void showAd2(T splash) {
        if (Looper.getMainLooper() == Looper.myLooper() || !checkIsBestAd(splash)) {
            try {
                destroyAd(splash);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mainHandler.post(() -> {
                try {
                    destroyAd(splash);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Identity comparison against bestAvd; a null argument matches while no best ad object is set.
     */
    private boolean checkIsBestAd(T splash) {
        boolean result = splash == bestAvd;
        logInfo("checkIsBestAd: result = " + result + ", " + splash + ", " + bestAvd);
        return result;
    }

    /**
     * 销毁他人的加载过程 销毁其他的加载器
     */
    private void destroyAllLoaders(int index) {
        // -1 destroys every loader and empties loaderMap. Any other index destroys each loader
        // whose key parses to a different index but leaves all entries in the map. Keys are
        // String.valueOf(arrayIndex), so parseInt matches them; an exception from one loader stops
        // the loop.
        logInfo("destroyAllAdHandler: " + index);
        try {
            if (index == -1) {
                for (String s : loaderMap.keySet()) {
                    AdQueueForParallel<T> adLoader = loaderMap.get(s);
                    adLoader.destroy();
                }
                loaderMap.clear();
            } else {
                for (String s : loaderMap.keySet()) {
                    if (index != Integer.parseInt(s)) {
                        AdQueueForParallel<T> adLoader = loaderMap.get(s);
                        adLoader.destroy();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *  更新获取到的 每一个  广告加载过程中的每一个状态
     */
    @Override
    public void notifyAdStatus(ParallelAdBean b) {
        // Order matters: the success is recorded for the upload, the auction is re-evaluated, and
        // only then does the group's loader learn the result. resultBean is created by loadAds, so
        // this expects loadAds to have run.
        logInfo("notifyAdStatus2LogicPlat: " + b);
        if (b == null) {
            return;
        }

        if (b.getStatus() == AdStatus.LOAD_SUCCESS) {
            //for upload server
            ParellelAdResultBean.AdResult result = new ParellelAdResultBean.AdResult();
            result.setAdPlat(b.getAdPlat());
            result.setAdId(b.getAdId());
            result.setPos(positionName);
            result.setTy(getAdTypeCode());
            result.setPrice(b.getPrice());
            resultBean.getResults().add(result);
        }
        // 判断是否已经可以拿到最优广告位
        checkBestAd(b);
        // 单个 数组中对应的 do action
        if (this.loaderMap.containsKey(String.valueOf(b.getArrayIndex()))) {
            AdQueueForParallel<T> adLoader = this.loaderMap.get(String.valueOf(b.getArrayIndex()));
            if (adLoader != null) {
                adLoader.updateAdLoadResult(b);
            }
        }
    }

    public void onAdStatusChanged(String posId) {
    }

    @Override
    public boolean canShowInGroup(ViewGroup container) {
        return false;
    }

    @Override
    public void onLoadTimeOut() {
        // Sets the flag before re-evaluating, so checkBestAd drops every unloaded unit. Example:
        // list [A waiting, B loaded]; A at the head passes the membership check, timeout pruning
        // removes it, and B becomes the head and wins. An empty list sends nothing.
        logInfo("notifyAdLoadTimeOut: ");
        loadTimedOut = true;
        //超时的时候,判断一次最优广告 然后 无需再等待
        if (!allAdBeans.isEmpty()) {
            ParallelAdBean headerBean = allAdBeans.get(0);
            checkBestAd(headerBean);
        }
    }

    /**
     * 加载此时 所有的配置好了的 广告数据
     */
    @Override
    public void loadAds(Context context, ViewGroup container) {
        // Rebuilds the candidate list from arrayBeans with every status reset to WAITING, creates
        // a fresh result report, sets up the pool, then starts one loader per group.
        logInfo("loadMultiSplash: " + context + ", "
                + container + ", " + hasBestAd);
        // Per-load state is reset here, including the candidate list rebuilt from the groups.
        destroyed = false;
        bestAvd = null;
        bestAd = null;
        hasBestAd = false;
        loadTimedOut = false;
        allAdBeans.clear();
        lossNotifyBeans.clear();
        for (ParallelArrayBean<ParallelAdBean> groupBean : arrayBeans) {
            if (groupBean.getBeanList() == null) continue;
            for (ParallelAdBean bean : groupBean.getBeanList()) {
                bean.setStatus(AdStatus.WAITING);
                allAdBeans.add(bean);
            }
        }
        Collections.sort(allAdBeans);
        resultBean = new ParellelAdResultBean();
        resultBean.setTag(tag);
        // Launch status is 1 for a cold start and 2 otherwise.
        resultBean.setLaunchStatus(SplashManager.isColdStart() ? 1 : 2);
        resultBean.setResults(Collections.synchronizedList(new ArrayList<>()));
        arrayCount = arrayBeans.size();
        initAdPool(context);

        BiReport.builder().putKey("da_ad_position_new",
                        AdControlManager.getPositionName(position))
                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(getAdType()))
                .putKey("da_ad_start_mode",
                        SplashManager.isColdStart()? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "广告开始拉取")
                .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                .putKey("da_tag", tag)
                .putKey("da_strategy_type", strategyType)
                .apply("da_ad_event_show");

        //广告分多个组去加载,按每个组去加载广告
        for (ParallelArrayBean<ParallelAdBean> parallelArrayBean : arrayBeans) {
            int arrayIndex = parallelArrayBean.getArrayIndex();
            logInfo("loadMultiAd: arrayIndex = " + arrayIndex
                    + ", size = " + (parallelArrayBean.getBeanList() != null ?
                    parallelArrayBean.getBeanList().size() : 0));
            AdQueueForParallel<T> adLoader = new AdQueueForParallel<>();
            adLoader.initAdList(tag, position, arrayIndex, parallelArrayBean.getBeanList());
            adLoader.setTag(getAdTypeName());
            adLoader.setCallback(new AdListCallback() {
                @Override
                public void onAdListReady(String tag, int arrayIndex, List<ParallelAdBean> list) {
                    // Moves the list to postHandler before handing it to the manager's
                    // onAdListReady, so that handler never runs on the loader's thread.
                    postHandler.post(()-> {
                            dispatchAdList(tag, arrayIndex, list);
                    });
                }

                private void dispatchAdList(String tag, int arrayIndex, List list) {
                    ParallelAdManager.this.onAdListReady(tag, arrayIndex, list);
                }

                @Override
                public void onAdListOver(String listType) {
                    ParallelAdManager.this.logInfo("onAdListOver: " + listType);
                }

                @Override
                public void onAdLoadFinish() {
                    // adLoader is captured from the enclosing loop, so each callback logs its own
                    // group's index.
                    logInfo("onAdLoadFinish: arrayIndex = " + adLoader.getArrayIndex());
                }
            });

            //每一个组去维护一个广告加载的loader
            loaderMap.put(String.valueOf(arrayIndex), adLoader);
            adLoader.loadAd();
        }
    }

    /**
     * Used as the ty field of each per-unit result entry in notifyAdStatus.
     */
    protected abstract String getAdTypeCode();

    public abstract void setRefreshMode(int refreshMode);

    public abstract void release();

    public abstract boolean isPreloadable();

    @Override
    public void initAdPoolParams(Context context) {
        // Zero or negative socket values keep the base class's pool defaults.
        if (poolCapacity > 0) {
            poolMax = poolCapacity;
        }
        if (poolTtl > 0) {
            poolTimeout = poolTtl;
        }
        logInfo("initAdPoolParams: " + poolMax + ", " + poolTimeout);
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     *  判断 当前广告是否为最优的广告
     */
    private synchronized void checkBestAd(ParallelAdBean b) {
        logInfo(Thread.currentThread().getName() + " start 执行广告查询 checkIsTheBestAd: "
                + allAdBeans.size() + ", hasBestAd = " + hasBestAd + ", " + b);
        if (hasBestAd) {
            logInfo("checkIsTheBestAd: 已经产生最优广告，后续的逻辑无需执行");
            return;
        }

        // Units already pruned, or unknown to this load, are ignored; after the list empties,
        // every later call returns here.
        if (!allAdBeans.contains(b)) { //过滤,看看原始列表中是否存在该广告
            return;
        }

        //如果已超时,从列表中移除所有未加载成功的广告
        if (loadTimedOut) {
            logInfo("checkIsTheBestAd: loadAdHasTimeOut = true, start list size = " + allAdBeans.size());
            Iterator<ParallelAdBean> iterator = allAdBeans.iterator();
            while (iterator.hasNext()) {
                ParallelAdBean bean = iterator.next();
                if (bean.getStatus() != AdStatus.LOAD_SUCCESS) {
                    iterator.remove();
                }
            }
            logInfo("checkIsTheBestAd: loadAdHasTimeOut = true, end list size = " + allAdBeans.size());
        }

        //前置条件,执行判断广告最优的条件是请求成功,如果请求失败,从原有列表中删除该广告,
        if (b.getStatus() == AdStatus.LOAD_SUCCESS) {
            // Becomes true when another group holds a loaded unit priced above b.
            boolean needRemoveSelf = false;
            //01,不同组间的广告对比
            Iterator<ParallelAdBean> iterator = allAdBeans.iterator(); //成功
            while (iterator.hasNext()) {
                ParallelAdBean next = iterator.next();
                // Other units of b's own group are removed without a loss entry, leaving b as its
                // group's only candidate.
                if (next.getArrayIndex() == b.getArrayIndex()) { //01,结果如果是同组广告单元,单独处理
                    if (next != b) {
                        iterator.remove();
                    }
                    continue;
                }
                //01,如果不是竞价广告,需要和其他组间的广告比较价格
                if (next.getPrice() != -1) {
                    if (next.getPrice() <= b.getPrice()) {//同级广告单元,移除当前比较对象
                        iterator.remove();
                        logInfo("checkIsTheBestAd:  001 isCompeteAd = "
                                + (next.isCompeteAd() ? next: false));
                        addLossCandidate(next);
                    } else { //其他组已加载的广告价格更高时,需移除自身
                        //01 设置标记
                        if (next.getStatus() == AdStatus.LOAD_SUCCESS) {
                            if (b.getPrice() < next.getPrice()) {
                                needRemoveSelf = true;
                            }
                        }
                    }
                }
            }
            if (needRemoveSelf) {
                allAdBeans.remove(b);
                logInfo("checkIsTheBestAd:  001 removeSelf isCompeteAd = "
                        + (b.isCompeteAd() ? b : false));
                addLossCandidate(b);
            }
        } else if (b.getStatus() == AdStatus.NO_AD || b.getStatus() == AdStatus.OUTTIME) {
            allAdBeans.remove(b); //04,分两类,分别走对应的竞败通知
            logInfo("checkIsTheBestAd:  004 remove no_ad or outtime : " + b);
            addLossCandidate(b);
        }

        // Once an ad object has been adopted, the list is no longer reordered or re-judged.
        if (hasBestSplash()) {
            return;
        }

        //竞价广告加载成功后,按价格重新插入排序列表
        if (allAdBeans.contains(b)) {
            // A loaded bidding unit now has a usable price, so it is taken out and reinserted
            // among the fixed-price units by insertIntoSortList.
            if (b.isCompeteAd() && b.getStatus() == AdStatus.LOAD_SUCCESS) {
                allAdBeans.remove(b);
                try {
                    insertIntoSortList(b, allAdBeans);
                } catch (Exception exception) {
                    Log.e(logTag, "checkIsTheBestAd: has exception " + exception.getMessage());
                    exception.printStackTrace();
                }
            }
        }

        if (isDestroyed()) return;
        logInfo("checkIsTheBestAd: size = "
                + allAdBeans.size() + ", hasBestAd = " + hasBestAd);
        // The list is re-sorted and only a loaded head wins; a head that is still waiting means
        // more statuses must arrive first.
        if (allAdBeans.size() >= 1) {
            Collections.sort(allAdBeans);
            ParallelAdBean bestAdBean = allAdBeans.get(0);
            if (bestAdBean.getStatus() == AdStatus.LOAD_SUCCESS) {
                //照此逻辑走下去,剩下的广告单元,无非就是两类:
                // 01,广告单元价格低于最优广告单元的价格
                // 02,当前的广告被过滤掉了,但是没有竞败该广告
                if (allAdBeans.size() > 1) {
                    for (int i = 1; i < allAdBeans.size(); i++) {
                        ParallelAdBean nextAdBean = allAdBeans.get(i);
                        boolean bu = adBeanMap.containsKey(nextAdBean);
                        logInfo("checkIsTheBestAd: bean = " + nextAdBean + ", "
                                + bu + ", " + adBeanMap);
                        if (bu) {
                            // 02,02,"竞败该广告"
                            addLossCandidate(nextAdBean);
                        }
                    }
                }
                // The latch is set before sending, so any call racing after this returns at the
                // top.
                hasBestAd = true;
                bestArrayIndexes.add(bestAdBean.getArrayIndex());
                Message message = managerHandler.obtainMessage(10001);
                message.obj = bestAdBean;
                logInfo("checkIsTheBestAd: 发消息通知 有 最优广告 = " + bestAdBean);
                managerHandler.sendMessage(message);
            }
        } else {
            // No candidates are left: the null result still drives the callback and upload on the
            // manager thread.
            Message message = managerHandler.obtainMessage(10001);
            message.obj = null;
            logInfo("checkIsTheBestAd: 发消息通知 无 最优广告");
            managerHandler.sendMessage(message);
        }

        logInfo(Thread.currentThread().getName() + " end 执行广告查询 " +
                "checkIsTheBestAd: " + allAdBeans.size() + ", " + b);
    }

    /**
     * 01 检验该广告是否需要发给终端通知?
     * 02 如果是 那么加入到终端通知列表里面去
     */
    public void addLossCandidate(ParallelAdBean bean) {
        // 1，不是竞价广告,就不发
        if (bean.isCompeteAd() && adBeanMap.containsKey(bean)) {
            logInfo("checkNeedSendLossNotification " + bean);
            lossNotifyBeans.add(bean);
        }
    }

    /**
     * 02 发送竞败广告通知
     */
    @Override
    public void sendLossNotifications(ParallelAdBean winBean) {
        // Works on a snapshot, so units queued during the loop are not visited, and the queue
        // itself is left intact; loadAds and parseAdConfig clear it. Nothing is sent without a
        // winner.
        if (!lossNotifyBeans.isEmpty() && winBean != null) {
            List<ParallelAdBean> lossBeans = new ArrayList<>(lossNotifyBeans);
            for (ParallelAdBean bean : lossBeans) {
                logInfo("sendLossNotification:  002=" + bean);
                if (bean == null) continue;
                BaseAvd baseAvd = adBeanMap.get(bean);
                logInfo("sendLossNotification:  003 = " + baseAvd);
                if (baseAvd != null) {
                    int lossReason;
                    String lossTag = null;
                    final int adPlat = bean.getAdPlat();
                    // For isJrttPlat platforms the reason is 102 for a fixed price, 100 for no ad,
                    // 2 for a timeout and 1 otherwise, with no tag.
                    if (AvdsFactory.isJrttPlat(adPlat)) {
                        if (bean.getPrice() != -1){
                            lossReason = 102;
                        } else if (bean.getStatus() == AdStatus.NO_AD){
                            lossReason = 100;
                        } else {
                            lossReason = bean.getStatus() == AdStatus.OUTTIME? 2 : 1;
                        }
                    } else {
                        // Other platforms get 1 for a fixed price, 2 for no ad, 3 for platform 52
                        // timing out and 10001 otherwise.
                        if (bean.getPrice() != -1) {
                            lossReason = 1;
                        } else if (bean.getStatus() == AdStatus.NO_AD) {
                            lossReason = 2;
                        } else if (adPlat == 52 && bean.getStatus() ==
                                AdStatus.OUTTIME) {
                            lossReason = 3;
                        } else {
                            lossReason = 10001;
                        }

                        // The tag is the winner's platform id for isKSPlat losers and empty
                        // otherwise; isGdtPlat losers then replace it by how the winner compares.
                        if (AvdsFactory.isKSPlat(adPlat)) {
                            lossTag = String.valueOf(winBean.getAdPlat());
                        } else {
                            lossTag = "";
                        }

                        if (AvdsFactory.isGdtPlat(adPlat)) {
                            int winAdPlat = winBean.getAdPlat();
                            // "4" or "1" when the winner is also isGdtPlat (bidding or fixed), "3"
                            // when the winner's platform id exceeds 1000, "2" otherwise.
                            if (AvdsFactory.isGdtPlat(winAdPlat)){
                                lossTag = winBean.isCompeteAd() ? "4" : "1";
                            } else if (winAdPlat > 1000){
                                lossTag = "3";
                            } else {
                                lossTag = "2";
                            }
                        }
                    }
                    //最终计算获得lossReason lossTag
                    logInfo("checkNeedSendLossNotification: sendLossNotification lossReason = "
                            + lossReason + ", " + lossTag + ", " + failRatio);
                    // The winner's price is scaled using the loser's platform id.
                    int winPrice = calculateWinPrice(adPlat, winBean.getPrice());
                    logInfo("sendLossNotification: winPrice=" + winPrice);
                    baseAvd.sendLossNotification(winPrice, lossReason, lossTag);
                }
            }
        }
    }

    /**
     * A non-zero failRatio is a percentage with integer truncation: 80 and 499 give 399.
     * Otherwise, if the loser's platform is listed in the pub config, the price is multiplied by
     * the configured ratio and truncated. In every other case the result is -1.
     */
    private int calculateWinPrice(int adPlat, int selfPrice) {
        if (failRatio != 0) {
            return (failRatio * selfPrice) / 100;
        } else {
            AdPubConfig adPubConfig = AdConfigUtil.getAdPubConfig(GlobalConfig.getContext());
            logInfo("whetherUploadWinPrice = "+adPubConfig);
            if (adPubConfig != null) {
                List<Integer> plaformList = adPubConfig.getWinPricePlatList();
                final boolean containMainAd = plaformList != null ?
                        plaformList.contains(adPlat) : false;
                if (containMainAd) {
                    return (int) (selfPrice * adPubConfig.getWinPriceRatio());
                }
            }
        }
        return -1;
    }

    /**
     * 01,将信息 插入到 列表中
     */
    private void insertIntoSortList(ParallelAdBean insertBean, List<ParallelAdBean> list) throws Exception {
        // Bidding units without a price cannot be placed, so the caller catches this and leaves
        // the unit out of the list.
        if (insertBean.getPrice() == -1) {
            throw new Exception("It is a bad bean " +
                    "with price is -1");
        }
        // Inserts before the first fixed-price entry priced at or below the new one, skipping
        // bidding entries. Example: [90, -1, 40] with 60 gives [90, -1, 60, 40]; 30 matches
        // nothing and is appended.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            ParallelAdBean bean = list.get(i);
            if (bean.getPrice() != -1 && bean.getPrice() <= insertBean.getPrice()){
                index = i;
                break;
            }
        }
        logInfo("insertIntoSortList: index = " + index);
        if (index != -1){ //索引 0 可以插入
            list.add(index, insertBean);
        } else {
            list.add(insertBean);
        }

    }

    @Override
    public void setCallBack(CallBackForAdAction callBackForAdAction) {
        logInfo(callBackForAdAction);
        super.setCallBack(callBackForAdAction);
    }

    public void onAdVisibilityChanged(boolean visible) {

    }

    public abstract String getAdTypeName();

    @Override
    public boolean canHandleActivity(Activity activity) {
        return false;
    }

    @Override
    public void destroy() {
        // Teardown order: base cleanup, the flag that stops checkBestAd, ad objects and the map,
        // all loaders, the manager thread, then pending main-thread posts including an undelivered
        // callback.
        logInfo("destroySelf: " + this);
        super.destroy();
        destroyed = true;
        destroyAllAds(null);
        destroyAllLoaders(-1);
        destroyManagerHandler();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void destroyManagerHandler() {
        logInfo("destroyManagerHandler: " + managerHandler);
        if (managerHandler != null) {
            // Pending messages are removed before quitSafely, so an undelivered winner message is
            // discarded rather than processed.
            managerHandler.removeCallbacksAndMessages(null);
            managerHandler.getLooper().quitSafely();
        }
    }

    public long getCachedValue() {
        // Reads the same "<type key>_<position>" key that init used for cacheKey.
        return AdControlManager.getTimeSinceLoad(AdControlManager.getAdTypeKey(getAdType()) + "_" + position);
    }

    public long getElapsedSinceBest() {
        // Before any winner, bestAdTime is 0, so this returns about the current epoch time in
        // milliseconds.
        return Math.abs(System.currentTimeMillis() - bestAdTime);
    }
}
