/*
 * Subclasses the proxy file provider base, returning an ad SDK provider class name from a() and
 * false from b().
 */
package com.android.app.content.fusion;

import com.galtenor.kxqp.support.proxy.BaseProxyFileProvider;

public class NMSSPFileProvider extends BaseProxyFileProvider {

    @Override
    public String a() {
        return "com.leyou.sdk.ads.ibgb.utils.NMSSPFileProvider";
    }

    @Override
    public boolean b() {
        return false;
    }
}
