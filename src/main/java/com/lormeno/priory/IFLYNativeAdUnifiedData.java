/*
 * Wraps one native ad's data reference and ties it to host views. It exposes ad fields with
 * fallbacks once the reference is gone, sorts the ad into a layout pattern, checks its materials,
 * and validates and wires the container, clickable, close and media views. bindAdToView must run
 * first: it records the container, installs click listeners, adds the shake tip and switches on
 * the container's visibility checks. The container's onExposed callback then drives checkExposure,
 * and only after exposure does canInteract let clicks and shakes report to the data reference.
 * Visibility changes register and remove an accelerometer listener, and a shake above the
 * threshold reports one shake click. The boolean flags are the shared state; destroy is final and
 * cannot be undone.
 */
package com.lormeno.priory;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.AdEnvironment;
import app.common.AdLogger;
import app.common.AdUrlSender;

import com.lormeno.priory.bean.AdImage;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.NativeDataRef;
import com.lormeno.priory.listener.IFLYNativeAdEventListener;
import com.lormeno.priory.listener.IFLYNativeAdMediaListener;
import com.lormeno.priory.view.IFLYMediaView;
import com.lormeno.priory.view.IFLYNativeAdContainer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import model.AdCardInfo;

/**
 * 原生广告统一数据类
 * 提供获取广告信息、数据校验和对外能力接口
 */
public class IFLYNativeAdUnifiedData {
    /**
     * Fallback acceleration threshold used when the shake config is null or has no "acc" key. Each
     * axis is compared by absolute value in m/s², so with gravity near 9.8 on a device at rest, 10
     * needs only a little extra motion on the vertical axis.
     */
    private static final int DEFAULT_ACC_THRESHOLD = 10;
    /**
     * Interaction codes compared with AdCardInfo.interactionType; plain view clicks report
     * INTERACTION_CLICK and shake-triggered clicks report INTERACTION_CLICK_AND_SHAKE. Only values
     * 2 and 4 count as shake-enabled in isShakeTemplate and registerShakeListener.
     */
    private static final int INTERACTION_CLICK = 1;           // 点击
    private static final int INTERACTION_CLICK_AND_SHAKE = 2; // 点击和摇
    private static final int INTERACTION_CLICK_AND_SLIDE = 3; // 点击和滑动
    private static final int INTERACTION_CLICK_SHAKE_AND_SLIDE = 4; // 点击、摇一摇和滑动
    /**
     * Values returned by getAdPatternType; hasCompleteMaterials picks the required materials from
     * them.
     */
    public static final int PATTERN_TYPE_NATIVE_1IMAGE = 1;  // 大图
    public static final int PATTERN_TYPE_NATIVE_2IMAGE = 2;  // 双图
    public static final int PATTERN_TYPE_NATIVE_3IMAGE = 3;  // 组图
    public static final int PATTERN_TYPE_NATIVE_VIDEO = 4;   // 视频
    public static final int PATTERN_TYPE_UNKNOWN = 0;        // 未知广告类型

    // ==================== 依赖对象 ====================
    public Context context;
    /**
     * Source of every ad field and target of the exposure and click reports. destroy sets it to
     * null, after which the getters return their fallback values.
     */
    public NativeDataRef nativeDataRef;
    public IFLYNativeAdEventListener eventListener;
    public IFLYNativeAdContainer adContainer;
    public IFLYMediaView mediaView;
    public SensorManager sensorManager;
    /**
     * A non-null value means the accelerometer is registered. registerShakeSensor treats it as its
     * already-registered guard and unregisterShakeListener clears it; volatile makes a write
     * visible to a read on another thread.
     */
    public volatile SensorEventListener sensorListener;

    // ==================== Native 模板状态字段 ====================
    public final int[] shakeValues = new int[3]; // 摇一摇触发时的三轴加速度
    public View closeView;
    public TextView tipView;
    /**
     * exposed gates canInteract, so clicks and shakes do nothing until exposure succeeds. unbindAd
     * does not reset it.
     */
    public boolean exposed = false;   // 是否已上报曝光
    public boolean destroyed = false; // 是否已销毁
    public boolean bound = false;     // 是否已绑定广告
    public boolean videoViewBound = false; // 视频类型时是否已绑定 videoView
    /**
     * videoStarted and videoCompleted are only ever set to true, so start and complete tracking
     * report at most once per object, even across replays or rebinds.
     */
    public boolean videoStarted = false; // start_urls 是否已上报
    public boolean videoCompleted = false; // complete_urls 是否已上报

