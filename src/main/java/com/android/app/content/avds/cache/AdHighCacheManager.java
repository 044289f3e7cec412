/*
 * Maintains a second static cache of ParallelAdBean entries, separate from AdCacheManager's but
 * following the same flow. It has its own price-ordered list, its own bean-to-ad map and its own
 * callback. insertIntoSortList keeps the list sorted from highest price down, and putIntoCacheMap
 * links each bean to its InterstitialAvd. getFirstAvailableInsertAdCache returns the first usable
 * bean, then removes and destroys the stale ones it met. In this version, removeFromCacheMap
 * returns the detached ad object, and the lookup iterates the live list while holding its lock.
 */
package com.android.app.content.avds.cache;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InterstitialAvd;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 高price缓存
 */
public class AdHighCacheManager {

    private static final String TAG = "AdHighCacheManager";
    /**
     * Separate from AdCacheManager's list, so the same bean can be held in both caches
     * independently.
     */
    private static final List<ParallelAdBean> cacheList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Public and keyed by bean equality. Removal through either list-removal method also clears
     * the matching entry here.
     */
    public static Map<ParallelAdBean, Object> cacheMap = new ConcurrentHashMap<>();

    private static CallBackForAdAction callBack;

    public static int size() {
        return cacheList.size();
    }

    /**
     * A negative index appends; otherwise the index must lie between 0 and size(). Beans already
     * present by equals are ignored, and the log records the size after the add.
     */
    public static void addToCacheList(int toIndex, ParallelAdBean bean) {
        if (!cacheList.contains(bean)) {
            if (toIndex >= 0) {
                cacheList.add(toIndex, bean);
            } else {
                cacheList.add(bean);
            }
            LogUtil.b(TAG, "addInsertAdBean2CacheList: "
                        + "size = " + cacheList.size() + ", " + bean);
        }
    }

    /**
     * Returns the bean when it was present, else null. Its ad object is detached from the map but
     * not destroyed.
     */
    public static synchronized ParallelAdBean removeFromCacheList(ParallelAdBean bean) {
        if (cacheList.contains(bean)) {
            cacheList.remove(bean);
            LogUtil.b(TAG, "removeInserAdBeanCache: "
                    + " type = " + bean.getTy()
                    + ", id = " + bean.getId()
                    + ", plat = " + bean.getLogicPlat()
                    + ", price = " + bean.getPrice()
                    + ", bidding = " + bean.isCompeteAd()
                    + ", pos = " + bean.getBeanPosition());
            removeFromCacheMap(bean);
            return bean;
        } else {
            return null;
        }
    }

    /**
     * Out-of-range indexes return null rather than throwing; a valid one also clears the bean's
     * map entry.
     */
    public static synchronized ParallelAdBean removeFromCacheListAt(int index) {
        if (index >= 0 && index < cacheList.size()) {
            ParallelAdBean bean = cacheList.get(index);
            cacheList.remove(index);
            LogUtil.b(TAG, "removeInserAdBeanCache: "
                    + " type = "    + bean.getTy()
                    + ", id = "     + bean.getId()
                    + ", plat = "   + bean.getLogicPlat()
                    + ", price = "  + bean.getPrice()
                    + ", bidding = "+ bean.isCompeteAd()
                    + ", pos = "    + bean.getBeanPosition());
            removeFromCacheMap(bean);
            return bean;
        } else {
            return null;
        }
    }

    /**
     * The map size logged is taken after the put, so replacing an existing key leaves it
     * unchanged.
     */
    public static void putIntoCacheMap(ParallelAdBean bean, Object object) {
        if (bean != null && object != null) {
            cacheMap.put(bean, object);

            InterstitialAvd interstitialAds = (InterstitialAvd) object;
            LogUtil.b(TAG, "putInsertAdBean2CacheMap: "
                    + "size = " + cacheMap.size()
                    + ", type = " + bean.getTy()
                    + ", id = " + bean.getId()
                    + ", plat = " + bean.getLogicPlat()
                    + ", price = " + bean.getPrice()
                    + ", bidding = " + bean.isCompeteAd()
                    + ", pos = " + bean.getBeanPosition()
                    + ", ad = " + interstitialAds.getAd_source());
        }
    }

    /**
     * Returns the ad object that was mapped to the bean, or null when there was none, so a caller
     * can still use or destroy it.
     */
    public static Object removeFromCacheMap(ParallelAdBean bean) {
        if (cacheMap.containsKey(bean)) {
            Object result = cacheMap.remove(bean);
            LogUtil.b(TAG, "removeInsertAdBeanFromCacheMap: "
                    + "size = " + cacheMap.size()
                    + ", type = " + bean.getTy()
                    + ", id = " + bean.getId()
                    + ", plat = " + bean.getLogicPlat()
                    + ", price = " + bean.getPrice()
                    + ", bidding = " + bean.isCompeteAd()
                    + ", pos = " + bean.getBeanPosition());
            return result;
        }
        return null;
    }

