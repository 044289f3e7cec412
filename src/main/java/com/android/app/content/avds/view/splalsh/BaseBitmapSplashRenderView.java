/*
 * Renders a splash ad into an inflated layout, either as a bitmap or as a video. render() stores
 * the RenderBean, inflates the subclass's layout and looks up its child views, then fills text,
 * logo, icon and action label and starts loading the main image. For ad types 3 and 4 it also
 * places the provider's video view. Results go to mRenderCallback: onRenderSuccess when the image
 * loads or the video is attached, onAdError on failures. Subclasses supply the layout name, size
 * the image once its bitmap arrives, and may finish setup in initViewInner.
 */
package com.android.app.content.avds.view.splalsh;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.ui.ScreenChangeHelper;

public abstract class BaseBitmapSplashRenderView extends BaseRenderView implements IVideoView {
    private static final String TAG = "BaseBitmapSplashRV";

    /**
     * Set in initView from getLayout(). Subclasses may also assign it while building the layout
     * name, and they read it afterwards.
     */
    public String splashLayout;

    protected ImageView imageView;
    protected ViewGroup renderLayout;
    protected TextView advTitle;
    protected TextView advDescription;
    protected ImageView adIcon;
    protected ImageView adLogo;
    protected TextView advText;
    protected TextView mTvSkip;

    private ImageView imgShake;
    private TextView hotClick;
    private ViewGroup mVideoContainer;
    /**
     * Comes from setVideoProvider. It must be set before render(), or video ad types show no video
     * and image-load failures are always reported.
     */
    private VideoViewProvider mVideoProvider;
    private RenderBean mRenderBean;

    protected View mVideoView;

    public BaseBitmapSplashRenderView(Context context) {
        super(context);
    }

    public BaseBitmapSplashRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBitmapSplashRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void render(RenderBean renderBean) {
        // Stored first because initView, prepareResources and showHotShake read mRenderBean rather
        // than the argument.
        mRenderBean = renderBean;

        initView(getContext());

        updateView(mRenderBean);

        // The video is added after updateView has already started the image load. If the video
        // view attaches, the image view is hidden.
        int type = mRenderBean.getType();
        // 视频类型的广告需要添加视频控件
        if ((3 == type)
                || (4 == type)) {
            addVideoView();
        }
    }

    private void initView(Context context) {
        splashLayout = getLayout();
        AvdLogUtil.logd(TAG, "initView: " + splashLayout);
        // With no layout name the error is reported and every view field stays null. render()
        // still goes on to updateView, whose null checks skip each missing view.
        if (TextUtils.isEmpty(splashLayout)) {
            if (mRenderCallback != null) {
                mRenderCallback.onAdError("init view failed");
            }
            return;
        }
        // Layout and view ids are resolved by name at runtime through ObtainData, so each layout
        // variant must use these exact id names.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(splashLayout, context), getContainer());

        renderLayout = findViewById(ObtainData.idOfId("render_content_layout", context));
        imageView = findViewById(ObtainData.idOfId("umeng_media_img", context));
        mVideoContainer = findViewById(ObtainData.idOfId("video_content_layout", context));
        // This is the same condition under which prepareResources loads a blurred background.
        // FIT_CENTER keeps the image's aspect ratio, while FIT_XY stretches it to fill the view.
        if (mRenderBean.isLoadBlurBg() && ScreenChangeHelper.isOpenScreen) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        advTitle = findViewById(ObtainData.idOfId("ad_title", context));
        advDescription = findViewById(ObtainData.idOfId("ad_desc", context));
        adIcon = findViewById(ObtainData.idOfId("ad_icon", context));
        adLogo = findViewById(ObtainData.idOfId("ad_logo", context));
        mTvSkip = findViewById(ObtainData.idOfId("render_ad_skip", context));
        advText = findViewById(ObtainData.idOfId("adv_but", context));
        imgShake = findViewById(ObtainData.idOfId("img_shake", context));
        hotClick = findViewById(ObtainData.idOfId("tv_click_ad", context));

        // The hot-click button starts hidden, and showHotShake later decides whether to show it.
        View hotShakeView = findViewById(ObtainData.idOfId("hot_and_shake", context));
        if (hotShakeView != null) {
            hotShakeView.setVisibility(View.VISIBLE);
        }

        if (hotClick != null) {
            hotClick.setVisibility(View.GONE);
        }

        // Called after every field lookup, so subclass overrides can use renderLayout and the
        // other views.
        initViewInner();
    }

