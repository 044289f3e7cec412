// Stand-in for the Pangle (ByteDance/CSJ) ad SDK (com.bytedance.sdk.openadsdk.TTFeedAd): the vendor's SDK is not to be had; only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.ads.StubAds;

/**
 * A feed ad's material: a title, a text, one large picture and an icon (StubAds.PICTURE).
 * Registering its container counts a show once it is on screen, and a tap on a click view as a
 * creative click.
 */
public class TTFeedAd implements TTNativeAd {
    private final String codeId;
    private final Map<String, Object> extra = new HashMap<>();

    TTFeedAd(String codeId) {
        this.codeId = codeId;
        extra.put("request_id", "stub-feed-" + codeId);
        extra.put("price", StubAds.ECPM);
    }

    @Override
    public String getTitle() {
        return "Pangle feed " + codeId;
    }

    @Override
    public String getDescription() {
        return "stand-in feed ad";
    }

    @Override
    public TTImage getIcon() {
        return new TTImage(StubAds.PICTURE);
    }

    @Override
    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(StubAds.PICTURE));
    }

    @Override
    public int getImageMode() {
        return TTNativeExpressAd.IMAGE_MODE_LARGE;
    }

    @Override
    public int getInteractionType() {
        return TTNativeExpressAd.INTERACTION_TYPE_BROWSER;
    }

    @Override
    public Bitmap getAdLogo() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return extra;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        // clickViews is ignored in this stub; in Pangle a tap on one of them reports onAdClicked.
        for (View view : creativeViews) {
            if (view != null) {
                view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
            }
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(TTFeedAd.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    public void destroy() {
    }
}
