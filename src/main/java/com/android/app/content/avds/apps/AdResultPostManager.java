package com.android.app.content.avds.apps;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一次广告探测（probe）的结果上报：SDK 并行拉取的结果先按 probeId 存起来，接口广告的结果和最终
 * 胜出的广告决出后，合在一起上报给服务器。
 */
public class AdResultPostManager {

    private static final String TAG = "AdResultPostManager";

    /**
     * volatile so the double-checked lock below never hands out a partly built instance.
     */
    private static volatile AdResultPostManager instance;

    private final Map<String, ParellelAdResultBean> resultBeans = new ConcurrentHashMap<>();

    public static AdResultPostManager getInstance() {
        if (instance == null) {
            synchronized (AdResultPostManager.class) {
                if (instance == null) {
                    instance = new AdResultPostManager();
                }
            }
        }
        return instance;
    }

    /**
     * SDK 并行拉取的结果，postAdResult 时取出
     */
    public void putResultBean(String probeId, ParellelAdResultBean resultBean) {
        if (TextUtils.isEmpty(probeId) || resultBean == null) {
            return;
        }
        // A second put for the same probeId replaces the first.
        resultBeans.put(probeId, resultBean);
    }

    /**
     * 上报这次探测的结果
     *
     * @param bestBean       最终胜出的广告，没有时为 null
     * @param apiBeans       接口下发的广告
     * @param useCacheConfig 是否用了缓存的配置
     * @param forceAdDisplay 是否超时后强制出结果
     */
    public void postAdResult(Context context, String probeId, ParallelAdBean bestBean, List<ParallelAdBean> apiBeans,
                             boolean useCacheConfig, boolean forceAdDisplay) {
        LogUtil.logInfo(TAG, "postAdResult: probeId = " + probeId + ", best = " + bestBean + ", useCacheConfig = "
                + useCacheConfig + ", forceAdDisplay = " + forceAdDisplay);
        // Returning here leaves any stored result in place for a later call.
        if (context == null || TextUtils.isEmpty(probeId)) {
            return;
        }
        // remove, not get, so each stored result is posted at most once and finished probes don't
        // pile up.
        ParellelAdResultBean resultBean = resultBeans.remove(probeId);
        if (resultBean == null) {
            // Without stored SDK results the report holds only the probe id and the API results
            // below.
            resultBean = new ParellelAdResultBean();
            resultBean.setProbe_id(probeId);
        }
        if (apiBeans != null) {
            for (ParallelAdBean apiBean : apiBeans) {
                ParellelAdResultBean.AdResult adResult = new ParellelAdResultBean.AdResult();
                adResult.setLogicPlat(apiBean.getLogicPlat());
                adResult.setAdPlat(apiBean.getAdPlat());
                adResult.setAdId(apiBean.getAdId());
                adResult.setId(apiBean.getId());
                adResult.setPrice(apiBean.getPrice());
                adResult.setPos(apiBean.getBeanPosition());
                adResult.setTy(apiBean.getTy());
                // API results are added after any SDK results already in the bean.
                resultBean.getResults().add(adResult);
            }
        }
        if (bestBean != null) {
            // The winner is recorded by ad id only. With no winner, any win id already stored is
            // left as it is.
            resultBean.setWinId(bestBean.getAdId());
        }
        NetRequestUtil.postParallelAdResult(context, resultBean);
    }
}
