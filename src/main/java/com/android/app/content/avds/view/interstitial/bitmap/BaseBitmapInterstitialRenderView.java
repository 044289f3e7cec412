/*
 * Base for image interstitial ads. render inflates the subclass's layout into the container and
 * centers the dialog root. Depending on the no-ad style, it may insert a no-ad button or banner
 * beside an anchor. It then fills the title, description, logo or source text and icon, rounds the
 * root and, when isRenderImg is set, loads the main image. That image's listener resizes the
 * ImageView to the bitmap's shape using getImageViewWidth and then reports success or an error.
 * The views found in render back getAdLogo, getCloseView, getHotView and showShakeView, so those
 * return null or do nothing before render.
 */
package com.android.app.content.avds.view.interstitial.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.ui.ScreenChangeHelper;

public abstract class BaseBitmapInterstitialRenderView extends BaseRenderView {

    private static final String TAG = "BaseBitmapIntersRView";

    /**
     * View with id render_content_layout, found in render and left for subclasses.
     */
    protected View mImageContent;

    protected View mRenderLayout;

    /**
     * Logo image, filled from a bitmap or a URL in render and returned by getAdLogo.
     */
    private ImageView mAdLogo;

    /**
     * Text that showShakeView replaces with the shake guide string.
     */
    private TextView mHotText;

    /**
     * Shake image, hidden in render and shown only by showShakeView.
     */
    private ImageView mImgShake;

    /**
     * Close control; it gets a listener that reports onAdClose only when the bean's
     * isDealCloseView is true.
     */
    private View mCloseRenderAd;

    private View mHotLayout;

    public BaseBitmapInterstitialRenderView(Context context) {
        super(context);
    }

    public BaseBitmapInterstitialRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBitmapInterstitialRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Layout name that render resolves to a resource id and inflates into the container.
     */
    public abstract String getLayoutName();

    @Override
    public View getRenderView() {
        return mRenderLayout;
    }

    @Override
    public View getAdLogo() {
        return mAdLogo;
    }

    @Override
    public View getCloseView() {
        return mCloseRenderAd;
    }

    @Override
    public View getHotView() {
        return mHotLayout;
    }

    /**
     * Empty hook that render calls after applyRoundView and before the main image is requested.
     */
    public void adjustView() {

    }

    /**
     * 按插入位置类型在锚点控件旁插入去广告横幅
     * @param parentId 锚点控件id
     */
    public void dealNoAdBannerStyle(Context context, int parentId) {
        // Type 6 puts no_ad_banner_2 below the anchor. Types 3, 4 and 5 use no_ad_banner_1: 3 goes
        // above the anchor, 4 and 5 go below, and 3 and 5 also get a 12dp right margin. Any other
        // type still inflates no_ad_banner_1 but adds nothing.
        int adPosition = ObtainData.getNoAdBtnInsertPosType();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        AvdLogUtil.logd(TAG, "dealNoAdBannerStyle: " + "noAdBtnInsertPosType=" + adPosition + ", subjectId=" + parentId);
        boolean needAdd = true;
        View view;
        if (adPosition == 6) {
            // A null root returns the bare view, so the params passed to addView below are the
            // ones that apply.
            view = LayoutInflater.from(context).inflate(ObtainData.idOfLayout("no_ad_banner_2", context), null);
            params.addRule(RelativeLayout.BELOW, parentId);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }else {
            view = LayoutInflater.from(context).inflate(ObtainData.idOfLayout("no_ad_banner_1", context), null);
            int marginRight = ObtainData.dip2px(context, 12);
            switch (adPosition) {
                case 3:
                    params.addRule(RelativeLayout.ABOVE, parentId);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.rightMargin = marginRight;
                    break;
                case 4:
                    params.addRule(RelativeLayout.BELOW, parentId);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case 5:
                    params.addRule(RelativeLayout.BELOW, parentId);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.rightMargin = marginRight;
                    break;
                default:
                    needAdd = false;
                    break;
            }
        }

        AvdLogUtil.logd(TAG, "dealNoAdBannerStyle: " + needAdd + ", " + view);
        if (needAdd) {
            // The banner goes into the container when there is one, otherwise into this view; its
            // RelativeLayout rules are honored only if that parent is a RelativeLayout.
            if (container != null) {
                container.addView(view, params);
            }else {
                addView(view, params);
            }
        }

    }

