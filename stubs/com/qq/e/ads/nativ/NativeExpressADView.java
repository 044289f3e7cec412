// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeExpressADView): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.pi.LADI;

import java.util.HashMap;
import java.util.Map;

import stub.ads.StubAds;

/** A template ad: a plain view; {@link #render()} reports render success to the listener of its {@link NativeExpressAD}. */
public class NativeExpressADView extends FrameLayout implements LADI {
    private final AdData data;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, AdData data, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.data = data;
        this.listener = listener;
        addView(StubAds.adView(context, data.getTitle()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> listener.onADClicked(this));
    }

    public AdData getBoundData() {
        return data;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
    }

    /**
     * Success and exposure are reported at once, even for a view that is never attached. The SDK
     * renders the template first.
     */
    public void render() {
        StubAds.post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }

    public void destroy() {
        removeAllViews();
    }

    @Override
    public int getECPM() {
        return StubAds.ECPM;
    }

    @Override
    public String getECPMLevel() {
        return "";
    }

    @Override
    public Map<String, Object> getExtraInfo() {
        return new HashMap<>();
    }
}
