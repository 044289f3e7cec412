/*
 * Static helpers that turn JD ad SDK material into what the app's ad views need. buildRenderBean
 * maps a JADMaterialData into a RenderBean: transferRenderType picks a render type from 1 to 4, or
 * 0 if the material is not recognised, and getFirstImageUrl picks the image.
 * createInterstitialView or createSplashView then choose a BaseRenderView class from that type,
 * for some types at random between two styles. createCouponView separately inflates a coupon
 * layout from a JADCoupon, and updateScreenState refreshes the shared
 * ScreenChangeHelper.isOpenScreen flag. The class keeps no state of its own.
 */
package ad.jd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle2;
import com.android.app.content.avds.view.interstitial.bitmap.VBInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.interstitial.video.LVInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.interstitial.video.LVInterstitialRenderViewStyle2;
import com.android.app.content.avds.view.interstitial.video.VVInterstitialRenderViewStyle1;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.android.app.content.avds.view.splalsh.VBSplashRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADCoupon;
import com.jd.ad.sdk.dl.model.JADCouponType;

import java.util.List;
import java.util.Random;

public class FeedRenderUtils 
{
    /**
     * Builds a fresh Configuration holding only the ResourceUtil screen width and height and
     * passes it to ScreenChangeHelper.onConfigurationChanged. It logs the returned state and sets
     * isOpenScreen to true only when that state is 2, and to false for any other value.
     */
    public static void updateScreenState(Context context) 
    {
        Configuration configuration = new Configuration();
        configuration.screenWidthDp = ResourceUtil.getScreenWidth(context);
        configuration.screenHeightDp = ResourceUtil.getScreenHeight(context);
        int state = ScreenChangeHelper.onConfigurationChanged(configuration);
        AvdLogUtil.logd("FeedUtils", "toServer: i=" + state);
        ScreenChangeHelper.isOpenScreen = state == 2;
    }

    /**
     * Chooses the interstitial view from the type that transferRenderType set. Types 1 and 3
     * choose between two styles at random, while types 2 and 4 each have one style. Any other
     * type, including 0 for unmapped material, returns null, so callers must handle a missing
     * view.
     */
    public static BaseRenderView createInterstitialView(Context context, RenderBean renderBean) 
    {
        switch (renderBean.getType()) 
        {
            case 1:
                return createRandomBitmapInterstitial(context);
            case 2:
                return new VBInterstitialRenderViewStyle1(context);
            case 3:
                return createRandomVideoInterstitial(context);
            case 4:
                return new VVInterstitialRenderViewStyle1(context);
            default:
                return null;
        }
    }

    /**
     * Works like createInterstitialView for splash ads. Types 1 and 3 both give
     * RandomBitmapSplashRenderView, types 2 and 4 both give VBSplashRenderView, and any other type
     * returns null.
     */
    public static BaseRenderView createSplashView(Context context, RenderBean renderBean) 
    {
        switch (renderBean.getType()) 
        {
            case 1:
                return new RandomBitmapSplashRenderView(context);
            case 2:
                return new VBSplashRenderView(context);
            case 3:
                return new RandomBitmapSplashRenderView(context);
            case 4:
                return new VBSplashRenderView(context);
            default:
                return null;
        }
    }

    /**
     * Returns null when the URL list is null or empty; data itself must not be null.
     */
    public static String getFirstImageUrl(JADMaterialData data) 
    {
        List<String> imageUrls = data.getImageUrls();
        if (imageUrls == null||imageUrls.isEmpty()) 
        {
            return null;
        }
        return imageUrls.get(0);
    }

    /**
     * nextInt(2) returns 0 or 1 with equal odds, so each of the two bitmap styles is shown about
     * half the time.
     */
    public static BaseRenderView createRandomBitmapInterstitial(Context context) 
    {
        int nextInt = new Random().nextInt(2);
        if (nextInt == 0) 
        {
            return new LBInterstitialRenderViewStyle1(context);
        } 
        return new LBInterstitialRenderViewStyle2(context);
    }

    /**
     * Uses the same coin toss as createRandomBitmapInterstitial, here giving Style2 on 1 and
     * Style1 on 0.
     */
    public static BaseRenderView createRandomVideoInterstitial(Context context) 
    {
        Random random = new Random();
        if (random.nextInt(2) != 0) 
        {
            return new LVInterstitialRenderViewStyle2(context);
        }
        return new LVInterstitialRenderViewStyle1(context);
    }

    /**
     * Types 1 and 2 are the ones createInterstitialView serves with classes from the bitmap
     * package; types 3 and 4, checked below, use the video package.
     */
    public static boolean isTypeOneOrTwo(int i) 
    {
        return 1 == i || 2 == i;
    }

    public static boolean isTypeThreeOrFour(int i) 
    {
        return 3 == i || 4 == i;
    }

