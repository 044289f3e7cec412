/*
 * Base for ad render views. Subclasses implement render and getRenderView and may override the
 * logo, close, hot-area and countdown hooks, whose defaults return null or false. Shared helpers
 * fill an AppInfoView child with privacy data and send its link taps to the in-app web page, round
 * a view's corners, and run an endless shake animation.
 */
package com.android.app.content.avds.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.util.AvdLogUtil;

public abstract class BaseRenderView extends RelativeLayout {
    private static final String TAG = "BaseRenderView";

    /**
     * getContainer falls back to this view when no container is set.
     */
    public ViewGroup container;

    protected RenderViewCallback mRenderCallback;

    public BaseRenderView(Context context) {
        super(context);
    }

    public BaseRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void render(RenderBean data);

    public abstract View getRenderView();

    public View getAdLogo() {
        return null;
    }

    public View getCloseView() {
        return null;
    }

    public View getHotView() {
        return null;
    }

    /**
     * 渲染广告隐私相关信息：开发者及应用名称，权限链接
     */
    public void renderPrivacyInfo(PrivacyInfo privacyInfo) {
        renderPrivacyInfo(privacyInfo, true);
    }

    public void renderPrivacyInfo(PrivacyInfo privacyInfo, boolean hasClickListener) {
        AvdLogUtil.logd(TAG, "renderPrivacyInfo: " + privacyInfo + ", supportClick = " + hasClickListener);
        // The child is looked up by resource name, and without such a child nothing is rendered.
        AppInfoView appInfoView = findViewById(ObtainData.idOfId("ll_app_info_layout", getContext()));
        AvdLogUtil.logd(TAG, "renderPrivacyInfo: " + appInfoView);
        if (appInfoView != null) {
            appInfoView.updateData(privacyInfo, hasClickListener);
            // Set VISIBLE before setAppInfoListener runs, because that call can change it to
            // INVISIBLE when updateData found both lines empty.
            appInfoView.setVisibility(VISIBLE);
            appInfoView.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
                @Override
                public void onPrivacyClick(String url) {
                    AppInfoView.showContentInWeb(getContext(), url);
                }

                @Override
                public void onPermissionClick(String url) {
                    AppInfoView.showContentInWeb(getContext(), url);
                }
            });
        }
    }

    /**
     * 设置倒计时间
     *
     * @return true 倒计时设置成功
     */
    public boolean setCountDown(int seconds) {
        // The base shows no countdown and reports false.
        return false;
    }

    /**
     * 设置View为圆角
     *
     * @param out    View
     * @param radius 圆角半径
     */
    public void setRoundView(View out, float radius) {
        if (out == null) return;

        out.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rounded rectangle covers the view's measured size, and setClipToOutline
                // below clips drawing to it.
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), radius);
            }
        });
        out.setClipToOutline(true);
    }

    /**
     * 摇头动画，开始动画
     */
    public void shakeAnimation(View shakeIcon, int startDegreeXY) {
        // Each 1000 ms cycle rotates 0 → 45 → -30 → 0 degrees and repeats until cancelled.
        ObjectAnimator shakeAnim = ObjectAnimator.ofFloat(shakeIcon, "rotation",
                0.0f, 45.0f, -30.0f, 0.0f);
        shakeAnim.setDuration(1000);
        shakeAnim.setRepeatCount(ValueAnimator.INFINITE);
        shakeAnim.start();

        //以View底边中点为旋转中心
        int startDegree = ObtainData.dip2px(shakeIcon.getContext(), startDegreeXY);
        // The pivot is at half the converted size horizontally and the full size vertically, which
        // is the bottom middle of a square of that size. For example, if dip2px returns 80, the
        // pivot is (40, 80).
        shakeIcon.setPivotX(startDegree >> 1);
        shakeIcon.setPivotY(startDegree);
    }

    public void setRenderCallback(RenderViewCallback callback) {
        mRenderCallback = callback;
    }

    public ViewGroup getContainer() {
        return container == null ? this : container;
    }
}
