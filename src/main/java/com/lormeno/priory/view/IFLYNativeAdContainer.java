/*
 * Tracks whether this frame, the host of a native ad, has been on screen long enough to count as
 * an exposure, and records where touches go down and up. Attaching registers scroll and
 * global-layout listeners on the view tree; those events and changes to this frame's own
 * visibility call checkExposure, which reports visibility to the VisibilityListener and starts or
 * stops a self-reposting timer task. The task calls onExposed once at least half the frame's area
 * has been found visible on runs spanning 200 ms, then sets exposed so checking stops. Detaching
 * or destroy stops the timer, and resetExposure allows a new exposure.
 */
package com.lormeno.priory.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.common.AdLogger;

/**
 * 原生广告容器，包含曝光判断的能力
 */
public class IFLYNativeAdContainer extends FrameLayout {

    private static final String TAG = "IFLYNativeAdContainer";
    /**
     * Compared with >=, so exactly half counts; e.g. a 1080x600 frame whose visible rect is
     * 1080x300 gives a ratio of 0.5 and passes.
     */
    private static final float EXPOSURE_THRESHOLD = 0.5f; // 曝光面积阈值（默认50%）
    /**
     * Measured from the first timer run that saw enough of the frame; with 100 ms reposts that
     * means at least three runs: the first sets the start time, and later runs at about 100 and
     * 200 ms reach the threshold.
     */
    private static final long EXPOSURE_DURATION_THRESHOLD = 200; // 曝光持续时间（默认200ms）

    /**
     * Set by triggerExposure; while true, startExposureCheck does nothing and the timer task stops
     * rescheduling, and only resetExposure clears it.
     */
    public boolean exposed = false;
    public VisibilityListener visibilityListener;

    /**
     * When false, startExposureCheck returns early so no exposure can fire, though checkExposure
     * still reports visibility to the listener.
     */
    public boolean visibilityCheckEnabled = true;
    /**
     * Wall-clock time of the first visible timer run in the current streak; 0 means no streak, and
     * the paths that find the frame hidden write 0 back.
     */
    public long visibleStartTime = 0;

    /**
     * One instance reused for every gesture; recordTouch overwrites its fields in place, so a
     * caller holding it sees the latest gesture.
     */
    public final TouchPosition touchPosition = new TouchPosition();

    // 监听器引用（用于移除）
    public ViewTreeObserver.OnScrollChangedListener scrollListener; //滚动监听
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;  //全局布局监听引用
    public Runnable exposureCheckRunnable; //检查广告是否曝光的定时任务


    /**
     * Every constructor runs init so the listener objects exist before onAttachedToWindow
     * registers them.
     */
    public IFLYNativeAdContainer(Context context) {
        super(context);
        init();
    }

    public IFLYNativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IFLYNativeAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * 初始化
     */
    public final void init() {
        AdLogger.debug(TAG, "IFLYNativeAdContainer init");
        createListeners();
    }

