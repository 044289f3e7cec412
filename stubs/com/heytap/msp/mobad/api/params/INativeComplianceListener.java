// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.params.INativeComplianceListener): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.params;

import android.view.View;

public interface INativeComplianceListener {
    void onClick(View view);

    void onClose();
}