    /**
     * Returns a coupon view, or null for a null coupon, an unknown coupon type, an expired coupon
     * or a value that is not positive. isInterstitial chooses which of two layouts is inflated.
     * Both layouts must contain tv_amount and tv_coupon_type, and the percent-discount case also
     * needs tv_unit and tv_discount.
     */
    @SuppressLint({"SetTextI18n"})
    public static View createCouponView(Context context, JADCoupon coupon, boolean isInterstitial, String activityTag) 
    {
        AvdLogUtil.logd(activityTag, "renderTicketLayout: adCoupon=" + coupon);
        if (coupon == null) 
        {
            return null;
        }
        AvdLogUtil.logd(activityTag, "renderAd: adCoupon=" + coupon.getCouponType() + ", " + coupon.getThreshold() + ", " + coupon.getValue() + ", " + coupon.getExpireAbsoluteSec() + ", " + coupon.getExtInfo());
        // The expiry is in absolute seconds, so it is multiplied by 1000 to compare with
        // System.currentTimeMillis; the 1000L keeps the product in long arithmetic so it cannot
        // overflow int.
        if (coupon.getCouponType() == JADCouponType.COUPON_TYPE_UNKNOWN || System.currentTimeMillis() > coupon.getExpireAbsoluteSec() * 1000L) 
        {
            return null;
        }
        String layoutName = isInterstitial ? "layout_for_jd_ticket" : "layout_for_jd_ticket_insert";
        View inflateView = LayoutInflater.from(context).inflate(ObtainData.idOfLayout(layoutName, context), null);
        TextView tv_AMOUNT = inflateView.findViewById(ObtainData.idOfId("tv_amount", context));
        TextView tv_COUPONTYPE = inflateView.findViewById(ObtainData.idOfId("tv_coupon_type", context));
        // Amounts come in hundredths, so a value of 500 shows as 5.0. The check that the value is
        // positive runs only after this division and after the layout has been inflated.
        float value = (float) coupon.getValue() / 100.0f;
        if (coupon.getValue() <= 0) 
        {
            return null;
        }
        switch (coupon.getCouponType()) 
        {
            case THRESHOLD_AMOUNT_OFF:
                // The text names the threshold and the amount taken off. Threshold 10000 with
                // value 1500 gives 满100.0立减15.0券.
                tv_COUPONTYPE.setText("满" + (((float) coupon.getThreshold() / 100.0f)) + "立减" + value + "券");
                break;
            case PERCENT_DISCOUNT:
                tv_COUPONTYPE.setText("折扣券");
                // Percent discounts are given in tenths, so 85 shows as 8.5. The unit label is
                // hidden and the discount label is shown in its place.
                value = ((float) coupon.getValue()) / 10.0f;
                TextView tv_UNIT = inflateView.findViewById(ObtainData.idOfId("tv_unit", context));
                TextView tv_DISCOUNT = inflateView.findViewById(ObtainData.idOfId("tv_discount", context));
                tv_UNIT.setVisibility(View.GONE);
                tv_DISCOUNT.setVisibility(View.VISIBLE);
                break;
            case NO_THRESHOLD_AMOUNT_OFF:
                tv_COUPONTYPE.setText("无门槛立减券");
                break;
            // Other types keep the layout's default type text but still get the amount set below.
            default:
                break;
        }
        tv_AMOUNT.setText(String.valueOf(value));
        return inflateView;
    }

    /**
     * For null material this returns an empty RenderBean, with its type left at the default,
     * instead of null. Otherwise it fills in the type, title, description and first image URL,
     * adds two bundled bitmaps looked up by resource name, and marks the ad as not an app.
     */
    public static RenderBean buildRenderBean(Context context, JADMaterialData jadMaterialData) 
    {
        RenderBean renderBean = new RenderBean();
        if (jadMaterialData == null) 
        {
            return renderBean;
        }
        int transferRenderType = transferRenderType(jadMaterialData);
        String firstImageUrl = getFirstImageUrl(jadMaterialData);
        renderBean.setType(transferRenderType);
        renderBean.setTitle(jadMaterialData.getTitle());
        renderBean.setDescription(jadMaterialData.getDescription());
        renderBean.setAdLogoBitmap(ResourceUtil.getBitmap(context, "zm_jad_logo_default"));
        renderBean.setAdIconBitmap(ResourceUtil.getBitmap(context, "zm_jad_icon"));
        renderBean.setApp(false);
        renderBean.setImageUrl(firstImageUrl);
        return renderBean;
    }

    /**
     * Maps the SDK's media spec set code to a render type. Codes 10003 to 10006 give 1, 10010
     * gives 2, 10007 gives 3 and 10008 gives 4. Any other code gives 0, which the view factories
     * turn into null.
     */
    public static int transferRenderType(JADMaterialData jadMaterialData) 
    {
        AvdLogUtil.logd("FeedUtils", "transferRenderType: " + jadMaterialData.getMediaSpecSetType());
        switch (jadMaterialData.getMediaSpecSetType()) 
        {
            case 10003:
            case 10004:
            case 10005:
            case 10006:
                return 1;
            case 10007:
                return 3;
            case 10008:
                return 4;
            case 10010:
                return 2;
            default:
                return 0;
        }
    }
}
