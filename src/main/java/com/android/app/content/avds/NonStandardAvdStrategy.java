package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.view.AppInfoView;
import com.galtenor.kxqp.splash.bean.NonStandardBean;
import com.galtenor.kxqp.splash.bean.NonStandardConfigBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibelor.dualaid.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import config.AdConfigUtil2;

/**
 * 非标广告位（葫芦、透传）的共同流程：按服务器配置（"non_standard"）的每个位置依次试它的候选，
 * 广告平台的候选用该平台的原生广告（{@link #getNativeAdType()}），自有入口用
 * {@link #getCommonPlatView}；每个位置有了结果（或都没有）后，子类把结果排成视图交给回调。
 */
public abstract class NonStandardAvdStrategy {

    protected String TAG = "NonStandardAvdStrategy";
    protected Context mContext;
    /** 位置 -> 结果 */
    protected ConcurrentHashMap<Integer, NonStandardResult> mNonSResultMap = new ConcurrentHashMap<>();
    /**
     * Every platform ad started by loadSlot, kept so onPause and destroy reach it. Only destroy
     * empties it.
     */
    private final List<NativeAvd> mAds = new ArrayList<>();

    /** 一个位置的结果：视图和给出它的候选 */
    public static class NonStandardResult {
        public final View resultView;
        public final NonStandardBean nonStandardBean;

        public NonStandardResult(View resultView, NonStandardBean nonStandardBean) {
            this.resultView = resultView;
            this.nonStandardBean = nonStandardBean;
        }
    }

    public interface NonStandardCallback {
        void onResult(List<View> views);
    }

    /** 自有入口的视图 */
    public abstract View getCommonPlatView(Context context, String pkg, NonStandardConfigBean.AdPlatBean bean);

    public abstract String getNonSType();

    /** 上报用的名字 */
    public abstract String getTypeName();

    /** 向广告工厂要的原生广告类型 */
    public abstract int getNativeAdType();

    public abstract void onResultCallback(ConcurrentHashMap<Integer, NonStandardResult> mNonSResultMap, NonStandardCallback callback);

    public abstract void setNonSResultMap(ConcurrentHashMap<Integer, NonStandardResult> mNonSResultMap);

    public abstract List<List<NonStandardBean>> getNonSConfigBean(NonStandardConfigBean nonStandardConfigBean);

    public abstract JsonObject getAdIdBean(NonStandardConfigBean.AdIdBean result);

    public void init(Context context) {
        mContext = context;
    }

    public ConcurrentHashMap<Integer, NonStandardResult> getNonSResultMap() {
        return mNonSResultMap;
    }

