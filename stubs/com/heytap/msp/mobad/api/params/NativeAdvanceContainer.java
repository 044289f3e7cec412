// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.params.NativeAdvanceContainer): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdvanceContainer extends FrameLayout {
    public NativeAdvanceContainer(Context context) {
        super(context);
    }
}
