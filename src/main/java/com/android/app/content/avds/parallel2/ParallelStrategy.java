/*
 * Runs one ad placement as a parallel waterfall: configured ad units are split into groups, each
 * group gets a HandlerThread that requests its units one at a time, and a single manager thread
 * decides the winner. init must run first; it builds the groups and the manager handler, and
 * loadAds then starts the group threads. Group threads report every fill, no-fill or timeout to
 * the manager as message 10000, and the manager sends itself 10001 once a unit is chosen or none
 * remain. The 10001 case stores bestAd, posts the finish runnable on the main thread, uploads the
 * result and stops the losing groups. Bidding units (price -1) take their price from the SDK
 * response, and their losers can be told later through sendLossNotifications. Subclasses supply
 * the platform-specific request, fill, destroy and reporting.
 */
package com.android.app.content.avds.parallel2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.apps.AdSocketClient;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.bean.AdPubConfig;
import com.android.app.content.avds.bean.AdLoadStatusBean;
import com.android.app.content.avds.splash.SplashManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelArrayBean;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 并行广告流程基类
 */
public abstract class ParallelStrategy<T> implements AdCallback<T> {
    /**
     * Placement id passed to init; it goes into report keys and into the key "<ad type
     * key>_<adPosition>" used for the load recorder and for getCacheDuration.
     */
    public int adPosition;
    public String strategyType;
    public String tag;
    public String adName;
    public boolean destroyed;
    /**
     * Read from the socket client in init and passed to each SDK request as the "win_ratio"
     * parameter.
     */
    public int winRatio;
    /**
     * Percentage taken from client.getFailRatio(); when non-zero, getWinPrice scales the winner's
     * price by it instead of consulting the global publish config.
     */
    public int winPriceRatio;
    /**
     * Stays -1 until setRefreshMode assigns it; in this class it is only turned into a mode name
     * for the reports.
     */
    public int refreshMode = -1;
    public String entryName;
    /**
     * 广告平台
     */
    public String platform = null;
    /**
     * Winning ad object, copied from adBeanMap by the manager's 10001 case; null until then and
     * reset by each loadAds. Callbacks compare against it by reference to decide whether an SDK
     * event belongs to the winning ad.
     */
    protected T bestAd;
    protected ParallelAdBean bestAdBean;
    /**
     * Upload payload recreated by each loadAds; group threads append fills to its synchronized
     * results list, and 10001 stamps the winner id before posting it.
     */
    private ParellelAdResultBean resultBean;
    /**
     * Handler on the manager thread created by init; checkBestAd runs here, and load-success,
     * no-fill and bidding price updates from SDK callbacks are posted here, so the candidate list
     * is pruned on one thread.
     */
    private Handler managerHandler;
    private String positionName;
    private CallBackForAdAction adCallBack;
    /**
     * One entry per configuration group; loadAds starts a thread for each, and that thread
     * consumes the group's bean list from the head.
     */
    private List<ParallelArrayBean<ParallelAdBean>> arrayBeans = new ArrayList<>();
    /**
     * 所有的广告bean
     */
    private final List<ParallelAdBean> adBeans = Collections.synchronizedList(new ArrayList<>());
    /**
     * 竞价广告监听失败的bean
     */
    private final List<ParallelAdBean> lossBeans = Collections.synchronizedList(new ArrayList<>());
    /**
     * Group handlers started by loadAds, kept so destroyAdHandlers can quit their loopers.
     */
    private final List<Handler> groupHandlers = new ArrayList<>();

    /**
     * Maps each requested unit to the ad object its factory returned; written on group threads and
     * read on the manager thread. A unit whose factory gave no object never enters it, which is
     * how addLossCandidate and the winner lookup skip such units.
     */
    public ConcurrentHashMap<ParallelAdBean, T> adBeanMap = new ConcurrentHashMap<>();

    /**
     * Main-looper handler used for the finish runnable and for destroying the best ad on the main
     * thread; destroy clears its queue.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 是否已经拉取到最优
     */
    boolean hasBestAd = false;
    /**
     * bestAdTime is set when 10001 carries a winner; getElapsedTime measures from it.
     */
    private long startTime, bestAdTime;
    /**
     * Per-type, per-position load recorder; request and timeout counts and ids are added as units
     * are requested or time out.
     */
    private AdLoadStatusBean showRecorder;
    /**
     * Posted to the main thread when the placement has an outcome: no configuration in init, or a
     * 10001 result with or without a winner.
     */
    private Runnable finishRunnable;
    /**
     * 是否已经结束广告
     */
    public boolean finished = false;

    @Override
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public T getBestAd() {
        return bestAd;
    }

    @Override
    public ParallelAdBean getBestAdBean() {
        return bestAdBean;
    }

    @Override
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String getUniqueId() {
        return adName;
    }

    /**
     * The tag and message are only concatenated when LogUtil.isOpen is set; logWarn below logs
     * unconditionally.
     */
    private void logDebug(String msg) {
        if (LogUtil.isOpen) {
            LogUtil.debug("ParallelStrategy" + getStrategyName() + "-" + tag + "-" + strategyType, msg);
        }
    }

    private void logWarn(String msg) {
        LogUtil.warn("ParallelStrategy" + getStrategyName(), msg);
    }

