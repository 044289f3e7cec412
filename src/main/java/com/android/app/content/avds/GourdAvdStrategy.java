/*
 * Builds the icon-grid ("gourd") views for non-standard ads. getCommonPlatView inflates one
 * icon-plus-title cell from a config bean, loads the image, requests the exposure URL, logs a BI
 * exposure and sends clicks to dealJumpStyleClick. onResultCallback arranges the collected results
 * into a view list in slot order. It drops slots whose column is past getGourdSpanCount and fills
 * empty slots with blank views. Slot keys act as 1-based positions in rows of five.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.model.HttpClient;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.NonStandardBean;
import com.galtenor.kxqp.splash.bean.NonStandardConfigBean;
import com.galtenor.kxqp.util.GlideUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.example.bytedancebi.PageNameProvider;

public class GourdAvdStrategy extends NonStandardAvdStrategy {
    public static final String GOURD = "gourd";

    public GourdAvdStrategy() {
        // Sets the TAG field inherited from NonStandardAvdStrategy, which this class's log calls
        // use.
        TAG = "GourdAvdStrategy";
    }

    @NonNull
    @Override
    public View getCommonPlatView(Context context, String pkg, NonStandardConfigBean.AdPlatBean bean) {
        View itemView;
        itemView = LayoutInflater.from(context).inflate(R.layout.layout_nativead_icon, null);
        ImageView icon = itemView.findViewById(R.id.ad_icon);
        TextView title = itemView.findViewById(R.id.adv_title);
        setGourdIconClose(context, itemView, bean);
        if (bean.getImgUrl() != null) {
            GlideUtil.loadAsMix(context, bean.getImgUrl(), 0, icon);
        }
        LogUtil.info(TAG, "getCommonPlatView: " + bean.getId() + ", " + bean);
        // The exposure request is fire-and-forget; its outcome is only logged.
        if (!TextUtils.isEmpty(bean.getImgExposureUrl())) {
            // 上报图片曝光地址
            HttpClient.getInstance().get(bean.getImgExposureUrl(),new HttpClient.HttpCallback(){

                @Override
                public void onFailed(String msg) {
                    LogUtil.info(TAG,"ImgExposureUrl onFailed: "+msg);
                }

                @Override
                public void onSuccess(String msg) {
                    LogUtil.info(TAG,"ImgExposureUrl onSuccess: "+msg);
                }
            });
        }
        title.setText(bean.getTitle());
        BiReport.builder().exposureView(((PageNameProvider)context).getPageName(), getTypeName(), getTypeName() + "-" + bean.getTitle(), level2Position(bean.getLevel()));
        View.OnClickListener listener = v -> {
            dealJumpStyleClick(context, bean);
        };
        icon.setOnClickListener(listener);
        title.setOnClickListener(listener);
        return itemView;
    }

    /**
     * A key k falls in column k % 5, with 0 counted as 5, so key 7 gives 2 and key 10 gives 5. The
     * widest column wins, and widths of 1 to 3 are raised to 4. For example, keys {1, 2, 8} give
     * columns {1, 2, 3} and a span of 4. An empty map gives 0.
     */
    public int getGourdSpanCount() {
        Set<Integer> keySet = mNonSResultMap.keySet();
        Set<Integer> columns = new HashSet<>();
        for (int key : keySet) {
            if ((key % 5) == 0) {
                columns.add(5);
            } else {
                columns.add(key % 5);
            }
        }
        if (!columns.isEmpty()) {
            int maxColum = Collections.max(columns);
            if (maxColum<=3){
                maxColum = 4;
            }
            return maxColum;
        }
        return 0;
    }

    @Override
    public String getNonSType() {
        return GOURD;
    }

    @Override
    public String getTypeName() {
        return "金刚位";
    }

    @Override
    public int getNativeAdType() {
        return 10;
    }

    @Override
    public void onResultCallback(ConcurrentHashMap<Integer, NonStandardResult> mNonSResultMap, NonStandardCallback callback) {
        // The loop bound comes from the map passed in, but the span is computed from the
        // mNonSResultMap field. With keys {1, 3}, the span is 4, so slots 1 and 3 get their views
        // and slot 2 gets a blank view.
        Set<Integer> keySet = mNonSResultMap.keySet();
        int max = 0;
        if (keySet.isEmpty()) {
        } else {
            max = Collections.max(keySet);
        }
        List<View> views = new ArrayList<>();
        boolean allNull = true;
        int GourdSpanCount = getGourdSpanCount();
        // Only positions 1..max are visited, so keys of 0 or below are never placed.
        for (int i = 1; i <= max; i++) {
            int column = i % 5;
            if (column==0){
                column = 5;
            }
            if (column > GourdSpanCount) {
                continue;
            }
            NonStandardResult nonStandardResult = mNonSResultMap.get(i);
            if (nonStandardResult == null || nonStandardResult.resultView == null) {
                // A blank placeholder is added only when mContext is set. Otherwise the empty slot
                // is skipped and later views shift left.
                if (mContext != null) {
                    views.add(new View(mContext));
                }
            } else {
                views.add(nonStandardResult.resultView);
                allNull = false;
            }
        }
        // If no slot produced a real view, the callback gets an empty list instead of a list of
        // blanks.
        if (allNull) {
            views.clear();
        }
        callback.onResult(views);
    }

    @Override
    public void setNonSResultMap(ConcurrentHashMap<Integer, NonStandardResult> mNonSResultMap) {
        this.mNonSResultMap = mNonSResultMap;
    }

    @Override
    public List<List<NonStandardBean>> getNonSConfigBean(NonStandardConfigBean nonStandardConfigBean) {
        // Returns null for a null config instead of an empty list.
        if (nonStandardConfigBean != null) {
            return nonStandardConfigBean.getGourd();
        }
        return null;
    }

    @Override
    public JsonObject getAdIdBean(NonStandardConfigBean.AdIdBean result) {
        if (result != null) {
            return result.getGourd();
        }
        return null;
    }
}
