/*
 * Caches views and drawables built ahead of time, possibly on worker threads, and hands them to
 * callers who wait on a CountDownLatch with a time limit. The main fragment layout has its own
 * latch and a one-shot handoff: inflate() fills mView, getView() takes it once and clears it, and
 * destroyView() resets state and schedules a fresh inflate() through ThreadUtil. Named layouts and
 * drawables each register a latch per key in mLatchMap through inflate(String) or decodeBitmap and
 * are read by getView(String) or getDrawable; drawables are held by soft reference. Two
 * cold-launch flags each report true once.
 */
package com.galtenor.kxqp.repository;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.res.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ViewRepository {
    private static final String TAG = "ViewRepository";
    public static final String VIEW_TIPS = "main_fragment_tips";
    public static final String VIEW_REFRESH = "main_fragment_refresh";
    public static final String VIEW_SPLASH = "main_fragment_rsplash";
    public static final String VIEW_BANNER = "main_fragment_banner";
    public static final String VIEW_STREAM = "main_fragment_custom_container";
    public static final String VIEW_OFFSTANDARD_FRAME = "main_fragment_offstandard";
    public static final String VIEW_GRID_RECOMMEND = "icon_category_type_recomm";
    public static final String VIEW_GRID_DATA_MOVE = "icon_category_type_data_move";

    public static final String VIEW_MAIN = "ly_mainfragment";
    public static final String VIEW_CENTER = "ly_old_center";
    public static final String VIEW_OFF_STANDARD = "lyl_off_standard_position";
    public static final String VIEW_MENU = "lyl_menu_top";

    private static ViewRepository sInstance;
    private Context mContext;
    /**
     * Each flag is read and then cleared by its checkColdLaunch method.
     */
    private boolean isColdLaunch = true;
    private boolean isColdLaunch2 = true;

    /**
     * Recreated on every inflate(); while it is still null, getView() returns null.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * One map serves both views and drawables, so a name used by inflate(String) and by
     * decodeBitmap shares one entry and the last put wins.
     */
    private Map<String, CountDownLatch> mLatchMap;

    private Map<String, View> mViewNameMap;
    private Map<String, SoftReference<Drawable>> mDrawableMap;

    private View mView;
    /**
     * Counts takes since the last inflate() or destroyView(); any nonzero value makes getView()
     * return null, so the main view is handed out at most once.
     */
    private int mHolders = 0;

    private ViewRepository(Context context) {
        mContext = context;
        mLatchMap = new HashMap<>();
        mViewNameMap = new HashMap<>();
        mDrawableMap = new HashMap<>();
    }

    /**
     * Keeps the context from the first call; later calls' contexts are ignored.
     */
    public static synchronized ViewRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ViewRepository(context);
        }
        return sInstance;
    }

    /**
     * True on the first call only, false after that.
     */
    public boolean checkColdLaunch() {
        boolean cacheValue = isColdLaunch;
        isColdLaunch = false;
        return cacheValue;
    }

    public boolean checkColdLaunch2() {
        boolean cacheValue = isColdLaunch2;
        isColdLaunch2 = false;
        return cacheValue;
    }

    public void inflate() {
        mView = null;
        mHolders = 0;
        mCountDownLatch = new CountDownLatch(1);
        try {
            mView = LayoutInflater.from(mContext).inflate(R.layout.ly_mainfragment, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Counted down outside the try, so a failed inflation still releases waiters, who then get
        // a null view instead of waiting the full timeout.
        mCountDownLatch.countDown();
    }

    public void decodeBitmap(String name) {
        // Sets the calling thread's priority, which stays in effect on that thread after this
        // returns.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // The latch is registered before decoding so that getDrawable for this name waits instead
        // of returning null at once.
        mLatchMap.put(name, countDownLatch);
        Drawable drawable = ResUtil.getDrawable(mContext, name);
        // The soft reference lets the collector reclaim the drawable under memory pressure, after
        // which getDrawable returns null.
        mDrawableMap.put(name, new SoftReference<>(drawable));
        countDownLatch.countDown();
    }

    public void destroyView() {
        mView = null;
        mHolders = 0;
        // Named views are dropped but their latches stay; a later getView(key) for one finds a
        // spent latch, returns at once and yields null.
        mViewNameMap.clear();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                inflate();
            }
        });
    }

    public void destroyView(String key) {
        // With the latch gone, getView(key) and getDrawable(key) return null without waiting; any
        // drawable for the key stays in mDrawableMap.
        mLatchMap.remove(key);
        mViewNameMap.remove(key);
    }

    public View getView() {
        if (mCountDownLatch == null || mHolders != 0) {
            return null;
        }
        Log.d(TAG, "ViewRepository/getView:waiting...");
        try {
            // The await result is ignored: after 500 ms the caller takes mView as it is, possibly
            // null, and mHolders still rises, so later calls get null until the next inflate().
            mCountDownLatch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "ViewRepository/getView:" + e.toString());
        }
        mHolders++;
        View holder = mView;
        // Cleared so the same view is never given to a second caller.
        mView = null;
        return holder;
    }

    public Drawable getDrawable(String key) {
        CountDownLatch countDownLatch = mLatchMap.get(key);
        if (countDownLatch == null) {
            return null;
        }
        Log.d(TAG, "ViewRepository/getDrawable:waiting...");
        try {
            // Waits at most 200 ms, then reads whatever the map holds.
            countDownLatch.await(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "ViewRepository/getDrawable:" + e.toString());
        }
        SoftReference<Drawable> ref = mDrawableMap.get(key);
        return ref != null ? ref.get() : null;
    }

    public void inflate(String name) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        mLatchMap.put(name, countDownLatch);
        try {
            View view = ResUtil.inflateView(mContext, name);
            mViewNameMap.put(name, view);
            countDownLatch.countDown();
        } catch (Exception e) {
            // On failure the latch is removed, so getView(name) returns null without waiting.
            mLatchMap.remove(name);
        }
    }

    public View getView(String key) {
        CountDownLatch countDownLatch = mLatchMap.get(key);
        if (countDownLatch == null) {
            return null;
        }
        Log.d(TAG, "ViewRepository/getView(layoutName):waiting...");
        try {
            // Waits at most 500 ms; if the inflation has not finished the map lookup may return
            // null.
            countDownLatch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "ViewRepository/getView:" + e.toString());
        }
        return mViewNameMap.get(key);
    }

    public void removeDrawable(String key) {
        // Only the drawable is removed; the spent latch remains, so getDrawable(key) returns null
        // without waiting.
        mDrawableMap.remove(key);
    }
}
