/*
 * Lays out a splash ad on top of the reward-ad view. It sizes the ad container from the creative's
 * dimensions, controls the skip button, and shows a click-prompt banner chosen by interaction
 * type. For images the size comes from the ext JSON. For video it comes from the AdTracker that
 * RewardAdManager holds for the template's ad id. The skipVisible flag, fixed at construction,
 * decides whether setupView hides skip and which screen axis resizeContentFrame fills. The end
 * card and skip text are suppressed with empty overrides.
 */
package app.splash;

import model.AdModel;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AdLogger;

import com.lormeno.priory.R;

import videoad.AdTracker;
import videoad.VideoAdInfo;

import com.mibelor.dualaid.account.DensityUtil;

import org.json.JSONObject;

import app.reward2.RewardAdManager;
import app.reward2.RewardAdView;
import model.AdCardInfo;
import app.model.AdTemplate;

public class SplashView extends RewardAdView {

    public boolean skipVisible;

    public SplashView(Context context, ViewGroup viewRoot, AdModel adInfo, boolean skipVisible) {
        super(context, viewRoot, adInfo);
        this.skipVisible = skipVisible;
    }

    @Override
    public int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    public void assembleImageView(JSONObject ext, View maskView) {
        // The parent builds the image first; sizes are read with optInt, so a missing field
        // becomes 0.
        super.assembleImageView(ext, maskView);

        int width = ext.optInt("width");
        int height = ext.optInt("height");

        // Arguments go in as (height, width); resizeContentFrame's formulas rely on this order to
        // keep the creative's aspect ratio.
        resizeContentFrame(height, width);
    }

    @Override
    public void assembleVideoView(JSONObject ext, View maskView) {
        RewardAdManager manager = RewardAdManager.getInstance();
        AdTemplate adTemplate = this.adTemplate;
        String adId = adTemplate != null ? adTemplate.adId : null;
        AdTracker videoAdHelper = manager.getHelper(adId);
        // Assigned even when null, replacing any earlier player reference.
        this.videoPlayer = videoAdHelper;
        if (videoAdHelper != null) {
            VideoAdInfo videoInfo = videoAdHelper.getVideoInfo();
            // Resizing happens before the parent assembles the video; without a tracker the frame
            // keeps its size and only an error is logged.
            resizeContentFrame(videoInfo.height, videoInfo.width);
        } else {
            AdLogger.e("IFLY_AD_SDK", "assembleVideoView mVideoAdHelper == null");
        }
        super.assembleVideoView(ext, maskView);
    }

    @Override
    public void setupView(AdCardInfo cardInfo) {
        super.setupView(cardInfo);

        View skip = this.container.findViewById(R.id.ll_skip);
        // Hidden only here; resizeContentFrame sets it visible again when skipVisible is true.
        if (!skipVisible) {
            skip.setVisibility(View.GONE);
        }
        // 设置跳过按钮背景
        skip.setBackground(this.context.getResources().getDrawable(R.drawable.ifly_ad_bg_circle));

        // These calls dispatch to the runtime class, so a subclass overriding applyTopMargin
        // changes or skips both margins.
        applyTopMargin(skip);
        View topText = container.findViewById(R.id.ifly_ad_top_text);
        applyTopMargin(topText);
    }

    @Override
    public void showEndCard() {

    }

    @Override
    public void showBottomBanner(AdCardInfo cardInfo, View bannerRoot) {
        // Any failure, such as a missing view, is caught and logged, and the steps after it are
        // skipped, including attaching the click listener.
        try {

            final LinearLayout llClick;
            final TextView tvTip1;
            final TextView tvTip2;
            final ImageView ivTipRight;
            final ImageView ivTipLeft;
            int interactionType = cardInfo.interactionType;

            ivTipRight = bannerRoot.findViewById(R.id.ifly_splash_tip_img_right);
            ivTipLeft = bannerRoot.findViewById(R.id.ifly_splash_tip_img_left);
            tvTip1 = bannerRoot.findViewById(R.id.ifly_ad_splash_tip1);
            // The first tip is always shown. Tip2 and the icons change only for interaction types
            // 2 to 4; other values keep the layout's defaults.
            tvTip1.setVisibility(View.VISIBLE);
            tvTip2 = bannerRoot.findViewById(R.id.ifly_ad_splash_tip2);

            // 根据交互类型设置提示文字和图标
            switch (interactionType) {
                case 2:
                    tvTip1.setText("摇一摇或点击图标");
                    ivTipRight.setImageResource(R.drawable.ifly_ad_splash_tip_click);
                    tvTip2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    tvTip1.setText("上滑或点击图标");
                    ivTipRight.setImageResource(R.drawable.ifly_ad_splash_tip_click);
                    tvTip2.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    tvTip1.setText("摇一摇或点击图标");
                    // Type 4 swaps the right icon for the left one instead of changing the right
                    // icon's image.
                    ivTipRight.setVisibility(View.GONE);
                    ivTipLeft.setVisibility(View.VISIBLE);
                    tvTip2.setVisibility(View.VISIBLE);
                    break;
            }

            llClick = bannerRoot.findViewById(R.id.ifly_splash_click);
            llClick.setVisibility(View.VISIBLE);
            llClick.setOnClickListener(this::onClick2);
        } catch (Throwable e) {
            AdLogger.e("IFLY_AD_SDK", "assembleCard error : " + e.getMessage());
        }
    }

    @Override
    public void setSkipText(String skipText) {
    }

    /*===================================================================================================================*
     *                                              interface、callback                                                  *
     *===================================================================================================================*/

    private void onClick2(View v) {
        // Banner clicks go to the inherited handleClick with false.
        handleClick(false);
    }

    public void resizeContentFrame(int width, int height) {
        // A zero divisor, for example a size missing from ext, throws ArithmeticException and is
        // caught below. setLayoutParams is then never called.
        try {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

            ViewGroup.LayoutParams params = container.getLayoutParams();

            if (skipVisible) {
                // Fills the height and derives the width from the ratio. If dpToPx gives 80 and
                // 14, a 2000px-tall screen and a 1080x1920 creative passed as (1920, 1080) yield a
                // height of 1920 and a width of 1920*1080/1920-14 = 1066.
                params.height = screenHeight - DensityUtil.dpToPx(context, 40.0F);
                params.width = params.height * height / width - DensityUtil.dpToPx(context, 7.0F);

                // A separate catch keeps a missing skip view from aborting the resize.
                try {
                    View vFrameSkip = container.findViewById(R.id.ll_skip);
                    vFrameSkip.setVisibility(View.VISIBLE);
                } catch (Throwable ignored) {

                }
            } else {
                // Fills the width instead. With a 1080px-wide screen, 80 and 14 from dpToPx and
                // the same creative, the width is 1000 and the height is 1000*1920/1080-14 =
                // 1777-14 = 1763 after integer division.
                params.width = screenWidth - DensityUtil.dpToPx(context, 40.0F);
                params.height = params.width * width / height - DensityUtil.dpToPx(context, 7.0F);
            }

            container.setLayoutParams(params);
        } catch (Throwable e) {
            AdLogger.e("IFLY_AD_SDK", "modifyContentFrame error : " + e.getMessage());
        }
    }

    public void applyTopMargin(View v) {
        try {
            // The cast throws if the view's params are not margin-based, and a null view throws
            // too; both cases are caught and logged.
            ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Sets a 16dp margin, converted to pixels with the current display metrics.
            lParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            v.setLayoutParams(lParams);
        } catch (Throwable e) {
            AdLogger.e("IFLY_AD_SDK", "Interstitial setTopMargin error:" + e.getMessage());
        }
    }

}