    /**
     * 服务器下发的非标配置，没有或解析不了时为 null
     */
    public static NonStandardConfigBean getConfig(Context context) {
        String json = AdConfigUtil2.getConfigString(context, "non_standard", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, NonStandardConfigBean.class);
        } catch (Exception e) {
            // Unreadable config is treated the same as no config.
            LogUtil.d("NonStandardAvdStrategy", "getConfig: " + e.getMessage());
            return null;
        }
    }

    /**
     * 加载所有位置（位置号从 1 起），都有结果后交给 {@link #onResultCallback}
     */
    public void loadNonStandardAd(Context context, NonStandardCallback callback) {
        NonStandardConfigBean config = getConfig(context);
        List<List<NonStandardBean>> slots = getNonSConfigBean(config);
        LogUtil.c(TAG, "loadNonStandardAd: " + (slots == null ? 0 : slots.size()));
        ConcurrentHashMap<Integer, NonStandardResult> results = new ConcurrentHashMap<>();
        // With no config or no slots the callback still fires, exactly once, with an empty map.
        if (slots == null || slots.isEmpty()) {
            setNonSResultMap(results);
            onResultCallback(results, callback);
            return;
        }
        // config is dereferenced here, so getNonSConfigBean must return null or an empty list for
        // a null config.
        JsonObject adIds = getAdIdBean(config.getAdId());
        // One count per slot. Each slot runs slotDone exactly once, whether it found a result or
        // ran out of candidates. With 3 slots, the third slotDone sets the map and calls back, on
        // whatever thread it came from.
        AtomicInteger pending = new AtomicInteger(slots.size());
        Runnable slotDone = () -> {
            if (pending.decrementAndGet() == 0) {
                setNonSResultMap(results);
                onResultCallback(results, callback);
            }
        };
        for (int i = 0; i < slots.size(); i++) {
            // Slot keys start at 1. A slot with no result gets no key, so the keys in results can
            // have gaps.
            loadSlot(context, i + 1, slots.get(i), 0, adIds, results, slotDone);
        }
    }

    private void loadSlot(Context context, int key, List<NonStandardBean> candidates, int index, JsonObject adIds,
                          Map<Integer, NonStandardResult> results, Runnable slotDone) {
        // Out of candidates: the slot finishes with no entry in results.
        if (candidates == null || index >= candidates.size()) {
            slotDone.run();
            return;
        }
        NonStandardBean bean = candidates.get(index);
        // Candidates of one slot are tried in order, one at a time; the next is only started after
        // the previous one fails.
        Runnable next = () -> loadSlot(context, key, candidates, index + 1, adIds, results, slotDone);
        if (bean == null) {
            next.run();
            return;
        }
        // An adPlat of 0 or less marks an own entry built from the bean's plat config, not a
        // platform ad.
        if (bean.getAdPlat() <= 0) {
            View view = bean.getPlat() == null ? null : getCommonPlatView(context, context.getPackageName(), bean.getPlat());
            if (view == null) {
                next.run();
                return;
            }
            results.put(key, new NonStandardResult(view, bean));
            // The first candidate that gives a view wins; the rest of the slot's list is not
            // tried.
            slotDone.run();
            return;
        }
        AvdsFactory factory = InitFactory.initAdFactory(context, bean.getAdPlat());
        NativeAvd ad = factory == null ? null : factory.getAD(getNativeAdType());
        String plat = String.valueOf(bean.getAdPlat());
        // Ad ids are looked up by platform number as a string; adPlat 3 reads the key "3".
        String adId = adIds != null && adIds.has(plat) ? adIds.get(plat).getAsString() : null;
        LogUtil.c(TAG, "loadSlot: " + key + ", " + bean + ", " + ad + ", " + adId);
        // A missing factory, ad or id moves on to the next candidate without making a request.
        if (ad == null || TextUtils.isEmpty(adId)) {
            next.run();
            return;
        }
        // Added before the request so destroy reaches the ad even if it never answers. Nothing
        // here times out a request, so such a slot stays pending.
        mAds.add(ad);
        Map<String, Object> params = new HashMap<>();
        params.put("adId", adId);
        // Only the first answer counts, so an ad that reports both loaded and error, or either one
        // twice, still advances the slot once. It is a one-element array because the anonymous
        // class can only capture effectively final locals.
        boolean[] answered = {false};
        ad.applyNativeAd(context, new AvdCallBackImp() {
            @Override
            public void onHandle(int type, Map<String, Object> map) {
                // 101 asks for the ad to be rendered and shown, 102 hands over a view in
                // "ad_view", and 105 reports an error with "ERROR_MSG".
                if (type == 101) {
                    if (context instanceof Activity) {
                        ad.renderAd((Activity) context);
                    }
                    ad.showAd();
                } else if (type == 102 && map != null && map.get("ad_view") instanceof View) {
                    onAdLoaded((ViewGroup) map.get("ad_view"), null);
                } else if (type == 105) {
                    // With a null map the message is reported as the text "null".
                    onError(String.valueOf(map == null ? null : map.get("ERROR_MSG")), -1);
                }
            }

            @Override
            public void onAdLoaded(ViewGroup adView, Avds_TongjiData tongjiData) {
                if (answered[0]) {
                    return;
                }
                answered[0] = true;
                results.put(key, new NonStandardResult(adView, bean));
                slotDone.run();
            }

            @Override
            public void onError(String msg, int code) {
                LogUtil.d(TAG, "loadSlot onError: " + key + ", " + msg);
                if (answered[0]) {
                    return;
                }
                answered[0] = true;
                next.run();
            }
        }, params);
    }

    /**
     * 有关闭标记的入口显示关闭按钮，点了就收起这个入口
     */
    public void setGourdIconClose(Context context, View itemView, NonStandardConfigBean.AdPlatBean bean) {
        View close = itemView.findViewById(ObtainData.idOfId("iv_close", context));
        if (close == null) {
            return;
        }
        // A null bean hides the close button.
        close.setVisibility(bean != null && bean.isCanClose() ? View.VISIBLE : View.GONE);
        // Hides only this item; its result stays in the map and the ad is not destroyed.
        close.setOnClickListener(v -> itemView.setVisibility(View.GONE));
    }

    /**
     * 上报用的位置名：层级号
     */
    public String level2Position(int level) {
        return String.valueOf(level);
    }

    /**
     * 自有入口的点击：1 在应用的网页里打开，其他交给系统打开（外部网页或别的应用）
     */
    public void dealJumpStyleClick(Context context, NonStandardConfigBean.AdPlatBean bean) {
        // Without a URL nothing happens, whatever the jump style.
        if (bean == null || TextUtils.isEmpty(bean.getJumpUrl())) {
            return;
        }
        LogUtil.c(TAG, "dealJumpStyleClick: " + bean);
        if (bean.getJumpStyle() == 1) {
            AppInfoView.showContentInWeb(context, bean.getJumpUrl());
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getJumpUrl()));
            // NEW_TASK lets this start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.d(TAG, "dealJumpStyleClick: " + e.getMessage());
        }
    }

    public void onPause() {
        for (NativeAvd ad : mAds) {
            ad.onPause();
        }
    }

    public void destroy() {
        for (NativeAvd ad : mAds) {
            ad.destroy();
        }
        mAds.clear();
        // Results are cleared too, so a later load starts from an empty map.
        mNonSResultMap.clear();
    }
}
