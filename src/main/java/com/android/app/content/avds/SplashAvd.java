/*
 * Base class for splash ads. Subclasses implement applySplashAd and setPlaceId and may override
 * the show, resume, pause and teardown hooks, which do nothing here. Request timing is kept in
 * requestStartTime, where -1 means idle. Any other value marks a request in flight, which
 * isRequestTimeOut measures against timeout. resetRequestStartTime returns the state to idle.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

/**
 * 开屏广告
 **/
public abstract class SplashAvd extends BaseAvd {

    /**
     * Result codes for a load: 100 for success, 101 for failure, 102 for timeout.
     */
    public static final int LOAD_RESULT_SUCCESS = 100;

    public static final int LOAD_RESULT_FAILED = 101;
    public static final int LOAD_RESULT_TIME_OUT = 102;
    public AvdSplashCallBack callBack;
    public Context context;
    public final String TAG = "SplashAd";
    public AvdsFactory rootFactory;
    /** 本次请求的参数 */
    protected Map<String, Object> params;

    public static final int TYPE_REQUESTTIME=1000;
    public static final int TYPE_AD_ERROR=1001;

    /**
     * -1 means no request is in flight. Otherwise this is a start time in System.currentTimeMillis
     * milliseconds, since isRequestTimeOut subtracts it from that clock.
     */
    public long requestStartTime = -1;
    /**
     * Milliseconds allowed for a request before isRequestTimeOut reports true.
     */
    public long timeout = 5000;
    public int requestOrder = 1;

    public abstract void applySplashAd(Context activity, AvdSplashCallBack callback, ViewGroup container);

    /**
     * 带参数（广告位id "adId"、胜出比例 "win_ratio"、摇一摇设置...）的请求，默认只记下参数
     */
    public void applySplashAd(Context activity, AvdSplashCallBack callback, ViewGroup container, Map<String, Object> params) {
        this.params = params;
    }

    /**
     * api回来的广告响应（接口广告的开屏子类实现）
     */
    public void onApiLoadSuccess(Context context, org.json.JSONObject res, AvdParallelCallBack callback, ViewGroup viewGroup, Map<String, Object> map) {
    }

    public SplashAvd(AvdsFactory avdsFactory) {
            // As in RewardAvd, the factory is bound and its base data copied at construction.
            setRootFactory(avdsFactory);
    }

    public boolean isRequestTimeOut() {
        // The check is strict: with a start of 1000 and timeout 5000, a clock of 6000 is not timed
        // out but 6001 is. While idle it is always false.
        return isRequesting() && (System.currentTimeMillis() - requestStartTime > timeout);
    }

    public boolean isRequesting() {
        return requestStartTime != -1;
    }

    public void resetRequestStartTime() {
        this.requestStartTime = -1;
    }

    public void setCallBack(AvdSplashCallBack callBack){
        this.callBack=callBack;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUseType(int type) {}

    public void setRootFactory(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        cloneBaseData(rootFactory);
    }

    public abstract void setPlaceId(int placeId);

    public void setSubCon(Context context, int adLayout) {

    }

    /**
     * The base returns 0 and ignores anything passed to setSubCon, which stores nothing here.
     */
    public int getSubCon() {
        return 0;
    }

    /**
     * 在给定的容器中展示已加载的广告
     */
    public void showAd(ViewGroup container) {
    }

    public void setSplashViewGone() {

    }

    /** The splash screen came back to the front; ads with a player or countdown resume here. */
    public void onResume() {

    }

    /** The splash screen left the front; ads with a player or countdown pause here. */
    public void onPause() {

    }

  public void destory() {

  }

}
