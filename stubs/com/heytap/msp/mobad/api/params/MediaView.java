// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.params.MediaView): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
