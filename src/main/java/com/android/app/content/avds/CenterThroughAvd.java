package com.android.app.content.avds;

import android.graphics.Bitmap;

/**
 * 中间原生（贯穿式）广告：平台返回素材，由应用画成页面中间的一条大图横幅。
 */
public abstract class CenterThroughAvd extends NativeAvd {

    /** 平台的广告标识图 */
    protected Bitmap mAdLogo;

    /**
     * Passing the factory up lets NativeAvd copy the factory's base data into this ad through
     * cloneBaseData.
     */
    public CenterThroughAvd(AvdsFactory avdsFactory) {
        super(avdsFactory);
    }
}
