/*
 * A drawer layout that handles the back key itself and stops intercepting touches while the app
 * reports itself busy. On back-key down it looks for an open drawer among its children and
 * consumes the key if it finds one, closing the drawers only when that drawer is unlocked.
 * Back-key up is always left unhandled so it reaches parent callbacks. Touch interception follows
 * the base class except on a down event while BusyChecker reports busy.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mibelor.dualaid.shortcut.BusyChecker;

public class BackKeyDrawerLayout extends DrawerLayout {

    public BackKeyDrawerLayout(@NonNull Context context) {
        super(context);
    }

    public BackKeyDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BackKeyDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void openDrawer(View drawerView) {
        super.openDrawer(drawerView);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("MyDrawerLayout", "onKeyUp()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回false，不拦截按键，用于丢给父类的回调
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MyDrawerLayout", "onKeyDown()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no open drawer the key goes to the base class as usual.
            final View openDrawerView = this.findOpenDrawer();
            if (openDrawerView != null) {
                // The key is consumed whenever a drawer is open; the drawers are closed only if
                // the open one is not locked.
                event.startTracking();
                if (getDrawerLockMode(openDrawerView) == LOCK_MODE_UNLOCKED) {
                    closeDrawers();
                }
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Nullable
    private View findOpenDrawer() {
        // Returns the first child, in child index order, that sits on a horizontal edge and is
        // open, or null when none is.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (isDrawerEdgeView(childView) && isDrawerOpen(childView)) {
                return childView;
            }
        }
        return null;
    }

    /**
     * @param v View to check
     * @return whether {@code v} is a drawer or edge view
     */
    boolean isDrawerEdgeView(View v) {
        // Start/end gravity is resolved against the view's layout direction, so a child counts as
        // a drawer only if its absolute gravity has a left or right bit; a child without
        // horizontal gravity is content.
        final int absDir = GravityCompat.getAbsoluteGravity(
                ((LayoutParams) v.getLayoutParams()).gravity,
                ViewCompat.getLayoutDirection(v));
        return (absDir & Gravity.HORIZONTAL_GRAVITY_MASK) != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The base call runs first even when its result is dropped, so the base class still
        // processes every event.
        boolean iT = super.onInterceptTouchEvent(event);
        // Only ACTION_DOWN is checked; later events of the same gesture fall back to the base
        // result.
        if (event.getAction() == MotionEvent.ACTION_DOWN && BusyChecker.isBusy(getContext(), false)) {
            return false;
        }
        return iT;
    }
}
