package com.android.app.content.avds.splash;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.content.avds.parallel.AdItem;
import com.android.app.content.avds.parallel.AdListCallback;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.splash.bean.ParellelAdLevelResultBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个逻辑平台的广告加载：按顺序、最多 parallelNum 条同时请求；价格策略下等所有广告回来后取
 * 价格最高的一条，其它策略下第一条填充的广告即为结果。
 */
public class ParallelStrategyLoader<T> extends AdItem<T> {

    private static final String TAG = "ParallelStrategyLoader";

    /**
     * pending holds sorted beans not yet requested. loading holds requested beans that have no
     * final status yet.
     */
    private final List<ParallelAdBean> pending = new ArrayList<>();
    private final List<ParallelAdBean> loading = new ArrayList<>();
    private AdListCallback callback;
    private String strategy;
    private int position;
    /**
     * At most this many beans are in loading at once. A non-positive parallelNum passed to load()
     * keeps this 1.
     */
    private int parallelNum = 1;
    private boolean finished;

    public ParallelStrategyLoader(Context context) {
    }

    public void load(Context context, int position, List<ParallelAdBean> adList, String strategy,
                     ParellelAdLevelResultBean levelResultBean, AdListCallback callback, int parallelNum) {
        this.callback = callback;
        this.strategy = strategy;
        this.position = position;
        if (parallelNum > 0) {
            this.parallelNum = parallelNum;
        }
        // The copy leaves the caller's list unsorted. A null list counts as empty, and
        // requestNext() then finishes at once.
        List<ParallelAdBean> beans = adList != null ? new ArrayList<>(adList) : new ArrayList<>();
        Collections.sort(beans);
        synchronized (this) {
            pending.addAll(beans);
        }
        if (!beans.isEmpty()) {
            logicPlat = beans.get(0).getLogicPlat();
        }
        LogUtil.logInfo(TAG, "load: " + logicPlat + ", size = " + beans.size() + ", strategy = " + strategy
                + ", parallelNum = " + this.parallelNum);
        requestNext();
    }

    private void requestNext() {
        List<ParallelAdBean> next = new ArrayList<>();
        boolean over;
        synchronized (this) {
            // Fills only the free slots. Example: with parallelNum 3, 1 loading and 5 pending, 2
            // are taken and 3 stay pending.
            while (!pending.isEmpty() && loading.size() + next.size() < parallelNum) {
                next.add(pending.remove(0));
            }
            loading.addAll(next);
            // This is decided under the lock. The callbacks below run outside it, so they may call
            // back into this loader.
            over = pending.isEmpty() && loading.isEmpty();
        }
        if (!next.isEmpty() && callback != null) {
            callback.onAdListReady(strategy, position, next);
        }
        if (over) {
            finish();
        }
    }

    @Override
    public void onStatus(ParallelAdBean adBean) {
        // Statuses that arrive after finish() or destroy() are ignored, so a late ad cannot
        // restart requests.
        if (destroyed || finished || adBean == null) {
            return;
        }
        super.onStatus(adBean);
        AdStatus status = adBean.getStatus();
        // Only final statuses free a slot. Any other status stops after super.onStatus().
        if (status != AdStatus.LOAD_SUCCESS && status != AdStatus.NO_AD && status != AdStatus.OUTTIME) {
            return;
        }
        synchronized (this) {
            loading.remove(adBean);
        }
        // Outside the price strategy the first filled ad ends the group.
        if (status == AdStatus.LOAD_SUCCESS && !TextUtils.equals(strategy, ParallelStrategyBean.TAG_STRATEGY_PRICE)) {
            finish();
            return;
        }
        requestNext();
    }

    private void finish() {
        AdListCallback listCallback;
        synchronized (this) {
            // finish() can be reached from both requestNext() and onStatus(). This flag lets only
            // the first call notify, and clearing pending stops further requests.
            if (finished) {
                return;
            }
            finished = true;
            pending.clear();
            listCallback = callback;
        }
        LogUtil.logInfo(TAG, "finish: " + logicPlat + ", bean = " + bean);
        if (listCallback != null) {
            // onAdListOver() always comes before onAdLoadFinish().
            listCallback.onAdListOver(strategy);
            listCallback.onAdLoadFinish();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // With no callback, a later finish() notifies no one.
        callback = null;
    }
}
