/*
 * Base activity that logs each page creation to BiReport and keeps itself registered with
 * ActivityStackManager from onCreate to onDestroy. It restyles the title area and status bar on
 * every resume. onResume first colours the view with id top and shifts it once for the notch. It
 * then either makes the status bar transparent or paints it, by putting a coloured view at the top
 * of the decor view, depending on transparentStatus. Subclasses steer this through
 * titleBarEnabled, transparentStatus, titleBgEnabled and marginApplied before the first resume.
 */
package com.android.app.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.app.cloudPhone.client.R;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.android.orientation.OrientationUtil;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.shortcut.ActivityStackManager;
import com.galtenor.kxqp.ui.ZmFragmentActivity;
import com.galtenor.kxqp.util.DisplayUtils;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ViewUtil;

public class BaseFragmentActivity extends ZmFragmentActivity implements PageNameProvider {

    /**
     * Reused coloured strip placed at index 0 of the decor view. It is null until
     * setStatusBarColor first runs, and until then removeStatusBarView does nothing.
     */
    private View statusBarView;
    protected boolean titleBarEnabled = true;
    protected boolean transparentStatus = false;
    /**
     * When false, applyTitleBar neither shifts nor colours the view with id top.
     */
    boolean titleBgEnabled = true;
    /**
     * One-shot flag: true means the notch margin has not been added yet. applyTitleBar clears it
     * the first time it runs.
     */
    boolean marginApplied = true;

    public void setTransparentStatus(boolean transparentStatus) {
        this.transparentStatus = transparentStatus;
    }

    /**
     * The context is cast, so it must be an Activity. Below KitKat nothing happens. Calling this
     * again recolours the same strip and re-inserts it.
     */
    public void setStatusBarColor(Context context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and up, the window draws the bar background but in a transparent
                // colour, so the inserted strip is what shows. On KitKat, the translucent flag
                // lets the strip show behind the bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // The height matches the status bar, so the strip covers exactly that area.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(context));
            if (statusBarView == null) {
                statusBarView = new View(this);
            }
            int color = getResources().getColor(colorId);
            statusBarView.setBackgroundColor(color);
            statusBarView.setLayoutParams(params);
            // Detaching first keeps a single strip in the decor view across repeated resumes.
            // addView on a view that already has a parent throws IllegalStateException.
            removeStatusBarView(context);
            decorView.addView(statusBarView, 0);

            ViewGroup mContentView = findViewById(android.R.id.content);
            ViewGroup mChildView = (ViewGroup) mContentView.getChildAt(0);
            // The first child of the content frame is padded for system windows so that layout
            // starts below the strip. A content frame with no child is left alone.
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(true);
                mChildView.setClipToPadding(true);
            }
        }
    }

    /**
     * Adds no strip, unlike setStatusBarColor. On Lollipop and up,
     * SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lets the content draw under the transparent bar.
     */
    public void setTransparentStatusBar(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);

                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    public void removeStatusBarView(Context context) {
        // Does nothing until a strip has been created. It reapplies the same window flags as
        // setStatusBarColor before detaching the strip, and any exception is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarView != null) {
            try {
                Activity activity = (Activity) context;
                Window window = activity.getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                decorView.removeView(statusBarView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs only on API 26, and only when OrientationUtil reports that the fix is needed. It is
        // done before super.onCreate, and its result is only logged.
        if (Build.VERSION.SDK_INT == 26 && OrientationUtil.needsOrientationFix(this)) {
            boolean fixOrientationResult = OrientationUtil.fixOrientation(this);
            Log.d("BaseFragmentActivity", "onCreate fixOrientation when Oreo, result = " + fixOrientationResult);
        }
        super.onCreate(savedInstanceState);
        // Each creation sends one event tagged with the runtime class name from getPageName.
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        // Added here and removed in onDestroy, so the stack holds the activity for its whole life.
        ActivityStackManager.getInstance().addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title area is styled before the status bar on every resume.
        applyTitleBar();
        int titleId = ResourceUtil.getColorId(this, "add_title_bg");
        // A colour id of 0 skips the status-bar step, and so does titleBarEnabled being false.
        // Otherwise the bar uses the same add_title_bg colour as the title view, so the two match.
        if (titleId != 0 && titleBarEnabled) {
            if (transparentStatus) {
                setTransparentStatusBar(this);
            } else {
                setStatusBarColor(this, titleId);
            }
        }
    }

    protected void applyTitleBar() {
        if (titleBgEnabled) {
            // The view with id top is looked up under the content frame on each call.
            View top = ViewUtil.findView(R.id.top, findViewById(android.R.id.content));
            if (marginApplied) {
                // Cleared before the call, so the notch margin is applied at most once per
                // instance. The background colour below is set on every resume.
                marginApplied = false;
                ViewUtil.setMarginDiff(top, 0, NotchUtil.getDiffOfNotch_StatusHeight(this), 0, 0);
            }
            ViewUtil.setBgColor(top, ResourceUtil.getColor(this, "add_title_bg"), "top");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide transition is set right after super.finish so it replaces the default exit
        // animation, but only when slideAnimEnabled is true.
        if (slideAnimEnabled) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    @Override
    protected void onStop() {
        try {
            // Exceptions from super.onStop are printed and swallowed, so they do not leave onStop.
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageName() {
        // Uses the fully qualified runtime class, so each subclass reports its own name without
        // overriding this.
        return getClass().getName();
    }
}