    /**
     * 按插入位置类型在锚点控件旁插入去广告按钮
     * @param parentId 锚点控件id
     */
    public void dealNoAdBtnStyle(Context context, int parentId) {
        // Type 3 places the button below the anchor at the right edge. Type 4 places it above and
        // centered, and type 5 above at the right edge. The margins are 10dp, and any other type
        // adds no button.
        int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView noAdBtn;
        AvdLogUtil.logd(TAG, "initView: noAdBtnInsertPosType=" + noAdBtnInsertPosType);
        boolean needAdd = true;
        int margin = ObtainData.dip2px(context, 10);
        switch (noAdBtnInsertPosType) {
            case 3:
                params.addRule(RelativeLayout.BELOW, parentId);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.topMargin = margin;
                params.rightMargin = margin;
                break;
            case 4:
                params.addRule(RelativeLayout.ABOVE, parentId);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.bottomMargin = margin;
                break;
            case 5:
                params.addRule(RelativeLayout.ABOVE, parentId);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.bottomMargin = margin;
                params.rightMargin = margin;
                break;
            default:
                needAdd = false;
                break;
        }

        if (needAdd) {
            // The button gets the btn_ad_to_pay id but no text or click listener here; addView
            // with one argument keeps the params set through setLayoutParams.
            noAdBtn = new TextView(context);
            noAdBtn.setLayoutParams(params);
            noAdBtn.setGravity(Gravity.CENTER);
            noAdBtn.setId(ObtainData.idOfId("btn_ad_to_pay", context));
            int paddingLr = ObtainData.dip2px(context, 12);
            int paddingUd = ObtainData.dip2px(context, 6);
            noAdBtn.setPadding(paddingLr, paddingUd, paddingLr, paddingUd);
            noAdBtn.setTextSize(15);

            if (container != null) {
                container.addView(noAdBtn);
            }else {
                addView(noAdBtn);
            }
        }
    }

    /**
     * 应用圆角
     */
    public void applyRoundView() {
        // Passes mRenderLayout and 4dp converted to pixels to setRoundView, so it must run after
        // render has set mRenderLayout.
        setRoundView(mRenderLayout, ResourceUtil.dip2px(getContext(), 4));
    }

    /**
     * 显示抖一抖的view
     */
    public void showShakeView() {
        if (mImgShake != null) {
            mImgShake.setVisibility(VISIBLE);
            // 执行抖动动画
            mImgShake.post(() -> shakeAnimation(mImgShake, 20));
        }
        // 改文本
        if (mHotText != null) {
            Context context = mHotText.getContext();
            // The int overload of setText treats the value as a string resource id.
            mHotText.setText(ObtainData.idOfString("sdk_guide_shake", context));
        }
    }

