package com.android.app.content.avds;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.view.AppInfoView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.util.Random;

/**
 * 自渲染开屏：平台返回的是素材（标题、描述、图标、大图），由应用用自己的布局画出来。
 * 子类在 {@link #initRootLayout()} 里给出三个布局名，{@link #initRenderSplashView()} 随机取一个填出视图；
 * 大图加载完成（{@link #setSplashMediaImage}）才算渲染成功，之前要求的展示在那时补上。
 */
public abstract class OwnRenderSplash extends SplashAvd {
    private static final String TAG = "OwnRenderSplash";

    /** 三种布局，由 {@link #initRootLayout()} 给出 */
    public String LAYOUT;
    public String LAYOUT_2;
    public String LAYOUT_3;
    /** 本次使用的布局名 */
    public String splashLayout = "";

    /** 布局的根视图 */
    public ViewGroup mRenderSplashLayout;
    /** 可点击的内容区 */
    public ViewGroup renderLayout;
    public ImageView imageView;
    public TextView advTitle;
    public TextView advDescription;
    public TextView advText;
    public TextView mTvSkip;
    public ImageView adIcon;

    /** 渲染完成前要求展示时的容器 */
    private ViewGroup mPendingContainer;

    public OwnRenderSplash(AvdsFactory avdsFactory) {
        super(avdsFactory);
        // This runs before any subclass field initialisers. initRootLayout must not depend on
        // subclass fields, and the LAYOUT fields it sets survive only because they have no
        // initialiser here.
        initRootLayout();
    }

    /**
     * 给出 LAYOUT、LAYOUT_2、LAYOUT_3
     */
    public abstract void initRootLayout();

    /**
     * 加载或渲染失败
     */
    public abstract void onErrorWithFailed(String errorMsg, int errorCode);

    /**
     * 随机选一个布局，填出视图并找到各个控件；布局不存在时报错
     */
    public void initRenderSplashView() {
        String[] layouts = {LAYOUT, LAYOUT_2, LAYOUT_3};
        // Each of the three is equally likely. A null or unknown name ends in onErrorWithFailed;
        // it never falls back to another layout.
        splashLayout = layouts[new Random().nextInt(layouts.length)];
        // A null context also gives id 0 and takes the error path.
        int layoutId = context == null || TextUtils.isEmpty(splashLayout) ? 0 : ObtainData.idOfLayout(splashLayout, context);
        AvdLogUtil.logd(TAG, "initRenderSplashView: " + splashLayout + ", " + layoutId);
        if (layoutId == 0) {
            onErrorWithFailed("no layout " + splashLayout, -1);
            return;
        }
        // Inflated without a parent, so the root's layout params from XML are not applied until it
        // is added to a container.
        mRenderSplashLayout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        renderLayout = mRenderSplashLayout.findViewById(ObtainData.idOfId("render_content_layout", context));
        imageView = mRenderSplashLayout.findViewById(ObtainData.idOfId("umeng_media_img", context));
        advTitle = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_title", context));
        advDescription = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_desc", context));
        advText = mRenderSplashLayout.findViewById(ObtainData.idOfId("adv_but", context));
        mTvSkip = mRenderSplashLayout.findViewById(ObtainData.idOfId("render_ad_skip", context));
        adIcon = mRenderSplashLayout.findViewById(ObtainData.idOfId("ad_icon", context));
        // Without render_content_layout the whole layout is the clickable area. The other views
        // may still be null if the layout lacks them.
        if (renderLayout == null) {
            renderLayout = mRenderSplashLayout;
        }
    }

    /**
     * 加载大图；加载完成即渲染成功，之前要求过的展示随即进行
     */
    public void setSplashMediaImage(String imgUrl) {
        GlideReflectingUtil.setImageDrawable(context, imgUrl, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                AvdLogUtil.logd(TAG, "onLoadingComplete: " + imgUrl + ", " + mNeedShowAd);
                // Set before the pending show, because showAd would otherwise queue the show again
                // instead of rendering.
                mRenderSuccess = true;
                if (mNeedShowAd) {
                    // Cleared before showing, so a later image load does not show the ad twice.
                    mNeedShowAd = false;
                    showAd(mPendingContainer);
                }
            }

            @Override
            public void onLoadingFailed() {
                // The pending show stays pending after a failure.
                onErrorWithFailed("image load failed: " + imgUrl, -1);
            }
        });
    }

    /**
     * 下载类广告的应用信息（六要素），点击打开对应网页
     */
    public void renderPrivacyInfo(PrivacyInfo privacyInfo) {
        if (mRenderSplashLayout == null || privacyInfo == null) {
            return;
        }
        AppInfoView appInfoView = mRenderSplashLayout.findViewById(ObtainData.idOfId("ll_app_info_layout", context));
        if (appInfoView == null) {
            return;
        }
        appInfoView.updateData(privacyInfo, true);
        appInfoView.setVisibility(View.VISIBLE);
        appInfoView.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
            @Override
            public void onPrivacyClick(String url) {
                AppInfoView.showContentInWeb(context, url);
            }

            @Override
            public void onPermissionClick(String url) {
                AppInfoView.showContentInWeb(context, url);
            }
        });
    }

    /**
     * 还没渲染成功时记下容器，渲染成功后再展示
     */
    @Override
    public void showAd(ViewGroup container) {
        // An early call runs super.showAd now, and again with the saved container once the image
        // has loaded.
        super.showAd(container);
        if (!mRenderSuccess) {
            mNeedShowAd = true;
            // Only the latest container is kept.
            mPendingContainer = container;
        }
    }
}
