/*
 * Base for image banner ads. render inflates the layout a subclass names into the container and
 * fills the title, description, action button and icon from a RenderBean. It then adds a full-size
 * FIT_XY ImageView to the content frame and loads the main image into it. Only that main image's
 * result reaches mRenderCallback, through MyImageLoadLister; icon results are only logged.
 * getRenderView returns the root found during render, so it is null until render has run.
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
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;

/**
 * Subclasses supply only the layout name and may override adjustView; the view lookups and the
 * order of loading stay here.
 */
public abstract class BaseBitmapBannerRenderView extends BaseRenderView {
    private static final String TAG = "BaseBitmapBannerRV";

    /**
     * Call-to-action button set by render; null before render or when the layout has no
     * adv_but_bottom.
     */
    protected Button mAdvBut;

    /**
     * Root view with id fl_root, looked up in render and handed out by getRenderView.
     */
    protected View mRendLayout;

    public BaseBitmapBannerRenderView(Context context) {
        super(context);
    }

    public BaseBitmapBannerRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBitmapBannerRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Name of the layout to inflate; render turns it into a layout resource id through ObtainData.
     */
    public abstract String getLayout();

    @Override
    public View getRenderView() {
        return mRendLayout;
    }

    /**
     * Empty hook run as the last step of render, after the views are filled and the main image
     * load has been requested.
     */
    public void adjustView() {

    }

    /**
     * Passes the main image's load result on to mRenderCallback as success or an error, with a
     * null check on each call. The private constructor means only the enclosing class creates it.
     */
    public class MyImageLoadLister implements ImageLoadingListener {

        private MyImageLoadLister() {
        }

        @Override
        public void onLoadingComplete(Bitmap bitmap) {
            AvdLogUtil.logd(TAG, "onLoadingComplete: ");
            if (mRenderCallback != null) {
                mRenderCallback.onRenderSuccess();
            }
        }

        @Override
        public void onLoadingFailed() {
            if (mRenderCallback != null) {
                mRenderCallback.onAdError("image loading failed");
            }
        }
    }

    @Override
    public void render(RenderBean renderBean) {
        AvdLogUtil.logd(TAG, "render:");
        Context context = getContext();
        // With a non-null root, inflate attaches the new layout to the container rather than
        // returning a detached tree.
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
            // The label depends on isApp: the download string for app ads, the see string for
            // everything else.
            String burText = renderBean.isApp() ? context.getString(ObtainData.idOfString("ad_click_download", context)) :
                    context.getString(ObtainData.idOfString("ad_click_see", context));
            mAdvBut.setText(burText);
            mAdvBut.setClickable(false);
        }
        if (adIcon != null) {
            AvdLogUtil.logd(TAG, "render: loadIcon:" + renderBean.getAdIconUrl());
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

        AvdLogUtil.logd(TAG, "render: load imageUrl:" + renderBean.getImageUrl());
        // Unlike the title, description and icon views, contentLayout is not null-checked, so the
        // layout must contain video_content_layout.
        ViewGroup.LayoutParams adImageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(imageView, adImageParams);
        // render itself reports nothing; success or failure comes only from this listener.
        GlideReflectingUtil.setImageDrawable(context,
                renderBean.getImageUrl(), imageView, new MyImageLoadLister());
        adjustView();
    }
}