    /**
     * 构造函数
     * @param context 上下文
     * @param nativeDataRef 广告数据引用
     */
    public IFLYNativeAdUnifiedData(Context context, NativeDataRef nativeDataRef) {
        this.context = context;
        this.nativeDataRef = nativeDataRef;
        // context must be non-null here because getSystemService is called on it directly; the
        // manager is fetched once and kept for the object's whole life.
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * dp 转 px
     * @param dp 尺寸（dp）
     * @return 像素尺寸（px）
     */
    public final int dipToPx(float dp) {
        // Without a context (for example after destroy) the dp value is returned truncated, not
        // scaled.
        if (context == null) {
            return (int) dp;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 8dp at density 2.75 gives 22.0 + 0.5 = 22.5,
        // which truncates to 22; 3dp gives 8.25 + 0.5 = 8.75, which truncates to 8.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 检测并执行广告曝光上报
     * @param container 容器视图
     */
    public final void checkExposure(View container) {
        // The container can fire onExposed many times; once exposed is true, later calls return
        // here, so exposure is reported once.
        if (destroyed || !bound || exposed || nativeDataRef == null) return;
        // A video ad with no media view reports a render failure and leaves exposed false, so
        // clicks stay blocked until bindMediaView supplies a view and the container fires again.
        if (getAdPatternType() == PATTERN_TYPE_NATIVE_VIDEO && !videoViewBound) {
            notifyRenderFail(71010, "视频广告未绑定 videoView，不触发曝光");
            return;
        }
        // exposed is set only when the data reference accepts the exposure; a false return leaves
        // the next container callback free to try again.
        if (nativeDataRef.onExposure(container)) {
            exposed = true;
            if (eventListener != null) {
                eventListener.onADExposed();
            }
            AdLogger.info("IFLY_AD_SDK", "广告曝光（通过容器触发）");
        }
    }

    /**
     * 触发页面关闭事件
     */
    public final void notifyAdClosed() {
        if (eventListener != null) {
            eventListener.onADClosed();
        }
    }

    /**
     * 摇一摇点击处理
     * 处理传感器摇晃事件，上报摇一摇点击
     */
    public final void handleShake() {
        // This return comes before the try, so the finally below does not run: the sensor stays
        // registered and a later sensor event can try again once interaction is allowed.
        if (!canInteract()) return;
        try {
            boolean allowShake = false;
            // is_shaking_allowed is read again at report time, so a shake is dropped if the
            // parameter is false.
            if (nativeDataRef.getParams() != null) {
                allowShake = nativeDataRef.getParams().getBooleanParam("is_shaking_allowed");
            }
            if (allowShake) {
                AdLogger.info("IFLY_AD_SDK", "onAdShake");
                // The readings are copied into a new array so later sensor events writing
                // shakeValues cannot change the payload already passed to onClick.
                int[] shakeArea = new int[]{shakeValues[0], shakeValues[1], shakeValues[2]};
                // Shake clicks report the container as the clicked view and -999 for all four
                // touch coordinates, because no touch took place.
                nativeDataRef.onClick(adContainer, INTERACTION_CLICK_AND_SHAKE, -999, -999, -999, -999, shakeArea);
                if (eventListener != null) eventListener.onADClicked(adContainer);
            }
        } catch (Exception e) {
            AdLogger.error("IFLY_AD_SDK", "onAdShake error: " + e.getMessage());
        } finally {
            // Runs after every attempt that passed canInteract, whether it was allowed, failed or
            // succeeded, so each registration yields at most one shake click. Registration happens
            // again only through visibility callbacks.
            unregisterShakeListener();
        }
    }

    /**
     * 注册三轴传感器监听
     * @param data 摇一摇配置，包含加速度阈值 acc
     */
    public final void registerShakeSensor(org.json.JSONObject data) {
        // Makes registration idempotent: a second call keeps the first listener and its threshold.
        if (sensorListener != null) {
            return; // 已经注册
        }
        if (sensorManager == null) {
            AdLogger.warn("IFLY_AD_SDK", "sensor manager is null!");
            return;
        }
        Sensor acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (acc == null) {
            AdLogger.warn("IFLY_AD_SDK", "accelerometer sensor is null!");
            return;
        }

        // The threshold comes from the config's "acc" value: {"acc":15} gives 15, and a missing
        // key or null config gives 10.
        int threshold = DEFAULT_ACC_THRESHOLD;
        if (data != null) {
            threshold = data.optInt("acc", DEFAULT_ACC_THRESHOLD);
        }
        AdLogger.info("IFLY_AD_SDK", "registerSensorListener threshold: " + threshold);

        final int accFinal = threshold;
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    // The environment is checked on every event; on an emulator or rooted device
                    // the first event removes the listener without reporting anything.
                    if (AdEnvironment.isEmulator(context) || AdEnvironment.isRooted(context)) {
                        unregisterShakeListener();
                        return;
                    }
                    int type = event.sensor.getType();
                    float[] values = event.values;
                    if (type == Sensor.TYPE_ACCELEROMETER) {
                        // One axis over the threshold is enough. With threshold 10 and readings
                        // (3.1, -11.4, 9.8), only y exceeds it, and the casts store (3, -11, 9)
                        // because int conversion truncates toward zero.
                        if ((Math.abs(values[0]) > accFinal || Math.abs(values[1]) > accFinal
                            || Math.abs(values[2]) > accFinal)) {
                            shakeValues[0] = (int) values[0];
                            shakeValues[1] = (int) values[1];
                            shakeValues[2] = (int) values[2];
                            handleShake();
                        }
                    }
                } catch (Throwable e) {
                    AdLogger.error("IFLY_AD_SDK", "onSensorChanged error: " + e.getMessage());
                }
            }
            @Override
            public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {}
        };
        // SENSOR_DELAY_NORMAL is the slowest standard delivery rate, which is enough for spotting
        // a shake.
        sensorManager.registerListener(sensorListener, acc, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    /**
     * 设置原生广告事件监听器
     * @param listener 事件监听器
     */
    public void setNativeAdEventListener(IFLYNativeAdEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * 绑定媒体视图
     * @param mediaView 媒体视图
     * @param listener 媒体事件监听器（可传 null）
     */
    public void bindMediaView(IFLYMediaView mediaView, IFLYNativeAdMediaListener listener) {
        // After destroy this only notifies the listener and returns, leaving the earlier media
        // view and flag unchanged.
        if (destroyed) {
            notifyRenderFail(71002, "广告已销毁，不能绑定媒体视图");
            return;
        }
        this.mediaView = mediaView;
        // Only a non-null view on a video-pattern ad sets the flag; passing null clears it, which
        // then blocks exposure in checkExposure.
        videoViewBound = mediaView != null && getAdPatternType() == PATTERN_TYPE_NATIVE_VIDEO;
        if (mediaView != null && nativeDataRef != null) {
            if (getAdPatternType() == PATTERN_TYPE_NATIVE_VIDEO) {
                // Video ads always get the wrapped listener, so tracking URLs are reported even
                // when the caller passes null.
                mediaView.setVideoData(this.context, nativeDataRef, wrapMediaListener(listener));
            } else {
                mediaView.setImageData(this.context, nativeDataRef);
            }
        }
    }

    /**
     * 绑定广告到视图
     * @param context 上下文
     * @param container 容器视图
     * @param view 未使用
     * @param clickableViews 可点击视图列表
     * @param preClickableViews 自定义可点击视图列表（可选）
     */
    public void bindAdToView(
        android.content.Context context,
        IFLYNativeAdContainer container,
        android.view.View view,
        java.util.List<android.view.View> clickableViews,
        java.util.List<android.view.View> preClickableViews
    ) {
        // This overload ignores its view argument and passes null for renderViews, closeView and
        // mediaView.
        bindAdToView(context, container, null, clickableViews, null, null, preClickableViews);
    }

    /**
     * 绑定广告到视图（支持动态布局）
     * @param context 上下文
     * @param container 容器视图
     * @param renderViews 渲染视图列表（可选）
     * @param clickableViews 可点击视图列表
     * @param closeView 关闭按钮视图（可选）
     * @param mediaView 媒体视图（视频广告必需）
     */
    public void bindAdToView(
        android.content.Context context,
        IFLYNativeAdContainer container,
        java.util.List<android.view.View> renderViews,
        java.util.List<android.view.View> clickableViews,
        android.view.View closeView,
        IFLYMediaView mediaView
    ) {
        // Delegates with no custom clickable views.
        bindAdToView(context, container, renderViews, clickableViews, closeView, mediaView, null);
    }

    /**
     * 绑定广告到视图（支持动态布局）
     * @param context 上下文
     * @param container 容器视图，作为广告的根容器
     * @param renderViews 渲染视图列表（可选），列表中view必须是container的子视图
     * @param clickableViews 可点击视图列表，列表中view必须是container的子视图
     * @param closeView 可选，关闭按钮（可传 null）
     * @param mediaView 媒体视图（视频广告必需）
     * @param preClickableViews（可选）, 自定义可点击视图列表, 可传null
     */
    public void bindAdToView(
        android.content.Context context,
        IFLYNativeAdContainer container,
        java.util.List<android.view.View> renderViews,
        java.util.List<android.view.View> clickableViews,
        android.view.View closeView,
        IFLYMediaView mediaView,
        java.util.List<android.view.View> preClickableViews
    ) {
        // 绑定状态检查
        if (destroyed) {
            // A destroyed object only notifies and returns, while every later failure both
            // notifies and throws IllegalArgumentException.
            notifyRenderFail(71002, "广告已销毁，不能再次绑定");
            return;
        }
        if (container == null) {
            AdLogger.error("IFLY_AD_SDK", "bindAdToView 失败：container 不能为 null！");
            notifyRenderFail(71010, "bindAdToView 失败：container 不能为 null！");
            throw new IllegalArgumentException("bindAdToView 失败：container 不能为 null！");
        }
        if (clickableViews == null || clickableViews.isEmpty()) {
            AdLogger.error("IFLY_AD_SDK", "bindAdToView 失败：clickableViews 不能为空！");
            notifyRenderFail(71010, "bindAdToView 失败：clickableViews 不能为空！");
            throw new IllegalArgumentException("bindAdToView 失败：clickableViews 不能为空！");
        }

        // 校验广告素材是否完整
        if (!hasCompleteMaterials()) {
            AdLogger.error("IFLY_AD_SDK", "bindAdToView 失败：广告素材不完整！");
            notifyRenderFail(71011, "bindAdToView 失败：广告素材不完整！");
            throw new IllegalArgumentException("bindAdToView 失败：广告素材不完整！");
        }

        if (getAdPatternType() == PATTERN_TYPE_NATIVE_VIDEO) {
            // For video, either the mediaView argument or one set earlier through bindMediaView is
            // enough.
            if (mediaView == null && this.mediaView == null) {
                AdLogger.error("IFLY_AD_SDK", "bindAdToView 失败：视频广告必须绑定 videoView！");
                notifyRenderFail(71010, "bindAdToView 失败：视频广告必须绑定 videoView！");
                throw new IllegalArgumentException("bindAdToView 失败：视频广告必须绑定 videoView！");
            }
            if (mediaView != null) {
                // Bound with a null delegate, so only the tracking reports from the wrapper take
                // effect for this view.
                bindMediaView(mediaView, null);
            }
        }

        // Rebinding to a different container first detaches the old one (shake listener, tip,
        // visibility listener, close listener, video); rebinding to the same container skips this.
        if (bound && this.adContainer != container) {
            unbindAd();
        }
        // adContainer must be set before addShakeTip and the click listeners run, because both
        // read it.
        this.adContainer = container;
        this.closeView = closeView;
        bound = true;

        // Render views are only checked for membership; they get no listener.
        checkViewsInContainer(renderViews, container, "renderView");
        // Each clickable view is validated and then gets its listener in list order, so views
        // before a failing one keep their listeners when the exception is thrown.
        bindClickableViews(clickableViews, container, false);
        if (preClickableViews != null) {
            bindClickableViews(preClickableViews, container, true);
        }

        if (closeView != null) {
            if (!isViewInContainer(closeView, container)) {
                AdLogger.error("IFLY_AD_SDK", "bindAdToView 失败：closeView 不在 container 中！");
                notifyRenderFail(71010, "bindAdToView 失败：closeView 不在 container 中！");
                throw new IllegalArgumentException("bindAdToView 失败：closeView 不在 container 中！");
            }
            // Closing notifies the listener and unbinds but does not destroy, so the ad can be
            // bound again.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    notifyAdClosed();
                    unbindAd();
                }
            });
        }

        // 添加视觉提示并注册可见性监听
        addShakeTip();
        // Exposure is not reported synchronously: it happens later through the container's
        // visibility callbacks registered here.
        registerVisibilityListener(container);
    }
    
