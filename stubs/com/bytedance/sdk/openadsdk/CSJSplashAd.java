// Stand-in for the Pangle (ByteDance/CSJ) ad SDK (com.bytedance.sdk.openadsdk.CSJSplashAd): the vendor's SDK is not to be had; only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAds;

/**
 * The splash is a plain labelled view. Once it is on screen it reports the show, a tap reports a
 * click, and after a 3 s countdown it closes with code 2 (time over); its skip button closes with 1.
 */
public class CSJSplashAd {
    public static final int CLOSE_SKIP = 1;
    public static final int CLOSE_TIME_OVER = 2;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    private final Context context;
    private final String codeId;
    private final Map<String, Object> extra = new HashMap<>();
    private SplashAdListener listener;
    private View view;
    private boolean skipShown = true;
    private boolean closed;

    CSJSplashAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
        extra.put("request_id", "stub-splash-" + codeId);
        extra.put("price", StubAds.ECPM);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return extra;
    }

    /** The stand-in has no mediation (no fused platforms). */
    public MediationBaseManager getMediationManager() {
        return null;
    }

    public void hideSkipButton() {
        skipShown = false;
    }

    public View getSplashView() {
        if (view == null) {
            view = StubAds.adView(context, "CSJ splash " + codeId + (skipShown ? " (skip)" : ""));
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSplashAdClick(this);
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    StubAds.post(() -> {
                        if (listener != null) {
                            listener.onSplashAdShow(CSJSplashAd.this);
                        }
                    });
                    StubAds.postDelayed(() -> close(CLOSE_TIME_OVER), 3000L);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }

    /** What the skip button does. */
    public void skip() {
        close(CLOSE_SKIP);
    }

    private void close(int type) {
        if (!closed && listener != null) {
            closed = true;
            listener.onSplashAdClose(this, type);
        }
    }

    public void setPrice(Double price) {
    }

    public void win(Double price) {
    }

    public void loss(Double price, String reason, String winBidder) {
    }
}
