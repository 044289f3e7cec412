/*
 * Wraps a NativeAdLoader for one ad unit and relays its callbacks to the app's listener. loadData
 * starts a plain or token-based load and sets isLoading, which blocks further loads until the
 * inner NativeListener gets onAdLoaded or onAdFailed. Each relay catches and only logs anything
 * the app's listener throws, and a loaded NativeDataRef is wrapped in an IFLYNativeAdUnifiedData
 * before delivery.
 */
package com.lormeno.priory;

import android.content.Context;

import app.common.AdLogger;

import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.NativeDataRef;
import com.lormeno.priory.download.DownLoadDialogCallback;
import com.lormeno.priory.listener.IFLYBaseAdListener;
import com.lormeno.priory.listener.IFLYNativeAdUnifiedListener;

import nativead.NativeAdLoader;

/**
 * 原生广告加载器
 */
public class IFLYNativeAdUnified {

    public String adUnitId;
    public IFLYNativeAdUnifiedListener listener;
    public Context context;
    public NativeAdLoader adLoader;
    /**
     * Cleared only by onAdLoaded or onAdFailed; onCancel and the download callbacks leave it set.
     */
    public boolean isLoading = false;

    /**
     * 原生广告加载器的构造函数
     */
    public IFLYNativeAdUnified(Context context, String adUnitId, IFLYNativeAdUnifiedListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
        // The loader gets a NativeListener bound to this object, so its results reset isLoading
        // here.
        this.adLoader = new NativeAdLoader(context, adUnitId, new NativeListener(),null);
    }

    /**
     * 发起广告请求
     */
    public void loadData() {
        // A call made while a load is running is logged and dropped, with no callback to the
        // listener.
        if (this.isLoading) {
            AdLogger.info("IFLY_AD_SDK","IFLYNativeAdUnified is loading, please wait");
            return;
        }
        // Set before load, so a result delivered synchronously from inside load still clears it
        // afterwards.
        this.isLoading = true;
        adLoader.load();
    }

    /**
     * 兼容s2s 发起广告请求
     * @param token S2S token
     */
    public void loadData(String token) {
        if (this.isLoading) {
            AdLogger.info("IFLY_AD_SDK","IFLYNativeAdUnified is loading, please wait");
            return;
        }
        // Same guard and order as the plain load, with the token passed through unchecked.
        this.isLoading = true;
        adLoader.load(token);
    }

    /**
     * 设置广告请求参数
     */
    public void setParameter(String key, Object val) {
        if (adLoader != null) {
            adLoader.setParameter(key, val);
        }
    }

    /**
     * 将请求状态转发给开发者的监听器
     */
    public class NativeListener implements IFLYBaseAdListener<NativeDataRef> {

        @Override
        public void onCancel() {
            if (listener != null) {
                try {
                    listener.onCancel();
                } catch (Throwable e) {
                    AdLogger.error("IFLY_AD_SDK","native unified cancel callback error: " + e.getMessage());
                }
            }
        }

        @Override
        public boolean onShowDownloadDialog(DownloadDialogInfo info, DownLoadDialogCallback callback) {
            if (listener != null) {
                try {
                    return listener.onShowDownloadDialog(info, callback);
                } catch (Throwable e) {
                    AdLogger.error("IFLY_AD_SDK","native unified download dialog callback error: " + e.getMessage());
                }
            }
            return false;
        }

        @Override
        public void onConfirm() {
            if (listener != null) {
                try {
                    listener.onConfirm();
                } catch (Throwable e) {
                    AdLogger.error("IFLY_AD_SDK","native unified confirm callback error: " + e.getMessage());
                }
            }
        }

        @Override
        public void onDownloading() {
            if (listener != null) {
                try {
                    listener.onDownloading();
                } catch (Throwable e) {
                    AdLogger.error("IFLY_AD_SDK","native unified downloading callback error: " + e.getMessage());
                }
            }
        }

        @Override
        public void onAdLoaded(NativeDataRef nativeDataRef) {
            // Cleared before the listener check, so a load with no listener or a null result still
            // frees the loader; a null result is never reported to the app.
            isLoading = false;
            if (listener != null && nativeDataRef != null) {
                try {
                    IFLYNativeAdUnifiedData data = new IFLYNativeAdUnifiedData(context, nativeDataRef);
                    listener.onAdLoaded(data);
                } catch (Throwable e) {
                    AdLogger.error("IFLY_AD_SDK","native unified loaded callback error: " + e.getMessage());
                }
            }
        }

        @Override
        public void onAdFailed(AdError error) {
            // Failure also clears the flag, allowing a new loadData right after the callback.
            isLoading = false;
            if (listener != null) {
                try {
                    listener.onAdFailed(error);
                } catch (Throwable e) {
                    AdLogger.error("IFLY_AD_SDK","native unified failed callback error: " + e.getMessage());
                }
            }
        }
    }
}