    /**
     * 解绑广告，释放相关资源
     */
    public void unbindAd() {
        // Does not reset exposed or the video flags and keeps adContainer and mediaView
        // references; the media view is only stopped. destroy relies on this before it releases
        // the rest.
        unregisterShakeListener();
        removeTipView();
        if (adContainer != null) {
            adContainer.setVisibilityListener(null);
            adContainer.setEnableVisibilityCheck(false);
        }
        if (closeView != null) {
            closeView.setOnClickListener(null);
            closeView = null;
        }
        if (mediaView != null) {
            mediaView.stopVideo();
        }
        bound = false;
        AdLogger.info("IFLY_AD_SDK", "IFLYNativeAdUnifiedData unbindAd");
    }
    
    /**
     * 检查数据是否有效（广告数据有效且素材完整）
     * @return true-数据有效，false-数据无效
     */
    public boolean isValid() {
        // Returns false after destroy or without ad data; otherwise the answer is the
        // pattern-specific material check.
        if (destroyed || nativeDataRef == null || currentAdData() == null) return false;
        return hasCompleteMaterials();
    }
    
    /**
     * 销毁数据对象，僵尸数据不会回调
     */
    public void destroy() {
        // Repeated calls are no-ops once destroyed is set.
        if (destroyed) return;
        destroyed = true;
        // Unbinding runs before the fields are set to null because it needs adContainer, closeView
        // and mediaView to detach listeners and stop playback.
        unbindAd();
        if (nativeDataRef != null) {
            nativeDataRef.destroy();
            nativeDataRef = null;
        }
        if (mediaView != null) {
            mediaView.release();
            mediaView = null;
        }
        nativeDataRef = null;
        eventListener = null;
        adContainer = null;
        // With context set to null, dipToPx falls back to raw values and addShakeTip returns
        // early.
        context = null;
        AdLogger.info("IFLY_AD_SDK", "IFLYNativeAdUnifiedData destroyed");
    }
    public final AdCardInfo currentAdData() {
        return nativeDataRef != null ? nativeDataRef.getAdData() : null;
    }

