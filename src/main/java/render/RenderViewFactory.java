package render;

import android.content.Context;

import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.ifly.view.splash.IFlyRandomBitmapSplashView;
import com.android.app.content.avds.ifly.view.splash.IFlyVBSplashRenderView;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.lormeno.priory.IFLYNativeAdUnifiedData;

/**
 * Turns an iFLY native ad into the self-drawn splash: the RenderBean of the interstitial factory
 * and the splash view for it (landscape image or video: the random image layouts; portrait: the
 * full-screen view).
 */
public class RenderViewFactory {

    public static RenderBean createRenderBean(IFLYNativeAdUnifiedData adData) {
        return ca.RenderViewFactory.createRenderBean(adData);
    }

    /** Types 1 and 3 use the random image splash, 2 and 4 the portrait view; others give null. */
    public static BaseRenderView createRenderView(Context context, RenderBean renderBean) {
        switch (renderBean.getType()) {
            case 1:
            case 3:
                RandomBitmapSplashRenderView renderView = new IFlyRandomBitmapSplashView(context);
                // The three layout names for the random image splash; the view chooses among them.
                renderView.setLayout("layout_common_render_splash", "layout_common_render_splash_2",
                        "layout_common_render_splash_3");
                return renderView;
            case 2:
            case 4:
                return new IFlyVBSplashRenderView(context);
        }
        // Any other type gets no view.
        return null;
    }
}
