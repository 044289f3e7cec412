package com.android.app.content.avds;

import android.graphics.Bitmap;

/**
 * 葫芦位（图标）广告：平台返回素材，由应用画成应用格子里的一个图标。
 */
public abstract class GourdAvd extends NativeAvd {

    /** 平台的广告标识图 */
    protected Bitmap mAdLogo;

    /**
     * Passing the factory up lets NativeAvd copy the factory's base data into this ad through
     * cloneBaseData.
     */
    public GourdAvd(AvdsFactory avdsFactory) {
        super(avdsFactory);
    }
}
