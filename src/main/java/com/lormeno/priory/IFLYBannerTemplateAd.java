/*
 * Wraps one loaded banner response and drives its single display: showAd checks state, builds a
 * BannerAdController and a BannerTemplateView in the given container, and the view then reports
 * render, exposure, click, close and error through bannerListener, which forwards them to the
 * interaction listener. The flags isShown, isClosed and isDestroyed only ever change from false to
 * true, so each object can be shown at most once and, once closed or destroyed, stops forwarding
 * most events. Validity also expires a set time after construction, taken from the response's
 * preloadTime in hours or two hours by default.
 */
package com.lormeno.priory;

import android.content.Context;
import android.view.ViewGroup;

import app.common.AdLogger;

import com.lormeno.priory.banner.BannerTemplateView;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.download.DialogListener;
import com.lormeno.priory.listener.IFLYAdListener;
import com.lormeno.priory.listener.IFLYBannerAdInteractionListener;
import com.lormeno.priory.param.AdParam;

import core.BannerAdController;

import model.AdResponse;

/**
 * Banner 模板广告对象。
 */
public class IFLYBannerTemplateAd {

    public final Context context;
    public final AdResponse adData;
    public final AdParam adParam;
    /**
     * Time of construction in milliseconds; isExpired measures age from here, not from showAd, so
     * time spent waiting before display counts toward expiry.
     */
    public final long createTime;
    public IFLYBannerAdInteractionListener interactionListener;
    public DialogListener dialogListener;
    /**
     * Created anew in showAd and handed to the view; cleared again on close and on destroy.
     */
    public BannerAdController downloadDialog;
    public BannerTemplateView bannerView;
    /**
     * Kept on the object so a value set before showAd is applied when the view is built; defaults
     * to showing the button.
     */
    public boolean closeButtonVisible = true;
    public boolean isShown;
    public boolean isClosed;
    public boolean isDestroyed;

