/*
 * Measures the soft keyboard's height with an invisible popup window laid over the activity's
 * content view, and reports that height and display rotation changes to listeners. The popup is
 * zero pixels wide and full height, and the keyboard resizes it. After each layout pass of its
 * view, the gap between the content view's visible frame bottom and the popup's visible frame
 * bottom is taken as the keyboard height. Callers set listeners, call show() once the content view
 * is attached to a window, and call close() to drop the listeners and dismiss.
 */
package com.android.app.cloud.zmcaplayer.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.android.app.cloudPhone.server.R;
import com.galtenor.kxqp.util.ResourceUtil2;

public class KeyboardPopupWindow extends PopupWindow {
    private static final String TAG = "b";

    private View popupView;
    private View anchorView;

    private KeyboardHeightListener keyboardListener;
    private RotationListener rotationListener;
    private Activity activity;

    private int keyboardHeight;
    private int lastKeyboardHeight;
    /**
     * Starts at 0, which is Surface.ROTATION_0, so an unrotated display gives no rotation callback
     * until it turns.
     */
    private int lastRotation;

    public KeyboardPopupWindow(Activity activity) {
        super(activity);
        Log.d(TAG,"GlobalLayoutProvider: constractor "+this);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.popupwindow, null, false);
        setContentView(this.popupView);

        // Resize mode makes the popup's frame bottom move up when the keyboard opens, and the
        // height calculation depends on that movement.
        setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);

        this.anchorView = this.activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering content, while full height lets its bottom edge
        // follow the keyboard's top.
        setWidth(0);
        setHeight(LayoutParams.MATCH_PARENT);

        // Fires on every layout pass of the popup, including the resize caused by the keyboard
        // opening or closing.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(()->{
            onGlobalLayout();
        });
    }

    private void onGlobalLayout() {
        Log.d(TAG,"GlobalLayoutProvider: addOnGlobalLayoutListener => "+this);
        if (popupView != null) {
            handleGlobalLayout();
        }
    }

    public void show() {
        Log.d(TAG,"start: "+this);
        // showAtLocation needs the anchor's window token, which is null until the activity window
        // is attached; in that case this call does nothing and must be repeated later.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            Log.d(TAG,"start: showAtLocation");
            showAtLocation(this.anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Listeners are cleared before dismissing, so layout passes during or after dismissal notify
     * no one.
     */
    public void close() {
        Log.d(TAG,"close: "+this);
        keyboardListener = null;
        rotationListener = null;
        dismiss();
    }

    public void setKeyboardListener(KeyboardHeightListener listener) {
        keyboardListener = listener;
    }

    public void setRotationListener(RotationListener listener) {
        this.rotationListener = listener;
    }

    private int getOrientation() {
        return this.activity.getResources().getConfiguration().orientation;
    }

    private int getDisplayRotation() {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    private void handleGlobalLayout() {
        Log.d(TAG,"handleOnGlobalLayout: "+this);
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        this.popupView.getWindowVisibleDisplayFrame(rect);

        Rect anchorRect = new Rect();
        this.anchorView.getWindowVisibleDisplayFrame(anchorRect);

        int orientation = getOrientation();
        // The popup is resized by the soft keyboard, so the gap to the content frame is the keyboard height.
        int keyboardHeight = anchorRect.bottom - rect.bottom;

        int bottom = NavigationBarUtil.getNavigationBarHeight(activity);
        int statusBarHeight = ResourceUtil2.getStatusBarHeight(activity);
        Log.d(TAG,"handleOnGlobalLayout: navigationBarHeight = "+bottom+", keyboardHeight = "+keyboardHeight+", statusBarHeight = "+statusBarHeight+", y = "+screenSize.y +", bottom = "+ rect.bottom+", "+this.anchorView.getHeight()+", "+ anchorRect.bottom);

        // Example: a content frame bottom of 2340 and a popup frame bottom of 1440 give 900. A
        // difference of 0 reports 0 whatever the orientation.
        if (keyboardHeight == 0) {
            notifyKeyboardHeightChanged(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.lastKeyboardHeight = keyboardHeight;

            notifyKeyboardHeightChanged(keyboardHeight, orientation);
        } else {
            // In landscape, a remembered portrait height is increased by the navigation bar
            // height, while the listener still receives the raw measured height.
            if (this.lastKeyboardHeight > 0) {
                this.lastKeyboardHeight+=bottom;
            }

            this.keyboardHeight = keyboardHeight;

            notifyKeyboardHeightChanged(keyboardHeight, orientation);
        }

        // Checked after every layout pass whatever the keyboard result, because a rotation also
        // brings a new layout.
        notifyDisplayRotationChanged();
    }

    private void notifyKeyboardHeightChanged(int height, int orientation) {
        Log.d(TAG,"notifyKeyboardHeightChanged: "+height+", "+orientation+", "+ keyboardListener);
        if (keyboardListener != null) {
            keyboardListener.onKeyboardHeightChanged(height, orientation);
        }
    }

    private void notifyDisplayRotationChanged() {
        Log.d(TAG,"notifyDisplayRotationChanged: ");
        if (this.rotationListener != null) {
            int rotation = getDisplayRotation();

            // Only a change reaches the listener; repeated layouts at the same rotation are
            // filtered out.
            if (rotation != lastRotation) {
                this.lastRotation = rotation;
                this.rotationListener.onDisplayRotationChanged(lastRotation);
            }
        }
    }

    /**
     * height is in pixels taken from window frame coordinates, 0 when hidden; orientation is a
     * Configuration.ORIENTATION_ value.
     */
    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int height, int orientation);
    }

    /**
     * rotation is a Display.getRotation value such as Surface.ROTATION_90.
     */
    public interface RotationListener {
        void onDisplayRotationChanged(int rotation);
    }


}
