package co;

import app.common.AdLogger;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.listener.IFLYNativeAdEventListener;

/**
 * What a native ad event listener does by default with the events that it does not handle itself:
 * a close is only logged, a render failure is passed on as an ad error.
 */
public final class IflyAdCallbacks {

    private IflyAdCallbacks() {
    }

    /**
     * The listener is told nothing about a close; only the log line is written.
     */
    public static void onADClosed(IFLYNativeAdEventListener listener) {
        AdLogger.info("IFLY_AD_SDK", "native ad closed");
    }

    public static void onADRenderFail(IFLYNativeAdEventListener listener, AdError error) {
        AdLogger.info("IFLY_AD_SDK", "native ad render fail: " + error);
        // Listeners see a render failure as an ordinary ad error. The listener must not be null.
        listener.onADError(error);
    }
}