    /**
     * The video controls do nothing unless a media view is bound and the ad is of the video
     * pattern.
     */
    public void startVideo() {

        if (mediaView != null && getAdPatternType() == PATTERN_TYPE_NATIVE_VIDEO) {
            mediaView.startVideo();
        }
    }

    public void stopVideo() {
        if (mediaView != null && getAdPatternType() == PATTERN_TYPE_NATIVE_VIDEO) {
            mediaView.stopVideo();
        }
    }

    public void pauseVideo() {
        if (mediaView != null && getAdPatternType() == PATTERN_TYPE_NATIVE_VIDEO) {
            mediaView.pauseVideo();
        }
    }

    public void setVideoMute(boolean mute) {
        if (mediaView != null && getAdPatternType() == PATTERN_TYPE_NATIVE_VIDEO) {
            mediaView.setVideoMute(mute);
        }
    }

    /**
     * Unlike the controls above, this does not check the pattern; it returns 0 only when no media
     * view is bound.
     */
    public int getVideoDuration() {
        if (mediaView != null) {
            return mediaView.getVideoDuration();
        }
        return 0;
    }

    public NativeDataRef getNativeDataRef() {
        return nativeDataRef;
    }

    /**
     * After destroy these getters return fallbacks: an empty string, null, 0 or the default button
     * text.
     */
    public AdImage getAdIcon() { return nativeDataRef != null ? nativeDataRef.getAdIcon() : null; }
    public String getDesc() { return nativeDataRef != null ? nativeDataRef.getDesc() : ""; }
    public String getTitle() { return nativeDataRef != null ? nativeDataRef.getTitle() : ""; }
    public String getAdSourceIcon() { return nativeDataRef != null ? nativeDataRef.getAdData().adSourceIcon : null; }
    public String getButtonText() { return nativeDataRef != null ? nativeDataRef.getCtatext() : "查看详情"; }
    public String getAdSourceMark() { return nativeDataRef != null ? nativeDataRef.getAdSourceMark() : ""; }
    public String getBrand() { return nativeDataRef != null ? nativeDataRef.getBrand() : ""; }
    public String getContent() { return nativeDataRef != null ? nativeDataRef.getContent() : ""; }
    public AdImage getAdImg() { return nativeDataRef != null ? nativeDataRef.getAdImg() : null; }
    public List<AdImage> getAdImgList() { return nativeDataRef != null ? nativeDataRef.getAdImgList() : null; }
    public double getPrice() { return nativeDataRef != null ? nativeDataRef.getPrice() : 0; }

