// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.params.INativeAdFile): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();

    int getWidth();

    int getHeight();
}
