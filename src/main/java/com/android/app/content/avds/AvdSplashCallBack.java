package com.android.app.content.avds;

import java.util.Map;

/**
 * 开屏广告回调
 */
public interface AvdSplashCallBack {
    void onAdDismissed();

    /**
     * This overload carries a type code. Implementers should handle both dismiss methods.
     */
    void onAdDismissed(int type);

    void onAdHandle(int type, Map<String, Object> map);
}