    /**
     * 获取广告的图片宽度
     * @return 图片宽度（像素）
     */
    public int getPictureWidth() {
        AdImage image = getAdImg();
        return image != null ? image.getWidth() : 0;
    }

    /**
     * 获取广告的图片高度
     * @return 图片高度（像素）
     */
    public int getPictureHeight() {
        AdImage image = getAdImg();
        return image != null ? image.getHeight() : 0;
    }

    /**
     * Reads "width" from the ad's videoInfo JSON; a missing key, missing videoInfo or missing ad
     * data gives 0.
     */
    public int getVideoWidth() {
        AdCardInfo adData = currentAdData();
        if (adData != null && adData.videoInfo != null) {
            return adData.videoInfo.optInt("width");
        }
        return 0;
    }

    public int getVideoHeight() {
        AdCardInfo adData = currentAdData();
        if (adData != null && adData.videoInfo != null) {
            return adData.videoInfo.optInt("height");
        }
        return 0;
    }

    public String getVideoUrl() {
        AdCardInfo adData = currentAdData();
        if (adData != null && adData.videoInfo != null) {
            return adData.videoInfo.optString("url");
        }
        return "";
    }

    // 视频封面复用广告图片 URL
    public String getVideoCoverUrl() {
        return getImgUrl();
    }

    /**
     * Truncates the price: a price of 12.9 gives 12.
     */
    public int getECPM() { return nativeDataRef != null ? (int) nativeDataRef.getPrice() : 0; }

    public String getImgUrl() {
        return nativeDataRef != null ? nativeDataRef.getImgUrl() : "";
    }

    public String getIconUrl() {
        return nativeDataRef != null ? nativeDataRef.getIconUrl() : "";
    }

    /**
     * 获取应用名称
     * @return 应用名称，不可用时返回空字符串
     */
    public String getAppName() {
        if (nativeDataRef == null) return "";
        return nativeDataRef.getAppName();
    }

    public double getAppSize() {
        if (nativeDataRef == null) return 0.0;
        return nativeDataRef.getAppSize();
    }

    public String getAppVer() {
        if (nativeDataRef == null) return "";
        return nativeDataRef.getAppVer();
    }

    public String getDevelopName() {
        if (nativeDataRef == null) return "";
        return nativeDataRef.getDevelopName();
    }

    public String getFunctionDescUrl() {
        if (nativeDataRef == null) return "";
        return nativeDataRef.getFunctionDescUrl();
    }

    public String getPermissionInfoUrl() {
        if (nativeDataRef == null) return "";
        return nativeDataRef.getPermissionInfoUrl();
    }

    public String getPrivacyUrl() {
        if (nativeDataRef == null) return "";
        return nativeDataRef.getPrivacyUrl();
    }

    /**
     * 根据模板 ID 判断广告类型，未知模板时按素材推断
     * @return 广告类型，0 = 未知，1 = 大图，2 = 双图，3 = 组图，4 = 视频
     */
    public int getAdPatternType() {
        // Known template IDs decide the type directly; any other ID falls back to the materials.
        // For example, ID 99 with no videoInfo and non-empty image1 and image3 counts 2 images and
        // returns the two-image type. The two-image type is only reachable through this fallback.
        if (nativeDataRef == null) {
            return 0;
        }
        try {
            AdCardInfo adData = nativeDataRef.getAdData();
            if (adData == null) {
                return 0;
            }
            int templateId = adData.templateId;
            switch (templateId) {
                case 13:
                case 48:
                case 5:
                    return PATTERN_TYPE_NATIVE_VIDEO;
                case 7:
                case 6:
                case 11:
                    return PATTERN_TYPE_NATIVE_1IMAGE;
                case 10:
                    return PATTERN_TYPE_NATIVE_3IMAGE;
                default:
                    break;
            }

            AdLogger.info("IFLY_AD_SDK", "Unknown template_id: " + templateId + ", using fallback logic");

            // In the fallback, non-empty video info wins over any number of images.
            if (adData.videoInfo != null && adData.videoInfo.length() > 0) {
                return PATTERN_TYPE_NATIVE_VIDEO;
            }

            int imageCount = 0;
            if (adData.image1 != null && adData.image1.length() > 0) {
                imageCount++;
            }
            if (adData.image2 != null && adData.image2.length() > 0) {
                imageCount++;
            }
            if (adData.image3 != null && adData.image3.length() > 0) {
                imageCount++;
            }

            switch (imageCount) {
                case 1:
                    return PATTERN_TYPE_NATIVE_1IMAGE;
                case 2:
                    return PATTERN_TYPE_NATIVE_2IMAGE;
                case 3:
                    return PATTERN_TYPE_NATIVE_3IMAGE;
                default:
                    return PATTERN_TYPE_UNKNOWN;
            }
        } catch (Exception e) {
            // Any exception while reading the ad data is logged and treated as the unknown type,
            // 0.
            AdLogger.info("IFLY_AD_SDK", "getAdPatternType error: " + e.getMessage());
            return 0;   
        }
    }

