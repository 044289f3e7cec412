package gdtview;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * A splash render view that can hold a GDT native ad: the SDK binds the ad to its root container
 * and, for video ads, plays into its media view.
 */
public interface GdtSplashHost {

    /** The container the ad is bound to (null before the view is built). */
    NativeAdContainer getGdtRootView();

    /** Where a video ad plays; null when the layout has no video slot. */
    MediaView getGdtVideoView();

    /** Lets go of what the view holds for the ad. */
    void release();
}
