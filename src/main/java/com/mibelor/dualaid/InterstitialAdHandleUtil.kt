/*
 * Wraps a single InterstitialAdManager held in the object. loadInterstitialAd tears down any
 * earlier manager, stores the event listener, creates a manager with showing turned off and starts
 * loading at position 8. Load results reach the caller's LoadCallback through InsertAdListener
 * only when insertStatus is 1. showInterstitialAd turns showing on and shows the ad.
 * InsertAdListener forwards onAdError as a click and onNoAdResult as a show, and also hooks the
 * close event. closeAdView and destroy clear the listener and release the manager.
 */
package com.mibelor.dualaid

import android.app.Activity
import android.content.Context
import com.android.app.content.avds.InterstitialAvd
import com.mibelor.dualaid.interstitial.InterstitialAdManager
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.splash.bean.ParallelAdBean

object InterstitialAdHandleUtil {

    /**
     * InsertAdListener reads this field rather than keeping its own reference, so its callbacks
     * always see the current manager, or null after closeAdView.
     */
    private var interstitialAdManager: InterstitialAdManager? = null
    /**
     * Cleared by closeAdView, so events after a close or destroy are dropped.
     */
    private var listener: AdEventListener? = null

    /**
     * 加载插屏广告 — 使用 InterstitialAdManager 实现（context 须是 Activity）
     */
    fun loadInterstitialAd(
        context: Context,
        callback: LoadCallback?,
        eventListener: AdEventListener?
    ) {
        LogUtil.debug("InterstitialAdHandleUtil", "loadInterstitialAd: 开始加载插屏广告")
        // Any earlier helper is destroyed and its listener dropped before loading, so at most one
        // manager is held.
        closeAdView()
        this.listener = eventListener
        try {
            // The same position 8 is passed to the load and the show.
            interstitialAdManager = InterstitialAdManager()
            interstitialAdManager!!.setShowInterstitialAd(false)
            interstitialAdManager!!.setAdListener(InsertAdListener(callback))
            // A non-Activity context throws ClassCastException here; the catch turns that into a
            // null load result.
            interstitialAdManager!!.initInsertParallel(context as Activity, 8)
        } catch (e: Exception) {
            LogUtil.e("InterstitialAdHandleUtil", "loadInterstitialAd: exception", e)
            listener = null  // 异常时清空监听器
            callback?.call(null)
        }
    }

    /**
     * 展示插屏广告 — 使用 InterstitialAdManager 实现
     *
     * @return 执行了展示流程返回 true，否则 false
     */
    fun showInterstitialAd(activity: Activity): Boolean {
        LogUtil.debug("InterstitialAdHandleUtil", "showInterstitialAd: manager=$interstitialAdManager, activity=$activity")
        return try {
            // Returns false after closeAdView, or when no load has been started.
            if (interstitialAdManager == null) {
                android.util.Log.w("InterstitialAdHandleUtil", "showInterstitialAd: interstitialAdManager is null")
                return false
            }
            interstitialAdManager!!.setShowInterstitialAd(true)
            interstitialAdManager!!.showInterstitialAd(activity, 8)
            true
        } catch (e: Exception) {
            LogUtil.e("InterstitialAdHandleUtil", "showInterstitialAd: exception", e)
            false
        }
    }

    /**
     * 关闭并销毁广告（对外公开接口）
     */
    fun closeAdView() {
        LogUtil.debug("InterstitialAdHandleUtil", "closeAdView: manager=$interstitialAdManager")
        // 先清空监听器
        listener = null
        // The manager is paused before it is destroyed, and the field is nulled so later shows
        // return false.
        if (interstitialAdManager != null) {
            interstitialAdManager!!.onPause()
            interstitialAdManager!!.destroy()
            interstitialAdManager = null
        }
    }

    /**
     * 关闭广告并释放资源（对外公开接口）
     */
    fun destroy() {
        LogUtil.debug("InterstitialAdHandleUtil", "destroy: ")
        closeAdView()
    }

    /**
     * 插屏广告监听回调（展示回调接口）
     */
    interface AdEventListener {
        fun onAdShow()
        fun onAdClick()
        fun onAdClose()
    }

    /**
     * 插屏广告加载回调
     */
    interface LoadCallback {
        fun call(avd: InterstitialAvd?)
    }

    /**
     * InterstitialAdManager.InterstitialAdListener 实现：处理广告加载和展示回调
     */
    private class InsertAdListener(
        private val loadCallback: LoadCallback?
    ) : InterstitialAdManager.InterstitialAdListener {

        /**
         * 仅当状态为 1（全部加载完成）时才通知 loadCallback。
         */
        override fun onAdReady(bean: ParallelAdBean?, avd: InterstitialAvd?) {
            // Returns early if the manager was cleared meanwhile; a status other than 1 is
            // ignored, so the LoadCallback hears nothing for that event.
            LogUtil.debug("InterstitialAdHandleUtil", "onInsertAdFinish: status=${interstitialAdManager?.insertStatus}, bean=$bean, ad=$avd")
            if (interstitialAdManager == null) return
            val status = interstitialAdManager!!.insertStatus
            if (status == 1) {
                LogUtil.debug("InterstitialAdHandleUtil", "onInsertAdFinish: 插屏广告加载全部完成")
                loadCallback?.call(avd)
            }
        }

        override fun onAdStart() {
            LogUtil.debug("InterstitialAdHandleUtil", "setInterstitialAdJumpTime")
        }

        override fun onAdClosed() {
            LogUtil.debug("InterstitialAdHandleUtil", "onClickToPay")
        }

        /**
         * 广告点击回调 — 通知外部 listener 广告被点击
         */
        override fun onAdError(platformId: Int, adSource: String?) {
            LogUtil.debug("InterstitialAdHandleUtil", "onAdClick: plat=$platformId, adId=$adSource")
            listener?.onAdClick()
        }

        /**
         * 广告展示回调 — 绑定关闭监听器并通知外部 listener 展示时机
         */
        override fun onNoAdResult(bean: ParallelAdBean?, avd: InterstitialAvd?) {
            LogUtil.debug("InterstitialAdHandleUtil", "onAdShow: bean=$bean, ad=$avd")
            listener?.onAdShow()
            // 关闭时通知外部 listener
            interstitialAdManager?.setOnCloseListener {
                listener?.onAdClose()
            }
        }

        /**
         * 广告 Activity 销毁时回调，仅记录日志
         */
        override fun onDismiss(activity: Activity) {
            LogUtil.debug("InterstitialAdHandleUtil", "onDestory: 插屏广告Activity销毁")
        }

        override fun onShowAd(activity: Activity) {
        }

        override fun onLoadComplete(activity: Activity) {
        }

        override fun onLoadStart(activity: Activity, adPosition: Int) {
        }
    }
}