    /**
     * 解析广告配置
     */
    public List<ParallelArrayBean<ParallelAdBean>> buildArrayBeans(List<List<ParallelAdBean>> adTable) {
        // Both shared lists are cleared even for empty input, so a repeated init never keeps
        // candidates or loss entries from the previous table.
        if (adTable == null || adTable.size() == 0) {
            adBeans.clear();
            lossBeans.clear();
            return new ArrayList<>();
        }

        try {
            List<ParallelArrayBean<ParallelAdBean>> result = new ArrayList<>();
            adBeans.clear();
            lossBeans.clear();
            for (int i = 0; i < adTable.size(); i++) {
                List<ParallelAdBean> beans = adTable.get(i);
                // Each group is sorted by the bean's own ordering, and the position after sorting
                // becomes the 1-based request order.
                Collections.sort(beans);
                ParallelArrayBean<ParallelAdBean> arrayBean = new ParallelArrayBean<>();
                for (int j = 0; j < beans.size(); j++) {
                    ParallelAdBean splashAdBean = beans.get(j);
                    splashAdBean.setRequestOrder(j + 1);
                    splashAdBean.setArrayIndex(i);
                    splashAdBean.setStatus(AdStatus.WAITING);
                    /*判断是普通广告还是竞价广告，price 为 -1 则为竞价广告*/
                    splashAdBean.setCompeteAd(splashAdBean.getPrice() == -1);
                    splashAdBean.setTag(tag);
                    adBeans.add(splashAdBean);
                    // A bidding unit ends the group's contribution to adBeans: in a group of three
                    // whose first unit bids, only that unit becomes a candidate, although
                    // setBeanList below still stores the whole group.
                    if (splashAdBean.isCompeteAd() && beans.size() > 1) {
                        logDebug("parseAdConfig: 竞价类广告同一分组只能配置一个广告");
                        break;
                    }
                }
                arrayBean.setBeanList(beans);
                arrayBean.setArrayIndex(i);
                logDebug("parseAdConfig: " + arrayBean);
                result.add(arrayBean);
            }
            // adBeans mixes units of all groups; checkBestAd re-sorts it and treats index 0 as the
            // leading candidate.
            Collections.sort(adBeans);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * @param adTable 广告列表
     */
    @Override
    public boolean init(Context context, int adPosition, List<List<ParallelAdBean>> adTable, AdSocketClient client, Runnable runnable) {
        // Must run before loadAds: it copies the position and reporting fields from the client,
        // builds the groups and creates the manager thread. When no unit survived parsing it
        // reports the missing configuration, posts the finish runnable so the caller still gets a
        // completion signal, and returns false without creating managerHandler.
        logDebug("init: ");
        this.finishRunnable = runnable;
        this.startTime = System.currentTimeMillis();
        this.adPosition = adPosition;
        this.positionName = client.getAdPosition();
        this.entryName = client.getLastMsg();
        this.winRatio = client.getWinRatio();
        this.winPriceRatio = client.getFailRatio();
        this.tag = client.getAdTag();
        this.strategyType = client.strategyVersion;
        logDebug("init: " + adPosition);
        logDebug("init: tag = " + tag + ", adPosition = " + adPosition + ", positionName = " + positionName);
        arrayBeans = buildArrayBeans(adTable);
        if (adBeans.isEmpty()) {
            logDebug("init: list is empty, " + adPosition + ", " + getAdType());
            BiReport.builder().putKey("da_ad_position_new", AdControlManager.getPositionName(adPosition))
                    .putKey("da_ad_type_new", AdControlManager.getAdTypeName(getAdType()))
                    .putKey("da_entry_name", entryName)
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_pull_status", "广告配置不存在")
                    .putKey("da_ad_refresh_mode", AdControlManager.getStartModeName(this.refreshMode))
                    .putKey("da_tag", this.tag)
                    .putKey("da_strategy_type", this.strategyType)
                    .apply("da_ad_event_show");
            /*处理回调结果*/
            if (finishRunnable != null) {
                mainHandler.post(finishRunnable);
            }
            return false;
        }
        // The recorder key joins the ad type key and the position with an underscore, the same key
        // getCacheDuration uses.
        showRecorder = AdControlManager.getAdBean(AdControlManager.getAdTypeKey(getAdType()) + "_" + adPosition);
        BiReport.builder().putKey("da_ad_position_new", AdControlManager.getPositionName(adPosition))
                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(getAdType()))
                .putKey("da_entry_name", entryName)
                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "广告配置存在")
                .putKey("da_ad_refresh_mode", AdControlManager.getStartModeName(this.refreshMode))
                .putKey("da_tag", this.tag)
                .putKey("da_strategy_type", this.strategyType)
                .apply("da_ad_event_show");
        logDebug("start init: factory");
        for (ParallelAdBean bean : adBeans) {
            // 提前创建广告工厂实例
            InitFactory.initAdFactory(context, bean.getAdPlat());
        }
        logDebug("end init: factory");
        // The name combines position name and ad type; destroyManagerHandler later quits this
        // looper.
        HandlerThread managerThread = new HandlerThread("managerThread_" + positionName + "_" + getAdType());
        managerThread.start();
        managerHandler = new Handler(managerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String name = getLooper().getThread().getName();
                switch (msg.what) {
                    // Sent by group threads after every fill, no-fill or timeout of a unit.
                    case 10000:
                        /*检测是否有最优广告单元*/
                        checkBestAd((ParallelAdBean) msg.obj);
                        break;
                    // Sent by checkBestAd with the winning unit, or with null when no candidate is
                    // left.
                    case 10001:
                        /*最终结果是否有最优广告单元*/
                        ParallelAdBean bestResultBean = null;
                        if (msg.obj != null) {
                            bestResultBean = (ParallelAdBean) msg.obj;
                            // The winner is taken only if its ad object is still in adBeanMap;
                            // otherwise the finish runnable still runs but bestAd stays null.
                            if (adBeanMap.containsKey(bestResultBean)) {
                                bestAd = adBeanMap.get(bestResultBean);
                                bestAdBean = bestResultBean;
                                if (resultBean != null) {
                                    resultBean.setWinId(bestResultBean.getAdId());
                                }
                            }
                            logDebug(name + " managerHandler  结果 有SDK最优广告单元 " + bestResultBean + ", bestSplash = " + bestAd);
                            bestAdTime = System.currentTimeMillis();
                        } else {
                            logWarn("结果 无SDK最优广告");
                        }
                        logDebug(name + " managerHandler  mRunnable = " + finishRunnable);
                        if (finishRunnable != null) {
                            mainHandler.post(finishRunnable);
                        }
                        try {
                            // An upload failure is only logged, so the losing groups below are
                            // still stopped.
                            NetRequestUtil.postParallelAdResultForOld(context, resultBean);
                        } catch (Exception e) {
                            Log.e("ParallelStrategy", "handleMessage: has exception = " + e.getMessage());
                            e.printStackTrace();
                        }
                        // Stops every group except the winner's, whose thread keeps running; with
                        // no winner, -1 stops all groups and clears the list.
                        destroyAdHandlers(bestResultBean != null ? bestResultBean.getArrayIndex() : -1);
                        break;
                }
            }
        };
        return true;
    }

    /**
     * True once 10001 has stored the winner's object; loadAds and checkBestAd use it to stop
     * early.
     */
    public boolean hasBestAdObject() {
        return this.bestAd != null;
    }

    /**
     * Destroys every ad object except the one for bean, if given and present; that entry is
     * removed before the loop and put back after the clear, so the map ends holding only it, or
     * nothing when bean is null as in destroy.
     */
    @Override
    public void destroyAllAds(ParallelAdBean bean) {
        logDebug("destroyAllParallelAd: " + bean + ", " + bestAdBean + ", mParallelAdBeanMap.size = " + (adBeanMap != null ? adBeanMap.size() : 0));
        try {
            ParallelAdBean keepBean = null;
            T bestKeep = null;
            if (bean != null && adBeanMap.containsKey(bean)) {
                keepBean = bean;
                bestKeep = adBeanMap.get(keepBean);
                adBeanMap.remove(keepBean);
            }
            for (ParallelAdBean adBean : adBeanMap.keySet()) {
                logDebug("destroyAllParallelAd: adBean=" + adBean);
                // Re-checked because group threads may change the concurrent map while its key set
                // is being iterated.
                if (adBeanMap.containsKey(adBean)) {
                    T t = adBeanMap.get(adBean);
                    logDebug("destroyAllParallelAd: " + t);
                    destroyAdSafely(t);
                }
            }
            logDebug("destroyAllParallelAd: adBeanTMap clear");
            adBeanMap.clear();
            // 恢复最优广告
            if (keepBean != null && bestKeep != null) {
                adBeanMap.put(keepBean, bestKeep);
            }
            logDebug("destroyAllParallelAd: end, " + adBeanMap.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys on the current thread unless this is a background thread and t is the best ad, in
     * which case the call is posted to the main looper. Exceptions from destroyAd are caught here,
     * so one failing ad does not stop the caller's loop.
     */
    private void destroyAdSafely(T t) {
        if (Looper.getMainLooper() == Looper.myLooper() || !isBestAd(t)) {
            try {
                destroyAd(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 最优广告在主线程销毁
            mainHandler.post(() -> {
                try {
                    destroyAd(t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private boolean isBestAd(T t) {
        // Reference comparison: the question is whether t is the very instance stored as bestAd.
        boolean result = t == bestAd;
        logDebug("checkIsBestAd: result = " + result + ", " + t + ", " + bestAd);
        return result;
    }

    /**
     * 销毁 adHandler
     */
    private void destroyAdHandlers(int arrayIndex) {
        // With arrayIndex -1 every group looper is quit and the list cleared; otherwise the
        // handler whose thread name equals getHandlerThreadName(arrayIndex) is kept and stays in
        // the list, e.g. a winner in group 1 keeps the thread named with "_1_Group_". Matching
        // works because loadAds names the threads with the same helper.
        logDebug("destroyAllAdHandler: " + arrayIndex);
        try {
            Map<ParallelAdBean, T> tempBeans = new HashMap<>();
            for (ParallelAdBean adBean : adBeanMap.keySet()) {
                tempBeans.put(adBean, adBeanMap.get(adBean));
            }
            for (Handler handler : groupHandlers) {
                if (handler != null) {
                    boolean condition = true;
                    if (arrayIndex != -1) {
                        String handlerThreadName = handler.getLooper().getThread().getName();
                        String exceptThreadName = getHandlerThreadName(arrayIndex);
                        logDebug("destroyAllAdHandler: " + handlerThreadName + ", " + exceptThreadName);
                        condition = !TextUtils.equals(handlerThreadName, exceptThreadName);
                    }
                    logDebug("destroyAllAdHandler: condition = " + condition);
                    if (condition) {
                        // Queued messages, including a scheduled 1001 timeout, are removed before
                        // quitSafely, so no pending request step runs after the group is stopped.
                        handler.removeCallbacksAndMessages(null);
                        handler.getLooper().quitSafely();
                    }
                }
            }
            if (arrayIndex == -1) {
                groupHandlers.clear();
            }
        } catch (ConcurrentModificationException cme) {
            cme.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按分组拉取广告
     *
     * @param context     上下文
     * @param parentLayer 容器
     */
    @Override
    public void loadAds(Context context, ViewGroup parentLayer) {
        // Resets the winner state and result payload, then starts one thread per group and sends
        // each its first 1000. Depends on init having returned true, since managerHandler and
        // arrayBeans come from it.
        logDebug("loadMultiSplash: " + context + ", " + parentLayer + ", " + hasBestAd);
        destroyed = false;
        bestAd = null;
        hasBestAd = false;
        resultBean = new ParellelAdResultBean();//用于上报
        resultBean.setTag(tag);
        resultBean.setLaunchStatus(SplashManager.isColdStart() ? 1 : 2);
        resultBean.setResults(Collections.synchronizedList(new ArrayList<>()));
        BiReport.builder().putKey("da_ad_position_new", AdControlManager.getPositionName(this.adPosition))
                .putKey("da_ad_type_new", AdControlManager.getAdTypeName(getAdType()))
                .putKey("da_entry_name", this.entryName)
                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                .putKey("da_ad_pull_status", "广告开始拉取")
                .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                .putKey("da_ad_refresh_mode", AdControlManager.getStartModeName(this.refreshMode))
                .putKey("da_tag", this.tag)
                .putKey("da_strategy_type", this.strategyType)
                .apply("da_ad_event_show");
        for (ParallelArrayBean arrayBean : arrayBeans) {
            String threadName = getHandlerThreadName(arrayBean.getArrayIndex());
            HandlerThread splashThread = new HandlerThread(threadName);
            splashThread.start();
            // Each group handler works through its bean list: 1000 requests the next unit, 1001 is
            // that unit's timeout, 1002 a fill and 1003 a no-fill. 1001 and 1003 move on to the
            // next unit, while 1002 stops the group at the filled unit.
            Handler splashHandler = new Handler(splashThread.getLooper()) {
                // Unit currently requested by this group; replaced on each 1000 and read by the
                // later timeout, fill and no-fill cases.
                private final ParallelAdBean[] currentBean = new ParallelAdBean[]{null};
                // Ad object of the current unit, kept so the timeout and no-fill cases can destroy
                // it.
                private T adObject;

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String name = getLooper().getThread().getName();
                    logDebug(name + " handleMessage: " + msg.what + ", " + currentBean[0] + ", hasDestroy = " + destroyed);
                    // Checked on entry and again inside each case because destroy can set the flag
                    // from another thread while messages are still queued.
                    if (isDestroyed()) {
                        return;
                    }
                    switch (msg.what) {
                        case 1000/*拉取广告*/:
                            logDebug(name + " handleMessage: bean list size = " + arrayBean.getBeanList().size() + ", " + destroyed);
                            if (isDestroyed()) {
                                return;
                            }
                            if (arrayBean.getBeanList().size() == 0) {
                                logDebug(name + "没有广告可以请求了");
                                return;
                            }
                            // Taking the head and removing it makes the next 1000 request the
                            // following unit; an empty list ends the group without further
                            // messages, the manager having already been told about the last unit.
                            currentBean[0] = (ParallelAdBean) arrayBean.getBeanList().get(0);
                            arrayBean.getBeanList().remove(0);
                            logDebug(name + " 开始拉取 = " + currentBean[0]);
                            int adPlat = currentBean[0].getAdPlat();
                            AvdsFactory adFactory = InitFactory.initAdFactory(context, adPlat);
                            logDebug("handleMessage: adFactory = " + adFactory);
                            if (MJBManager.isEnabled()) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("adPlat", adPlat);
                                map.put("adId", currentBean[0].getAdId());
                                map.put("tag", tag);
                                map.put("factory", adFactory == null ? 0 : 1);
                                sendAdEvent(context.getApplicationContext(), 1007, map, adPosition, currentBean[0].getIs_now());
                            }
                            // A missing factory or ad object marks the unit NO_AD and goes
                            // straight to 1003, which advances to the next unit and informs the
                            // manager.
                            if (adFactory == null) {
                                currentBean[0].setStatus(AdStatus.NO_AD);
                                sendEmptyMessage(1003);
                                return;
                            }
                            adFactory.setAd_source(currentBean[0].getAdPlat());
                            adObject = adFactory.getAD(getFactoryAdType());
                            if (adObject != null) {
                                logDebug("mParallelAdBeanMap put = " + currentBean[0]);
                                adBeanMap.put(currentBean[0], adObject);
                            }
                            logDebug(name + " handleMessage: splashAvd = " + adObject + ", " + currentBean[0]);
                            if (adObject == null) {
                                currentBean[0].setStatus(AdStatus.NO_AD);
                                sendEmptyMessage(1003);
                            } else {
                                if (showRecorder != null) {
                                    showRecorder.addRequestCount();
                                    showRecorder.addRequestAdId(currentBean[0].getAdId());
                                }
                                // The timeout is armed before the request; a fill or no-fill
                                // removes it, otherwise after getOut_time milliseconds 1001 marks
                                // the unit OUTTIME.
                                Message outMsg = obtainMessage(1001);
                                outMsg.obj = currentBean[0];
                                sendMessageDelayed(outMsg, currentBean[0].getOut_time());
                                Map<String, Object> params = new HashMap<>();
                                String adId = currentBean[0].getAdId();
                                logDebug("adPlat = " + adPlat + ", adId = " + adId);
                                params.put("adId", adId);
                                params.put("adPlat", adPlat);
                                params.put("oaid", DualaidApkInfoUser.getOAID(context));
                                params.put("win_ratio", winRatio);
                                // STARTED keeps the unit among the candidates: checkBestAd only
                                // removes NO_AD and OUTTIME units, and an unfinished unit at index
                                // 0 makes it wait.
                                currentBean[0].setStatus(AdStatus.STARTED);
                                // Captured so the callback compares against this request's ad even
                                // after adObject is replaced by a later 1000.
                                T ad = adObject;
                                try {
                                    requestAd(context, new AvdParallelCallBack() {

                                        @Override
                                        public void onAdDismissed() {
                                            super.onAdDismissed();
                                            onAdDismissed(0);
                                        }

                                        @Override
                                        public void onAdDismissed(int dSource) {
                                            super.onAdDismissed(dSource);
                                            logDebug("onAdDismissed: " + "bestSplash = " + bestAd + ", " + ad);
                                            // Dismiss events reach the outer callback only for the
                                            // winning ad; all others are ignored.
                                            if (adCallBack != null && bestAd != null) {
                                                if (bestAd == ad) {
                                                    adCallBack.onAdDismiss(dSource);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onAdHandle(int action, Map<String, Object> objectMap) {
                                            super.onAdHandle(action, objectMap);
                                            // Maps the SDK's ad object back to its unit through
                                            // the subclass; events whose object is not a
                                            // ParallelAdBean are dropped, reporting included.
                                            Object object = getAdObject(ad);
                                            ParallelAdBean belongAdBean = null;
                                            if (object instanceof ParallelAdBean) {
                                                belongAdBean = (ParallelAdBean) object;
                                            }
                                            String name = getLooper().getThread().getName();
                                            logDebug(name + " onAdHandle: belongAdBean = " + belongAdBean + ", action = " + action + ", " + bestAd + ", " + ad + ", hasDestroy = " + destroyed);
                                            if (belongAdBean != null) {
                                                AdStatus status = belongAdBean.getStatus();
                                                // On a show event of a bidding unit whose price has
                                                // been filled in, that price is added to the report
                                                // as the won price.
                                                if (1004 == action) {
                                                    logDebug("onAdHandle: ACTION_AD_SHOW belongAdBean = " + belongAdBean);
                                                    if (belongAdBean.isCompeteAd() && belongAdBean.getPrice() != -1) {
                                                        objectMap.put("win_price", belongAdBean.getPrice());
                                                    }
                                                }
                                                objectMap.put("price_param", belongAdBean.getPrice());
                                                objectMap.put("tag", belongAdBean.getTag());
                                                // Events are still reported after destroy or
                                                // timeout; only the state changes below are skipped.
                                                sendAdEvent(context.getApplicationContext(), action, objectMap, adPosition, belongAdBean.getIs_now());
                                                if (isDestroyed()) {
                                                    return;
                                                }
                                                logDebug("onAdHandle: splash status = " + status + ", " + belongAdBean);
                                                // A late answer for a timed-out unit must not change
                                                // its status: its group has already moved on and the
                                                // manager has already removed it.
                                                if (status == AdStatus.OUTTIME) {
                                                    logWarn("onAdHandle: splash status = " + status + ", " + belongAdBean);
                                                    return;
                                                }
                                                switch (action) {
                                                    case 1001:/*拉取成功*/
                                                        // A bidding unit (price -1) takes its price from the
                                                        // map's "price" entry, written on the manager
                                                        // thread. Because this post precedes onLoadSuccess
                                                        // on the same looper, the price is set before the
                                                        // status becomes LOAD_SUCCESS and before checkBestAd
                                                        // compares it.
                                                        if (belongAdBean.getPrice() == -1 && objectMap != null) {
                                                            Object priceObject = objectMap.get("price");
                                                            logDebug("onAdHandle: priceObject = " + priceObject);
                                                            if (priceObject != null) {
                                                                // The value under "price" must be an Integer for
                                                                // this unboxing cast to succeed.
                                                                int price = (int) priceObject;
                                                                logDebug("onAdHandle: 竞价类 ad 返回，重置价格：" + price);
                                                                if (belongAdBean != null) {
                                                                    ParallelAdBean finalBelongAdBean = belongAdBean;
                                                                    managerHandler.post(() -> finalBelongAdBean.setPrice(price));
                                                                }
                                                            }
                                                        } else {
                                                            // 非竞价类广告，直接进行填充
                                                            loadAd(context, belongAdBean);
                                                        }
                                                        // Platform 50 also triggers the outer callback's
                                                        // onRemember on each successful load.
                                                        if (belongAdBean.getAdPlat() == 50) {
                                                            /*小米广告，记录时间*/
                                                            logDebug("remember xiaomi ad time");
                                                            if (adCallBack !=null){
                                                                adCallBack.onRemember();
                                                            }
                                                        }
                                                        /*通知拉取成功*/
                                                        if (belongAdBean != null) {
                                                            logDebug("onAdHandle LOAD_SUCCESS: " + belongAdBean);
                                                            ParallelAdBean finalBelongAdBean = belongAdBean;
                                                            // The status change and the following 1002 go
                                                            // through the manager thread, ordered after the
                                                            // price update posted above.
                                                            managerHandler.post(() -> onLoadSuccess(finalBelongAdBean));
                                                        }
                                                        break;
                                                    case 1002:/*失败了一样再次拉取*/
                                                        if (belongAdBean != null) {
                                                            logDebug("onAdHandle NO_AD: " + belongAdBean);
                                                            ParallelAdBean finalBelongAdBean = belongAdBean;
                                                            // An SDK no-fill is handled like a factory failure:
                                                            // NO_AD, then 1003, which requests the group's next
                                                            // unit.
                                                            managerHandler.post(() -> onNoAd(finalBelongAdBean));
                                                        }
                                                        break;
                                                }
                                                if (adCallBack != null) {
                                                    // Every other event is forwarded only when this
                                                    // request produced the winning ad.
                                                    if (bestAd != null && bestAd == ad) {
                                                        adCallBack.onHandle(action, objectMap);
                                                    }
                                                }
                                            }
                                        }

                                        private void onLoadSuccess(ParallelAdBean belongAdBean) {
                                            logDebug("managerHandler onAdHandle LOAD_SUCCESS: " + belongAdBean);
                                            belongAdBean.setStatus(AdStatus.LOAD_SUCCESS);
                                            // The group looper may already be quitting after
                                            // another group won; a message sent to a quitting
                                            // queue would only be rejected with a warning.
                                            if (!isLooperQuit(getLooper())) {
                                                sendEmptyMessage(1002);
                                            }
                                        }

                                        private void onNoAd(ParallelAdBean belongAdBean) {
                                            logDebug("managerHandler onAdHandle NO_AD: " + belongAdBean);
                                            belongAdBean.setStatus(AdStatus.NO_AD);
                                            /*广告处理线程可能已经退出*/
                                            if (!isLooperQuit(getLooper())) {
                                                sendEmptyMessage(1003);
                                            }
                                        }
                                    }, parentLayer, params, ad, currentBean[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Timeout for the current unit: fill and no-fill messages still queued for
                        // it are dropped so it is not counted twice, then it is marked OUTTIME,
                        // the next unit is requested and the manager is told to drop this one.
                        case 1001:
                            logDebug(name + " 拉取超时 = " + currentBean[0] + ", " + adObject);
                            if (isDestroyed()) {
                                return;
                            }
                            removeMessages(1002);
                            removeMessages(1003);
                            if (adObject != null) {
                                // Only platform 50 ad objects are destroyed on timeout; the others
                                // stay in adBeanMap until destroyAllAds.
                                if (currentBean[0].getAdPlat() == 50) {
                                    destroyAdSafely(adObject);
                                }
                            }
                            if (currentBean[0] != null && managerHandler != null) {
                                currentBean[0].setStatus(AdStatus.OUTTIME);
                                if (showRecorder != null) {
                                    showRecorder.addTimeoutCount();
                                    showRecorder.addTimeoutAdId(currentBean[0].getAdId());
                                }
                                // The next request is queued before the manager hears of the
                                // timeout, so the group continues regardless of the manager's
                                // decision.
                                sendEmptyMessage(1000);
                                Message msg1 = managerHandler.obtainMessage(10000);
                                msg1.obj = currentBean[0];
                                managerHandler.sendMessage(msg1);
                                Map<String, Object> map = new HashMap<>();
                                map.put("adId", currentBean[0].getAdId());
                                map.put("adPlat", currentBean[0].getAdPlat());
                                map.put("order", currentBean[0].getRequestOrder());
                                map.put("tag", currentBean[0].getTag());
                                sendAdEvent(context.getApplicationContext(), 1003, map, adPosition, currentBean[0].getIs_now());
                            }
                            break;
                        case 1002:
                            logDebug(name + " 有填充 " + currentBean[0]);
                            if (isDestroyed()) {
                                return;
                            }
                            removeMessages(1001);
                            if (currentBean[0] != null && managerHandler != null) {
                                // Entries added to resultBean are uploaded with the 10001 result;
                                // timed-out units stay out of it.
                                if (currentBean[0].getStatus() != AdStatus.OUTTIME) {
                                    /*超时的广告不能加入上报结果*/
                                    ParellelAdResultBean.AdResult adResult = new ParellelAdResultBean.AdResult();
                                    adResult.setAdPlat(currentBean[0].getAdPlat());
                                    adResult.setAdId(currentBean[0].getAdId());
                                    adResult.setPos(positionName);
                                    adResult.setTy(getAdTypeName());
                                    adResult.setPrice(currentBean[0].getPrice());
                                    resultBean.getResults().add(adResult);
                                }
                                Message msg1 = managerHandler.obtainMessage(10000);
                                msg1.obj = currentBean[0];
                                managerHandler.sendMessage(msg1);
                            }
                            break;
                        // Destroys the failed ad object, advances the group and lets the manager
                        // drop the unit.
                        case 1003:
                            logDebug(name + " 无填充 " + currentBean[0]);
                            if (isDestroyed()) {
                                return;
                            }
                            removeMessages(1001);
                            destroyAdSafely(adObject);
                            if (currentBean[0] != null && managerHandler != null) {
                                sendEmptyMessage(1000);
                                Message msg1 = managerHandler.obtainMessage(10000);
                                msg1.obj = currentBean[0];
                                managerHandler.sendMessage(msg1);
                            }
                            break;

                    }
                }
            };
            // Once a winner object exists, the remaining groups send no first request and are not
            // registered.
            if (hasBestAdObject()) {
                break;
            }
            splashHandler.sendEmptyMessage(1000);
            groupHandlers.add(splashHandler);
        }
    }

    /**
     * Reads Looper.mQueue and then MessageQueue.mQuitting by reflection to tell whether the looper
     * has begun quitting. A null looper or any lookup or access failure returns false, so callers
     * then send as if the looper were alive.
     */
    private boolean isLooperQuit(Looper looper) {
        if (looper != null) {
            try {
                Field queueField = Looper.class.getDeclaredField("mQueue");
                queueField.setAccessible(true);
                MessageQueue messageQueue = (MessageQueue) queueField.get(looper);
                Class messageQueueCls = Class.forName("android.os.MessageQueue");
                Field mQueueField = messageQueueCls.getDeclaredField("mQuitting");
                mQueueField.setAccessible(true);
                boolean mQueue = (boolean) mQueueField.get(messageQueue);
                LogUtil.debug("ParallelStrategy", "checkHasQuit: mQuitting = " + mQueue);
                return mQueue;
            } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException e) {
                Log.e("ParallelStrategy", "checkHasQuit: has exception = " + e.getMessage());
                e.printStackTrace();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ParallelStrategy", "checkHasQuit: looper is null");
        }
        return false;
    }

    /**
     * Encodes position name, group index and ad type; loadAds names threads with it and
     * destroyAdHandlers rebuilds it to recognise the winner's thread.
     */
    private String getHandlerThreadName(int i) {
        return "adHandlerThread_" + positionName + "_" + i + "_Group_" + getAdType();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * 检测是否是最优广告单元
     */
    private synchronized void checkBestAd(ParallelAdBean bean) {
        // Runs on the manager thread for each 10000. It prunes adBeans with the reported unit's
        // outcome, then sends 10001 with index 0 if that unit has loaded, sends 10001 with null if
        // nothing is left, or otherwise waits for further reports. Units already gone from adBeans
        // are ignored.
        logDebug(Thread.currentThread().getName() + " start 执行广告查询 checkIsTheBestAd: " + adBeans.size() + ", " + bean);
        if (!adBeans.contains(bean)) {
            logDebug("checkIsTheBestAd:  000");
            return;
        }
        boolean hasHighLoadSuccess = false;
        // A loaded unit ends its group, so the other units of that group leave the candidates. In
        // other groups, fixed-price units priced at or below it are removed as losers: a bean at
        // 80 removes a 60 and an 80 elsewhere but keeps a 100. Units still at -1 stay, since their
        // bid is unknown.
        if (bean.getStatus() == AdStatus.LOAD_SUCCESS) {
            for (Iterator<ParallelAdBean> iterator = adBeans.iterator(); iterator.hasNext(); ) {
                ParallelAdBean adBean = iterator.next();
                if (adBean.getArrayIndex() == bean.getArrayIndex()) {
                    if (adBean != bean) {
                        iterator.remove();
                    }
                } else {
                    if (adBean.getPrice() != -1) {
                        if (adBean.getPrice() <= bean.getPrice()) {
                            iterator.remove();
                            logDebug("checkIsTheBestAd:  001 isCompeteAd = " + (adBean.isCompeteAd() ? adBean : false));
                            addLossCandidate(adBean);
                        } else {
                            // A higher-priced unit elsewhere that has already loaded beats this
                            // one, which is then removed and queued as a loss candidate.
                            if (adBean.getStatus() == AdStatus.LOAD_SUCCESS) {
                                if (bean.getPrice() < adBean.getPrice()) {
                                    hasHighLoadSuccess = true;
                                }
                            }
                        }
                    }
                }
            }
            if (hasHighLoadSuccess) {
                adBeans.remove(bean);
                logDebug("checkIsTheBestAd:  001 removeSelf isCompeteAd = " + (bean.isCompeteAd() ? bean : false));
                addLossCandidate(bean);
            }

        } else if (bean.getStatus() == AdStatus.NO_AD || bean.getStatus() == AdStatus.OUTTIME) {
            /*这里只移除没有和超时的，不能移除拉取和拉取中的*/
            adBeans.remove(bean);
            logDebug("checkIsTheBestAd:  004 remove no_ad or outtime : " + bean);
            addLossCandidate(bean);
        }

        if (hasBestAdObject()) {
            return;
        }

        // A loaded bidding unit now has its real price, so it is moved from its configuration
        // position to the place that price gives it.
        if (adBeans.contains(bean) && bean.isCompeteAd() && bean.getStatus() == AdStatus.LOAD_SUCCESS) {
            adBeans.remove(bean);
            try {
                insertIntoSortList(bean, adBeans);
            } catch (Exception e) {
                Log.e("ParallelStrategy", "checkIsTheBestAd: has exception " + e.getMessage());
                e.printStackTrace();
            }
        }
        if (isDestroyed()) {
            return;
        }
        logDebug("checkIsTheBestAd: " + ("size = " + adBeans.size()) + ", hasBestAd = " + hasBestAd);
        if (hasBestAd) {
            logDebug("checkIsTheBestAd: 已经产生最优广告，后续的逻辑无需执行");
            return;
        }
        // Index 0 after sorting is the leading unit; if it has loaded it wins, every other
        // remaining unit with an ad object becomes a loss candidate, and hasBestAd blocks a second
        // winner. If index 0 is still waiting or loading, nothing is sent and a later report
        // decides.
        if (adBeans.size() >= 1) {
            Collections.sort(adBeans);
            ParallelAdBean maxAdBean = adBeans.get(0);
            if (maxAdBean.getStatus() == AdStatus.LOAD_SUCCESS) {
                if (adBeans.size() > 1) {
                    for (int index = 1; index < adBeans.size(); index++) {
                        ParallelAdBean tBean = adBeans.get(index);
                        boolean containsKey = adBeanMap.containsKey(tBean);
                        logDebug("checkIsTheBestAd: bean = " + tBean + ", " + containsKey + ", " + adBeanMap);
                        if (containsKey) {
                            addLossCandidate(tBean);
                        }
                    }
                }
                hasBestAd = true;
                Message msg1 = managerHandler.obtainMessage(10001);
                msg1.obj = maxAdBean;
                logDebug("checkIsTheBestAd: 发消息通知 有 最优广告 = " + maxAdBean);
                managerHandler.sendMessage(msg1);
            }

        } else {
            Message msg1 = managerHandler.obtainMessage(10001);
            msg1.obj = null;
            logDebug("checkIsTheBestAd: 发消息通知 无 最优广告");
            managerHandler.sendMessage(msg1);
            // 没有广告
        }
        logDebug(Thread.currentThread().getName() + " end 执行广告查询 checkIsTheBestAd: " + adBeans.size() + ", " + bean);
    }

    /**
     * 检测是否有待发送失败通知的广告
     */
    public void addLossCandidate(ParallelAdBean loseBeanCandidate) {
        // Only bidding units that actually got an ad object qualify, because the loss notice is
        // sent through that object.
        if (loseBeanCandidate.isCompeteAd() && adBeanMap.containsKey(loseBeanCandidate)) {
            logDebug("checkNeedSendLossNotification " + loseBeanCandidate);
            lossBeans.add(loseBeanCandidate);
        }
    }

    /**
     * 发送竞价失败通知
     */
    @Override
    public void sendLossNotifications(ParallelAdBean winningBean) {
        // Sends every queued bidding loser a loss notice with a reason code, the winner's platform
        // info and a price, all chosen per loser platform. With no winner or no losers nothing is
        // sent.
        if (lossBeans.isEmpty() || winningBean == null) {
            return;
        }
        //遍历副本，避免并发修改
        List<ParallelAdBean> snapshot = new ArrayList<>(lossBeans);
        for (ParallelAdBean lossBean : snapshot) {
            logDebug("sendLossNotification:  002=" + lossBean);
            if (lossBean == null) continue;
            BaseAvd bidAd = (BaseAvd) adBeanMap.get(lossBean);
            logDebug("sendLossNotification:  003 = " + bidAd);
            if (bidAd != null) {
                int adPlat = lossBean.getAdPlat();
                int lossReason = 1;
                String winFactoryId = null;

                // Reason codes depend on platform family and loser state: a loser whose bid price
                // came back gets 102 on Jrtt platforms and 1 elsewhere; NO_AD gets 100 or 2;
                // OUTTIME gets 2 on Jrtt, 3 only on platform 52, and otherwise the fallback code 1
                // or 10001.
                if (AvdsFactory.isJrttPlat(adPlat)) {
                    if (lossBean.getPrice() != -1) {
                        lossReason = 102;
                    } else if (lossBean.getStatus() == AdStatus.NO_AD) {
                        lossReason = 100;
                    } else if (lossBean.getStatus() == AdStatus.OUTTIME) {
                        lossReason = 2;
                    } else {
                        lossReason = 1;
                    }
                } else {
                    if (lossBean.getPrice() != -1) {
                        lossReason = 1;
                    } else if (lossBean.getStatus() == AdStatus.NO_AD) {
                        lossReason = 2;
                    } else if (adPlat == 52 && lossBean.getStatus() == AdStatus.OUTTIME) {
                        lossReason = 3;
                    } else {
                        lossReason = 10001;
                    }

                    // KS platforms receive the winner's platform number as text and other non-Jrtt
                    // platforms an empty string; Jrtt platforms leave the id null.
                    if (AvdsFactory.isKSPlat(adPlat)) {
                        winFactoryId = String.valueOf(winningBean.getAdPlat());
                    } else {
                        winFactoryId = "";
                    }
                    // For a Gdt loser, a non-Gdt winner gives "3" when its platform number exceeds
                    // 1000 and "2" otherwise, so a winner on platform 1005 gives "3"; a Gdt winner
                    // gives "4" when bidding, else "1".
                    if (AvdsFactory.isGdtPlat(adPlat)) {
                        int winningPlat = winningBean.getAdPlat();
                        if (!AvdsFactory.isGdtPlat(winningPlat)) {
                            winFactoryId = winningPlat > 1000 ? "3" : "2";
                        } else {
                            winFactoryId = winningBean.isCompeteAd() ? "4" : "1";
                        }
                    }
                }
                logDebug("checkNeedSendLossNotification: sendLossNotification lossReason = " + lossReason + ", " + winFactoryId + ", " + winPriceRatio);
                // The price reported to the loser comes from getWinPrice and may be -1.
                int winPrice = getWinPrice(adPlat, winningBean.getPrice());
                logDebug("sendLossNotification: winPrice=" + winPrice);
                bidAd.sendLossNotification(winPrice, lossReason, winFactoryId);

            }
        }

    }

    //根据winPriceRatio / 100 * price得到
    private int getWinPrice(int adPlat, int price) {
        // winPriceRatio is a percentage applied in integer math, multiplying first: price 250 at
        // ratio 80 gives 20000 / 100 = 200, and 99 at 50 gives 4950 / 100 = 49.
        if (this.winPriceRatio != 0) {

            return price * this.winPriceRatio / 100;
        }

        // Without a client ratio the global publish config decides: only platforms on its list get
        // price times its ratio, truncated to int; every other case returns -1.
        AdPubConfig config = AdConfigUtil.getAdPubConfig(GlobalConfig.getContext());
        logDebug("whetherUploadWinPrice = " + config);
        if (config != null) {
            List<Integer> whiteList = config.getWinPricePlatList();
            boolean whetherUploadWinPrice = whiteList != null && whiteList.contains(adPlat);
            if (whetherUploadWinPrice) {
                return (int) (price * config.getWinPriceRatio());
            }
        }
        return -1;
    }

    /**
     * 插入广告bean到排序集合种，集合中广告价格从大到小排序
     */
    private void insertIntoSortList(ParallelAdBean newBean, List<ParallelAdBean> sortedList) throws Exception {
        // Scans for the first entry whose price is known and not above the new one and inserts
        // before it; entries at -1 are passed over as if higher. With prices [-1, 120, 90, 50], a
        // new 90 gets index 2, before the existing 90, and a new 40 finds none and is appended. A
        // new price of -1 throws, and checkBestAd catches it.
        if (newBean.getPrice() == -1) {
            throw new Exception("It is a bad bean with price is -1");
        }
        int index = -1;
        for (int i = 0; i < sortedList.size(); i++) {
            ParallelAdBean adBean = sortedList.get(i);
            boolean isGreaterOrEqual = adBean.getPrice() == -1 || adBean.getPrice() > newBean.getPrice();
            if (!isGreaterOrEqual) {
                index = i;
                break;
            }
        }
        logDebug("insertIntoSortList: index = " + index);
        if (index != -1) {
            sortedList.add(index, newBean);
        } else {
            sortedList.add(newBean);
        }
    }

    /**
     * 销毁自身
     */
    @Override
    public void destroy() {
        // Sets destroyed first so queued group messages and SDK callbacks stop acting, then
        // destroys every ad object, quits all group threads and the manager thread, and drops
        // pending main-thread posts, including a finish runnable not yet run.
        logDebug("destroySelf: ");
        destroyed = true;
        destroyAllAds(null);
        destroyAdHandlers(-1);
        destroyManagerHandler();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void destroyManagerHandler() {
        logDebug("destroyManagerHandler: " + managerHandler);
        if (managerHandler != null) {
            managerHandler.removeCallbacksAndMessages(null);
            managerHandler.getLooper().quitSafely();
        }
    }

    /**
     * 设置广告回调
     */
    @Override
    public void setCallBack(CallBackForAdAction callBackForAdAction) {
        adCallBack = callBackForAdAction;
        logDebug("setCallBackForAdActionI: " + adCallBack);
    }

    public long getCacheDuration() {
        // Time since load, looked up under the same type-and-position key init uses for the
        // recorder.
        return AdControlManager.getTimeSinceLoad(AdControlManager.getAdTypeKey(getAdType()) + "_" + adPosition);
    }

    public long getElapsedTime() {
        // bestAdTime is 0 until a winner arrives, so before that this returns the current epoch
        // time in milliseconds.
        return Math.abs(System.currentTimeMillis() - bestAdTime);
    }

    /**
     * 广告类型
     */
    protected abstract int getAdType();

    /**
     * 向平台工厂要的广告类型（默认同 {@link #getAdType()}）
     */
    protected int getFactoryAdType() {
        // Overridable when the factory expects a different type code from the one used in reports.
        return getAdType();
    }

    /**
     * 获取广告实例对应的广告信息
     */
    protected abstract Object getAdObject(T t);

    @Override
    public void onActivity(Activity runningActivity) {
    }

    @Override
    public boolean canHandleActivity(Activity activity) {
        return false;
    }

    /**
     * 名称
     */
    public abstract String getStrategyName();

    /**
     * 上报广告事件
     */
    public abstract void sendAdEvent(Context context, int what, Map<String, Object> objectMap, int adPosition, boolean isNow);

    /**
     * 请求广告
     */
    protected abstract void requestAd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> params, T adObject, ParallelAdBean currentBean);

    /**
     * 填充广告
     */
    public abstract void loadAd(Context context, ParallelAdBean belongAdBean);

    /**
     * @param viewGroup 广告需要展示的容器
     * @return 是否可以在容器内展示
     */
    @Override
    public boolean canShowInGroup(ViewGroup viewGroup) {
        return false;
    }

    /**
     * 广告类型名称
     */
    protected abstract String getAdTypeName();

    /**
     * Called through destroyAdSafely, which catches its exceptions and may run it on the main
     * thread.
     */
    public abstract void destroyAd(T ad);

    public abstract void setRefreshMode(int refreshMode);

    public abstract void release();

    public abstract boolean isPreloadable();
}