    /**
     * 判断广告素材是否完整
     * @return true-素材完整，false-素材不完整
     */
    public final boolean hasCompleteMaterials() {
        // Single- and two-image ads need only the main image URL. Video needs a video URL plus
        // that image URL as its cover. Three-image ads need the first three list entries, each
        // with a non-empty URL. The unknown type always fails.
        AdCardInfo adData = currentAdData();
        if (adData == null) return false;
        int type = getAdPatternType();
        switch (type) {
            case PATTERN_TYPE_NATIVE_1IMAGE:
            case PATTERN_TYPE_NATIVE_2IMAGE:
                return !android.text.TextUtils.isEmpty(getImgUrl());
            case PATTERN_TYPE_NATIVE_VIDEO:
                JSONObject videoInfo = adData.videoInfo;
                return videoInfo != null
                        && !android.text.TextUtils.isEmpty(videoInfo.optString("url"))
                        && !android.text.TextUtils.isEmpty(getImgUrl());
            case PATTERN_TYPE_NATIVE_3IMAGE:
                List<AdImage> imgList = getAdImgList();
                if (imgList == null || imgList.size() < 3) return false;
                return imgList.get(0) != null && !android.text.TextUtils.isEmpty(imgList.get(0).getUrl())
                    && imgList.get(1) != null && !android.text.TextUtils.isEmpty(imgList.get(1).getUrl())
                    && imgList.get(2) != null && !android.text.TextUtils.isEmpty(imgList.get(2).getUrl());
            default:
                return false;
        }
    }

    /**
     * 包装媒体监听器
     * 在视频开始/暂停/恢复/完成/停止时上报对应追踪 Url，并转发给外部监听器
     * @param delegate 外部监听器（可为 null）
     */
    public final IFLYNativeAdMediaListener wrapMediaListener(IFLYNativeAdMediaListener delegate) {
        // Every callback is forwarded when a delegate exists, and tracking is reported before
        // forwarding. Start and complete report once per object; pause, resume and stop report on
        // every call.
        return new IFLYNativeAdMediaListener() {
            @Override
            public void onVideoClicked() {
                if (delegate != null) {
                    delegate.onVideoClicked();
                }
            }

            @Override
            public void onVideoCompleted() {
                if (!videoCompleted) {
                    videoCompleted = true;
                    reportTrackUrls("complete_urls");
                }
                if (delegate != null) {
                    delegate.onVideoCompleted();
                }
            }

            @Override
            public void onVideoError(AdError error) {
                if (delegate != null) {
                    delegate.onVideoError(error);
                }
            }

            @Override
            public void onVideoInit() {
                if (delegate != null) {
                    delegate.onVideoInit();
                }
            }

            @Override
            public void onVideoLoaded(int videoDuration) {
                if (delegate != null) {
                    delegate.onVideoLoaded(videoDuration);
                }
            }

            @Override
            public void onVideoLoading() {
                if (delegate != null) {
                    delegate.onVideoLoading();
                }
            }

            @Override
            public void onVideoPause() {
                reportTrackUrls("pause_urls");
                if (delegate != null) {
                    delegate.onVideoPause();
                }
            }

            @Override
            public void onVideoReady() {
                if (delegate != null) {
                    delegate.onVideoReady();
                }
            }

            @Override
            public void onVideoResume() {
                reportTrackUrls("resume_urls");
                if (delegate != null) {
                    delegate.onVideoResume();
                }
            }

            @Override
            public void onVideoStart() {
                if (!videoStarted) {
                    videoStarted = true;
                    reportTrackUrls("start_urls");
                }
                if (delegate != null) {
                    delegate.onVideoStart();
                }
            }

            @Override
            public void onVideoStop() {
                // A stop reports the close_linear_urls key.
                reportTrackUrls("close_linear_urls");
                if (delegate != null) {
                    delegate.onVideoStop();
                }
            }
        };
    }

    /**
     * 上报指定事件的视频追踪 Url
     * @param eventName 事件名称，如 start_urls/pause_urls/resume_urls/complete_urls/close_linear_urls
     */
    public final void reportTrackUrls(String eventName) {
        // A missing ad, missing trackUrls object or missing event key returns silently; otherwise
        // the whole URL array for that event is handed to the sender.
        AdCardInfo adData = currentAdData();
        if (adData == null || adData.trackUrls == null) {
            return;
        }
        JSONArray eventUrls = adData.trackUrls.optJSONArray(eventName);
        if (eventUrls == null) {
            return;
        }
        AdUrlSender.send(eventUrls);
    }

