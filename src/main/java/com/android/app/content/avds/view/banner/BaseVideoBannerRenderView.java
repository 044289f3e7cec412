/*
 * Base for video banner ads. It fills the same views as the image banner: title, description, a
 * non-clickable action button and the icon. The content frame receives a view from the
 * VideoViewProvider instead of an image. setVideoProvider must be called before render, because
 * render uses the provider without a null check. Success is reported straight after the video view
 * is added and adjustView runs, without waiting for any media, and icon results are only logged.
 */
package com.android.app.content.avds.view.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;

public abstract class BaseVideoBannerRenderView extends BaseRenderView implements IVideoView{
    private static final String TAG = "BaseVideoBannerRV";

    protected Button mAdvBut;

    protected View mRendLayout;

    /**
     * The view the provider returned, kept so subclasses can reach it after render.
     */
    protected View mVideoView;

    /**
     * Source of the video view, set through setVideoProvider and read once per render.
     */
    private VideoViewProvider mProvider;

    public BaseVideoBannerRenderView(Context context) {
        super(context);
    }

    public BaseVideoBannerRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoBannerRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract String getLayout();

    @Override
    public View getRenderView() {
        return mRendLayout;
    }

    /**
     * Empty hook run after the video view is attached and before success is reported.
     */
    public void adjustView() {

    }

    @Override
    public void render(RenderBean renderBean) {
        AvdLogUtil.logd(TAG, "render: " + renderBean);
        Context context = getContext();
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(getLayout(), context), getContainer());
        mRendLayout = findViewById(ObtainData.idOfId("fl_root", context));
        FrameLayout contentLayout = findViewById(ObtainData.idOfId("video_content_layout", context));
        TextView adTitle = findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView adDesc = findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        mAdvBut = findViewById(ObtainData.idOfId("adv_but_bottom", context));
        ImageView adIcon = findViewById(ObtainData.idOfId("own_render_ad_icon", context));

        if (adTitle != null) {
            adTitle.setText(renderBean.getTitle());
        }
        if (adDesc != null) {
            adDesc.setText(renderBean.getDescription());
        }
        if (mAdvBut != null) {
            // The label depends on isApp: download wording for app ads, see wording otherwise.
            String burText = renderBean.isApp() ? context.getString(ObtainData.idOfString("ad_click_download", context)) :
                    context.getString(ObtainData.idOfString("ad_click_see", context));
            mAdvBut.setText(burText);
            mAdvBut.setClickable(false);
        }
        if (adIcon != null) {
            GlideReflectingUtil.setImageDrawable(context, renderBean.getAdIconUrl(), adIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    AvdLogUtil.logd(TAG, "icon load success");
                }

                @Override
                public void onLoadingFailed() {
                    AvdLogUtil.logd(TAG, "icon load fail");
                }
            });
        }

        // Both contentLayout (the video_content_layout id) and mProvider must be non-null here;
        // neither is checked.
        ViewGroup.LayoutParams adVideoParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The assignment inside the call stores the provided view in mVideoView before it is
        // attached.
        contentLayout.addView(mVideoView = mProvider.provideVideoView(), adVideoParams);
        adjustView();
        // Success is reported synchronously, after adjustView, so the callback sees the adjusted
        // layout.
        if (mRenderCallback != null) mRenderCallback.onRenderSuccess();
    }

    @Override
    public void setVideoProvider(VideoViewProvider provider) {
        mProvider = provider;
    }
}
