/*
 * Base Activity that draws a colored or drawable status-bar strip into the window decor, pushes
 * the "top" title bar down by the notch height and applies light status-bar icons.
 * applyBarSettings runs on every onResume. It sets up the title bar, marks the app as foreground
 * and, when enabled and the "add_title_bg" color exists, repaints the status strip. statusBarView
 * is created once and reused; every apply method removes it before adding it again. finish() picks
 * a slide-right, a no-animation or the default transition from two flags that subclasses set.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.android.app.util.resource.ResourceUtil;
import com.android.orientation.OrientationUtil;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.ui.MJBManager;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ResourceUtil3;
import com.galtenor.kxqp.util.ViewUtil;

public class BaseActivity extends Activity implements PageNameProvider {

    protected boolean titleBgEnabled = true;//是否开启修改状态栏功能
    protected boolean finishAnimEnabled = true;//是否开启finish动画
    /**
     * Read only when finishAnimEnabled is false; it then makes finish use no animation at all.
     */
    protected boolean noAnimOnFinish = false;//在不执行finish动画的情况下，可否将默认finish动画转无动画

    private View statusBarView;
    private Context activityContext;
    /**
     * Also settable through setLightStatusBar; applyBarSettings reads it on each resume.
     */
    private boolean lightStatusBar;//默认在6.0及以上且mj/red/capsule时自动设置
    protected boolean titleBarEnabled = true;
    /**
     * Starts true and turns false after the first notch margin is applied, so repeated resumes do
     * not stack the margin.
     */
    boolean titleMarginApplied = true;

    /**
     * 改变状态栏颜色
     *
     * @param context
     * @param color   颜色资源id
     */
    public void applyStatusBarColor(Context context, int color) {
        // Below KitKat the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window window = ((Activity) context).getWindow();
            // On Lollipop and later the system status bar is made transparent and allowed to draw
            // its background, so the colored view added below shows through. On KitKat only the
            // translucent flag is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上 去除默认黑色半透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            //获取根视图
            ViewGroup contentView = (ViewGroup) window.getDecorView();
            // The strip spans the full width and is as tall as the status bar height that
            // ResourceUtil2 reports.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil2.getStatusBarHeight(context));
            // The strip view is created once and then only recolored, so repeated calls reuse one
            // view.
            if (statusBarView == null) {
                statusBarView = new View(this);
            }
            int ss_color = getResources().getColor(color);
            statusBarView.setBackgroundColor(ss_color);
            statusBarView.setLayoutParams(layoutParams);

            // Removing the strip first keeps it from being added to the decor view twice. It is
            // then inserted at index 0, behind the rest of the decor content.
            removeStatusBarView(context);

            //在根视图添加StatusBarView
            contentView.addView(statusBarView, 0);
            // The first child of the content frame is set to fit system windows, so its content is
            // padded below the status bar instead of under it.
            ViewGroup s = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (s != null) {
                s.setFitsSystemWindows(true);
                s.setClipToPadding(true);
            }
        }
    }

    /**
     * Works like applyStatusBarColor, but the strip takes a drawable background and the status
     * height for notched screens. It is appended at the end of the decor view's children instead
     * of at index 0.
     */
    public void applyStatusBarDrawable(Context context, Drawable bgDrawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window window = ((Activity) context).getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上 去除默认黑色半透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            //获取根视图
            ViewGroup contentView = (ViewGroup) window.getDecorView();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getNotchStatusHeight(context));
            if (statusBarView == null) {
                statusBarView = new View(this);
            }
            ViewUtil.setBgDrawable(statusBarView, bgDrawable, "");
            statusBarView.setLayoutParams(layoutParams);

            removeStatusBarView(context);

            //在根视图添加StatusBarView
            contentView.addView(statusBarView);
            ViewGroup s = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (s != null) {
                s.setFitsSystemWindows(true);
                s.setClipToPadding(true);
            }
        }
    }


    /**
     * 清除视图显示
     *
     * @param context
     */
    public void removeStatusBarView(Context context) {
        // Does nothing before KitKat or when no strip has been created yet. It reapplies the same
        // window flags before removing the view, and any exception is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarView != null) {
            try {
                Window window = ((Activity) context).getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //5.0以上 去除默认黑色半透明状态栏
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(0);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                //获取根视图
                ViewGroup contentView = (ViewGroup) window.getDecorView();
                contentView.removeView(statusBarView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This check runs only on API 26, for translucent or floating activities, and before
        // super.onCreate. The result of fixOrientation is only logged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationUtil.isTranslucentOrFloating(this)) {
            Log.d("BaseActivity", "onCreate fixOrientation when Oreo, result = " + OrientationUtil.fixOrientation(this));
        }

        super.onCreate(savedInstanceState);

        activityContext = this;

        // Light status-bar icons are turned on by default for the mj, red and capsule variants, on
        // Android M and later.
        if ((MJBManager.isMj() || MJBManager.isRed() || MJBManager.isCapsule())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lightStatusBar = true;
        }
    }

    public void setTitleBarEnabled(boolean enabled) {
        titleBarEnabled = enabled;
    }

    public void setLightStatusBar(boolean enabled) {
        lightStatusBar = enabled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bars are reapplied on every resume, so setting changes made by a subclass take effect
        // the next time the screen comes back.
        applyBarSettings();
    }

    protected void applyTitleBar() {
        // The title bar is the view with the id name "top" under the content frame. It gets a
        // one-time top margin of the notch-minus-status-bar height and the "add_title_bg" color on
        // every call.
        if (titleBarEnabled) {
            View titleBarRMV = ViewUtil.findViewById("top", findViewById(android.R.id.content));
            if (titleMarginApplied) {
                titleMarginApplied = false;
                ViewUtil.setMarginDiff(titleBarRMV, 0, NotchUtil.getDiffOfNotch_StatusHeight(this), 0, 0);
            }
            ViewUtil.setBgColor(titleBarRMV, ResourceUtil3.getColor(this, "add_title_bg"), "top");
        }
    }

    protected void applyBarSettings() {
        applyTitleBar();

        //状态栏设置
        GlobalConfig.setForeground(true);
        // setSystemUiVisibility replaces the whole flag set with the light-status-bar flag.
        if (lightStatusBar) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        {
            // getColorId returns 0 when "add_title_bg" does not exist; in that case the status
            // strip is left alone.
            if (titleBgEnabled) {
                int color = ResourceUtil3.getColorId(this, "add_title_bg");
                if (color != 0) {
                    applyStatusBarColor(this, color);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalConfig.setForeground(false);
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public void setTitleBgEnabled(boolean enabled) {
        titleBgEnabled = enabled;
    }

    @Override
    public void finish() {
        super.finish();
        // Animation ids are looked up by name; if a resource is missing, getIdentifier returns 0
        // for it.
        if (finishAnimEnabled) {//If enabled, then use the animation of slide right.
            overridePendingTransition(getResources().getIdentifier("slide_right_in", "anim", getPackageName()),
                    getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
        } else if (noAnimOnFinish) {//If enabled, then turn the default animation of finish into no animation.
            // When both flags are false, the system's default finish transition is kept.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public String getPageName() {
        // Falls back to the fully qualified class name; subclasses such as AboutActivity return
        // their own label instead.
        return this.getClass().getName();
    }
}
