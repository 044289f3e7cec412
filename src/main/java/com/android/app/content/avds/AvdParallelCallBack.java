package com.android.app.content.avds;

import java.util.Map;

/**
 * 并行广告展示回调：关闭和各种广告事件
 */
public abstract class AvdParallelCallBack {
    public void onAdDismissed() {
    }

    public void onAdDismissed(int type) {
    }

    public void onAdHandle(int action, Map<String, Object> map) {
    }
}
