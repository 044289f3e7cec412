package com.lormeno.priory.listener;

import android.view.View;

import com.lormeno.priory.config.AdError;

import co.IflyAdCallbacks;

/** Told about a bound native ad: exposed, clicked, status changed, failed, closed, render failed. */
public interface IFLYNativeAdEventListener {
    void onADExposed();

    void onADClicked();

    /** A click on the given view; by default the same as onADClicked(). */
    default void onADClicked(View view) {
        onADClicked();
    }

    void onADError(AdError error);

    void onADStatusChanged();

    /**
     * Optional to override: by default the close is handed to IflyAdCallbacks along with this
     * listener.
     */
    default void onADClosed() {
        IflyAdCallbacks.onADClosed(this);
    }

    /**
     * Also optional: by default the render error goes to IflyAdCallbacks.
     */
    default void onADRenderFail(AdError error) {
        IflyAdCallbacks.onADRenderFail(this, error);
    }
}
