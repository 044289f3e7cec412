/*
 * Colors the status bar and title bar of each screen on every resume, and plays a slide-out
 * animation when the screen finishes. onResume finds the view with resource name "top", moves it
 * down once by a top offset and paints it with the "add_title_bg" color. If tintEnabled is set,
 * onResume then passes that color's resource id to tintStatusBar. tintStatusBar makes the status
 * bar see-through, reuses one colored view as tall as the status bar, re-adds it to the decor view
 * and makes the first content child fit system windows. Subclasses can turn each part off with the
 * flags.
 */
package com.galtenor.kxqp.ui;

import android.annotation.SuppressLint;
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

import com.galtenor.kxqp.util.DisplayUtils;
import com.galtenor.kxqp.util.ResourceUtil;

public class BaseActivity extends Activity {
    // Colored view drawn behind the translucent status bar
    private View statusBarView;
    public boolean tintEnabled = true;
    public boolean slideAnimEnabled = true;
    boolean titleBarEnabled = true;
    /**
     * Guards the one-time margin shift in onResume; the offset is added to the current margin, so
     * with an offset of 24 a top margin of 0 becomes 24 once instead of 48 after a second resume.
     */
    boolean firstResume = true;

    /**
     * The API 21 window call is reached only behind a runtime SDK check.
     */
    @SuppressLint("NewApi")
    public final void tintStatusBar(Context context, int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = ((Activity) context).getWindow();
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(this));
            if (statusBarView == null) {
                statusBarView = new View(this);
            }
            // The color argument is a color resource id, resolved here to the actual color value.
            color = getResources().getColor(color);
            statusBarView.setBackgroundColor(color);
            statusBarView.setLayoutParams(lp);
            // Detach the view first so it is not added twice
            if (Build.VERSION.SDK_INT >= 19 && statusBarView != null) {
                // This method runs on every resume with the same view, and addView fails for a
                // view that already has a parent; a failure here is only printed, so painting
                // still continues.
                try {
                    Window window2 = ((Activity) context).getWindow();
                    if (Build.VERSION.SDK_INT >= 21) {
                        window2.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window2.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window2.setStatusBarColor(Color.TRANSPARENT);
                    } else {
                        window2.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                    ((ViewGroup) window2.getDecorView()).removeView(statusBarView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            decorView.addView(statusBarView);
            // With fitsSystemWindows, the layout's first child gets top padding for the status
            // bar, so content starts below the colored view instead of under it.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content))
                    .getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // getIdentifier returns 0 for a missing anim, which gives no animation on that side; the
        // call comes right after super.finish() so it applies to this exit.
        if (slideAnimEnabled)
            overridePendingTransition(getResources().getIdentifier("slide_right_in", "anim", getPackageName()),getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

    @Override
    protected void onResume() {
        super.onResume();

        if (titleBarEnabled) {
            View contentView = findViewById(android.R.id.content);
            View title = null;
            if (contentView != null) {
                title = contentView.findViewById(DisplayUtils.getViewId(contentView.getContext(), "top"));
            }
            if (firstResume) {
                firstResume = !firstResume;
                int statusBarHeight = DisplayUtils.getTitleTopOffset(this);
                if (title != null && title.getLayoutParams() != null
                        && title.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) title
                            .getLayoutParams();
                    // Only the top margin changes, on top of any margin the layout already sets.
                    mlp.setMargins(mlp.leftMargin + 0, mlp.topMargin + statusBarHeight,
                            mlp.rightMargin + 0, mlp.bottomMargin + 0);
                    title.requestLayout();
                }
            }
            // Unlike the margin shift, the color is applied on every resume.
            int color = ResourceUtil.getColor(this, "add_title_bg");
            if (title != null) {
                title.setBackgroundColor(color);
            } else {
                Log.e("ViewUtils", "setBgColor: " + "view==null" + ":" + "top");
            }
        }
        int res = ResourceUtil.getColorId(this, "add_title_bg");
        // A resource id of 0 means the color name was not found, so the status bar is left
        // untouched.
        if (res != 0 && tintEnabled) {
            tintStatusBar(this, res);
        }
    }
}
