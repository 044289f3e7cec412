package com.android.app.content.avds.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.SplashAvd;

/**
 * 开屏广告的加载和展示（进程内一份）：启动页预加载（loadSplashAd），开屏页展示（showSplash）。
 */
public class SplashAdLoader extends SplashLoadManager {

    private static volatile SplashAdLoader instance;

    /**
     * This is double-checked locking. volatile makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static SplashAdLoader getInstance() {
        if (instance == null) {
            synchronized (SplashAdLoader.class) {
                if (instance == null) {
                    instance = new SplashAdLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 启动页预加载开屏广告，主界面的开屏页再展示
     */
    public void loadSplashAd(Context context, int splashPosition, SplashCallback callback) {
        // There is one instance per process, so showSplash() works on the same manager that
        // preloaded the ad here.
        loadSplash(context, splashPosition, callback);
    }

    public SplashAvd getBestSplash() {
        return getBestSplashAd();
    }

    public void setCallback(CallBackForAdAction callback) {
        setCallBackForAdAction(callback);
    }

    public boolean showSplash(Activity activity, ViewGroup container) {
        return showAd(activity, container);
    }
}
