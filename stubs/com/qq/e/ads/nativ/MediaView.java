// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.MediaView): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
