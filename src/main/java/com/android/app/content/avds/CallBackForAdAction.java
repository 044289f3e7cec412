package com.android.app.content.avds;

import java.util.Map;

/**
 * 插屏广告动作回调：关闭、事件、记住选择
 */
public interface CallBackForAdAction {
    void onAdDismiss(int statusCode);

    void onHandle(int type, Map<String, Object> map);

    void onRemember();
}
