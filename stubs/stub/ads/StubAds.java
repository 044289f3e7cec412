// Stand-in support shared by the ad SDK stand-ins (com.qq.e, com.bytedance.sdk.openadsdk, com.jd.ad,
// com.heytap.msp, ...): decides fill / no fill and builds the plain view that is shown as the ad.
package stub.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class StubAds {

    /** System property: "nofill" makes every ad load answer "no fill"; anything else fills. */
    public static final String PROP_FILL = "dualaid.ads.fill";
    /** eCPM (in cents) that every filled ad reports. */
    public static final int ECPM = 100;
    public static final int NO_FILL_CODE = 5004;
    public static final String NO_FILL_MSG = "no fill";
    /** The picture of a self-drawn ad's material: an 8x8 grey PNG as a data address, so nothing is fetched. */
    public static final String PICTURE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGM4gAMwDC0JAEQQkAH7KBNJAAAAAElFTkSuQmCC";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StubAds() {
    }

    public static boolean fill() {
        return !"nofill".equals(System.getProperty(PROP_FILL));
    }

    /** SDK callbacks arrive later on the main thread, as the vendors' do. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    /** The ad itself: a plain labelled view. */
    public static View adView(Context context, String label) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTag("stub_ad");
        return view;
    }

    public static View showIn(ViewGroup container, String label) {
        View view = adView(container.getContext(), label);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