    @Override
    public void render(RenderBean renderBean) {
        Context context = getContext();
        final ViewGroup container = getContainer();
        final String layoutName = getLayoutName();
        // Inflating with the container as root attaches the layout to it.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(layoutName, context), container);
        // 弹窗布局id
        int subjectId = ObtainData.idOfId("dialog_own_render_layout", context);
        // mRenderLayout and its layout params are used without null checks, so the layout must
        // contain dialog_own_render_layout.
        mRenderLayout = findViewById(subjectId);
        mImageContent = findViewById(ObtainData.idOfId("render_content_layout", context));
        ViewGroup.LayoutParams renderViewlayoutParams = mRenderLayout.getLayoutParams();
        // CENTER_IN_PARENT is added only when the root's params are RelativeLayout params; with
        // any other parent, centering is left to the layout.
        if (renderViewlayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeParam = (RelativeLayout.LayoutParams) renderViewlayoutParams;
            relativeParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        // The anchor defaults to the dialog root's id.
        int parentId = subjectId;
        // Anchoring to the container's id only works if the no-ad control
        // becomes that container's sibling.
        if (container.getId() != View.NO_ID) { // 优先使用容器
            parentId = container.getId();
        }
        // Style 1 adds a button and style 2 a banner; any other value adds neither. Both read the
        // same insert-position type.
        int noAdStyle = ObtainData.getNoAdStyle();
        AvdLogUtil.logd(TAG, "render: " + subjectId + ", " + noAdStyle + ", " + layoutName + ", isRenderImg=" + renderBean.isRenderImg());
        if (noAdStyle == 1) {
            dealNoAdBtnStyle(context, parentId);
        } else if (noAdStyle == 2) {
            dealNoAdBannerStyle(context, parentId);
        }


        ImageView imgDiagRender = findViewById(ObtainData.idOfId("own_render_img", context));
        // imgDiagRender is required; FIT_XY stretches the bitmap to whatever size the load
        // listener later sets.
        imgDiagRender.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView adTitle = findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView adDesc = findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        ImageView adIcon = findViewById(ObtainData.idOfId("own_render_ad_icon", context));
        mAdLogo = findViewById(ObtainData.idOfId("ad_logo", context));
        TextView logoText = findViewById(ObtainData.idOfId("logo_text", context));
        mImgShake = findViewById(ObtainData.idOfId("img_shake", context));
        mHotText = findViewById(ObtainData.idOfId("hot_text", context));
        mHotLayout = findViewById(ObtainData.idOfId("hot_layout", context));
        if (mImgShake != null) {
            mImgShake.setVisibility(GONE);
        }
        mCloseRenderAd = findViewById(ObtainData.idOfId("close_render_ad", context));
        if (renderBean.isDealCloseView()) {
            if (mCloseRenderAd != null) {
                // 关闭广告
                mCloseRenderAd.setOnClickListener(view -> {
                    if (mRenderCallback != null) {
                        mRenderCallback.onAdClose();
                    }
                });
            }
        }

        if (adTitle != null) {
            adTitle.setText(renderBean.getTitle());
        }
        if (adDesc != null) {
            adDesc.setText(renderBean.getDescription());
            // The description is still set first, then hidden when it is empty.
            if (TextUtils.isEmpty(renderBean.getDescription())) {
                adDesc.setVisibility(GONE);
            }
        }
        // Logo priority is a ready bitmap, then a logo URL, then the source text. logoText is
        // hidden without a null check in the first two branches, so a layout with ad_logo must
        // also have logo_text.
        if (renderBean.getAdLogoBitmap() != null) {
            if (mAdLogo != null) {
                mAdLogo.setImageBitmap(renderBean.getAdLogoBitmap());
                logoText.setVisibility(GONE);
            }
        }else if (!TextUtils.isEmpty(renderBean.getLogoUrl())) { // 加载logo
            if (mAdLogo != null) {
                mAdLogo.setVisibility(View.VISIBLE);
                GlideReflectingUtil.setImageDrawable(context, renderBean.getLogoUrl(), mAdLogo, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        AvdLogUtil.logd(TAG, "onLoadingComplete: logo" + " " + renderBean.getLogoUrl());
                    }

                    @Override
                    public void onLoadingFailed() {
                        AvdLogUtil.logd(TAG, "onLoadingFailed: logo" + " " + renderBean.getLogoUrl());
                    }
                });
                logoText.setVisibility(GONE);
            }
        }else { // 展示分类/来源
            if (logoText != null) {
                if (!TextUtils.isEmpty(renderBean.getAdSource())) {
                    logoText.setText(renderBean.getAdSource());
                    // The source text size is applied only when positive; zero or less keeps the
                    // layout's size.
                    int textSize = renderBean.getAdSourceTextSize();
                    if (textSize > 0) {
                        logoText.setTextSize(textSize);
                    }
                }
                logoText.setVisibility(VISIBLE);
            }
        }

