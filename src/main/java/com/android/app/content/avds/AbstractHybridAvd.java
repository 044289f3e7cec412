package com.android.app.content.avds;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 网页（Hybrid）广告：在广告SDK的页面中打开一个网址
 */
public abstract class AbstractHybridAvd extends BaseAvd {
    protected Context context;
    protected WebCallback callback;
    public AvdsFactory rootFactory;

    public AbstractHybridAvd(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        // The factory must already carry its platform id and upload fields, because they are
        // copied once here and later changes to the factory are not seen.
        cloneBaseData(rootFactory);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(WebCallback callback) {
        this.callback = callback;
    }

    public abstract void load(Context context, String url, WebCallback callback, ViewGroup container);
}
