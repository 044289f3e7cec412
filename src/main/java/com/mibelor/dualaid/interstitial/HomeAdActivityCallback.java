/*
 * Follows the lifecycle of the activity that hosts one interstitial ad and acts on the ad manager
 * reached through insertListener. Pause and stop set flags, and every resume reads those flags and
 * then clears them. On resume it may show the float ad view, and for insert positions 1, 5 and 6
 * it may pull a splash ad and close the ad view. For every other position, resume, pause, stop and
 * destroy are passed on to the manager's listener. When the activity recorded at float-ad time is
 * destroyed, the interstitial ad is destroyed with it.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;

import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.shortcut.LifeCycleUtil;
import com.mibelor.dualaid.shortcut.SplashActivity;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.util.LogUtil;

/**
 * 插页广告 LifeCycle Callback
 * 1. 实现删除已经 destroy 的 InterstitialAd
 * 2. 在 checkHomeAd == true 的时候拉取开屏广告并且关闭插页广告
 *
 */
class HomeAdActivityCallback implements LifeCycleUtil.ActivityCycleListener {
    /**
     * When false, resume never shows the float ad, so resumedActivity stays null and destroy never
     * frees the ad.
     */
    final boolean checkHome;
    final int adPosition;
    final InsertAdListener insertListener;
    /**
     * Set by pause and stop and cleared at the end of each resume. At resume time, stopped tells
     * whether the activity was fully hidden since the last resume.
     */
    boolean stopped, paused;
    /**
     * Recorded only when the float ad is shown. Destroy compares against it by reference.
     */
    Activity resumedActivity;

    HomeAdActivityCallback(InsertAdListener insertListener, boolean checkHome, int adPosition) {
        this.insertListener = insertListener;
        this.checkHome = checkHome;
        this.adPosition = adPosition;
        stopped = false;
        paused = false;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        LogUtil.b(insertListener.manager.logTag, "onActivityCreated: " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.b(insertListener.manager.logTag, "onActivityStarted: " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (checkHome) {
            // The float view is shown, and the activity recorded, only while the manager has no
            // window manager.
            if (insertListener.manager.windowManager == null) {
                InterstitialAdManager.showFloatAd(insertListener.manager, activity, insertListener.manager.floatAdView);
                resumedActivity = activity;
            }
        }
        LogUtil.b(insertListener.manager.logTag, "onActivityResumed: checkHomeAd = " + HomeKeyEventReceiver.checkHomeAd + ", " + activity.getComponentName().getClassName()
                + ", onStoped=" + stopped + ", onPause=" + paused);
        if (insertListener.insertPosition == 1 || insertListener.insertPosition == 5 || insertListener.insertPosition == 6) {
            // 开屏广告：展示开屏广告
            if (HomeKeyEventReceiver.checkHomeAd) {
                // The callback closes the ad view when the splash flow calls back.
                SplashActivity.pullSplashOrInsertAd(activity, 4, () -> insertListener.manager.closeAdView());
            }
            // This runs whether or not a pull was made above.
            HomeKeyEventReceiver.resetHomeAd();
            // 关闭广告标记
            boolean close = insertListener.manager.resumeCloseFlag && stopped;
            if (close || VipChecker.isInsertAdDisabled(adPosition) || PU.isInsertAdDisabled(adPosition) || VipChecker.isInsertAdHidden(adPosition)) {
                insertListener.manager.closeAdView();
            }
            // Cleared on every resume so the flag applies to one return only.
            insertListener.manager.resumeCloseFlag = false;

            // 前台展示事件
        } else {
            if (insertListener.manager.listener != null) {
                insertListener.manager.listener.onLoadComplete(activity);
            }
        }
        // The flags are cleared only after the checks above have read them.
        paused = false;
        stopped = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.b(insertListener.manager.logTag, "onActivityPaused: " + activity + ", insertPosition = " + insertListener.insertPosition);
        paused = true;
        // Position 1 is handled only in resume. Positions 5 and 6 are still forwarded here.
        if (insertListener.insertPosition != 1) {
            if (insertListener.manager.listener != null) {
                insertListener.manager.listener.onShowAd(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.b(insertListener.manager.logTag, "onActivityStopped: " + activity);
        this.stopped = true;
        if (insertListener.insertPosition != 1) {
            if (insertListener.manager.listener != null) {
                insertListener.manager.listener.onLoadStart(activity, adPosition);
            }
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.b(insertListener.manager.logTag, "onActivityDestroyed: " + activity + ", " + resumedActivity);
        if (insertListener.insertPosition != 1) {
            if (insertListener.manager.listener != null) {
                insertListener.manager.listener.onDismiss(activity);
            }
        }
        // 当展示的插页广告所在界面被销毁都触发 destroy 广告
        if (resumedActivity == activity) {
            insertListener.manager.destroyInterstitialAd(insertListener.interstitialAd);
        }
    }
}
