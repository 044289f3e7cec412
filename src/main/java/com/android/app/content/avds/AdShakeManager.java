/*
 * Detects phone shakes from the accelerometer and reports each accepted shake through a CallBack.
 * A shake is reported either for whichever registered root view is focused and visible, or for a
 * single view-less registration gated by resume() and pause(). The singleton keeps one sensor
 * listener: every register call tears down the old one and builds a new listener bound to its
 * ShakeBean. Sensor events are processed on a private handler thread, where per-axis deltas are
 * filtered by direction, summed over a time window and compared with a threshold from the bean's
 * shakeRange. Enough passing windows trigger a vibration and onShake.
 */
package com.android.app.content.avds;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdShakeManager {
    private static final String TAG = "AdShakeManager";
    private final SensorManager mSensorMgr;
    private final Vibrator mVibrator;
    private CallBack mCallBack;
    /**
     * shakeRange of the bean chosen for the current sensor event, written on the handler thread
     * before each onShakeCallback; it must have at least four entries for detection to run.
     */
    private int[] mShakeRange;
    /**
     * Per-axis thresholds in hundredths, turned into one magnitude by calculateShakeThreshold; it
     * keeps its previous value when a new range has fewer than three entries.
     */
    private int[] mShakeThreshold;
    private float mTotalAcceleration;
    private int mShakeCount;
    private long mLastShakeTime;
    private long mFirstShakeTime;
    /**
     * Acceleration of the sample that last triggered onShake; reset to null on each register.
     */
    private float[] mShakeValues;

    private static AdShakeManager sAdShakeManager;
    private SensorEventListener mSensorEventListener;
    private long registerShakeTime;
    private long lastCallBackTime;
    private boolean hasRegister;
    private ShakeBean mShakeBean;
    private boolean resume;
    /**
     * Runs all sensor processing on the "shake" HandlerThread, so the detection counters are
     * updated from that thread; its pending posts are dropped when the sensor is unregistered.
     */
    private final Handler shakeHandler;

    // Shake detection parameters
    private static final float DIRECTION_THRESHOLD = 0.8f;
    /**
     * Number of passing windows needed for one shake. It is static and overwritten by
     * shakeRange[3] when that is positive, so the value carries into later registrations that omit
     * it.
     */
    private static int SHAKE_COUNT_THRESHOLD = 2;
    private static final long SHAKE_RESET_TIME = 2000;
    /**
     * Minimum milliseconds between two threshold evaluations; overwritten by shakeRange[4] when
     * positive and likewise kept for later registrations.
     */
    private static int SHAKE_WINDOW = 350;

    /**
     * Registered root views and their beans; a ConcurrentHashMap, so the handler thread can
     * iterate it while unRegister removes entries without a ConcurrentModificationException.
     */
    private final ConcurrentHashMap<View, ShakeBean> mShakeBeanMap = new ConcurrentHashMap<>();
    /**
     * Focus listener added per root view, kept so unRegister(View) can detach that exact listener.
     */
    private final Map<View, ViewTreeObserver.OnWindowFocusChangeListener> mListenerMap = new HashMap<>();
    /**
     * Previous accepted sample: seeded on the first sample after register and updated at the end
     * of each processed sample; mAccelerationDelta holds the difference from it.
     */
    private float[] mLastAcceleration = new float[3];
    private float[] mAccelerationDelta = new float[3];

    /**
     * Counts samples that passed the throttle; only even counts may evaluate the threshold, and it
     * wraps to zero once it reaches 100 at an evaluation.
     */
    private int onShakeCallbackCount = 0;
    /**
     * Start time of the current evaluation window; zero means the next sample seeds
     * mLastAcceleration.
     */
    private long shakeCallBackDiffTime = 0;
    /**
     * Time of the last sample that passed the 20 ms throttle; unlike the fields above it is not
     * reset by register.
     */
    private long shakeCallBackDiffTime2 = 0;

    /**
     * Accepts only arrays of at least three entries and holds the reference, so shorter or null
     * input leaves the earlier threshold in place.
     */
    public void setShakeThreshold(int[] shakeRange) {
        if (shakeRange != null && shakeRange.length >= 3) {
            mShakeThreshold = shakeRange;
        }
    }

    /**
     * Returns 15 when no usable thresholds are set; otherwise returns the Euclidean length of the
     * three entries, each scaled by 1/100.
     */
    private float calculateShakeThreshold() {
        final int threadholdSize = 3;
        if (mShakeThreshold == null || mShakeThreshold.length < threadholdSize) {
            return 15f;
        }

        // Example: thresholds {1000, 1000, 1000} give sqrt(3 × 10²) ≈ 17.32, which is compared
        // against the summed delta norms of one window.
        return (float) Math.sqrt(Math.pow(mShakeThreshold[0] * 1.0 / 100, 2)
                + Math.pow(mShakeThreshold[1] * 1.0 / 100, 2)
                + Math.pow(mShakeThreshold[2] * 1.0 / 100, 2));
    }

    /**
     * Lazily creates the singleton under a class lock; later calls ignore their context argument.
     */
    public static AdShakeManager getInstance(Context context) {
        if (sAdShakeManager == null) {
            synchronized (AdShakeManager.class) {
                if (sAdShakeManager == null) {
                    sAdShakeManager = new AdShakeManager(context.getApplicationContext());
                }
            }
        }
        return sAdShakeManager;
    }

    public float[] getShakeValues() {
        return mShakeValues;
    }

    /**
     * Looks up the sensor and vibrator services and starts the "shake" handler thread used for all
     * event processing.
     */
    private AdShakeManager(Context context) {
        mSensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        final HandlerThread handlerThread = new HandlerThread("shake");
        handlerThread.start();
        shakeHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * View-bound registration. When the posted runnable runs, the bean is added and the sensor
     * started only if the view has window focus and is visible. After that, each focus change
     * re-registers on gaining focus while visible, and otherwise drops the view from the map but
     * keeps its focus listener so it can come back.
     */
    public void register(int[] shakeRange, View rootView, CallBack callBack) {
        Log.d(TAG, "register: rootView=" + rootView);
        final ShakeBean shakeBean = new ShakeBean(shakeRange, callBack);
        rootView.post(() -> {
            Log.d(TAG, "register: hasWindowFocus=" + rootView.hasWindowFocus());
            if (rootView.hasWindowFocus()) {
                boolean viewActuallyVisible = isViewActuallyVisible(rootView);
                Log.d(TAG, "register: viewActuallyVisible=" + viewActuallyVisible);
                if (viewActuallyVisible) {
                    mShakeBeanMap.put(rootView, shakeBean);
                    register(shakeBean, false);
                }
            }
        });
        // Also fires on focus loss, where unRegister(rootView, false) stops the sensor only if no
        // other view and no view-less bean remain.
        ViewTreeObserver.OnWindowFocusChangeListener listener = hasWindowFocus -> {
            Log.d(TAG, "onWindowFocusChanged: " + hasWindowFocus + ", " + this.mCallBack + ", " + rootView);
            boolean viewActuallyVisible = isViewActuallyVisible(rootView);
            Log.d(TAG, "onWindowFocusChanged: viewActuallyVisible=" + viewActuallyVisible);
            if (hasWindowFocus && viewActuallyVisible) {
                mShakeBeanMap.put(rootView, shakeBean);
                register(shakeBean, false);
            } else {
                mShakeBeanMap.remove(rootView);
                unRegister(rootView, false);
            }
        };
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(listener);
        mListenerMap.put(rootView, listener);
    }

    /**
     * View-less registration: the bean is kept in mShakeBean and needResume is true, so no shake
     * is reported until resume() has been called.
     */
    public void register(int[] shakeRange, AdShakeManager.CallBack callBack) {
        mShakeBean = new ShakeBean(shakeRange, callBack);
        register(mShakeBean, true);
    }

    /**
     * Restarts detection for one bean: tears down the previous sensor listener, applies overrides
     * from shakeRange[3] and shakeRange[4], resets counters and registers a new accelerometer
     * listener bound to this bean and needResume. Only one listener exists, so the latest call
     * decides whether events go to the map's views or to the view-less bean.
     */
    public synchronized void register(ShakeBean shakeBean, boolean needResume) {
        LogUtil.debug(TAG, "register: shakeBean =" + shakeBean);
        LogUtil.debug(TAG, "register: hasRegister = " + hasRegister + ", mSensorEventListener = " + mSensorEventListener + ", " + mShakeBeanMap);
        // unRegister() clears mShakeBean when it actually unregisters, so the view-less bean is
        // saved and restored around it to survive a view-driven restart.
        ShakeBean viewLessBean = mShakeBean;
        unRegister();
        mShakeBean = viewLessBean;

        // Example: shakeRange {1000, 1000, 1000, 3, 500} requires three passing windows at least
        // 500 ms apart; a zero or missing entry keeps the current static value.
        if (shakeBean.shakeRange != null && shakeBean.shakeRange.length >= 4 && shakeBean.shakeRange[3] > 0) {
            SHAKE_COUNT_THRESHOLD = shakeBean.shakeRange[3];
        }
        Log.d(TAG, "register: SHAKE_COUNT_THRESHOLD=" + SHAKE_COUNT_THRESHOLD);
        if (shakeBean.shakeRange != null && shakeBean.shakeRange.length >= 5 && shakeBean.shakeRange[4] > 0) {
            SHAKE_WINDOW = shakeBean.shakeRange[4];
        }
        Log.d(TAG, "register: SHAKE_WINDOW=" + SHAKE_WINDOW);

        // Starts a fresh count; a zero shakeCallBackDiffTime makes the first sample reseed the
        // previous acceleration.
        mShakeCount = 0;
        onShakeCallbackCount = 0;
        mFirstShakeTime = 0;
        shakeCallBackDiffTime = 0;
        setShakeThreshold(shakeBean.shakeRange);

        mShakeValues = null;
        // A new listener is built whenever the old one was cleared by unRegister; it captures this
        // call's shakeBean and needResume.
        if (mSensorEventListener == null) {
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Each event is reposted to the handler thread, so processing happens off the
                    // sensor callback and is discarded if unRegister clears the queue first.
                    shakeHandler.post(() -> {
                        LogUtil.debug(TAG, "onSensorChanged: " + (mShakeRange != null ? mShakeRange.length : null) + ", resume = " + AdShakeManager.this.resume + ", " + Thread.currentThread().getName());
                        Set<Map.Entry<View, ShakeBean>> entrySet = mShakeBeanMap.entrySet();

                        // Only the view-less registration's bean is used directly. A view bean
                        // goes through the map, even when it is no longer in it.
                        boolean containsValue = mShakeBeanMap.containsValue(shakeBean) || shakeBean != mShakeBean;
                        if (containsValue) {
                            // Serves only the first view found that has focus, is visible and has
                            // a global visible rect starting on screen with positive right and
                            // bottom edges; the return limits each event to one bean.
                            for (Map.Entry<View, ShakeBean> viewShakeBeanEntry : entrySet) {
                                View key = viewShakeBeanEntry.getKey();
                                boolean viewActuallyVisible = isViewActuallyVisible(key);
                                if (key.hasWindowFocus() && viewActuallyVisible) {
                                    Rect rect = new Rect();
                                    key.getGlobalVisibleRect(rect);
                                    if (rect.left >= 0 && rect.top >= 0 && rect.right > 0 && rect.bottom > 0) {
                                        ShakeBean shakeBean = mShakeBeanMap.get(key);
                                        LogUtil.debug(TAG, "onSensorChanged: hasWindowFocus =" + key + ", " + rect + ", " + shakeBean);
                                        if (shakeBean != null) {
                                            mShakeRange = shakeBean.shakeRange;
                                            mCallBack = shakeBean.callBack;
                                            onShakeCallback(event);
                                            return;
                                        }
                                    }
                                } else
                                    if (!viewActuallyVisible) {
                                        // A view that is no longer visible is dropped from the map
                                        // but keeps its focus listener, so regaining focus can
                                        // re-register it.
                                        LogUtil.debug(TAG, "onSensorChanged: unRegister viewActuallyVisible = " + viewActuallyVisible + ", " + key);
                                        unRegister(key, false);
                                    }
                            }
                        } else {
                            mShakeRange = shakeBean.shakeRange;
                            mCallBack = shakeBean.callBack;
                            onShakeCallback(event);
                        }
                    });
                }

                // Runs one sample through the detector. It needs a callback and a range of at
                // least four entries, and, for view-less registrations, the resume flag.
                private void onShakeCallback(SensorEvent event) {
                    if (mShakeRange == null || mCallBack == null) {
                        return;
                    }

                    if (mShakeRange.length < 4) {
                        return;
                    }

                    if (needResume && !resume) {
                        return;
                    }

                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        LogUtil.debug(TAG, "onShakeCallback: TYPE_ACCELEROMETER=>" + Thread.currentThread().getName());

                        // On the first sample after register, this opens the window and seeds the
                        // previous acceleration, so this sample's delta is zero.
                        if (shakeCallBackDiffTime == 0) {
                            shakeCallBackDiffTime = System.currentTimeMillis();
                            System.arraycopy(event.values, 0, mLastAcceleration, 0, 3);
                            Log.d(TAG, "onShakeCallback: first time, " + Arrays.toString(mLastAcceleration) + ", shakeCallBackDiffTime = " + shakeCallBackDiffTime);
                        }

                        // Samples arriving within 20 ms of the last accepted one are dropped
                        // before anything is counted or compared.
                        if (shakeCallBackDiffTime2 == 0) {
                            shakeCallBackDiffTime2 = System.currentTimeMillis();
                        } else {
                            long diff = Math.abs(System.currentTimeMillis() - shakeCallBackDiffTime2);
                            if (diff <= 20L) {
                                Log.e(TAG, "onShakeCallback: so quick callBack, " + diff + "ms");
                                return;
                            }
                            shakeCallBackDiffTime2 = System.currentTimeMillis();
                        }

                        onShakeCallbackCount++;
                        long currentTime = System.currentTimeMillis();
                        float[] currentAcceleration = event.values.clone();
                        LogUtil.debug(TAG, "onShakeCallback: " + Arrays.toString(currentAcceleration) + ", " + Arrays.toString(mAccelerationDelta) + ", " + Arrays.toString(mLastAcceleration));

                        // Per-axis change since the previous sample; its Euclidean norm measures
                        // how hard the phone moved.
                        for (int i = 0; i < 3; i++) {
                            mAccelerationDelta[i] = currentAcceleration[i] - mLastAcceleration[i];
                        }

                        float deltaNorm = (float) Math.sqrt(mAccelerationDelta[0] * mAccelerationDelta[0] +
                                mAccelerationDelta[1] * mAccelerationDelta[1] +
                                mAccelerationDelta[2] * mAccelerationDelta[2]);

                        float absX = Math.abs(mAccelerationDelta[0]);
                        float absY = Math.abs(mAccelerationDelta[1]);
                        float absZ = Math.abs(mAccelerationDelta[2]);
                        float maxDelta = Math.max(absX, Math.max(absY, absZ));
                        // Share of the change on its dominant axis. Example: delta (3, 1, 1) has
                        // norm √11 ≈ 3.32 and ratio 0.90, which passes 0.8; delta (2, 2, 1) has
                        // norm 3 and ratio 0.67, which fails. A zero delta gives 0/0 = NaN, which
                        // fails the comparison and takes the else branch.
                        float result = maxDelta / deltaNorm;

                        boolean hasSignificantDirection = result > DIRECTION_THRESHOLD;
                        LogUtil.debug(TAG, "onShakeCallback: maxDelta=" + maxDelta + ", absX = " + absX + ", absY = " + absY + ", absZ = " + absZ + ", hasSignificantDirection = " + hasSignificantDirection + ", result = " + result + ", maxDelta = " + maxDelta + ", acceleration = " + deltaNorm + ", DIRECTION_THRESHOLD = " + DIRECTION_THRESHOLD);
                        if (hasSignificantDirection) {
                            // Directional samples add their norm to the running total until the
                            // next evaluation clears it.
                            mTotalAcceleration += deltaNorm;
                            int modeValue = onShakeCallbackCount % 2;
                            LogUtil.debug(TAG, "onShakeCallback: onShakeCallbackCount = " + onShakeCallbackCount + ", modeValue = " + modeValue);
                            // Evaluate only every second sample and at most once per shake window
                            if (modeValue == 0 && System.currentTimeMillis() - shakeCallBackDiffTime >= SHAKE_WINDOW) {
                                shakeCallBackDiffTime = System.currentTimeMillis();
                                // 100 is even, so wrapping to zero leaves the odd/even pattern of
                                // later samples unchanged.
                                if (onShakeCallbackCount >= 100) {
                                    onShakeCallbackCount = 0;
                                }
                                float shakeThreshold = calculateShakeThreshold();
                                Log.d(TAG, "onShakeCallback: mTotalAcceleration=" + mTotalAcceleration + ", shakeThreshold = " + shakeThreshold);
                                // A window whose total exceeds the threshold counts as one shake;
                                // the first such shake starts the 2000 ms reset clock.
                                if (mTotalAcceleration > shakeThreshold) {
                                    if (mShakeCount == 0) {
                                        mFirstShakeTime = currentTime;
                                    }
                                    mShakeCount++;

                                    Log.e(TAG, "onShakeCallback: mShakeCount=" + mShakeCount + ", SHAKE_COUNT_THRESHOLD = " + SHAKE_COUNT_THRESHOLD + ", user shake " + mShakeCount + " times");
                                    if (mShakeCount >= SHAKE_COUNT_THRESHOLD) {
                                        Log.e(TAG, "onShakeCallback: continue shake " + mShakeCount + " times, as one effective shake");

                                        // Once enough windows pass, a trigger within 500 ms of the
                                        // previous onShake is ignored; this return also skips
                                        // clearing mTotalAcceleration and updating
                                        // mLastAcceleration for this sample.
                                        long clickDiffTime = Math.abs(System.currentTimeMillis() - lastCallBackTime);
                                        if (clickDiffTime < 500) {
                                            Log.e(TAG, "onShakeCallback: click diffTime in 500s, " + clickDiffTime);
                                            return;
                                        }

                                        lastCallBackTime = System.currentTimeMillis();
                                        mShakeValues = currentAcceleration;
                                        if (mVibrator != null) {
                                            mVibrator.vibrate(200);
                                        }
                                        // onShake is handed to ThreadUtil.runOnMainThread and
                                        // reads mCallBack only when it runs, so a destroy() in
                                        // between suppresses it.
                                        ThreadUtil.runOnMainThread(() -> {
                                            Log.d(TAG, "onShakeCallback: vaild click!!! " + mCallBack + ", " + shakeBean);
                                            if (mCallBack != null) {
                                                mCallBack.onShake();
                                            }
                                        });
                                        mShakeCount = 0;
                                        mFirstShakeTime = 0;
                                    }
                                }
                                // Every evaluation, passing or not, starts the next window's total
                                // from zero.
                                mTotalAcceleration = 0;
                            }
                        } else {
                            // A non-directional or zero-change sample always clears the total; the
                            // shake count is reset too if such a sample arrives more than 2000 ms
                            // after the first counted shake.
                            if (mFirstShakeTime > 0 && Math.abs(currentTime - mFirstShakeTime) > SHAKE_RESET_TIME) {
                                Log.e(TAG, "onShakeCallback: 距离上次摇晃超过2s, 重置状态，计算摇一摇");
                                mShakeCount = 0;
                                mFirstShakeTime = 0;
                                mTotalAcceleration = 0;
                            } else {
                                mTotalAcceleration = 0;
                            }
                        }

                        System.arraycopy(currentAcceleration, 0, mLastAcceleration, 0, 3);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.d(TAG, "onSensorChanged onAccuracyChanged: " + accuracy);
                }
            };
        }
        registerShakeTime = System.currentTimeMillis();
        // Listens to the default accelerometer at SENSOR_DELAY_NORMAL; hasRegister tells
        // unRegister() there is a listener to remove.
        mSensorMgr.registerListener(mSensorEventListener, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        hasRegister = true;
    }

    public void shakeAnim(View contentView) {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.post(() -> {
                shakeAnimation(contentView, 60);
            });
        }
    }

    /**
     * Rocks the view 30° either way and back every second, repeating forever, since a repeat count
     * of -1 is ValueAnimator.INFINITE. The pivot is at half of top, converted by
     * ObtainData.dip2px, horizontally and at the full converted value vertically.
     */
    public void shakeAnimation(View contentView, int top) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "rotation", 0f, 30f, -30f, 0f);
        animator.setDuration(1000);
        animator.setRepeatCount(-1);
        animator.start();
        int distance = ObtainData.dip2px(contentView.getContext(), top);
        contentView.setPivotX(distance >> 1);
        contentView.setPivotY(distance);
    }

    /**
     * Only the view-less register, which passes needResume, consults this flag.
     */
    public void resume() {
        resume = true;
    }

    public void pause() {
        resume = false;
    }

    /**
     * Clears the current callback and stops the sensor, which also forgets the view-less bean;
     * view entries and their focus listeners stay, so a later focus gain can restart detection.
     */
    public void destroy() {
        mCallBack = null;
        Log.d(TAG, "destroy: ");
        unRegister();
    }

    public void unRegister(View rootView) {
        unRegister(rootView,true);
    }

    /**
     * With isRemove, the view's focus listener is detached; without it, only the map entry goes,
     * as on focus loss. The sensor stops only when no view and no view-less bean remain.
     */
    public void unRegister(View rootView, boolean isRemove) {
        Log.d(TAG, "unRegister: " + rootView + ", " + mShakeBean);
        if (rootView != null) {
            ViewTreeObserver.OnWindowFocusChangeListener listener = isRemove ? mListenerMap.remove(rootView) : mListenerMap.get(rootView);
            if (isRemove && listener != null) {
                rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(listener);
            }
            if (mShakeBeanMap.containsKey(rootView)) {
                Log.d(TAG, "unRegister: remove=" + mShakeBeanMap.remove(rootView) + ", " + mShakeBeanMap.isEmpty());
            }
        }
        if (mShakeBeanMap.isEmpty() && mShakeBean == null) {
            unRegister();
        }
    }

    /**
     * Does nothing unless a listener is registered; otherwise it unregisters it, forgets the
     * view-less bean and drops sensor events still queued on the handler thread.
     */
    private void unRegister() {
        Log.d(TAG, "unRegister: " + hasRegister + ", " + mSensorEventListener);
        if (hasRegister && mSensorEventListener != null) {
            mSensorMgr.unregisterListener(mSensorEventListener);
            Log.d(TAG, "unRegister: real");
            hasRegister = false;
            mSensorEventListener = null;
            mShakeBean = null;
            shakeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Walks up the parent chain, requiring each view to be shown and VISIBLE, and stops at the
     * first parent that is not a View.
     */
    public boolean isViewActuallyVisible(View view) {
        if (view == null) return false;
        // 检查 View 及其父容器是否显示
        if (!view.isShown()) return false;
        // 检查 View 自己的可见性
        if (view.getVisibility() != View.VISIBLE) return false;
        // 如果父容器不是 View（如 Window），终止递归
        if (!(view.getParent() instanceof View)) return true;
        return isViewActuallyVisible((View) view.getParent());
    }

    /**
     * Pairs a shakeRange with its callback. As read here, entries 0 to 2 are per-axis thresholds
     * in hundredths, 3 is the required shake count and 4 the window in ms; fewer than four entries
     * disables detection for the bean.
     */
    private static class ShakeBean {
        private int[] shakeRange;
        private CallBack callBack;

        public ShakeBean(int[] shakeRange, CallBack callBack) {
            this.shakeRange = shakeRange;
            this.callBack = callBack;
        }

        public CallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public String toString() {
            return "ShakeBean{" +
                    "shakeRange=" + Arrays.toString(shakeRange) +
                    ", callBack=" + callBack +
                    '}';
        }
    }

    /**
     * Called through ThreadUtil.runOnMainThread once per accepted shake.
     */
    public interface CallBack {
        void onShake();
    }
}