    public void applyRoundView() {
        // 设置视频圆角
        setRoundView(mVideoView, ResourceUtil.dip2px(getContext(), 4));
    }


    /**
     * 设置视频倒计时
     *
     * @param progress 倒计时剩余的秒数
     */
    @Override
    public boolean setCountDown(int progress) {
        // The label is the localized "skip_text" string with the seconds appended and no
        // separator, for example the label followed by 5. The return value tells the caller
        // whether a countdown view exists.
        if (mTvSkip != null) {
            String content = ResourceUtil.getString(getContext(), "skip_text");
            String text = content + progress;
            mTvSkip.setText(text);
        }

        return mTvSkip != null;
    }

    @Override
    public void setVideoProvider(VideoViewProvider provider) {
        mVideoProvider = provider;
    }

    public View getHotClickView() {
        // Hides the action label as a side effect, so the hot-click view replaces it.
        if (advText != null) {
            advText.setVisibility(GONE);
        }
        return hotClick;
    }

    @Override
    public View getRenderView() {
        return renderLayout;
    }

    public abstract void adjustImageView(Context context, Bitmap bitmap);

    /**
     * 动态获取布局文件
     */
    public abstract String getLayout();

    /**
     * 内部初始化view
     */
    public void initViewInner() {
    }

    public void onError(String msg) {
        if (mRenderCallback != null) {
            mRenderCallback.onAdError(msg);
        }
    }

    private void addVideoView() {
        // With no provider this returns without reporting an error, unlike the other early exits.
        if (mVideoProvider == null) {
            return;
        }
        if (mVideoContainer == null) {
            onError("no video view cotnainer");
            return;
        }
        View videoView = mVideoProvider.provideVideoView();

        if (videoView == null) {
            onError("no video view, has provider:" + (mVideoProvider != null));
            return;
        }
        mVideoView = videoView;
        // Uses the measured width if there is one, otherwise an estimate from the screen width.
        int containerWidth = getContainerWidth(mVideoContainer);
        int width = mVideoProvider.getVideoWidth();
        int height = mVideoProvider.getVideoHeight();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mVideoContainer.getLayoutParams();

        // Checked before the height is computed from height / width, so a zero here never reaches
        // the division.
        if (width == 0 || height == 0) {
            onError("video width or height is zero");
            return;
        }
        // That vertical layout keeps its XML height. Other layouts take height = containerWidth *
        // videoHeight / videoWidth: with a container 1000 wide and a 1280x720 video, 1000 * 720 /
        // 1280 = 562.
        if (!TextUtils.equals(getLayout(), "layout_own_render_splash_vertical_bitmap_1")) {
            layoutParams.height = (int) (containerWidth * 1f * height / width);
            mVideoContainer.setLayoutParams(layoutParams);
        }
        AvdLogUtil.logd(TAG, "width:" + containerWidth
                + "  height:" + (layoutParams.height) + "  videoWidth:" + width
                + "  videoHeight:" + height);

        // A video view that already has a parent is not re-attached, and the image view then stays
        // visible. Success is still reported.
        if (videoView.getParent() == null) {
            mVideoContainer.removeAllViews();
            mVideoContainer.addView(videoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            imageView.setVisibility(GONE);
        }

        // The image-load callback also reports success, so the callback can receive
        // onRenderSuccess twice.
        if (mRenderCallback != null) {
            mRenderCallback.onRenderSuccess();
        }

        // The 4dp corner rounding is applied only when both side margins are positive.
        if (layoutParams.rightMargin > 0 && layoutParams.leftMargin > 0) { //有左右外边距时添加圆角
            applyRoundView();
        }
    }

    public void updateView(final RenderBean renderBean) {
        Context context = getContext();

        if (mTvSkip != null) {
            // Tapping skip closes the ad through the callback.
            mTvSkip.setOnClickListener(v -> {
                AvdLogUtil.logd(TAG, "onClick: mTvSkip");
                if (mRenderCallback != null) {
                    mRenderCallback.onAdClose();
                }
            });
        }

        if (advTitle != null) {
            advTitle.setText(renderBean.getTitle());
        }
        if (advDescription != null) {
            advDescription.setText(renderBean.getDescription());
        }


        // 没有logo时,展示自己的广告来源
        if (renderBean.getAdLogoBitmap() != null) {
            // Logo priority is a ready bitmap first, then a URL loaded through Glide, and
            // otherwise a text label showing the ad source.
            if (adLogo != null) {
                adLogo.setImageBitmap(renderBean.getAdLogoBitmap());
            }
        } else if (!TextUtils.isEmpty(renderBean.getLogoUrl())) {
            if (adLogo != null) {
                adLogo.setVisibility(View.VISIBLE);
                GlideReflectingUtil.setImageDrawable(context, renderBean.getLogoUrl(), adLogo, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        AvdLogUtil.logd(TAG, "onLoadingComplete: logo " + renderBean.getLogoUrl());
                    }

                    @Override
                    public void onLoadingFailed() {
                        AvdLogUtil.logd(TAG, "onLoadingFailed: logo " + renderBean.getLogoUrl());
                    }
                });
            }
        } else {
            //展示文字logo
            TextView tvSourceLogo = findViewById(ObtainData.idOfId("bt_ad_logo", context));
            if (tvSourceLogo != null) {
                if (!TextUtils.isEmpty(renderBean.getAdSource())) {
                    tvSourceLogo.setText(renderBean.getAdSource());
                    // A non-positive size keeps the text size from the layout.
                    if (renderBean.getAdSourceTextSize() > 0) {
                        tvSourceLogo.setTextSize(renderBean.getAdSourceTextSize());
                    }
                }
                tvSourceLogo.setVisibility(View.VISIBLE);
            }
        }