        if (adIcon != null) {
            // Icon priority is the URL first, checked only for null and not for emptiness, then
            // the bitmap; with neither, the icon is hidden.
            if (renderBean.getAdIconUrl() != null) {
                adIcon.setVisibility(VISIBLE);
                GlideReflectingUtil.setImageDrawable(context, renderBean.getAdIconUrl(), adIcon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        AvdLogUtil.logd(TAG, "onLoadingComplete: adIcon=" + bitmap.getWidth() + ", " + bitmap.getHeight());
                    }

                    @Override
                    public void onLoadingFailed() {
                        AvdLogUtil.logd(TAG, "onLoadingFailed: adIcon");
                    }
                });
            }else if (renderBean.getAdIconBitmap() != null) {
                adIcon.setVisibility(VISIBLE);
                adIcon.setImageBitmap(renderBean.getAdIconBitmap());
            } else  {
                adIcon.setVisibility(GONE);
            }
        }
        applyRoundView();
        adjustView();
        // Without isRenderImg no image is loaded, and this method reports neither success nor
        // error to mRenderCallback.
        if (renderBean.isRenderImg()) {
            AvdLogUtil.logd(TAG, "renderAd: getImageUrl()=" + renderBean.getImageUrl()
                    + "  imageView:" + imgDiagRender);
            GlideReflectingUtil.setImageDrawable(context,
                    renderBean.getImageUrl(), imgDiagRender, new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Bitmap bitmap) {
                            // The width is the measured width if the view has one, otherwise the
                            // margin-adjusted screen estimate.
                            int maxWidth = getImageViewWidth(imgDiagRender);
                            final ViewGroup.LayoutParams layoutParams = imgDiagRender.getLayoutParams();
                            AvdLogUtil.logd(TAG, "onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight()
                                    + ", " +   maxWidth);
                            // This is integer division, so the branch runs only when the height is
                            // at least twice the width: 400x1000 gives 2, but 1080x1920 gives 1.
                            boolean isVertical = bitmap.getHeight() / bitmap.getWidth() > 1;
                            if (isVertical) {
                                // For tall images the height becomes 16/9 of the width and the
                                // width follows the bitmap's shape. For example, maxWidth 900 and
                                // a 400x1000 bitmap give a height of 1600 and a width of
                                // 1600*400/1000 = 640.
                                maxWidth *= 16;
                                maxWidth /= 9;
                                layoutParams.height = maxWidth;
                                layoutParams.width = maxWidth * bitmap.getWidth() / bitmap.getHeight();
                            } else {
                                // Otherwise the image takes the full width and the height follows
                                // the shape: maxWidth 900 and a 1200x800 bitmap give 900*800/1200
                                // = 600.
                                layoutParams.width = maxWidth;
                                layoutParams.height = maxWidth * bitmap.getHeight() / bitmap.getWidth();
                            }
                            imgDiagRender.setLayoutParams(layoutParams);
                            // The listener sets the drawable itself after resizing, and only then
                            // reports success.
                            imgDiagRender.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                            if (mRenderCallback != null) mRenderCallback.onRenderSuccess();
                        }

                        @Override
                        public void onLoadingFailed() {
                            AvdLogUtil.logd(TAG, "onLoadingFailed: ");
                            if (mRenderCallback != null) mRenderCallback.onAdError("Glide load failed");
                        }
                    });
        }
    }

    /**
     * Returns the measured width if the view has one. Otherwise it starts from the real screen
     * width and subtracts the left and right margins of the image view and of each ancestor up to,
     * but not including, this view. For example, a 1080 screen with margins of 20+20 and 30+30
     * gives 980. Every layout params on that chain must be MarginLayoutParams. The walk also stops
     * when a parent is not a View.
     */
    public int getImageViewWidth(ImageView imageView) {
        View target = imageView;
        int width = imageView.getWidth();
        if(width > 0) return width;
        int screenWidth = ScreenChangeHelper.getRealScreenWidth(getContext());
        while (target != null && target != this) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            screenWidth = screenWidth - (layoutParams.leftMargin + layoutParams.rightMargin);
            if (target.getParent() instanceof View) {
                target = (View) target.getParent();
            } else {
                target = null;
                imageView = null;
            }
        }

        return screenWidth;
    }
}
