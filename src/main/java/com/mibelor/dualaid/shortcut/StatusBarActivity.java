/*
 * Base activity that draws its own coloured strip behind a transparent status bar and shifts its
 * title bar clear of notches. onCreate sets layout-fullscreen system UI flags so content is laid
 * out under the status bar. On every onResume it reports the session, adjusts the title bar, and
 * then, unless setTintStatusBar(false) was called, adds a status-bar-high view to the decor view
 * and adjusts the content root so it is not hidden beneath that view. One strip view is kept in
 * mStatusBarView and reused, so repeated resumes replace it rather than stack copies.
 */
package com.mibelor.dualaid.shortcut;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.orientation.OrientationUtil;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.galtenor.kxqp.ui.ZmFragmentActivity;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;

public class StatusBarActivity extends ZmFragmentActivity implements PageNameProvider {
    private View mStatusBarView;
    /**
     * Read on each onResume, so a change made through setTintStatusBar takes effect at the next
     * resume.
     */
    private boolean tintStatusBar = true;
    boolean showTitleBar = true;
    /**
     * Starts true and is cleared by the first applyTitleBar, so the notch margin difference is
     * applied once per instance even though applyTitleBar runs on every resume.
     */
    boolean marginApplied = true;

    /**
     * The context is cast to Activity, so it must be one. drawableId becomes the strip's
     * background resource, and the strip's height comes from ResourceUtil2.
     */
    public void applyStatusBar(Context context, int drawableId) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the system status
        // bar untouched.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        // From Lollipop the window paints the bar background itself, set transparent so the added
        // strip shows through; on KitKat the translucent flag is the only way to draw under the
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        int statusBarHeight = ResourceUtil2.getStatusBarHeight(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        // Created once and reused, which lets removeStatusBar find and detach the same instance
        // later.
        if(mStatusBarView == null) {
            mStatusBarView = new View(this);
        }
        mStatusBarView.setBackgroundResource(drawableId);
        mStatusBarView.setLayoutParams(params);
        // A view that already has a parent cannot be added again, so the strip is detached first;
        // this also keeps exactly one strip in the decor view across repeated resumes.
        removeStatusBar(context);
        decorView.addView(mStatusBarView);

        ViewGroup content = findViewById(android.R.id.content);
        ViewGroup realContent = (ViewGroup) content.getChildAt(0);

        // The first child of android.R.id.content is null when no content view has been set, in
        // which case only the strip is added.
        if (realContent != null) {
            // A DrawerLayout root is pushed down by a top margin equal to getStatusBarHeight and
            // opts out of fitsSystemWindows; any other root relies on fitsSystemWindows padding
            // instead.
            if (realContent instanceof DrawerLayout) {
                FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                fp.setMargins(0, getStatusBarHeight(), 0, 0);
                ((DrawerLayout) realContent).setLayoutParams(fp);
                realContent.setFitsSystemWindows(false);
            } else {
                realContent.setFitsSystemWindows(true);
            }

            realContent.setClipToPadding(true);
        }

    }

    /**
     * Reapplies the same window flags as applyStatusBar and then detaches the strip. Any exception
     * is printed and swallowed, and nothing happens before the strip has been created.
     */
    public void removeStatusBar(Context context) {
        if (Build.VERSION.SDK_INT < 19 || mStatusBarView == null) {
            return;
        }
        try {
            Window window = ((Activity) context).getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.removeView(mStatusBarView);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionReporter.pause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fix is attempted only on API 26 and before super.onCreate; its result is only
        // logged.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //修复Android 8.0无法横竖切换的问题
            if (OrientationUtil.needsOrientationFix(this)) {
                boolean result = OrientationUtil.fixOrientation(this);
                Log.d("BaseFragmentActivity", "onCreate fixOrientation when Oreo, result = " + result);
            }
        }
        super.onCreate(savedInstanceState);
        // With false on API 23 or later, the flags become LAYOUT_STABLE | LAYOUT_FULLSCREEN |
        // LIGHT_STATUS_BAR.
        setLightStatusBar(false);
    }

    /**
     * Builds the system UI flags from scratch, replacing any set earlier. A true argument adds
     * SYSTEM_UI_FLAG_FULLSCREEN, and on M or later LIGHT_STATUS_BAR is added whatever the argument
     * is.
     */
    public void setLightStatusBar(boolean darkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (darkFont) {
                option |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        SessionReporter.resume(this);
        // The title bar is adjusted before the strip is applied, and the strip is reapplied on
        // every resume.
        applyTitleBar();
        if(tintStatusBar) {
            applyStatusBar(this, R.color.add_title_bg);
        }
    }

    /**
     * Finds the view with id top inside the content view. It adds the notch-versus-status-bar
     * height difference as a margin only on the first call, while the background colour is reset
     * on every call.
     */
    protected void applyTitleBar() {
        if(showTitleBar) {
            View layout = ViewUtil.findView(R.id.top, findViewById(android.R.id.content));
            if(marginApplied) {
                marginApplied = false;
                ViewUtil.setMarginDiff(layout, 0, NotchUtil.getDiffOfNotch_StatusHeight(this), 0, 0);
            }
            ViewUtil.setBgColor(layout, ResourceUtil2.getColor(this, R.color.add_title_bg), "top");
        }
    }

    /**
     * Taken from NotchUtil, not from ResourceUtil2, which sizes the strip; this value sets only
     * the DrawerLayout's top margin.
     */
    public int getStatusBarHeight() {
        return NotchUtil.getStatusBarHeight(this);
    }

    /**
     * Turning tinting off does not remove a strip that was already added; it only skips
     * applyStatusBar on later resumes.
     */
    public void setTintStatusBar(boolean tint) {
        tintStatusBar = tint;
    }

    /**
     * Uses the runtime class, so each subclass reports its own fully qualified name.
     */
    @Override
    public String getPageName() {
        return this.getClass().getName();
    }
}
