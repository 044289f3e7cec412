/*
 * Base class for interstitial ads. It holds the callback, context, activity, root factory and
 * timing fields, and gives no-op or fixed-value defaults for loading, rendering, showing, closing
 * and lifecycle hooks. setPlaceId is the only abstract method it declares.
 */
package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 插屏广告，参考 {@link BaseAvd}
 */
public abstract class InterstitialAvd extends BaseAvd {
    public final String TAG = "InterstitialAvd";

    //回调
    public AvdParallelCallBack callBack;

    //context 全局
    public Context context;

    public Activity activity;
    //Avd根节点
    public AvdsFactory rootFactory;

    /**
     * 本次广告被关闭后，广告后续展示的生效时间
     */
    protected long mValidAfterTime;
    /**
     * Starts at -1; nothing in this class sets it.
     */
    public long requestStartTime = -1;

    /**
     * 超时时间，默认5000
     */
    public long timeout = 5000;
    /**
     * Starts at 1 and is not read in this class.
     */
    public int requestOrder = 1;

    /**
     * 本次广告被关闭后，广告后续展示是否需要生效
     */
    protected boolean isCloseValid = true;

    /**
     * The constructor goes through setRootFactory, so cloneBaseData already runs with the factory
     * at construction.
     */
    public InterstitialAvd(AvdsFactory factory) {
        setRootFactory(factory);
    }

    /**
     * 设置回调
     */
    public void setCallBack(AvdParallelCallBack callBack) {
        this.callBack = callBack;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置上游工厂类
     */
    public void setRootFactory(AvdsFactory rootFactory) {
        // Stores the factory, then passes it to cloneBaseData from BaseAvd, so setting a new
        // factory later runs cloneBaseData again with it.
        this.rootFactory = rootFactory;
        cloneBaseData(rootFactory);
    }


    /**
     * api回来的广告响应
     */
    public void onApiLoadSuccess(Context context, JSONObject res, AvdParallelCallBack callback, ViewGroup viewGroup, Map<String, Object> map) {
    }

    /**
     * 设置广告位id
     *
     * @param con 配置id
     */
    public abstract void setPlaceId(int con);

    public void setSubCon(Context context, int pos) {

    }

    /**
     * Default pair: setSubCon ignores its arguments and this returns 0.
     */
    public int getSubCon() {
        return 0;
    }

    /**
     * 展示插屏广告
     */
    public void applyInterstitialAvd(Context activity, AvdParallelCallBack adMutexCallBack
            , ViewGroup adContainerView, Map<String, Object> adMoreInfoMap) {

    }

    @Override
    public String toString() {
        return "InterstitialAvd{" +
                "context=" + context +
                ", ad_flag_upload=" + ad_flag_upload +
                ", ad_bid='" + ad_bid + '\'' +
                ", ad_source=" + ad_source +
                ", supportPreRender=" + supportPreRender +
                '}';
    }

    /**
     * 展示广告
     */
    public void showAd2(Activity mainActivity) {

    }

    /**
     * 渲染广告
     */
    public void renderAd(Activity mainActivity) {

    }

    /**
     * 展示广告
     */
    public void showAd(ViewGroup viewGroup) {

    }

    /**
     * 关闭广告
     */
    public boolean closeAd() {
        // By default this reports that nothing was closed.
        return false;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * 销毁广告
     */
    public void destroy() {

    }
}
