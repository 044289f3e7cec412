// Stand-in for the Pangle (ByteDance/CSJ) ad SDK (com.bytedance.sdk.openadsdk.TTNativeExpressAd): the vendor's SDK is not to be had; only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAds;

/** A template (express) native ad: {@link #render()} answers with a plain labelled view. */
public class TTNativeExpressAd {
    /** Large image. */
    public static final int IMAGE_MODE_LARGE = 3;
    /** Opens a page in the browser (4 would be an app download). */
    public static final int INTERACTION_TYPE_BROWSER = 2;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private final String codeId;
    private final Map<String, Object> extra = new HashMap<>();
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
        extra.put("request_id", "stub-express-" + codeId);
        extra.put("price", StubAds.ECPM);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return extra;
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void render() {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            View view = StubAds.adView(context, "CSJ native " + codeId);
            view.setOnClickListener(v -> listener.onAdClicked(v, INTERACTION_TYPE_BROWSER));
            // The size is always reported as 0 by 0, whereas the SDK gives the rendered view's
            // size.
            listener.onRenderSuccess(view, 0, 0);
            listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
        });
    }

    public void destroy() {
        listener = null;
    }
}
