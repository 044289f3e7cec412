/*
 * Builds a RenderBean from native ad data and maps its type code to a view that renders the ad.
 * createRenderBean fills the bean and sets its type through getRenderType, whose result (0 to 4)
 * is what createRenderView and createSplashRenderView switch on. For type 0, or any other value
 * they do not match, both methods return null.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.android.app.content.oppo.view.intersitial.bitmap.OppoLBInsertView2;
import com.android.app.content.oppo.view.intersitial.bitmap.OppoVBInsertView1;
import com.android.app.content.oppo.view.intersitial.video.OppoLVInsertView2;
import com.android.app.content.oppo.view.intersitial.video.OppoVVInsertView1;
import com.android.app.content.oppo.view.splash.OppoRandomBitmapSplashView;
import com.android.app.content.oppo.view.splash.OppoVBSplashRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.List;

public class OppoRenderUtils {

    /**
     * Returns an interstitial view for types 1 to 4, one class per type. Callers must handle null
     * for any other type, including the 0 that getRenderType returns for an unknown creative type.
     */
    public static BaseRenderView createRenderView(Context context, RenderBean renderBean) {
        int type = renderBean.getType();
        switch (type) {
            case 1:
                return new OppoLBInsertView2(context);
            case 2:
                return new OppoVBInsertView1(context);
            case 3:
                return new OppoLVInsertView2(context);
            case 4:
                return new OppoVVInsertView1(context);
        }
        return null;
    }

    /**
     * Types 1 and 3 share the random-bitmap splash view, and types 2 and 4 share
     * OppoVBSplashRenderView. For example, creative type 16 maps to type 4 and gets the VB splash
     * view; other types give null.
     */
    public static BaseRenderView createSplashRenderView(Context context, RenderBean renderBean) {
        int type = renderBean.getType();
        switch (type) {
            case 1:
                return createRandomBitmapSplashView(context);
            case 2:
            case 4:
                return new OppoVBSplashRenderView(context);
            case 3:
                return createRandomBitmapSplashView(context);
        }
        return null;
    }

    /**
     * Hands the new view three layout resource names through setLayout before returning it, so
     * those names must exist as layout resources.
     */
    public static BaseRenderView createRandomBitmapSplashView(Context context) {
        RandomBitmapSplashRenderView renderView = new OppoRandomBitmapSplashView(context);
        renderView.setLayout("layout_common_render_splash", "layout_common_render_splash_2",
                "layout_common_render_splash_3");
        return renderView;
    }

    /**
     * Copies only the first image URL and the first icon URL. If there is no image, or its URL is
     * empty, the icon URL also becomes the image URL: with no images and one icon, imageUrl equals
     * adIconUrl. The app flag is true whenever compliance info is present, and the raw data is
     * kept as origin data.
     */
    public static RenderBean createRenderBean(INativeAdvanceData alertData) {
        RenderBean renderBean = new RenderBean();
        renderBean.setType(getRenderType(alertData));
        List<INativeAdFile> imgUrlList = alertData.getImgFiles();
        if (null != imgUrlList && imgUrlList.size() > 0) {
            renderBean.setImageUrl(imgUrlList.get(0).getUrl());
        }
        List<INativeAdFile> icons = alertData.getIconFiles();
        if (null != icons && icons.size() > 0) {
            String url = icons.get(0).getUrl();
            renderBean.setAdIconUrl(url);
            if (TextUtils.isEmpty(renderBean.getImageUrl())) {
                renderBean.setImageUrl(url);
            }
        }
        // A fixed source label and text size are set on every bean this method builds.
        renderBean.setAdSource("OPPO广告");
        renderBean.setAdSourceTextSize(12);
        renderBean.setTitle(alertData.getTitle());
        renderBean.setDescription(alertData.getDesc());
        renderBean.setApp(alertData.getComplianceInfo() != null);
        renderBean.setOriginData(alertData);
        AvdLogUtil.logd("OppoUtils", "transferBean: " + renderBean);
        return renderBean;
    }

    /**
     * Creative types 3, 6, 7 and 8 become 1, 13 becomes 3, 15 becomes 2 and 16 becomes 4. Any
     * other value becomes 0, which neither create method matches.
     */
    public static int getRenderType(INativeAdvanceData alertData) {
        AvdLogUtil.logd("OppoUtils", "getRenderType: " + alertData.getCreativeType());
        switch (alertData.getCreativeType()) {
            case 3:
            case 6:
            case 7:
            case 8:
                return 1;
            case 13:
                return 3;
            case 15:
                return 2;
            case 16:
                return 4;
        }
        return 0;
    }
}
