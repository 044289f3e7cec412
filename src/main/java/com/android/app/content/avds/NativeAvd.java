package com.android.app.content.avds;

import android.content.Context;

/**
 * 信息流（原生）广告
 */
public abstract class NativeAvd extends BaseAvd {
    public final String TAG = getClass().getSimpleName();
    public Context context;
    public AvdsFactory rootFactory;
    protected AvdCallBack callback;

    public NativeAvd(AvdsFactory avdsFactory) {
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
