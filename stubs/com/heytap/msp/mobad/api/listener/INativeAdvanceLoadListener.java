// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.listener;

import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.List;

public interface INativeAdvanceLoadListener {
    void onAdSuccess(List<INativeAdvanceData> list);

    void onAdFailed(int code, String msg);
}
