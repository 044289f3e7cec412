/*
 * Wraps the QQ ad SDK's HybridAD for web pages. load builds a HybridAD with a default
 * HybridADSetting and this object as its listener, then loads the URL. The SDK then drives the
 * four listener methods. Each one logs and forwards its event to the WebCallback with the same
 * tongjiData record, and skips the forward when no callback is set.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.AbstractHybridAvd;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.WebCallback;
import com.android.app.content.util.AvdLogUtil;
import com.qq.e.ads.hybrid.HybridAD;
import com.qq.e.ads.hybrid.HybridADListener;
import com.qq.e.ads.hybrid.HybridADSetting;
import com.qq.e.comm.util.AdError;

public class GdtNewHybridAd extends AbstractHybridAvd implements HybridADListener {

    public HybridAD hybridAd;

    /**
     * One statistics record is created per instance and passed unchanged with every forwarded
     * event.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(7, 17);

    public GdtNewHybridAd(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    @Override
    public void load(Context context, String url, WebCallback callback, ViewGroup container) {
        AvdLogUtil.logd("GdtnewHybridAd", "load: ");
        // Context and callback are stored before the HybridAD is created and starts loading, since
        // its listener events may follow from loadUrl.
        setContext(context);
        setCallback(callback);
        hybridAd = new HybridAD(context, new HybridADSetting(), this);
        hybridAd.loadUrl(url);
    }

    @Override
    public void onClose() {
        AvdLogUtil.logd("GdtnewHybridAd", "onClose: ");
        if (callback != null) {
            callback.onClose(tongjiData);
        }
    }

    @Override
    public void onError(AdError adError) {
        AvdLogUtil.logd("GdtnewHybridAd", "onError: ");
        if (callback != null) {
            callback.onError(tongjiData, adError.getErrorCode(),
                    adError.getErrorMsg());
        }
    }

    @Override
    public void onLoadFinished() {
        AvdLogUtil.logd("GdtnewHybridAd", "onLoadFinished: ");
        if (callback != null) {
            callback.onLoadFinished(tongjiData);
        }
    }

    @Override
    public void onPageShow() {
        AvdLogUtil.logd("GdtnewHybridAd", "onPageShow: ");
        if (callback != null) {
            callback.onPageShow(tongjiData);
        }
    }
}