    /**
     * 按价格从高到低插入列表
     * @param from 供调试输出
     * @param bean 待插入列表的广告
     */
    public synchronized static void insertIntoSortList(int from, ParallelAdBean bean) {
        if (bean == null) {
            return;
        }
        // A price of -1 is refused here and skipped in the comparison below, so it never fixes an
        // insertion point.
        if (bean.getPrice() == -1) {
            LogUtil.warn(TAG, "insertIntoSortList: It is a bad bean with price is -1, from = " + from + ", " + bean);
            return;
        }

        // Example: with prices [8, 8, 2], a new bean priced 8 stops at index 0 and goes ahead of
        // both equal entries. A new bean priced 1 finds no match, keeps -1 and is appended.
        int theIndex = -1;
        for (int i = 0; i < cacheList.size(); i++) {
            ParallelAdBean bean1 = cacheList.get(i);
            if (bean1.getPrice() != -1 && bean1.getPrice() <= bean.getPrice()) {
                theIndex = i;
                break;
            }
        }
        LogUtil.b(TAG, "insertIntoSortList: "
                + "index = "         + theIndex
                + ", from = "          + from
                + ", type = "         + bean.getTy()
                + ", id = "           + bean.getId()
                + ", plat = "         + bean.getLogicPlat()
                + ", price = "        + bean.getPrice()
                + ", bidding = "      + bean.isCompeteAd()
                + ", pos = "          + bean.getBeanPosition()
                + ", pre add size = " + cacheList);

        addToCacheList(theIndex, bean);
    }

    /**
     * 获取高评级插屏缓存
     * @param from 调用来源, 为2或3时过滤ks广告
     * @return 缓存实例
     */
    public static ParallelAdBean getFirstAvailableInsertAdCache(int from) {
        LogUtil.b(TAG, "getFirstAvailableInsertAdCache: insertAdBeanCacheList size = " + size()
                + ", msg_insert_cache");
        if (size() <= 0) {
            LogUtil.b(TAG, "getFirstAvailableInsertAdCache: no insert cache ad");
            return null;
        }

        ParallelAdBean result = null;
        List<ParallelAdBean> removeList = new ArrayList<>();
        // Iterating a synchronized list requires holding its lock manually. Other threads' list
        // calls wait until the scan finishes.
        synchronized (cacheList) {
        for (ParallelAdBean bean : cacheList) {
            if (bean == null) {
                continue;
            }
            // For from values 2 and 3, beans whose getAdPlat() returns 48 are skipped but not
            // evicted.
            if (from == 2 || from == 3) {
                if (bean.getAdPlat() == 48) {
                    LogUtil.warn(TAG, "getFirstAvailableInsertAdCache: filter ks ad in app or shortcut.");
                    continue;
                }
            }

            // Unknown or null types are skipped and kept. An "sdk" bean without a mapped
            // InterstitialAvd is also kept, while failed availability checks queue the bean for
            // removal.
            String type = bean.getTy();
            if (type != null) {
                if (type.equals("sdk")) {
                    Object object = cacheMap.get(bean);
                    if (object == null || !(object instanceof InterstitialAvd)) {
                        continue;
                    }
                    InterstitialAvd interstitialAds = (InterstitialAvd) object;
                    if (!interstitialAds.cacheCanUse()) {
                        removeList.add(bean);
                        continue;
                    }
                    LogUtil.b(TAG, "getFirstAvailableInsertAdCache: sdk = " + bean + ", " + interstitialAds);
                    result = bean;
                    break;
                } else if (type.equals("api")) {
                    if (!bean.isApiAdCacheCanUse()) {
                        removeList.add(bean);
                        continue;
                    }
                    LogUtil.b(TAG, "getFirstAvailableInsertAdCache: api = " + bean);
                    result = bean;
                    break;
                }
            }
        }
        }

        // 移除不可用的插屏缓存
        if (!removeList.isEmpty()) {
            // Removal runs after the synchronized block, since removing from cacheList during the
            // for-each loop would throw ConcurrentModificationException.
            for (ParallelAdBean removeBean : removeList) {
                LogUtil.b(TAG, "getFirstAvailableInsertAdCache: remove no canUse bean = " + removeBean);
                // Read before removeFromCacheList clears the map entry. Exceptions from destroy
                // are printed so the loop continues.
                InterstitialAvd interstitialAd = (InterstitialAvd) cacheMap.get(removeBean);
                removeFromCacheList(removeBean);
                if (interstitialAd != null) {
                    try {
                        LogUtil.b(TAG, "getFirstAvailableInsertAdCache: distroy");
                        interstitialAd.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Null when the list was empty or nothing qualified.
        return result;
    }

    public static void setCallBack(CallBackForAdAction action) {
        LogUtil.b(TAG, "setInsertCallBack: " + action);
        callBack = action;
    }

    public static CallBackForAdAction getCallBack() {
        LogUtil.b(TAG, "getsInsertCallBack: " + callBack);
        return callBack;
    }

}