        if (advText != null) {
            // App ads get the download label, and others get the explore label.
            String actionKey = renderBean.isApp() ? "ad_click_download" : "explore_more";

            advText.setText(ObtainData.idOfString(actionKey, context));
        }

        if (adIcon != null) {
            adIcon.setVisibility(View.VISIBLE);
            // For the icon a URL takes priority over a bitmap, the opposite of the logo order.
            // With neither, the icon is hidden.
            if (!TextUtils.isEmpty(renderBean.getAdIconUrl())) {
                GlideReflectingUtil.setImageDrawable(context, renderBean.getAdIconUrl(), adIcon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        AvdLogUtil.logd(TAG, "onLoadingComplete: adLogo=" + bitmap.getWidth() + ", " + bitmap.getHeight());
                    }

                    @Override
                    public void onLoadingFailed() {
                        AvdLogUtil.logd(TAG, "onLoadingFailed: adLogo");
                    }
                });
            } else if (renderBean.getAdIconBitmap() != null) {
                adIcon.setImageBitmap(renderBean.getAdIconBitmap());
            } else {
                adIcon.setVisibility(View.GONE);
            }
        }

        AvdLogUtil.logd(TAG, "onFeedAdLoad: ad_title = " + renderBean
                + ", " + imageView);
        // Runs last, after all text views are filled.
        prepareResources(renderBean);
    }

    public void prepareResources(RenderBean renderBean) {
        // With no image view or no image URL nothing loads and no error is reported.
        if (imageView != null && !TextUtils.isEmpty(renderBean.getImageUrl())) {
            Context context = getContext();
            if (mRenderBean.isLoadBlurBg() && ScreenChangeHelper.isOpenScreen) {
                //加载背景模糊
                GlideReflectingUtil.loadAsBlurBackground(context, renderBean.getImageUrl(), this);
            }
            GlideReflectingUtil.setImageDrawable(getContext(), renderBean.getImageUrl(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    AvdLogUtil.logd(TAG, "prepareResources onLoadingComplete: ");

                    // The subclass sizes the image view before success is reported.
                    adjustImageView(context, bitmap);

                    if (mRenderCallback != null) {
                        mRenderCallback.onRenderSuccess();
                    }
                }

                @Override
                public void onLoadingFailed() {
                    AvdLogUtil.logd(TAG, "onLoadingFailed: ");

                    // An image failure is reported only when no video view is available, so a
                    // video ad still renders without its image.
                    View videoView = mVideoProvider == null ? null : mVideoProvider.provideVideoView();

                    if (mRenderCallback != null && videoView == null) {
                        mRenderCallback.onAdError("glide load failed");
                    }
                }
            });
        } else {
            AvdLogUtil.logd(TAG, "prepareResources: return for imageView or imageUrl is null");
        }
    }

    public void showHotShake(boolean showHotClick, boolean showShake) {
        showHotShake(showHotClick, showShake, false);
    }

    /**
     * 是否展示摇一摇和点击按钮
     *
     * @param showHotClick 是否展示点击按钮
     * @param showShake    是否展示摇一摇
     * @param isVideoClick 为true时不展示点击按钮
     */

    public void showHotShake(boolean showHotClick, boolean showShake, boolean isVideoClick) {
        // Stays false when render() has not yet supplied a bean.
        boolean isApp = false;
        if (mRenderBean != null && mRenderBean.isApp()) {
            isApp = true;
        }
        //立即查看按钮
        if (hotClick != null) {
            // isVideoClick hides the button even when showHotClick is true.
            hotClick.setVisibility((isVideoClick || !showHotClick) ? View.GONE : View.VISIBLE);
            if (isApp) {
                String downloadMore = ResourceUtil.getString(getContext(), "ad_start_download");
                hotClick.setText(downloadMore);
            }
        }
        //摇一摇
        View shakeLayout = findViewById(ObtainData.idOfId("shake_layout", getContext()));
        TextView tvGuide = findViewById(ObtainData.idOfId("tv_shake_guide", getContext()));
        TextView shakeTip = findViewById(ObtainData.idOfId("shake_tip", getContext()));

        if (shakeLayout != null) {
            shakeLayout.setVisibility(showShake ? View.VISIBLE : View.GONE);
        }

        if (tvGuide != null) {
            // App ads hide the guide text and instead change the tip to a download prompt.
            tvGuide.setVisibility((showShake && !isApp) ? View.VISIBLE : View.GONE);
        }
        if (shakeTip != null) {
            shakeTip.setVisibility(showShake ? View.VISIBLE : View.GONE);
            if (isApp) {
                String shakeDown = ResourceUtil.getString(getContext(), "shake_to_download");
                shakeTip.setText(shakeDown);
            }
        }
        if (showShake) {
            shakeAnim(imgShake);
        }
    }

    public void shakeAnim(View view) {
        if (view != null) {
            // Posting defers the animation to the view's message queue, after the current layout
            // pass.
            view.post(() -> shakeAnimation(view, 60));
        }
    }

    public int getContainerWidth(View view) {
        // A positive width means the view has been measured, and that value is returned as is.
        final int currentSize = view.getWidth();
        if (currentSize > 0) {
            return currentSize;
        }

        // 尚未测量时,用屏幕宽度减去各级父布局的左右外边距
        int screenWidth = ScreenChangeHelper.getRealScreenWidth(getContext());
        View firstParent = view;
        // Subtracts left and right margins from the view up to, but not including, this view. For
        // example, a 1080 screen minus container margins 20+20 and parent margins 30+30 gives 980.
        while (firstParent != null && firstParent != this) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) firstParent.getLayoutParams();
            screenWidth -= (layoutParams.leftMargin + layoutParams.rightMargin);

            if (firstParent.getParent() instanceof View) {
                firstParent = (View) firstParent.getParent();
            } else {
                firstParent = null;
            }
        }

        return screenWidth;
    }

    public int getContainerWidth() {
        // Returns 0 when the layout has no video container.
        if (mVideoContainer == null) {
            return 0;
        }

        return getContainerWidth(mVideoContainer);
    }
}