    /**
     * A null list is accepted. A null entry fails isViewInContainer and so throws like any view
     * outside the container.
     */
    public final void checkViewsInContainer(List<View> views, IFLYNativeAdContainer container, String viewType) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (!isViewInContainer(view, container)) {
                String errorMsg = "bindAdToView 失败：" + viewType + " 不在 container 中！";
                AdLogger.error("IFLY_AD_SDK", errorMsg);
                notifyRenderFail(71010, errorMsg);
                throw new IllegalArgumentException(errorMsg);
            }
        }
    }

    /**
     * The list must be non-null: bindAdToView rejects null clickableViews and skips null
     * preClickableViews. isCustom only changes the error text.
     */
    public final void bindClickableViews(List<View> views, IFLYNativeAdContainer container, boolean isCustom) {
        for (View view : views) {
            if (!isViewInContainer(view, container)) {
                String viewType = isCustom ? "customClickableView" : "clickableView";
                String errorMsg = "bindAdToView 失败：" + viewType +
                        " (" + (view != null ? view.getClass().getSimpleName() : "null") +
                        ") 不在 container 中！";
                AdLogger.error("IFLY_AD_SDK", errorMsg);
                notifyRenderFail(71010, errorMsg);
                throw new IllegalArgumentException(errorMsg);
            }
            bindClickListener(view);
        }
    }

    /**
     * Walks up the parent chain. A TextView inside a LinearLayout inside the container matches on
     * the second step up. The walk stops when a parent is not a View, such as a detached view's
     * null parent or the window root, and then returns false with a warning.
     */
    public final boolean isViewInContainer(View view, ViewGroup container) {
        if (view == null || container == null) {
            return false;
        }
        if (view == container) {
            return true;
        }
        View parent = view;
        while (parent != null) {
            if (parent == container) {
                return true;
            }
            if (!(parent.getParent() instanceof View)) {
                break;
            }
            parent = (View) parent.getParent();
        }
        AdLogger.warn("IFLY_AD_SDK", "⚠️ View (" +
                view.getClass().getSimpleName() + ") 不在 container (" +
                container.getClass().getSimpleName() + ") 中");
        return false;
    }

    /**
     * Render failures are dropped silently when no listener is set.
     */
    public final void notifyRenderFail(int code, String message) {
        if (eventListener != null) {
            eventListener.onADRenderFail(new AdError(code, message));
        }
    }

    /**
     * 绑定单个点击视图到广告
     * @param view 需要绑定点击事件的视图
     */
    public final void bindClickListener(final android.view.View view) {
        // setOnClickListener replaces any listener the host app had already set on this view.
        if (view == null || nativeDataRef == null) return;
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                // Clicks before exposure, after unbinding or on an emulator or rooted device are
                // ignored.
                if (!canInteract()) return;
                IFLYNativeAdContainer.TouchPosition tp;
                if (adContainer != null) {
                    tp = adContainer.getTouchPosition();
                } else {
                    // Without a container, a fresh TouchPosition is used, which reports its
                    // default coordinates.
                    tp = new IFLYNativeAdContainer.TouchPosition();
                }
                // Plain clicks pass a zero-filled three-element array where shake clicks pass axis
                // readings.
                int[] extras = new int[3];
                nativeDataRef.onClick(v, INTERACTION_CLICK, tp.getDownX(), tp.getDownY(), tp.getUpX(), tp.getUpY(), extras);
                if (eventListener != null) eventListener.onADClicked(v);
            }
        });
    }

    /**
     * 检查广告是否可以进行交互（点击、摇一摇）
     * @return true-可以交互，false-不可交互
     *         条件：广告未销毁、已绑定、已曝光
     */
    public final boolean canInteract() {
        // destroyed is tested first, so after destroy the environment checks never run with the
        // null context. The environment is checked on every call rather than cached.
        return !destroyed && bound && exposed && nativeDataRef != null
                && !AdEnvironment.isEmulator(context)
                && !AdEnvironment.isRooted(context);
    }

    /**
     * 注销三轴传感器监听
     * 清理传感器资源，避免内存泄漏
     */
    public final void unregisterShakeListener() {
        // sensorListener is set to null only after unregistering succeeds, so a failed attempt can
        // be retried later.
        if (sensorManager == null || sensorListener == null) return;
        try {
            sensorManager.unregisterListener(sensorListener);
            sensorListener = null;
            AdLogger.info("IFLY_AD_SDK", "传感器监听已注销");
        } catch (Exception e) {
            AdLogger.error("IFLY_AD_SDK", "unregisterSensorListener error: " + e.getMessage());
        }
    }
    
    /**
     * 检查并注册摇一摇监听器
     * 摇一摇广告类型且容器可见时注册监听器
     */
    public final void registerShakeListener() {
        // Every precondition is checked on every visibility event, so unbinding or destroying also
        // stops re-registration.
        if (nativeDataRef == null || destroyed || !bound || adContainer == null || AdEnvironment.isEmulator(context) || AdEnvironment.isRooted(context)) {
            return;
        }
        try {
            AdCardInfo asdData = nativeDataRef.getAdData();
            if (asdData == null) {
                return;
            }
            boolean allowShake = false;
            if (nativeDataRef.getParams() != null) {
                allowShake = nativeDataRef.getParams().getBooleanParam("is_shaking_allowed");
            }
            if (!allowShake) {
                AdLogger.info("IFLY_AD_SDK", "shaking not allowed");
                return;
            }
            int pattern = asdData.interactionType;
            // Repeats the interaction-type check of isShakeTemplate, then registers only while the
            // container reports the ad as visible.
            if (pattern == INTERACTION_CLICK_AND_SHAKE || pattern == INTERACTION_CLICK_SHAKE_AND_SLIDE) {
                if (adContainer.isAdVisible()) {
                    registerShakeSensor(asdData.shakeConfig);
                }
            }
        } catch (Exception e) {
            AdLogger.error("IFLY_AD_SDK", "checkAndRegisterShakeListener error: " + e.getMessage());
        }
    }

    /**
     * 判断是否为摇一摇广告类型
     * 通过广告数据中的交互样式字段判断
     * @return true-摇一摇广告，false-非摇一摇广告
     */
    public final boolean isShakeTemplate() {
        // Shake-enabled means interaction type 2 or 4; type 3 does not count.
        AdCardInfo adData = currentAdData();
        if (adData == null) return false;
        int pattern = adData.interactionType;
        // 点击和摇一摇、点击、摇一摇、滑动动作组合
        return pattern == INTERACTION_CLICK_AND_SHAKE || pattern == INTERACTION_CLICK_SHAKE_AND_SLIDE;
    }

    /**
     * 注册容器可见性监听
     * 可见时检测曝光并按需注册摇一摇监听，不可见时注销摇一摇监听
     * @param container 原生广告容器视图
     */
    public final void registerVisibilityListener(IFLYNativeAdContainer container) {
        // 使用 IFLYNativeAdContainer 的高级可见性检测方案
        AdLogger.info("IFLY_AD_SDK", "使用 IFLYNativeAdContainer 的自动曝光检测");

        // 启用容器的可见性检测
        container.setEnableVisibilityCheck(true);

        // 设置容器可见性变化监听器
        container.setVisibilityListener(new IFLYNativeAdContainer.VisibilityListener() {
            // Fires whenever the container judges the ad visible; checkExposure makes repeats
            // harmless.
            @Override
            public void onExposed() {
                // 容器检测到可见，检测曝光
                checkExposure(container);
            }

            @Override
            public void onVisibilityChanged2(boolean visible) {
                AdLogger.info("IFLY_AD_SDK", "广告容器可见性: " + visible);
                // Visible shake ads register the sensor, which is idempotent; any invisible state
                // removes it; visible non-shake ads do nothing.
                if (visible && isShakeTemplate()) {
                    // 容器变为可见，检查摇一摇监听
                    registerShakeListener();
                } else if (!visible) {
                    // 容器变为不可见，注销摇一摇监听
                    unregisterShakeListener();
                }
            }
        });

        // 初始化时立即检测一次摇一摇监听
        container.post(new Runnable() {
            // Posted to the container's message queue so the check runs after the binding call
            // returns, catching an ad that is already visible before any visibility change
            // arrives.
            @Override
            public void run() {
                if (container.isAdVisible()) {
                    if (isShakeTemplate()) {
                        registerShakeListener();
                    }
                }
            }
        });
    }

    /**
     * 添加摇一摇广告视觉提示框
     * 在容器右下角显示半透明提示框
     */
    public final void addShakeTip() {
        // 如果提示框已存在，先移除
        removeTipView();

        // 检查是否为摇一摇广告
        if (!isShakeTemplate() || adContainer == null || context == null) {
            // Removal happens before this check, so rebinding a non-shake ad clears an old tip
            // without adding a new one.
            return;
        }

        TextView tip = new TextView(context);
        tip.setText("摇一摇查看详情");
        tip.setTextSize(11);
        tip.setTextColor(android.graphics.Color.WHITE);
        tip.setGravity(android.view.Gravity.CENTER);
        // At density 2, this gives 16px horizontal and 8px vertical padding.
        int paddingHorizontal = dipToPx(8);
        int paddingVertical = dipToPx(4);
        tip.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        // Alpha 0x99 is 153 of 255, about 60% opaque black, as the comment says.
        bg.setColor(0x99000000); // 半透明黑色
        bg.setCornerRadius(dipToPx(3));
        tip.setBackground(bg);
        // Not clickable, so taps on the tip are not consumed by it.
        tip.setClickable(false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Places the tip in the bottom-right corner with an 8dp margin on every side.
        lp.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;
        int margin = dipToPx(8);
        lp.setMargins(margin, margin, margin, margin);
        adContainer.addView(tip, lp);
        // Kept so removeTipView can detach it on rebind or unbind.
        tipView = tip;
    }

    /**
     * 移除摇一摇提示框视图
     * 清理提示框资源，避免内存泄漏
     */
    public final void removeTipView() {
        // Detaches the tip from whatever parent it now has. The field is cleared even when the tip
        // has no parent.
        if (tipView != null && tipView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
        }
        tipView = null;
    }
}
