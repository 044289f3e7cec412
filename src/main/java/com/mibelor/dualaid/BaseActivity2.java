/*
 * Base activity that paints a colored strip behind the status bar and counts how many of its
 * instances are currently started. Each resume offsets and recolors the top bar, marks
 * BaseGlobalConfig active, and, when tinting is on, adds a strip view to the decor view. The strip
 * is sized to the notch or status height, and the content's first child is made to fit system
 * windows. A static counter, raised in onStart and lowered in onStop, clears the active flag once
 * no instance is started. Finishing plays a slide-right transition, or no animation when fade is
 * chosen instead.
 */
package com.mibelor.dualaid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ResourceHelper;
import com.galtenor.kxqp.util.ViewLookup;

import skin.SkinUtil;

import com.android.orientation.OrientationUtil;

public class BaseActivity2 extends Activity {

    public Context context;
    /**
     * When true, every resume rebuilds the status bar strip through tintStatusBar.
     */
    public boolean tintStatusBar = true;
    /**
     * Checked first in finish(), so it wins over fadeAnimation when both are true.
     */
    public boolean slideAnimation = true;
    public boolean fadeAnimation = false;
    /**
     * Created lazily and reused across resumes; it is removed from the decor view before being
     * re-added so only one copy is attached.
     */
    public View statusBarView;
    /**
     * When true, the strip is neither colored nor added, and the content view's system-window
     * fitting is left unchanged.
     */
    public boolean immersive = false;
    public boolean topBarEnabled = true;
    /**
     * One-shot flag, so the notch margin is applied only on the first resume of each instance.
     */
    public boolean needsMarginInit = true;
    /**
     * Static, so the count is shared by every instance of this class and its subclasses.
     */
    private static int sStartedCount = 0;

    public void refreshStatusBar() {
        if (topBarEnabled) {
            View top = ViewLookup.findViewById(R.id.top, findViewById(android.R.id.content));
            // The flag is cleared before the margin is set, so later resumes skip this block.
            if (needsMarginInit) {
                needsMarginInit = false;
                int diff = ResourceUtil.getDiffOfNotch_StatusHeight(this);
                SkinUtil.setMarginDiff(top, 0, diff, 0, 0);
            }
            // Looks up the same id again, this time beneath the top view found above, and gives
            // that view the title background color.
            View toptitlebar = ViewLookup.findViewById(R.id.top, top);
            int bgColor = ResourceHelper.getColor(this, R.color.add_title_bg);
            SkinUtil.setBgColor(toptitlebar, bgColor, "top");
        }
        // Runs even when the top bar is disabled, so any resumed instance marks the config active.
        BaseGlobalConfig.setActive(true);
        if (tintStatusBar) {
            tintStatusBar(this, R.color.add_title_bg);
        }
    }

    public int getNotchHeight() {
        return ResourceUtil.getNotchStatusHeight(this);
    }

    @SuppressLint("NewApi")
    public void tintStatusBar(Context context, int color) {
        // The context is cast to Activity, so callers must pass an activity.
        Window window = ((Activity) context).getWindow();
        // Clearing translucency and letting the window draw the bar background with a transparent
        // color lets the added strip show through; setStatusBarColor needs API 21, which is why
        // NewApi is suppressed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        ViewGroup mContentView = (ViewGroup) window.getDecorView();
        // The strip's height comes from getNotchHeight, so it covers the notch or status area
        // rather than a fixed size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getNotchHeight());
        if (statusBarView == null) {
            statusBarView = new View(this);
        }
        if (!immersive) {
            int mColor = getResources().getColor(color);
            statusBarView.setBackgroundColor(mColor);
            statusBarView.setLayoutParams(params);
            // Removal comes first because adding a view that already has a parent throws
            // IllegalStateException.
            removeStatusBarView(context);
            mContentView.addView(statusBarView);
        } else {
            // In immersive mode only the flag is set again; no strip is attached.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // The first child of the content frame is the activity's own layout root; fitting system
        // windows pads it below the strip so the two do not overlap.
        View contentView = findViewById(android.R.id.content);
        ViewGroup mContent = (ViewGroup) (((ViewGroup) contentView).getChildAt(0));
        if (mContent != null && !immersive) {
            mContent.setFitsSystemWindows(true);
            mContent.setClipToPadding(true);
        }
    }

    /**
     * Repeats the window flag setup, then detaches the strip from the decor view; any exception is
     * printed and swallowed.
     */
    public void removeStatusBarView(Context context) {
        if (statusBarView != null) {
            try {
                Window window = ((Activity) context).getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                ViewGroup mContentView = (ViewGroup) window.getDecorView();
                mContentView.removeView(statusBarView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTintStatusBar(boolean tintStatusBar) {
        this.tintStatusBar = tintStatusBar;
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    @Override
    public void finish() {
        super.finish();
        if (slideAnimation) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else if (fadeAnimation) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The orientation fix runs only when the SDK level is exactly 26, and it runs before
        // super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (OrientationUtil.needsOrientationFix(this)) {
                boolean orientationFixResult = OrientationUtil.fixOrientation(this);
                LogUtil.d("BaseActivity", "onCreate fixOrientation when Oreo, result = " + orientationFixResult);
            }
        }
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume reapplies colors and the strip each time the activity returns
        // to the front.
        refreshStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        sStartedCount++;
    }

    @Override
    public void onStop() {
        super.onStop();
        sStartedCount--;
        // For example, if A starts (1), B starts (2), A stops (1) and B stops (0), only the last
        // stop clears the flag. Because the next activity's onStart runs before the previous one's
        // onStop, moving between activities keeps the count above zero.
        if (sStartedCount == 0) {
            BaseGlobalConfig.setActive(false);
        }
    }
}
