/*
 * Holds what a view shown through WindowManager needs: its root view, context, layout params and a
 * lifecycle registry that serves as this object's Lifecycle. Every field is public and set from
 * outside, and update() sends the current params to the window manager.
 */
package com.zero.support.common.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class BaseWindow implements LifecycleOwner {

    @SuppressLint("StaticFieldLeak")
    public LifecycleRegistry lifecycleRegistry;
    public ViewGroup rootView;
    public Context context;
    /**
     * Gates update(): the layout params reach the window manager only while this is true, and
     * otherwise a warning is logged.
     */
    public boolean attached;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;

    // Applies the current layout params only while the root view is attached to the window manager
    private void update() {
        if (attached) {
            windowManager.updateViewLayout(getRootView(), layoutParams);
        } else {
            Log.w("window", "update: " + attached + getContext());
        }
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public Context getContext() {
        return context;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
