/*
 * Keeps a process-wide cache of ParallelAdBean entries, ordered by price from highest to lowest,
 * together with a map from each bean to its loaded ad object. All of this state is static.
 * insertIntoSortList places a bean in the list by price, and putIntoCacheMap attaches the ad
 * object to it. getFirstAvailableInsertAdCache walks the list in order and hands out the first
 * bean whose ad is still usable, evicting and destroying unusable ones afterwards. Removing a bean
 * through either list-removal method also drops its map entry, so list and map stay paired.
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

public class AdCacheManager {

    private static final String TAG = "AdCacheManager";
    /**
     * Beans stay in descending price order when added through insertIntoSortList. The synchronized
     * wrapper guards single calls only; the compound methods below also lock the class.
     */
    private static final List<ParallelAdBean> cacheList = Collections.synchronizedList(new ArrayList<ParallelAdBean>());
    /**
     * Keyed by bean, so lookups depend on ParallelAdBean equality and hashing. It is public, so
     * code elsewhere can change it without going through the logging methods here.
     */
    public static Map<ParallelAdBean, Object> cacheMap = new ConcurrentHashMap<>();

    /**
     * Only stored and returned by setCallBack and getCallBack; nothing in this class invokes it.
     */
    private static CallBackForAdAction callBack;

    public static int size() {
        return cacheList.size();
    }

    /**
     * Duplicates, judged by equals through contains, are ignored. A negative index appends at the
     * end. A non-negative index inserts before the element at that position and must not exceed
     * size(). This method does not lock the class, so its contains check and add are not one
     * atomic step when called directly.
     */
    public static void addToCacheList(int toIndex, ParallelAdBean bean) {
        String msg;
        if (!cacheList.contains(bean)) {
            if (toIndex >= 0) {
                cacheList.add(toIndex, bean);
                msg = "addInsertAdBean2CacheList: ";
            } else {
                cacheList.add(bean);
                msg = "addInsertAdBean2CacheList: ";
            }
            LogUtil.b(TAG, msg + bean);
        }
    }

    /**
     * Returns the removed bean, or null when the list did not hold it. The map entry is cleared
     * too, but the ad object is not destroyed here.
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
     * An index that is negative or not below size() returns null instead of throwing.
     */
    public static synchronized ParallelAdBean removeFromCacheListAt(int index) {
        if (index >= 0 && index < cacheList.size()) {
            ParallelAdBean bean = cacheList.get(index);
            cacheList.remove(index);
            LogUtil.b(TAG, "removeInserAdBeanCache: "
                    + " type = " + bean.getTy()
                    + ", id = " + bean.getId()
                    + ", plat = "  + bean.getLogicPlat()
                    + ", price = " + bean.getPrice()
                    + ", bidding = "+ bean.isCompeteAd()
                    + ", pos = "   + bean.getBeanPosition());
            removeFromCacheMap(bean);
            return bean;
        } else {
            return null;
        }
    }

    public static void putIntoCacheMap(ParallelAdBean bean, Object object) {
        if (bean != null && object != null) {
            cacheMap.put(bean, object);

            // The value is cast to InterstitialAvd only so its ad source can be logged.
            InterstitialAvd interstitialAds = (InterstitialAvd) object;
            LogUtil.b(TAG, "putInsertAdBean2CacheMap: "
                    + "type = "    + bean.getTy()
                    + ", id = "     + bean.getId()
                    + ", plat = "   + bean.getLogicPlat()
                    + ", price = "  + bean.getPrice()
                    + ", bidding = "+ bean.isCompeteAd()
                    + ", pos = "    + bean.getBeanPosition()
                    + ", ad = "     + interstitialAds.getAd_source());
        }
    }

    /**
     * Only the map entry is removed; the list is left unchanged.
     */
    public static void removeFromCacheMap(ParallelAdBean bean) {
        if (cacheMap.containsKey(bean)) {
            cacheMap.remove(bean);
            LogUtil.b(TAG, "removeInsertAdBeanFromCacheMap: "
                    + "type = " + bean.getTy()
                    + ", id = " + bean.getId()
                    + ", plat = " + bean.getLogicPlat()
                    + ", price = " + bean.getPrice()
                    + ", bidding = " + bean.isCompeteAd()
                    + ", pos = " + bean.getBeanPosition());
        }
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
        // A price of -1 is refused here and ignored during the scan below, so such a bean never
        // decides another bean's position.
        if (bean.getPrice() == -1) {
            LogUtil.warn(TAG, "insertIntoSortList: It is a bad bean with price is -1, from = " + from + ", " + bean);
            return;
        }

        // The scan finds the first bean with a known price not above the new one, and the new bean
        // is inserted before it, so among equal prices the newcomer goes first. Example: with
        // prices [5, 3, 1], a new bean priced 3 gives index 1 and the list [5, 3new, 3, 1]. A new
        // bean priced 0 matches nothing, keeps index -1 and is appended.
        int theIndex = -1;
        for (int i = 0; i < cacheList.size(); i++) {
            ParallelAdBean bean1 = cacheList.get(i);
            if (bean1.getPrice() != -1 && bean1.getPrice() <= bean.getPrice()) {
                theIndex = i;
                break;
            }
        }
        LogUtil.b(TAG, "insertIntoSortList: "
                + "index = "     + theIndex
                + ", from = "      + from
                + ", type = "     + bean.getTy()
                + ", id = "       + bean.getId()
                + ", plat = "     + bean.getLogicPlat()
                + ", price = "    + bean.getPrice()
                + ", bidding = "  + bean.isCompeteAd()
                + ", pos = "      + bean.getBeanPosition()
                + ", pre add size = " + cacheList);

        addToCacheList(theIndex, bean);
    }

    /**
     * 获取第一个可用的插屏缓存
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
        // Unusable beans are collected here and removed after the loop, which scans a copy of
        // cacheList taken under the list's own lock.
        List<ParallelAdBean> removeList = new ArrayList<>();
        // The scan follows list order, so the highest-priced usable bean is the one returned.
        for (ParallelAdBean bean : new ArrayList<>(cacheList)) {
            if (bean == null) {
                continue;
            }
            // When from is 2 or 3, beans whose getAdPlat() returns 48 are passed over but stay in
            // the cache.
            if (from == 2 || from == 3) {
                if (bean.getAdPlat() == 48) {
                    LogUtil.warn(TAG, "getFirstAvailableInsertAdCache: filter ks ad in app or shortcut.");
                    continue;
                }
            }

            // A bean with a null type, or a type other than "sdk" or "api", is skipped and kept.
            String type = bean.getTy();
            if (type != null) {
                if (type.equals("sdk")) {
                    Object object = cacheMap.get(bean);
                    // An "sdk" bean with no InterstitialAvd mapped is skipped and kept, not queued
                    // for removal.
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

        // 移除不可用的插屏缓存
        if (!removeList.isEmpty()) {
            for (ParallelAdBean removeBean : removeList) {
                LogUtil.b(TAG, "getFirstAvailableInsertAdCache: remove no canUse bean = " + removeBean);
                // The ad object is read before removeFromCacheList, because that call also deletes
                // the map entry. An exception from destroy is printed and ignored, so the
                // remaining beans are still removed.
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
        // Null when the list was empty or no bean passed the checks.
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
