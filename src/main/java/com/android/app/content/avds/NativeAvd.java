package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.view.AppInfoView;

import java.util.List;
import java.util.Map;

/**
 * 信息流（原生）广告
 */
public abstract class NativeAvd extends BaseAvd {
    public final String TAG = getClass().getSimpleName();
    public Context context;
    public AvdsFactory rootFactory;
    protected AvdCallBack callback;
    /** 本次使用的广告位id */
    public String bannerId;
    /** 非并行请求的超时时间（毫秒） */
    protected long mRequestTimeout = 5000;

    public NativeAvd(AvdsFactory avdsFactory) {
        // Setting the factory here copies its base data into the ad, so subclasses see it from
        // their first line on.
        setRootFactory(avdsFactory);
    }

    public void setRootFactory(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        cloneBaseData(rootFactory);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(AvdCallBack callback) {
        this.callback = callback;
    }

    public void renderAd() {
    }

    public void renderAd(Activity activity) {
    }

    /**
     * 带参数（广告位id "adId"、胜出比例 "win_ratio"...）的请求，默认按不带参数的处理
     */
    public void applyNativeAd(Context context, AvdCallBack callBack, Map<String, Object> params) {
        // Subclasses that don't override this drop params, including "adId", and load with their
        // own default id.
        applyNativeAd(context, callBack);
    }

    /**
     * 广告来源标识（角标图片地址），由有角标的平台子类给出
     */
    public String getAdLogo() {
        // Null by default: only platforms with a corner logo override it.
        return null;
    }

    /**
     * api回来的广告响应（接口广告的信息流子类实现）
     */
    public void onApiLoadSuccess(Context context, org.json.JSONObject res, AvdCallBack callback, ViewGroup viewGroup, Map<String, Object> map) {
    }

    /**
     * 下载类广告在容器中的 "ll_app_info_layout" 里显示应用信息（六要素），点击打开对应网页
     */
    public void renderPrivacyInfo(ViewGroup container, PrivacyInfo privacyInfo) {
        if (container == null || privacyInfo == null) {
            return;
        }
        // A container without a view named ll_app_info_layout gets nothing. The click listeners
        // read the container's context when clicked, not now.
        AppInfoView appInfoView = container.findViewById(ObtainData.idOfId("ll_app_info_layout", container.getContext()));
        if (appInfoView != null) {
            appInfoView.updateData(privacyInfo, true);
            appInfoView.setVisibility(View.VISIBLE);
            appInfoView.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
                @Override
                public void onPrivacyClick(String url) {
                    AppInfoView.showContentInWeb(container.getContext(), url);
                }

                @Override
                public void onPermissionClick(String url) {
                    AppInfoView.showContentInWeb(container.getContext(), url);
                }
            });
        }
    }

    public void setPlaceId(int placeId) {
    }

    /** 已加载的广告是否还能展示 */
    public boolean isValidOfNative() {
        // False by default, so a subclass that doesn't override this is always treated as no
        // longer showable.
        return false;
    }

    /** 广告位被展示时调用 */
    public void whenShow() {
    }

    public void setAwardType(boolean isAward) {
        // isAward is inherited from BaseAvd. This is the only setter here that stores a value; the
        // other setters are left to subclasses.
        this.isAward = isAward;
    }

    public void setAdLoadCount(int count) {
    }

    public void registerForViewInteraction(View interactionView, List<View> clickableViews) {
    }

    public void unRegisterForViewInteraction(View interactionView, List<View> clickableViews) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void showAd() {
    }

    public void destroy() {
    }

    public void applyNativeAd() {
    }

    public void applyNativeAd(Context context, AvdCallBack callBack) {
    }

    public void defaultErrorHandle(AvdCallBack callback, Context context) {
    }
}
