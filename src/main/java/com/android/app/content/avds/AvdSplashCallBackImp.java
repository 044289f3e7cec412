package com.android.app.content.avds;

import java.util.Map;

/**
 * {@link AvdSplashCallBack} 的空实现
 */
public class AvdSplashCallBackImp implements AvdSplashCallBack {
    /**
     * Every method is a no-op, so subclasses override only what they need.
     */
    @Override
    public void onAdDismissed() {
    }

    @Override
    public void onAdDismissed(int type) {
    }

    @Override
    public void onAdHandle(int type, Map<String, Object> map) {
    }
}
