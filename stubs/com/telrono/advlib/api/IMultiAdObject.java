// Stand-in for the TelroNo ad SDK (com.telrono.advlib.api.IMultiAdObject): the vendor's SDK is not to be had; only the members this app calls.
package com.telrono.advlib.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import stub.ads.StubAds;

/** A loaded ad: shown as a plain view (in a container, a dialog, or handed out as a feed view). */
public class IMultiAdObject {
    private final String adslotId;

    IMultiAdObject(String adslotId) {
        this.adslotId = adslotId;
    }

    /** eCPM in cents. */
    public int getECPM() {
        return StubAds.ECPM;
    }

    /** Splash: a plain view in the container, closed after 3 s or on a tap. */
    public void showSplashView(ViewGroup container, ADEventListener listener) {
        View view = StubAds.showIn(container, "TelroNo splash " + adslotId);
        boolean[] closed = {false};
        Runnable close = () -> {
            if (!closed[0]) {
                closed[0] = true;
                container.removeView(view);
                listener.onAdClose();
            }
        };
        view.setOnClickListener(v -> {
            listener.onAdClick();
            close.run();
        });
        listener.onADExposed();
        StubAds.postDelayed(close, 3000L);
    }

    /** Interstitial: a dialog with a plain view, closed by a tap or back. */
    public void showInteractionAd(Activity activity, ADEventListener listener) {
        Dialog dialog = new Dialog(activity);
        View view = StubAds.adView(activity, "TelroNo interstitial " + adslotId);
        view.setOnClickListener(v -> {
            listener.onAdClick();
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onAdClose());
        dialog.show();
        listener.onADExposed();
    }

    /** Feed: a plain view, exposed once on screen. */
    public View getExpressView(Context context, ADEventListener listener) {
        View view = StubAds.adView(context, "TelroNo feed " + adslotId);
        view.setOnClickListener(v -> listener.onAdClick());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onADExposed();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public void destroy() {
    }
}