    /**
     * 创建 banner 广告对象。
     *
     * @param context 执行上下文。
     * @param adData 广告响应数据。
     * @param adParam 广告请求参数。
     */
    public IFLYBannerTemplateAd(Context context, AdResponse adData, AdParam adParam) {
        this.context = context;
        this.adData = adData;
        this.adParam = adParam;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * 设置广告交互状态监听器。
     *
     * @param interactionListener 广告交互状态监听器。
     */
    public void setBannerInteractionListener(IFLYBannerAdInteractionListener interactionListener) {
        AdLogger.debug("IFLY_AD_SDK", "banner set interaction listener, hasListener=" + (interactionListener != null)); // 打印交互监听设置日志
        this.interactionListener = interactionListener;
    }

    /**
     * 设置 banner 内部关闭按钮是否展示。
     *
     * @param closeButtonVisible true 展示内部关闭按钮，false 不展示内部关闭按钮。
     */
    public void setCloseButtonVisible(boolean closeButtonVisible) {
        AdLogger.debug("IFLY_AD_SDK", "banner set close button visible=" + closeButtonVisible); // 打印关闭按钮展示状态设置日志
        this.closeButtonVisible = closeButtonVisible;
        // Without a view the value is only stored, and showAd applies it when it builds the view.
        if (bannerView != null) { // 已经展示时立即同步关闭按钮状态
            bannerView.setCloseButtonVisible(closeButtonVisible);
        }
    }

    /**
     * 设置下载确认弹窗监听器。
     *
     * @param dialogListener 下载确认弹窗监听器。
     */
    public void setDownloadDialogListener(DialogListener dialogListener) {
        AdLogger.debug("IFLY_AD_SDK", "banner set download dialog listener, hasListener=" + (dialogListener != null)); // 打印下载弹窗监听设置日志
        this.dialogListener = dialogListener;
    }

    /**
     * 销毁 banner 广告对象。
     */
    public synchronized void destroy() {
        if (isDestroyed) { // 重复销毁时保持幂等
            return;
        }
        AdLogger.debug("IFLY_AD_SDK", "banner template ad destroy"); // 打印模板广告对象销毁日志
        isDestroyed = true; // 标记 banner 广告对象已经销毁
        if (bannerView != null) { // 仅销毁尚未关闭的视图，避免关闭流程重复销毁
            // Passes false here, while the close path passes true to the view's destroy; a closed
            // ad already has bannerView set to null and skips this.
            bannerView.destroy(false);
            bannerView = null;
        }
        downloadDialog = null;
        // Cleared after isDestroyed is set, so later view events find no listener; dialogListener
        // is left as it is.
        interactionListener = null;
    }

    /**
     * 获取广告价格。
     *
     * @return 广告价格，读取失败时返回 0。
     */
    public double getPrice() {
        // Any exception while reading, such as adData or adInfo being null, is swallowed and 0
        // returned, so a zero price and missing data look the same to the caller.
        try {
            return adData.adInfo.price;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * 展示 banner 广告。
     *
     * @param container 广告展示容器。
     */
    public synchronized void showAd(ViewGroup container) {
        AdLogger.debug("IFLY_AD_SDK", "banner showAd start"); // 打印广告展示入口日志
        if (container == null) { // 容器为空时无法展示
            AdLogger.debug("IFLY_AD_SDK", "banner showAd failed, container is null"); // 打印展示容器为空
            // Reported synchronously on the caller's thread, and only if an interaction listener
            // is set; otherwise the failure is silent.
            notifyInteractionFailed(new AdError(71010, "banner container is null"));
            return;
        }

        AdError stateError = validateState(); // 展示前校验广告状态
        if (stateError != null) { // 已销毁、已关闭、重复展示或过期时拒绝展示，避免错误展示或重复曝光
            AdLogger.debug("IFLY_AD_SDK", "banner showAd failed, code=" + stateError.getErrorCode() + ", desc=" + stateError.getErrorDescription()); // 展示状态非法时打印错误语义
            notifyInteractionFailed(stateError);
            return;
        }

        // Set before the view is built, so even if rendering later fails through onError the
        // object stays marked as shown and any further showAd is refused.
        isShown = true; // 标记广告已展示

        // The controller receives the dialog listener held at this moment; a dialog listener set
        // after showAd only changes this object's field, not the one the controller was given.
        downloadDialog = new BannerAdController(context, adData, adParam, dialogListener); // 创建 BannerAdController 实例

        // The view uses the container's own context rather than the stored one, and bannerListener
        // so that its events come back to this object.
        bannerView = new BannerTemplateView(container.getContext(), adData.adInfo, downloadDialog, adParam, bannerListener);
        bannerView.setCloseButtonVisible(closeButtonVisible); // 同步关闭按钮展示状态
        bannerView.showInContainer(container);
    }

    /**
     * 关闭 banner 广告对象。
     */
    public synchronized void closeAd() {
        if (isClosed || isDestroyed) { // 重复关闭或关闭已销毁广告对象时拒绝操作
            AdLogger.debug("IFLY_AD_SDK", "banner closeAd ignored, closed=" + isClosed + ", destroyed=" + isDestroyed); // 打印当前状态并直接返回
            return;
        }
        AdLogger.debug("IFLY_AD_SDK", "banner closeAd"); // 打印主动关闭日志
        // Goes through the view's close handler, so a close started by the app and one reported by
        // the view run the same steps and both end in onAdClose.
        bannerListener.onClose();
    }

    /**
     * 判断 banner 广告对象是否仍可展示。
     *
     * @return true 表示可展示，false 表示不可展示。
     */
    public synchronized boolean isValid() {
        // True only when not destroyed, not closed, not yet shown and not expired; after a
        // successful showAd this returns false even while the banner is on screen.
        return validateState() == null;
    }

    /**
     * 兼容旧版广告交互监听器。
     *
     * @param listener 旧版广告交互监听器。
     */
    @Deprecated
    public void setInteractionListener(final IFLYAdListener listener) {
        if (listener == null) {
            interactionListener = null;
        } else {
            // Each new callback forwards to the matching old one, with onAdReady mapped to
            // onAdReceive.
            interactionListener = new IFLYBannerAdInteractionListener() { // 用新版接口承接旧版监听语义
                @Override
                public void onAdReady() {
                    listener.onAdReceive();
                }

                @Override
                public void onAdExposure() {
                    listener.onAdExposure();
                }

                @Override
                public void onAdClick() {
                    listener.onAdClick();
                }

                @Override
                public void onAdClose() {
                    listener.onAdClose();
                }

                @Override
                public void onAdFailed(AdError error) {
                    listener.onAdFailed(error);
                }
            };
        }
        // Runs in both branches, so passing null also clears the download dialog listener; the
        // assignment compiles because the old listener type is also a DialogListener.
        dialogListener = listener; // 旧版监听器同时承接下载弹窗回调
    }

    /**
     * Checks in a fixed order and returns the first match; all four cases share code 71002 and
     * differ only in the description, so an ad that is both closed and shown reports "closed".
     */
    public final AdError validateState() {
        if (isDestroyed) { // 广告对象销毁后不再允许展示
            return new AdError(71002, "banner ad is destroyed");
        }
        if (isClosed) { // 广告对象关闭后不再允许重复展示
            return new AdError(71002, "banner ad is closed");
        }
        if (isShown) { // banner 广告对象只允许展示一次，避免重复曝光
            return new AdError(71002, "banner ad can only be shown once");
        }
        if (isExpired()) { // 广告对象创建超过缓存有效时间后不再允许展示
            return new AdError(71002, "banner ad is expired");
        }
        return null;
    }

    /**
     * The comparison is strict, so at exactly the valid period the ad still counts as fresh.
     */
    public final boolean isExpired() {
        // 广告对象创建后超过有效期即视为过期
        return System.currentTimeMillis() - createTime > getValidMillis();
    }

    /**
     * Example: preloadTime 3 gives 3 * 3600 * 1000 = 10800000 ms; a value of 0, a negative value
     * or a failed read leaves the result at or below 0, and the 7200000 ms two-hour default is
     * returned.
     */
    public final int getValidMillis() {
        int hour = 0;
        try {
            hour = adData.adInfo.preloadTime; // 广告素材中的缓存有效期，单位小时
            hour = hour * 3600 * 1000; // 缓存有效期转换为毫秒
        } catch (Throwable e) { // 有效期解析失败时使用默认值，避免阻塞后续展示流程
            AdLogger.debug("IFLY_AD_SDK", "banner get valid time error:" + e.getMessage()); // 打印缓存有效期解析异常
        }
        return hour <= 0 ? 7200000 : hour;
    }

    /**
     * Calls the listener directly instead of posting to a Handler, so it runs on whichever thread
     * reported the failure.
     */
    public final void notifyInteractionFailed(AdError error) {
        if (interactionListener != null) { // 展示前置条件失败时复用广告交互监听器通知外部
            interactionListener.onAdFailed(error);
        }
    }

    /**
     * Receives the view's events; onShow, onExposure and onClick are dropped after close or
     * destroy or when no listener is set, while onClose acts at most once.
     */
    public final BannerTemplateView.BannerEventListener bannerListener = new BannerTemplateView.BannerEventListener() {

        /**
         * 广告渲染成功。
         */
        @Override
        public void onShow() {
            AdLogger.debug("IFLY_AD_SDK", "banner render success"); // 打印广告渲染成功
            if (isClosed || isDestroyed || interactionListener == null) { // 关闭或销毁后不再回调广告渲染成功
                return;
            }
            interactionListener.onAdReady();
        }

        /**
         * 广告曝光成功。
         */
        @Override
        public void onExposure() {
            AdLogger.debug("IFLY_AD_SDK", "banner exposure"); // 打印曝光日志
            if (isClosed || isDestroyed || interactionListener == null) { // 关闭或销毁后不再回调广告曝光
                return;
            }
            interactionListener.onAdExposure();
        }

        /**
         * 广告关闭。
         */
        @Override
        public void onClose() {
            if (isClosed || isDestroyed) { // 重复关闭或销毁后不再继续关闭流程
                return;
            }
            AdLogger.debug("IFLY_AD_SDK", "banner close"); // 打印广告关闭日志
            // Set before the view is torn down, so any event the view fires during its destroy
            // already sees the closed state and is not forwarded.
            isClosed = true; // 标记广告对象已经关闭，不允许继续展示
            if (bannerView != null) { // 关闭时销毁视图
                // Passes true here, unlike destroy and onError, which pass false.
                bannerView.destroy(true);
                bannerView = null;
            }
            downloadDialog = null;
            if (interactionListener != null) { // 关闭状态变更后通知外部
                interactionListener.onAdClose();
            }
        }

        /**
         * 广告点击。
         */
        @Override
        public void onClick() {
            AdLogger.debug("IFLY_AD_SDK", "banner click"); // 打印广告点击日志
            if (isClosed || isDestroyed || interactionListener == null) { // 关闭或销毁后不再回调广告点击
                return;
            }
            interactionListener.onAdClick();
        }

        @Override
        public void onError(AdError error) {
            AdLogger.debug("IFLY_AD_SDK", "banner render failed, code=" + error.getErrorCode() + ", desc=" + error.getErrorDescription()); // 渲染失败时打印错误语义
            // Unlike the other events this has no closed or destroyed check, and isShown stays
            // true, so after a render failure the object cannot be shown again.
            if (bannerView != null) { // 渲染失败时也释放容器内视图
                bannerView.destroy(false);
                bannerView = null;
            }
            notifyInteractionFailed(error);
        }
    };

}
