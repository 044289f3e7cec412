/*
 * Inflates one layout ahead of time and hands it out once. inflate creates a fresh latch, builds
 * the view and releases the latch even when inflation fails. getView waits on that latch for up to
 * 500 ms, returns the view to the first caller and counts it in mHolders, so later calls get null
 * until inflate runs again. The instance is a lazily created singleton that holds the application
 * context when one exists.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.mibelor.dualaid.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ViewRepository {
    private static final String TAG = "ViewRepository";
    private static ViewRepository sInstance;

    private Context mContext;
    private CountDownLatch mCountDownLatch;
    private View mView;
    private int mHolders = 0;
    private Map<String, CountDownLatch> mLatchMap;
    private Map<String, View> mViewNameMap;

    public static ViewRepository getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ViewRepository.class) {
                if (sInstance == null) {
                    sInstance = new ViewRepository(context);
                }
            }
        }

        return sInstance;
    }

    private ViewRepository(Context context) {
        // Storing the application context keeps the singleton from holding on to the caller's
        // context, which may be an Activity.
        if (context != null && context.getApplicationContext() != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
        mLatchMap = new HashMap<>();
        mViewNameMap = new HashMap<>();
    }

    public void inflate() {
        mView = null;
        mHolders = 0;
        mCountDownLatch = new CountDownLatch(1);
        try {
            View view = LayoutInflater.from(mContext).inflate(R.layout.bx1, null);
            mView = view;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCountDownLatch.countDown();
    }

    /**
     * Returns null if inflate never ran or the view was already taken. After a 500 ms timeout it
     * still returns mView, which is null if inflation has not finished or has failed.
     */
    public View getView() {
        if (mCountDownLatch != null && mHolders == 0) {
            Log.d(TAG, "ViewRepository/getView:waiting...");
            try {
                mCountDownLatch.await(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "ViewRepository/getView:" + e.toString());
            }
            mHolders++;
            View view = mView;
            mView = null;
            return view;
        }

        return null;
    }

    /**
     * Drops both map entries for tag; an absent tag changes nothing.
     */
    public void destroyView(String tag) {
        mLatchMap.remove(tag);
        mViewNameMap.remove(tag);
    }
}
