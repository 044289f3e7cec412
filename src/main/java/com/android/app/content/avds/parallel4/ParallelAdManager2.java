/*
 * Runs a parallel ad load for one ad position. Configured ad units are flattened into one array
 * per unit. When there are bidding units (price -1), they load first, and their best price then
 * sets a price window for a second round of priced units. Each load callback goes through
 * checkTheBestAd, which prunes the candidate list by status and price. Once the head of the sorted
 * list has loaded, it sends message 10001 to a per-manager HandlerThread, which either starts the
 * priced round or settles the winner, posts the caller's callback and reports the result. init
 * must run before loadAds.
 */
package com.android.app.content.avds.parallel4;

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
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.bean.AdPubConfig;
import com.android.app.content.avds.parallel2.AdCallback;
import com.android.app.content.avds.apps.AdSocketClient;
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
import java.util.Set;

public abstract class ParallelAdManager2<T> extends BaseAdManager<T> implements AdCallback<T> {
    /**
     * 全部、竞价、非竞价的广告单元
     */
    public final List<ParallelAdBean> allAdBeans = Collections.synchronizedList(new ArrayList<>());
    /**
     * Units whose price is -1 at build time; when non-empty, loadAds loads these first as a
     * separate round.
     */
    public final List<ParallelAdBean> competeAdBeans = Collections.synchronizedList(new ArrayList<>());
    /**
     * Units with a configured price. The priced round is filtered from this list, and when there
     * are no bidding units it is loaded directly.
     */
    public final List<ParallelAdBean> normalAdBeans = Collections.synchronizedList(new ArrayList<>());
    /**
     * Distinct ad platform ids seen while building; init initialises one factory per entry.
     * Nothing in this class clears it, so ids from earlier init calls stay in it.
     */
    public final List<Integer> adPlats = Collections.synchronizedList(new ArrayList<>());
    /**
     * 竞价广告预加载轮的最优结果
     */
    public T bestBiddingSplash;
    /**
     * Unit behind bestBiddingSplash. Its price sets the lower bound of the priced-round window in
     * loadChargeAdList.
     */
    public ParallelAdBean bestBiddingBean;
    /**
     * True while the bidding round is running. It decides whether a 10001 result is stored as the
     * bidding winner or the final winner, and it keeps hasBestAd unset so a later round can still
     * pick.
     */
    public boolean preLoadBidding;
    /**
     * Reset to false by init; no other line here reads or sets it.
     */
    public boolean loadStarted;
    public boolean finished;
    public String platform;

    /**
     * Pool size from the socket model; it overrides poolMax only when greater than zero.
     */
    private int poolNum;

    /**
     * One single-unit array per ad unit, rebuilt by each init.
     */
    private List<ParallelArrayBean<ParallelAdBean>> parallelArrays =
            new ArrayList<>();

    /**
     * Losing bidding units that already hold a loaded ad object and are due a loss notification.
     * It is cleared on each build.
     */
    private final List<ParallelAdBean> lossNotifyList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Handler on this manager's own HandlerThread. It receives every 10001 result message, so all
     * result handling is serialised there. It stays null when init returns false.
     */
    private Handler managerHandler;

    public String adKey;
    /**
     * Bound to the main looper; used for the caller's callback, charge-list loading and
     * main-thread destroys.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Report of every unit that loaded in the current round; recreated by loadAds and sent to the
     * server when the final result is settled.
     */
    private ParellelAdResultBean adResult;

    /**
     * Set once a final (non-bidding-round) winner has been chosen; after that, checkTheBestAd
     * ignores every further status update.
     */
    boolean hasBestAd = false;
    /**
     * Priced-round window cap factor. The upper bound is min(avg * multiplier, avg + addition);
     * with the defaults and avg 1000 that is min(5000, 21000) = 5000.
     */
    private int chargeMultiplier = 5;
    private int chargeAddition = 20000;
    /**
     * Maximum number of units kept per platform in the priced round; larger groups are thinned in
     * loadChargeAdList.
     */
    private int maxIdNum = 15;
    private long startTime;
    /**
     * Time the final result was settled; getElapsedSinceBest measures from it.
     */
    private long loadEndTime;
    private int poolTimeOut;

    /**
     * Array index of each head unit reported as a winner, appended on every 10001 sent with a
     * unit, across both rounds.
     */
    private List<Integer> winArrayIndexes = Collections.synchronizedList(new ArrayList<>());

    @Override
    public String getUniqueId() {
        return adKey;
    }

    protected abstract String getAdTypeCode();

    public abstract String getAdTypeName();

    public abstract void setRefreshMode(int refreshMode);

    public abstract void release();

    public abstract boolean isPreloadable();

