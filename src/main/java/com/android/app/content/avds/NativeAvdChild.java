package com.android.app.content.avds;

import android.graphics.Bitmap;

/**
 * 信息流广告的平台实现基类
 */
public abstract class NativeAvdChild extends NativeAvd {
    /** 已销毁，之后的回调不再处理 */
    protected boolean hasDestroyed;
    /** 平台的广告标识图 */
    protected Bitmap mAdLogo;

    /**
     * Passing the factory up lets NativeAvd copy the factory's base data into this ad through
     * cloneBaseData.
     */
    public NativeAvdChild(AvdsFactory avdsFactory) {
        super(avdsFactory);
    }
}