    /**
     * 创建监听器
     */
    public final void createListeners() {
        // 曝光检测
        exposureCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // When not yet exposed and visible enough, the run starts or continues the timing
                // streak; otherwise it clears the streak and does not repost, so polling ends
                // until startExposureCheck is called again.
                if (!exposed && isVisibleEnough()) {
                    long currentTime = System.currentTimeMillis();
                    if (visibleStartTime == 0) {
                        visibleStartTime = currentTime;
                    }
                    long visibleDuration = currentTime - visibleStartTime;
                    if (visibleDuration >= EXPOSURE_DURATION_THRESHOLD) {
                        triggerExposure();
                    } else {
                        // Poll again in 100 ms while the streak is still short of the 200 ms
                        // threshold.
                        postDelayed(this, 100);
                    }
                } else {
                    visibleStartTime = 0;
                }
            }
        };

        // 滚动监听
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                checkExposure();
            }
        };

        // 全局布局监听
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout changes can resize or move the frame and so change its visible ratio.
                checkExposure();
            }
        };

    }

    /**
     * 销毁容器，清理资源
     */
    public void destroy() {
        AdLogger.debug(TAG, "destroy");
        // Observer listeners are removed in onDetachedFromWindow instead; clearing
        // visibilityListener also turns checkExposure into a no-op from here on.
        stopExposureCheck();
        visibilityListener = null;
        removeAllViews();
    }

    /**
     * 获取触摸位置
     */
    public TouchPosition getTouchPosition() {
        // Returns the live shared instance, not a snapshot.
        return touchPosition;
    }

    /**
     * 是否已曝光
     */
    public boolean hasExposed() {
        return exposed;
    }

    /**
     * 广告是否可见
     */
    public boolean isAdVisible() {
        return isVisibleEnough();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLogger.debug(TAG, "onAttachedToWindow");

        ViewTreeObserver observer = getViewTreeObserver();
        // Adding a listener to an observer that is no longer alive throws, hence the isAlive
        // check.
        if (observer != null && observer.isAlive()) {
            observer.addOnScrollChangedListener(scrollListener);
            observer.addOnGlobalLayoutListener(globalLayoutListener);
        }
        // Starts polling at once rather than waiting for the first scroll or layout event.
        startExposureCheck();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLogger.debug(TAG, "onDetachedFromWindow");

        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.removeOnScrollChangedListener(scrollListener);
            observer.removeGlobalOnLayoutListener(globalLayoutListener);
        }
        stopExposureCheck();
        visibleStartTime = 0;
        if (visibilityListener != null) {
            // Reports false directly, without measuring, because a detached view is not on screen.
            visibilityListener.onVisibilityChanged2(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs for touches headed to child views too, so taps on children are recorded; the super
        // call keeps normal dispatch.
        recordTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        recordTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback also fires for changes on ancestors; only changes on this frame itself are
        // handled here.
        if (changedView == this) {
            AdLogger.debug(TAG, "onVisibilityChanged: " + visibility);
            if (visibility == View.VISIBLE) {
                startExposureCheck();
            } else {
                stopExposureCheck();
                visibleStartTime = 0;
            }
            // Then re-measures, which can start or stop the check again based on the real
            // on-screen ratio.
            checkExposure();
        }
    }

    /**
     * 检查曝光
     */
    public final void checkExposure() {
        // With no listener set, scroll and layout events neither report nor start or stop polling.
        if (visibilityListener != null) {
            boolean visible = isVisibleEnough();
            visibilityListener.onVisibilityChanged2(visible);
            if (visible) {
                // Reposting replaces any pending run but keeps visibleStartTime, so repeated
                // scroll events do not restart the 200 ms count.
                startExposureCheck();
            } else {
                stopExposureCheck();
                visibleStartTime = 0;
            }
        }
    }


    /**
     * 判断是否可见
     */
    public final boolean isVisibleEnough() {
        // Cheap flag checks come first, and any failing one skips the rectangle math.
        if (getVisibility() != View.VISIBLE) return false;
        if (getWindowVisibility() != View.VISIBLE) return false;
        if (getAlpha() <= 0) return false;
        // isShown also requires every ancestor to be visible.
        if (!isShown()) return false;

        Rect rect = new Rect();
        // False when the frame is entirely clipped off screen.
        if (!getGlobalVisibleRect(rect)) return false;

        // Clipping shrinks rect; e.g. 400x300 visible of a 400x600 frame gives 120000 / 240000 =
        // 0.5.
        int visibleArea = rect.width() * rect.height();
        int totalArea = getWidth() * getHeight();

        // Before the first layout width or height is 0, and this guard keeps the division below
        // from running then.
        if (totalArea <= 0) return false;
        float visibleRatio = (float) visibleArea / totalArea;
        AdLogger.debug(TAG, "checkVisibility: visibleRatio=" + visibleRatio + ", threshold=" + EXPOSURE_THRESHOLD);

        return visibleRatio >= EXPOSURE_THRESHOLD;
    }


    /**
     * 开始曝光检测
     */
    public final void startExposureCheck() {
        if (exposed || !visibilityCheckEnabled) return;
        AdLogger.debug(TAG, "startExposureCheck");
        // Removing first keeps at most one pending copy of the task in the queue.
        removeCallbacks(exposureCheckRunnable);
        post(exposureCheckRunnable);
    }


    /**
     * 停止曝光检测
     */
    public final void stopExposureCheck() {
        AdLogger.debug(TAG, "stopExposureCheck");
        removeCallbacks(exposureCheckRunnable);
    }


    /**
     * 触发曝光
     */
    public final void triggerExposure() {
        // This guard makes onExposed fire at most once between resets.
        if (exposed) return;
        exposed = true;
        AdLogger.debug(TAG, "triggerExposure");
        if (visibilityListener != null) {
            visibilityListener.onExposed();
        }
        // The runnable would not repost anyway now that exposed is true; this also drops a run
        // already queued.
        stopExposureCheck();
    }

    /**
     * 重置曝光状态
     */
    public void resetExposure() {
        AdLogger.debug(TAG, "resetExposure");
        exposed = false;
        visibleStartTime = 0;
        // Restarts only when shown; otherwise a later visibility or attach event starts it.
        if (getVisibility() == View.VISIBLE && isShown()) {
            startExposureCheck();
        }
    }

    /**
     * 是否启用可见性检测
     */
    public void setEnableVisibilityCheck(boolean enable) {
        this.visibilityCheckEnabled = enable;
        if (!enable) {
            stopExposureCheck();
        } else if (getVisibility() == View.VISIBLE && isShown()) {
            startExposureCheck();
        }
    }

    /**
     * 设置可见性监听器
     */
    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    // 记录触摸信息
    public final void recordTouch(MotionEvent event) {
        // getX and getY are relative to this frame.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            TouchPosition.setDownX(touchPosition, event.getX());
            TouchPosition.setDownY(touchPosition, event.getY());
            // A new press clears the previous release point, so the up values stay 0 until this
            // gesture's release arrives.
            TouchPosition.setUpX(touchPosition, 0);
            TouchPosition.setUpY(touchPosition, 0);
            AdLogger.debug(TAG, "Touch DOWN: (" + TouchPosition.getDownX(touchPosition) + ", " + TouchPosition.getDownY(touchPosition) + ")");
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            TouchPosition.setUpX(touchPosition, event.getX());
            TouchPosition.setUpY(touchPosition, event.getY());
            AdLogger.debug(TAG, "Touch UP: (" + TouchPosition.getUpX(touchPosition) + ", " + TouchPosition.getUpY(touchPosition) + ")");
        }
    }

    /**
     * 曝光/可见状态回调接口
     */
    public interface VisibilityListener {
        /**
         * 曝光时回调（满足曝光阈值）
         */
        void onExposed();

        /**
         * 广告可见性变化回调
         * @param visible true=可见，false=不可见
         */
        void onVisibilityChanged2(boolean visible);
    }


    /**
     * 触摸位置记录类
     */
    public static class TouchPosition {
        /**
         * Written through the static setters below; all four start at 0.
         */
        public float downX, downY, upX, upY;

        public float getDownX() { return downX; }
        public float getDownY() { return downY; }
        public float getUpX() { return upX; }
        public float getUpY() { return upY; }

        @Override
        public String toString() {
            return "TouchPosition{" +
                    "downX=" + downX +
                    ", downY=" + downY +
                    ", upX=" + upX +
                    ", upY=" + upY +
                    '}';
        }

        /**
         * Static accessors mirror the instance getters and take the target instance explicitly.
         */
        public static float getDownX(TouchPosition position) { return position.downX; }
        public static float getDownY(TouchPosition position) { return position.downY; }
        public static float getUpX(TouchPosition position) { return position.upX; }
        public static float getUpY(TouchPosition position) { return position.upY; }

        /**
         * Each setter stores the value and returns it unchanged.
         */
        public static float setDownX(TouchPosition position, float downX) {
            position.downX = downX;
            return downX;
        }

        public static float setDownY(TouchPosition position, float downY) {
            position.downY = downY;
            return downY;
        }

        public static float setUpX(TouchPosition position, float upX) {
            position.upX = upX;
            return upX;
        }

        public static float setUpY(TouchPosition position, float upY) {
            position.upY = upY;
            return upY;
        }
    }
}
