package com.android.app.content.avds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenor.kxqp.splash.bean.NonStandardBean;
import com.galtenor.kxqp.splash.bean.NonStandardConfigBean;
import com.galtenor.kxqp.util.GlideUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 透传非标：一块轮播的横幅位，每个位置一页；广告平台的页是中间原生（{@link CenterThroughAvd}），
 * 自有入口是一张图。结果按位置顺序排成 0 起的页。
 */
public class ThroughAvdStrategy extends NonStandardAvdStrategy {
    public static final String THROUGH = "through";

    public ThroughAvdStrategy() {
        TAG = "ThroughAvdStrategy";
    }

    @Override
    public View getCommonPlatView(Context context, String pkg, NonStandardConfigBean.AdPlatBean bean) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        if (bean.getImgUrl() != null) {
            // With a null URL the empty image view is still returned, and it counts as the slot's
            // result.
            GlideUtil.loadAsMix(context, bean.getImgUrl(), 0, imageView);
        }
        imageView.setOnClickListener(v -> dealJumpStyleClick(context, bean));
        return imageView;
    }

    @Override
    public String getNonSType() {
        return THROUGH;
    }

    @Override
    public String getTypeName() {
        return "透传";
    }

    @Override
    public int getNativeAdType() {
        return 11;
    }

    @Override
    public void onResultCallback(ConcurrentHashMap<Integer, NonStandardResult> mNonSResultMap, NonStandardCallback callback) {
        List<View> views = new ArrayList<>();
        // Sorting by slot key puts views in slot order, whatever order the slots finished in.
        for (NonStandardResult result : new TreeMap<>(mNonSResultMap).values()) {
            if (result.resultView != null) {
                views.add(result.resultView);
            }
        }
        callback.onResult(views);
    }

    /**
     * 页号从 0 起连续排列（轮播按页号取每页的停留时间）
     */
    @Override
    public void setNonSResultMap(ConcurrentHashMap<Integer, NonStandardResult> mNonSResultMap) {
        // Slots that got results are renumbered into pages. For example, results for slots 1 and 3
        // become pages 0 and 1, and entries with a null view are dropped.
        ConcurrentHashMap<Integer, NonStandardResult> pages = new ConcurrentHashMap<>();
        int page = 0;
        for (NonStandardResult result : new TreeMap<>(mNonSResultMap).values()) {
            if (result.resultView != null) {
                pages.put(page++, result);
            }
        }
        // This replaces the map instead of filling it. onResultCallback still gets the slot-keyed
        // map, but it sorts the same way, so views line up with pages.
        this.mNonSResultMap = pages;
    }

    @Override
    public List<List<NonStandardBean>> getNonSConfigBean(NonStandardConfigBean nonStandardConfigBean) {
        if (nonStandardConfigBean != null) {
            return nonStandardConfigBean.getThrough();
        }
        return null;
    }

    @Override
    public JsonObject getAdIdBean(NonStandardConfigBean.AdIdBean result) {
        if (result != null) {
            return result.getThrough();
        }
        return null;
    }
}
