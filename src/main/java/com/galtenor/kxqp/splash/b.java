package com.galtenor.kxqp.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AdPlatForParallel;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.SplashAvd;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.mibelor.dualaid.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One logic platform's part of a parallel splash round (SplashAdParallerManager): loads the
 * group's splash slots at once and, when all have answered or the longest slot time is up, keeps
 * the best one that loaded: the highest price under the price strategy, otherwise the first in
 * request order.
 */
public class b extends AdPlatForParallel<SplashAvd> {
    private static final String TAG = "SplashAdPlat";
    private static final long DEFAULT_TIMEOUT = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ParallelAdBean, SplashAvd> ads = new HashMap<>();
    private List<ParallelAdBean> beans = new ArrayList<>();
    private Runnable onLoaded;
    private boolean usePrice;
    private boolean finished;

    public b(Context context) {
        this.context = context;
    }

    @Override
    public void initAndLoad(Context context, int position, List<ParallelAdBean> list, String strategy,
                            Runnable onLoaded) {
        this.context = context;
        this.onLoaded = onLoaded;
        // Any other strategy, or none, picks by request order.
        usePrice = TextUtils.equals(strategy, ParallelStrategyBean.TAG_STRATEGY_PRICE);
        if (list == null || list.isEmpty()) {
            // An empty group ends at once with no best ad and still calls onLoaded.
            finish();
            return;
        }
        // Copied, so later changes to the caller's list don't touch this round.
        beans = new ArrayList<>(list);
        // The platform names come from the first entry only.
        LOGIC_PLAT = beans.get(0).getLogicPlat();
        AD_PLAT = beans.get(0).getAdPlat();
        // The round waits for the slowest slot: out times of 3000 and 4500 end it after 4500 ms;
        // with none above 0 it ends after DEFAULT_TIMEOUT.
        long timeout = 0;
        for (ParallelAdBean bean : beans) {
            timeout = Math.max(timeout, bean.getOut_time());
        }
        // Posted before any load, so a slot that answers at once can still end the round and
        // remove the timeout.
        handler.postDelayed(this::finish, timeout > 0 ? timeout : DEFAULT_TIMEOUT);
        for (ParallelAdBean bean : beans) {
            load(position, bean);
        }
    }

    private void load(int position, ParallelAdBean bean) {
        AvdsFactory factory = InitFactory.initAdFactory(context, bean.getAdPlat());
        SplashAvd ad = factory == null ? null : factory.getAD(4);
        LogUtil.c(TAG, "load: " + bean + ", " + ad);
        // A platform with no factory or no ad counts as NO_AD at once.
        if (ad == null) {
            onResult(bean, AdStatus.NO_AD);
            return;
        }
        ad.setPlaceId(position);
        ad.putInfoMap("ad_info_key", bean);
        // Kept by bean, so finish can take the winner's ad and destroy the rest.
        ads.put(bean, ad);
        bean.setStatus(AdStatus.STARTED);
        Map<String, Object> map = new HashMap<>();
        map.put("adId", bean.getAdId());
        ad.applySplashAd(context, new AvdSplashCallBackImp() {
            @Override
            public void onAdDismissed() {
                onAdDismissed(0);
            }

            @Override
            public void onAdDismissed(int type) {
                // Dismisses and other events go on to the listener only when one is set.
                if (callBackForAdAction != null) {
                    callBackForAdAction.onAdDismiss(type);
                }
            }

            @Override
            public void onAdHandle(int type, Map<String, Object> result) {
                // Only these two types count toward the round; every other type is passed on.
                if (type == 1001) {
                    Object price = result == null ? null : result.get("price");
                    // A bidding slot (configured price -1) takes the price the platform bid.
                    if (price instanceof Integer && bean.isCompeteAd()) {
                        bean.setPrice((Integer) price);
                    }
                    onResult(bean, AdStatus.LOAD_SUCCESS);
                } else if (type == 1002) {
                    onResult(bean, AdStatus.NO_AD);
                } else if (callBackForAdAction != null) {
                    callBackForAdAction.onHandle(type, result);
                }
            }
        }, new FrameLayout(context), map);
    }

    private void onResult(ParallelAdBean bean, AdStatus status) {
        // Answers after the round has ended, by timeout or destroy, are dropped, so a late load
        // can't change the winner.
        if (finished) {
            return;
        }
        bean.setStatus(status);
        // The round ends early only once every slot has answered; a STARTED or WAITING slot keeps
        // it open.
        for (ParallelAdBean each : beans) {
            if (each.getStatus() != AdStatus.LOAD_SUCCESS && each.getStatus() != AdStatus.NO_AD) {
                return;
            }
        }
        finish();
    }

    private void finish() {
        // Both the timeout and the last answer call this; only the first call does anything.
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacksAndMessages(null);
        for (ParallelAdBean bean : beans) {
            if (bean.getStatus() != AdStatus.LOAD_SUCCESS) {
                continue;
            }
            // The comparisons are strict, so a tie keeps the slot listed earlier; without price,
            // request orders 2 and 1 pick 1.
            boolean better = bestParallelBean == null
                    || (usePrice ? bean.getPrice() > bestParallelBean.getPrice()
                    : bean.getRequestOrder() < bestParallelBean.getRequestOrder());
            if (better) {
                bestParallelBean = bean;
            }
        }
        if (bestParallelBean != null) {
            bestAd = ads.get(bestParallelBean);
            // The winner's price is cached under its ad platform.
            AdNewConfigUtil.putCacheSplashAdPrice(context, bestParallelBean.getAdPlat(), bestParallelBean.getPrice());
        }
        for (Map.Entry<ParallelAdBean, SplashAvd> entry : ads.entrySet()) {
            // Every ad but the winner's is destroyed, including ones still loading when time ran
            // out.
            if (entry.getKey() != bestParallelBean) {
                entry.getValue().destory();
            }
        }
        LogUtil.c(TAG, "finish: " + LOGIC_PLAT + ", best = " + bestParallelBean);
        if (onLoaded != null) {
            // Runs once per round, after bestAd is set.
            onLoaded.run();
        }
    }

    @Override
    public void updateContext(Context context) {
        super.updateContext(context);
        // The winner is moved to the new context along with the platform.
        if (bestAd != null) {
            bestAd.setContext(context);
        }
    }

    @Override
    public boolean showAd(ViewGroup container) {
        LogUtil.c(TAG, "showAd: " + bestAd + ", " + container);
        if (bestAd == null || container == null) {
            return false;
        }
        bestAd.showAd(container);
        return true;
    }

    @Override
    public void sendLossNotification(ParallelAdBean winBean) {
        // Nothing to report when this platform has no ad or is itself the winner.
        if (winBean == null || bestAd == null || winBean == bestParallelBean) {
            return;
        }
        // Tells this platform's best ad that it lost, giving the winner's price and platform.
        bestAd.sendLossNotification(winBean.getPrice(), 1, String.valueOf(winBean.getAdPlat()));
    }

    @Override
    public void destroy() {
        // Marked finished so that late answers and the timeout do nothing after destroy.
        finished = true;
        handler.removeCallbacksAndMessages(null);
        if (bestAd != null) {
            bestAd.destory();
            bestAd = null;
        }
        ads.clear();
    }
}