    @Override
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Flattens the grouped config into one flat candidate list and one ParallelArrayBean per unit.
     * Each unit gets a 1-based index equal to its position in allAdBeans, e.g. the third unit
     * added gets index 3 on both the bean and its array. A null or empty input returns an empty
     * list without clearing earlier state. Any exception also yields an empty list, so init then
     * treats the config as missing.
     */
    public List<ParallelArrayBean<ParallelAdBean>> buildParallelArrays(List<List<ParallelAdBean>> objectList) {
        try {
            if (objectList == null || objectList.size() == 0) {
                return new ArrayList<>();
            }
            List<ParallelArrayBean<ParallelAdBean>> arrayList = new ArrayList<>();
            // Clearing here means a rebuild replaces the previous round's candidates instead of
            // appending to them.
            allAdBeans.clear();
            lossNotifyList.clear();

            competeAdBeans.clear();
            normalAdBeans.clear();

            for (int i = 0; i < objectList.size(); i++) {
                List<ParallelAdBean> beanList = objectList.get(i);
                // Sorts each group in place using the bean's own ordering, before indexes are
                // assigned.
                Collections.sort(beanList);
                for (int j = 0; j < beanList.size(); j++) {
                    ParallelArrayBean<ParallelAdBean> adBeanParallelArray = new ParallelArrayBean<>();
                    ParallelAdBean parallelAdBean = beanList.get(j);
                    // add to ad list
                    parallelAdBean.setRequestOrder(1);
                    // Taken before the add below, so it matches the value the array gets from
                    // size() after the add.
                    parallelAdBean.setArrayIndex(allAdBeans.size() + 1);
                    parallelAdBean.setStatus(AdStatus.WAITING);
                    // A configured price of -1 is what marks a unit as bidding.
                    parallelAdBean.setCompeteAd(parallelAdBean.getPrice() == -1);
                    parallelAdBean.setTag(tag);
                    parallelAdBean.setLevel(1);
                    if (!adPlats.contains(parallelAdBean.getAdPlat())) {
                        adPlats.add(parallelAdBean.getAdPlat());
                    }
                    if (parallelAdBean.isCompeteAd()) {
                        competeAdBeans.add(parallelAdBean);
                    } else {
                        normalAdBeans.add(parallelAdBean);
                    }
                    allAdBeans.add(parallelAdBean);

                    List<ParallelAdBean> list = new ArrayList<>();
                    list.add(parallelAdBean);
                    adBeanParallelArray.setBeanList(list);
                    adBeanParallelArray.setArrayIndex(allAdBeans.size());
                    arrayList.add(adBeanParallelArray);
                }
            }
            // Re-sorted because indexes were assigned group by group, so the flat lists mix
            // groups.
            Collections.sort(normalAdBeans);
            Collections.sort(allAdBeans);
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }



    /**
     * Copies strategy and pool settings from the socket model; the charge values replace the
     * defaults only when positive. It builds the candidate lists and initialises each platform's
     * factory once. It then starts a new HandlerThread whose handler settles results. With no
     * units, it reports the missing config, posts the callback at once and returns false without
     * creating the handler.
     */
    @Override
    public boolean init(Context context, int ads_position,
                     List<List<ParallelAdBean>> ad_datas_objects_group, AdSocketClient ad_parallel_model, Runnable runnable) {
        logInfo("init: ");
        callback = runnable;
        position = ads_position;
        startTime = System.currentTimeMillis();
        tag = ad_parallel_model.getAdTag();

        strategyType = ad_parallel_model.strategyVersion;
        loadStarted = false;
        if (ad_parallel_model.v3Mul > 0) {
            chargeMultiplier = ad_parallel_model.v3Mul;
        }
        if (ad_parallel_model.v3Add > 0) {
            chargeAddition = ad_parallel_model.v3Add;
        }
        if (ad_parallel_model.v3MaxIdNum > 0) {
            maxIdNum = ad_parallel_model.v3MaxIdNum;
        }
        poolNum = ad_parallel_model.getPoolNum();
        poolTimeOut = ad_parallel_model.getPoolTimeOut();
        positionName = ad_parallel_model.getAdPosition();
        winRatio = ad_parallel_model.getWinRatio();
        failRatio = ad_parallel_model.getFailRatio();
        logInfo("init: tag = " + tag + ", ty = " + strategyType + ", v3Mul = " + chargeMultiplier
                + ", v3Add = " + chargeAddition + ", v3MaxIdNum = " + maxIdNum + ", mPool_num = " + poolNum + ", mPool_time_out = "  + poolTimeOut +
                ", positionName = " + positionName);
        parallelArrays = buildParallelArrays(ad_datas_objects_group);

        if (allAdBeans.isEmpty()) {
            logInfo("init: list is empty, " + ads_position + ", " + getAdType());

            BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "广告配置不存在")
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType).apply("da_ad_event_show");

            if (callback != null) {
                mainHandler.post(callback);
            }
            return false;
        } else {
            // The key is the ad type key and position joined by "_", the same key getCachedValue
            // uses.
            cacheKey = AdControlManager.INSTANCE.getAdBean(AdControlManager.INSTANCE.getAdTypeKey(getAdType()) + "_" + position);
            BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "广告配置存在")
                    .putKey("da_tag", tag)
                    .putKey("da_strategy_type", strategyType).apply("da_ad_event_show");
        }

        logInfo("start init: factory , allAdBeanList size = " + allAdBeans.size() + ", array size = " + parallelArrays.size()
                + ", all plat size = " + adPlats.size());
        for (Integer adPlat : adPlats) {
            InitFactory.initAdFactory(context, adPlat);
        }
        logInfo("end init: factory");
        // A new thread is started on each successful init, named after the position and ad type.
        HandlerThread handlerThread = new HandlerThread("managerThread_" + positionName + "_" + getAdType());
        handlerThread.start();
        managerHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String name = getLooper().getThread().getName();
                // 10001 carries the current head winner in obj, or null when there is none.
                if (msg.what == 10001) {
                    logInfo(name + " managerHandler preLoadBidding = " + preLoadBidding);
                    ParallelAdBean bestAdBean = null;
                    if (msg.obj != null) {
                        bestAdBean = (ParallelAdBean) msg.obj;
                        // The winner is only stored if its ad object is in adBeanMap; otherwise
                        // the round ends with no stored ad for it.
                        if (adBeanMap.containsKey(bestAdBean)) {
                            if (preLoadBidding) {
                                bestBiddingSplash = (T) adBeanMap.get(bestAdBean);
                                bestBiddingBean = bestAdBean;
                            } else {
                                bestAvd = (T) adBeanMap.get(bestAdBean);
                                bestAd = bestAdBean;
                            }
                        }
                        logInfo(name + " managerHandler  结果 有SDK最优"
                                + (preLoadBidding ? "" : "非")
                                + "bidding广告单元 " + bestAdBean + ", bestAvd = " + bestAvd);
                    } else {
                        logError("结果 无SDK最优" + (preLoadBidding ? "" : "非") + "bidding广告");
                    }
                    // End of the bidding round. With no priced units left, it clears the flag and
                    // re-sends the same result to this handler, so the next pass settles it as
                    // final. Otherwise it starts the priced round and returns; if that round is
                    // empty, it falls through and settles now.
                    if (preLoadBidding) {
                        if (normalAdBeans.isEmpty()) {
                            preLoadBidding = false;
                            Message message = managerHandler.obtainMessage(10001);
                            message.obj = bestAdBean;
                            sendMessage(message);
                            return;
                        } else {
                            List<ParallelAdBean> chargeAds = loadChargeAdList();
                            if (chargeAds != null && !chargeAds.isEmpty()) {
                                return;
                            }
                            preLoadBidding = false;
                        }
                    }

                    if (!preLoadBidding) {
                        // If the priced round found nothing, the bidding winner becomes the final
                        // winner.
                        if (bestBiddingBean != null && bestAd == null) {
                            bestAd = bestBiddingBean;
                            bestAvd = bestBiddingSplash;
                        }
                        loadEndTime = System.currentTimeMillis();
                        if (bestAd != null) {
                            if (adResult != null) {
                                adResult.setWinId(bestAd.getAdId());
                            }
                            logInfo(name + " managerHandler  结果 有SDK最优广告单元 " + bestAd + ", bestAvd = " + bestAvd);
                        } else {
                            logError("结果 无SDK最优广告");
                        }

                        logInfo(name + " managerHandler  mRunnable = " + callback);
                        // Dispatching on the work handler runs destroyAd outside this manager
                        // thread; callback is posted to the main thread regardless of
                        // whether a winner exists.
                        postHandler.post(()->notifyResult());

                        if (callback != null) {
                            mainHandler.post(callback);
                        }
                        // The report upload runs on this manager thread, and its failure is only
                        // logged, so the callback above has already been posted either way.
                        try {
                            NetRequestUtil.postParallelAdResultForOld(context, adResult);
                        } catch (Exception e) {
                            Log.e(logTag, "handleMessage: has exception = " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Passes null to destroyAd, so whatever destroyAd does with a null ad happens on the
            // work handler.
            private void notifyResult() {
                handleAdOnThread(null);
                logThreadName(Looper.myLooper().getThread().getName());
            }
        };
        return true;
    }

    /**
     * Builds the priced round from normalAdBeans. The window is priceBid < price <= min(priceBid *
     * multiplier, priceBid + addition), with priceBid taken as 100 when there is no bidding winner
     * or its price is 0; e.g. 100 gives (100, 500]. Units are grouped by platform and each group
     * is capped at maxIdNum. The result replaces allAdBeans and, when non-empty, is loaded on the
     * main thread.
     */
    private List<ParallelAdBean> loadChargeAdList() {
        int avgPrice = 0;
        if (bestBiddingBean != null) {
            avgPrice = bestBiddingBean.getPrice();
        }
        if (avgPrice == 0) {
            avgPrice = 100;
        }
        // min keeps the cap tight at both ends: multiplication limits low bids and the fixed
        // addition limits high ones.
        int maxPriceLimit = Math.min(avgPrice * chargeMultiplier, avgPrice + chargeAddition);
        logInfo("loadChargeAdList: 价格区间 : " + avgPrice
                + " < price <= " + maxPriceLimit);
        Map<Integer, List<ParallelAdBean>> chargeListMap = new HashMap<>();

        for (ParallelAdBean parallelAdBean : normalAdBeans) {
            if (parallelAdBean.getPrice() > avgPrice && parallelAdBean.getPrice() <= maxPriceLimit) {
                int adPlat = parallelAdBean.getAdPlat();
                if (chargeListMap.containsKey(adPlat)) {
                    chargeListMap.get(adPlat).add(parallelAdBean);
                } else {
                    List<ParallelAdBean> list = new ArrayList<>();
                    list.add(parallelAdBean);
                    chargeListMap.put(adPlat, list);
                }
            }
        }
        List<ParallelAdBean> newChargelist = new ArrayList<>();
        Set<Integer> keys = chargeListMap.keySet();
        for (Integer adPlat : keys) {
            List<ParallelAdBean> list = chargeListMap.get(adPlat);
            Collections.sort(list);
            // Thinning walks backwards from the end of the sorted group by step = ceil(size /
            // maxIdNum). When an index goes negative, it restarts one position further in.
            // Example: size 20, max 15 gives step 2; pass one keeps 19, 17, ... 1 (ten), and pass
            // two keeps 18, 16, 14, 12, 10 to reach fifteen.
            if (list.size() > maxIdNum) {
                logInfo("loadChargeAdList: needRemove adPlat = " + adPlat + ", list = " + list.size());
                double value = 1.0 * list.size() / maxIdNum;
                int step = (int) Math.ceil(value);
                logInfo("loadChargeAdList: value = " + value + ", step = " + step);
                List<Integer> remainAdIds = new ArrayList<>();
                int offset = 1;
                for (int i = 0; i < maxIdNum; i++) {
                    int index = list.size() - offset - i * step;
                    if (index >= 0) {
                        remainAdIds.add(index);
                        if (remainAdIds.size() == maxIdNum) {
                            break;
                        }
                    } else {
                        offset += 1;
                        // Set to -1 so the loop's increment restarts the pass at i = 0 with the
                        // new offset.
                        i = -1;
                    }
                }
                List<ParallelAdBean> remainList = new ArrayList<>();
                for (Integer adId : remainAdIds) {
                    remainList.add(list.get(adId));
                }
                chargeListMap.get(adPlat).clear();
                chargeListMap.get(adPlat).addAll(remainList);
            }
            logInfo("loadChargeAdList: adPlat = " + adPlat + ", list = " + chargeListMap.get(adPlat).size());
            newChargelist.addAll(chargeListMap.get(adPlat));
        }

        Collections.sort(newChargelist);
        logInfo("loadChargeAdList: newChargelist = " + newChargelist.size()
                + ", " + Thread.currentThread().getName());
        // From here on, only the priced units are candidates for checkTheBestAd.
        allAdBeans.clear();
        allAdBeans.addAll(newChargelist);
        if (!newChargelist.isEmpty()) {
            mainHandler.post(()->onChargeListReady(newChargelist));
        }
        return newChargelist;
    }

    /**
     * Clears the timeout flag so the new round's pruning starts fresh, then hands the list to the
     * base loader.
     */
    private void onChargeListReady(List<ParallelAdBean> list) {
        preLoadBidding = false;
        loadTimedOut = false;
        onAdListReady(tag, -1, list);
    }

    public boolean hasBestSplash() {
        return bestAvd != null;
    }

    public void onStatusText(String tips) {

    }

    public void onFlagChanged(boolean showAdOrNot) {

    }

    @Override
    public ParallelAdBean getBestAdBean() {
        return bestAd;
    }

    /**
     * Destroys every loaded ad except the given winner. The winner's object is set aside, the
     * other objects are dispatched and the map cleared. The winner is then dispatched too and put
     * back as the only entry. A null or unknown winner leaves the map empty. Exceptions are only
     * printed.
     */
    @Override
    public void destroyAllAds(ParallelAdBean bestAdBean) {
        try {
            T bestObj = null;
            if (bestAdBean != null && adBeanMap.containsKey(bestAdBean)) {
                bestObj = (T) adBeanMap.get(bestAdBean);
                adBeanMap.remove(bestAdBean);
            } else {
                bestAdBean = null;
            }
            for (ParallelAdBean adBean : adBeanMap.keySet()) {
                logInfo("destroyAllParallelAd: adBean=" + adBean);
                if (adBeanMap.containsKey(adBean)) {
                    T ad = (T) adBeanMap.get(adBean);
                    logInfo("destroyAllParallelAd: " + ad);
                    dispatchAd(ad);
                }
            }
            logInfo("destroyAllParallelAd: adBeanTMap clear");
            adBeanMap.clear();
            if (bestAdBean != null && bestObj != null) {
                dispatchAd(bestObj);
                adBeanMap.put(bestAdBean, (BaseAvd) bestObj);
            }
            logInfo("destroyAllParallelAd: end, " + adBeanMap.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Off the main thread, the current best ad is destroyed via a main-thread post. Every other
     * case calls destroyAd directly on the current thread, with exceptions printed.
     */
    public void dispatchAd(T ad) {
        if ((Looper.getMainLooper() != Looper.myLooper()) && isBestAd(ad)) {
            mainHandler.post(()-> handleAdOnThread(ad));
        } else {
            try {
                destroyAd(ad);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleAdOnThread(Object ad) {
        try {
            destroyAd((T) ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isBestAd(T ad) {
        boolean result = ad == bestAvd;
        logInfo("checkIsBestAd: result = " + result + ", " + ad + ", " + bestAvd);
        return result;
    }

    /**
     * Records successful units in adResult, which loadAds creates, so this expects loadAds to have
     * run in the current round. Every non-null status, success or not, then goes to
     * checkTheBestAd.
     */
    @Override
    public void notifyAdStatus(ParallelAdBean parallelAdBean) {
        logInfo("notifyAdStatus2LogicPlat: " + parallelAdBean);
        if (parallelAdBean == null) {
            return;
        }
        if (parallelAdBean.getStatus() == AdStatus.LOAD_SUCCESS) {
            ParellelAdResultBean.AdResult adResult1 = new ParellelAdResultBean.AdResult();
            adResult1.setAdPlat(parallelAdBean.getAdPlat());
            adResult1.setAdId(parallelAdBean.getAdId());
            adResult1.setPos(positionName);
            adResult1.setTy(getAdTypeCode());
            adResult1.setPrice(parallelAdBean.getPrice());
            adResult.getResults().add(adResult1);
        }
        checkTheBestAd(parallelAdBean);
    }

    /**
     * Set by onLoadTimeOut; it makes checkTheBestAd drop every unit that has not loaded, and is
     * cleared by loadAds and by the charge round.
     */
    private boolean loadTimedOut;

    @Override
    public boolean canShowInGroup(ViewGroup group) {
        return false;
    }

    @Override
    public boolean canHandleActivity(Activity activity) {
        return false;
    }

    /**
     * With candidates left, the head unit is re-checked so the timeout pruning runs and a result
     * is sent if any loaded unit remains. With none left, a null result is sent straight to the
     * manager handler.
     */
    @Override
    public void onLoadTimeOut() {
        logError("notifyAdLoadTimeOut: ");
        loadTimedOut = true;
        if (!allAdBeans.isEmpty()) {
            checkTheBestAd(allAdBeans.get(0));
        } else {
            Message message = managerHandler.obtainMessage(10001);
            message.obj = null;
            logError("notifyAdLoadTimeOut: 发消息通知 无 最优" + (preLoadBidding ? "" : "非") + "bidding广告");
            managerHandler.sendMessage(message);
        }
    }

    /**
     * Resets all winner state and starts a fresh report, then loads either the bidding units
     * (entering the bidding round) or, when there are none, the priced units directly.
     */
    @Override
    public void loadAds(Context context, ViewGroup vg) {
        logInfo("loadMultiSplash: " + context + ", " + vg + ", " + hasBestAd);
        destroyed = false;
        bestAvd = null;
        bestAd = null;
        bestBiddingBean = null;
        bestBiddingSplash = null;
        hasBestAd = false;
        loadTimedOut = false;
        adResult = new ParellelAdResultBean();
        adResult.setTag(tag);
        adResult.setLaunchStatus(SplashManager.isColdStart() ? 1 : 2);
        adResult.setResults(Collections.synchronizedList(new ArrayList<>()));
        initAdPool(context);
                BiReport.builder().putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(position))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdType()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告开始拉取")
                        .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                        .putKey("da_tag", tag)
                        .putKey("da_strategy_type", strategyType).apply("da_ad_event_show");
            if (competeAdBeans.isEmpty()) {
                allAdBeans.clear();
                allAdBeans.addAll(normalAdBeans);
                onAdListReady(tag, -1, allAdBeans);
            } else {
                // 进行预加载竞价广告
                preLoadBidding = true;
                allAdBeans.clear();
                allAdBeans.addAll(competeAdBeans);
                onAdListReady(tag, -1, competeAdBeans);
            }
    }

    @Override
    public void initAdPoolParams(Context context) {
        if (poolNum > 0) {
            poolMax = poolNum;
        }
        if (poolTimeOut > 0) {
            poolTimeout = poolTimeOut;
        }
        logInfo("initAdPoolParams: " + poolMax + ", " + poolTimeout);
    }

    public boolean destroyed;

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }
    /**
     * Synchronized because load callbacks can arrive on different threads while this method
     * mutates allAdBeans and hasBestAd.
     */
    private synchronized void checkTheBestAd(ParallelAdBean parallelAdBean) {
        logInfo(Thread.currentThread().getName() + " start 执行广告查询 checkIsTheBestAd: "
                + allAdBeans.size() + ", hasBestAd = " + hasBestAd + ", " + parallelAdBean);

        if (hasBestAd) {
            logInfo("checkIsTheBestAd: 已经产生最优广告，后续的逻辑无需执行");
            return;
        }

        // Units already pruned, or from a list that has since been replaced, are ignored.
        if (!allAdBeans.contains(parallelAdBean)) {
            return;
        }

        if (loadTimedOut) {
            logInfo("checkIsTheBestAd: loadAdHasTimeOut = true, start list size = " + allAdBeans.size());
            Iterator<ParallelAdBean> iterator = allAdBeans.iterator();
            while (iterator.hasNext()) {
                ParallelAdBean next = iterator.next();
                if (next.getStatus() != AdStatus.LOAD_SUCCESS) {
                    iterator.remove();
                }
            }
            logInfo("checkIsTheBestAd: loadAdHasTimeOut = true, end list size = " + allAdBeans.size());
        }

        // For a loaded unit: same-array siblings go; priced peers at or below its price lose; a
        // loaded peer priced higher makes this unit lose instead. Example: this loads at 300, a
        // waiting 200 is removed, a loaded 500 removes this unit, a waiting 500 stays. Bidding
        // peers (price -1) are not compared here.
        if (parallelAdBean.getStatus() == AdStatus.LOAD_SUCCESS) {
            Iterator<ParallelAdBean> iterator = allAdBeans.iterator();
            boolean needRemoveSelf = false;
            while (iterator.hasNext()) {
                ParallelAdBean adBean = iterator.next();
                if (adBean.getArrayIndex() == parallelAdBean.getArrayIndex()) {
                    if (adBean != parallelAdBean) {
                        iterator.remove();
                    }
                } else if (adBean.getPrice() != -1) {
                    if (adBean.getPrice() <= parallelAdBean.getPrice()) {
                        iterator.remove();
                        logInfo("checkIsTheBestAd:  001 isCompeteAd = " + (adBean.isCompeteAd() ? adBean : false));
                        addLossCandidate(adBean);
                    } else {
                        if (adBean.getStatus() == AdStatus.LOAD_SUCCESS
                                && parallelAdBean.getPrice() < adBean.getPrice()) {
                            needRemoveSelf = true;
                        }
                    }
                }
            }

            // 将自己从集合中删除
            if (needRemoveSelf) {
                allAdBeans.remove(parallelAdBean);
                logInfo("checkIsTheBestAd:  001 removeSelf isCompeteAd = "
                        + (parallelAdBean.isCompeteAd() ? parallelAdBean : false));
                addLossCandidate(parallelAdBean);
            }
        }

        else if (parallelAdBean.getStatus() == AdStatus.NO_AD
                || parallelAdBean.getStatus() == AdStatus.OUTTIME) {
            allAdBeans.remove(parallelAdBean);
            logInfo("checkIsTheBestAd:  004 remove no_ad or outtime : " + parallelAdBean);
            addLossCandidate(parallelAdBean);
        }

        // 如果此时已经有最优的闪屏广告，则无需再次进行最优广告的查询
        if (hasBestSplash()) {
            return;
        }

        // 如果竞价广告返回成功，则重新排序
        if (allAdBeans.contains(parallelAdBean) && parallelAdBean.isCompeteAd() && parallelAdBean.getStatus() == AdStatus.LOAD_SUCCESS) {
            allAdBeans.remove(parallelAdBean);
            try {
                insertIntoSortList(parallelAdBean, allAdBeans);
            } catch (Exception e) {
                Log.e(logTag, "checkIsTheBestAd: has exception " + e.getMessage());
                e.printStackTrace();
            }
        }

        if (isDestroyed()) {
            return;
        }

        logInfo("checkIsTheBestAd: size = " + allAdBeans.size() + ", hasBestAd = "+ hasBestAd);


        // Only a loaded head produces a winner. If the head is still loading, nothing is sent and
        // a later callback or the timeout re-runs this check. An empty list sends a null result.
        if (allAdBeans.size() >= 1) {
            Collections.sort(allAdBeans);
            ParallelAdBean adBean = allAdBeans.get(0);
            if (adBean.getStatus() == AdStatus.LOAD_SUCCESS) {
                if (allAdBeans.size() > 1) {
                    for (int i = 1; i < allAdBeans.size(); i++) {
                        ParallelAdBean bean = allAdBeans.get(i);
                        boolean isContainsKey = adBeanMap.containsKey(bean);
                        logInfo("checkIsTheBestAd: bean = " + bean + ", " + isContainsKey + ", " + adBeanMap);
                        if (isContainsKey) {
                            addLossCandidate(bean);
                        }
                    }
                }
                // Not set in the bidding round, so the priced round can still produce the final
                // winner.
                if (!preLoadBidding) {
                    hasBestAd = true;
                }
                winArrayIndexes.add(adBean.getArrayIndex());
                Message message = managerHandler.obtainMessage(10001);
                message.obj = adBean;
                logInfo("checkIsTheBestAd: 发消息通知 有 最优" + (preLoadBidding ? "" : "非") + "bidding广告" + " = " + adBean);
                managerHandler.sendMessage(message);
            }
        } else {
            Message message = managerHandler.obtainMessage(10001);
            message.obj = null;
            logInfo("checkIsTheBestAd: 发消息通知 无 最优" + (preLoadBidding ? "" : "非") + "bidding广告");
            managerHandler.sendMessage(message);
        }
        logInfo(Thread.currentThread().getName() + " end 执行广告查询 checkIsTheBestAd: " + allAdBeans.size() + ", " + parallelAdBean);
    }

    /**
     * Only bidding units with a loaded ad object are queued, since only those can receive a loss
     * notification.
     */
    public void addLossCandidate(ParallelAdBean parallelAdBean) {
        if (parallelAdBean.isCompeteAd() && adBeanMap.containsKey(parallelAdBean)) {
            logInfo("checkNeedSendLossNotification " + parallelAdBean);
            lossNotifyList.add(parallelAdBean);
        }
    }

    /**
     * Sends a loss notice to each queued bidding unit that still has an ad object, once a winner
     * exists. The list is copied first so it can change during the loop. The reason code depends
     * on the loser's platform, whether it had a configured price and its status. subAdPlat depends
     * on the loser's platform and the winner's platform and bidding flag.
     */
    @Override
    public void sendLossNotifications(ParallelAdBean bestAdBean) {
        // 当存在失败的竞价广告的时候，需要发送竞败的推送
        if (!lossNotifyList.isEmpty() && bestAdBean != null) {
            // 向每条广告 发送通知
            List<ParallelAdBean> copyList = new ArrayList<>(lossNotifyList);
            for (ParallelAdBean adBean : copyList) {
                logInfo("sendLossNotification:  002=" + adBean);
                if (adBean == null) {
                    continue;
                }
                BaseAvd builder = adBeanMap.get(adBean);
                logInfo("sendLossNotification:  003 = " + builder);
                if (builder != null) {
                    int lossReason;
                    int adPlat = adBean.getAdPlat();
                    String subAdPlat = null;
                    if (AvdsFactory.isJrttPlat(adPlat)) {
                        if (adBean.getPrice() != -1) {
                            lossReason = 102;
                        } else if (adBean.getStatus() == AdStatus.NO_AD) {
                            lossReason = 100;
                        } else if (adBean.getStatus() != AdStatus.OUTTIME) {
                            lossReason = 1;
                        } else {
                            lossReason = 2;
                        }
                    } else {
                        if (adBean.getPrice() != -1) {
                            lossReason = 1;
                        } else if (adBean.getStatus() == AdStatus.NO_AD) {
                            lossReason = 2;
                        } else if (adPlat == 52 && adBean.getStatus() == AdStatus.OUTTIME) {
                            lossReason = 3;
                        } else {
                            lossReason = 10001;
                        }
                        if (AvdsFactory.isKSPlat(adPlat)) {
                            subAdPlat = String.valueOf(bestAdBean.getAdPlat());
                        } else {
                            subAdPlat = "";
                        }
                        // For this platform the sub-platform depends on the winner. A
                        // same-platform winner gives "4" if it is bidding and "1" otherwise; any
                        // other winner gives "3" when its platform id is above 1000 and "2"
                        // otherwise.
                        if (AvdsFactory.isGdtPlat(adPlat)) {
                            int platId = bestAdBean.getAdPlat();
                            // 当前最优广告为广点通广告
                            if (AvdsFactory.isGdtPlat(platId)) {
                                if (bestAdBean.isCompeteAd()) {
                                    subAdPlat = "4";
                                } else {
                                    // 广点通非竞价广告更优
                                    subAdPlat = "1";
                                }
                            } else {
                                // 当前最优广告 非广点通广告
                                if (platId > 1000) {
                                    subAdPlat = "3";
                                } else {
                                    subAdPlat = "2";
                                }
                            }
                        }
                    }
                    logInfo("checkNeedSendLossNotification: sendLossNotification lossReason = " + lossReason + ", " + subAdPlat + ", " + failRatio);
                    int winPrice = getWinPrice(adPlat, bestAdBean.getPrice());
                    logInfo("sendLossNotification: winPrice=" + winPrice);
                    builder.sendLossNotification(winPrice, lossReason, subAdPlat);
                }
            }
        }
    }

    /**
     * A non-zero failRatio scales the winner's price as a percentage with integer division, e.g.
     * 1000 * 80 / 100 = 800. Otherwise the global config's ratio applies, but only for platforms
     * it lists, with the result truncated. Everything else returns -1.
     */
    private int getWinPrice(int currentPlat, int price) {
        if (failRatio != 0) {
            return price * failRatio / 100;
        } else {
            AdPubConfig config = AdConfigUtil.getAdPubConfig(GlobalConfig.getContext());
            logInfo("whetherUploadWinPrice = " + config);
            if (config != null) {
                List<Integer> supportPlatIds = config.getSupportPlatIds();
                boolean whetherUploadWinPrice = supportPlatIds != null && supportPlatIds.contains(currentPlat);
                if (whetherUploadWinPrice) {
                    return (int) (price * config.getWinPriceRatio());
                }
            }
        }
        return -1;
    }

    /**
     * Inserts a priced unit before the first priced unit whose price does not exceed its own,
     * skipping bidding units. Example: [800, -1, 500, 300] with 600 becomes [800, -1, 600, 500,
     * 300]; with no such unit it is appended. A price of -1 is rejected with an exception.
     */
    private void insertIntoSortList(ParallelAdBean bestAdBean, List<ParallelAdBean> allAdBeanList) throws Exception {
        if (bestAdBean.getPrice() == -1) {
            throw new Exception("It is a bad bean with price is -1");
        }
        int index = -1;
        for (int i = 0; i < allAdBeanList.size(); i++) {
            ParallelAdBean adBean = allAdBeanList.get(i);
            if (adBean.getPrice() == -1 || (adBean.getPrice() > bestAdBean.getPrice())) {
                continue;
            }
            index = i;
            break;
        }

        logInfo("insertIntoSortList: index = " + index);
        if (index != -1) {
            allAdBeanList.add(index, bestAdBean);
        } else {
            allAdBeanList.add(bestAdBean);
        }
    }

    @Override
    public void setCallBack(CallBackForAdAction action) {
        logInfo(action);
        super.setCallBack(action);
    }

    /**
     * The destroyed flag is set before the ads are destroyed, so checkTheBestAd stops sending
     * results. The handler thread then quits. Clearing the main handler drops any callback or
     * charge-list load not yet run.
     */
    @Override
    public void destroy() {
        logInfo("destroySelf: " + this);
        super.destroy();
        destroyed = true;
        destroyAllAds(null);
        destroyManagerHandler();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Pending messages are removed first, so quitSafely ends the looper without handling a stale
     * result.
     */
    private void destroyManagerHandler() {
        logInfo("destroyManagerHandler: " + managerHandler);
        if (managerHandler != null) {
            managerHandler.removeCallbacksAndMessages(null);
            managerHandler.getLooper().quitSafely();
        }
    }

    public long getCachedValue() {
        return AdControlManager.INSTANCE.getTimeSinceLoad(AdControlManager.INSTANCE.getAdTypeKey(getAdType()) + "_" + position);
    }

    /**
     * Before any result has been settled, loadEndTime is 0, so this returns the current epoch time
     * in milliseconds.
     */
    public long getElapsedSinceBest() {
        return Math.abs(System.currentTimeMillis() - loadEndTime);
    }
}
