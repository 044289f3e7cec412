/*
 * Subclasses the proxy content provider base, returning an ad SDK lifecycle provider class name
 * from a() and false from b().
 */
package com.android.app.content.honor;

import com.galtenor.kxqp.support.proxy.BaseProxyContentProvider;

/**
 * @Description : 荣耀广告通用ContentProvider
 */
public class AdLifecycleProvider extends BaseProxyContentProvider {

    @Override
    public String a() {
        return "com.hihonor.adsdk.base.api.AdLifecycleProvider";
    }

    @Override
    public boolean b() {
        return false;
    }
}
