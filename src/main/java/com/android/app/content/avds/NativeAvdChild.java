package com.android.app.content.avds;

/**
 * 信息流广告的平台实现基类
 */
public abstract class NativeAvdChild extends NativeAvd {
    public NativeAvdChild(AvdsFactory avdsFactory) {
        super(avdsFactory);
    }
}
