/*
 * Runs the first-launch onboarding screen. onCreate checks the "hello" preference flag "nav".
 * While it is unset, onCreate saves the display style, binds the guide views, and calls setupGuide
 * to fill a pager with the numbered guide layouts. On some builds the pager turns pages on its own
 * through handler message 3, with dot indicators. A tap on the explore text checks login, then
 * picks HelloActivity or MainActivity based on hasEnoughAppsInstalled, sets "nav" so the guide is
 * skipped next time, and, for MainActivity, uses handler message 2 to close the progress dialog
 * and finish after three seconds.
 */
package com.galtenor.kxqp.swipe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MyViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ResourceUtil3;
import com.galtenor.kxqp.util.ViewBgUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.HelloActivity;
import com.mibelor.dualaid.GUB;
import com.mibelor.dualaid.account.ViewPagerAdapter;

import account.AccountUtil;

import java.util.ArrayList;
import java.util.List;

public class NavActivity2 extends BaseActivity {
    private static int displayIndex = 0;
    private TextView exploreTextView;
    private FrameLayout mjbLayout;
    private RelativeLayout guideLayout;
    private MyViewPager guideViewPager;
    private boolean isReady;
    private boolean isGuideShown;
    private long shortDelay;
    private long longDelay;
    SharedPreferences helloPrefs;
    int displayStyle;
    long animDuration;
    private boolean hasPendingFinish;
    private int statusBarColor;
    Dialog progressDialog;
    /**
     * 新手引导需要的变量
     */
    private long lastPageTime;
    private int remainingDelay;
    private int pageIntervalMs;
    /**
     * Finishes this activity when another component sends the self-finish broadcast; it is
     * registered only at the end of the first-launch branch of onCreate.
     */
    private BroadcastReceiver finishReceiver;
    /**
     * 防止连续点击进入游戏
     */
    boolean isLaunching;
    /**
     * 默认样式
     */
    private final int defaultStyle;

    public NavActivity2() {
        defaultStyle = 2;
        displayStyle = -1;
        animDuration = 350;
        isGuideShown = false;
        shortDelay = 100;
        longDelay = 600;
        hasPendingFinish = false;
        progressDialog = null;
        //新手引导需要的变量
        lastPageTime = 0;
        remainingDelay = 0;
        pageIntervalMs = 2000;
        isLaunching = false;
        finishReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // The expected action is the package name directly followed by
                // "action.finish.self", with no separator, and it must match the filter built in
                // onCreate.
                if (intent.getAction().equals(context.getPackageName() + "action.finish.self") && !isFinishing()) {
                    NavActivity2.this.finish();
                }
            }
        };
        isReady = true;
    }

    /**
     * Counts social packages from AccountUtil that have a launch intent, and stops once three are
     * found. Finding any one of the three package names listed below sets the count straight to 3,
     * so that app alone is enough. Example: two ordinary matches give install 2 and a result of
     * false; one ordinary match followed by one listed package gives 3 and true.
     */
    final boolean hasEnoughAppsInstalled() {
        boolean result = false;
        PackageManager pm = this.getPackageManager();
        int install = 0;//安装计数器
        for (int i = 0; i < AccountUtil.socialPackages.length && install < 3; i++) {
            String packageName = AccountUtil.socialPackages[i];
            Intent intent = null;
            try {
                // Any exception from the package manager is swallowed, and that package is treated
                // as not installed.
                intent = pm.getLaunchIntentForPackage(packageName);
            } catch (Exception e) {
            }
            if (intent != null) {
                install++;
                if (packageName.equals("com.tencent.mm") ||
                        packageName.equals("com.facebook.katana") ||
                        packageName.equals("com.whatsapp")) {
                    install = 3;
                }
            }
        }

        if (install >= 3) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Swaps the original guide layout for the pager container, then loads guide pages by resource
     * name. On builds that pass the type check it also adds dot indicators and timed paging.
     * Otherwise the explore text is shown only on the third page.
     */
    private void setupGuide() {
        if (guideLayout != null) {
            guideLayout.setVisibility(View.GONE);
        }
        if (mjbLayout != null) {
            mjbLayout.setVisibility(View.VISIBLE);
        }
        Log.d("NavActivity2", "mFl_mjb_view_pager = " + guideViewPager);
        if (guideViewPager != null) {
            int layoutId = 0;
            int index = 1;
            ArrayList<View> views = new ArrayList<>();
            while (true) {
                // Page names are "ly_mjb_guide_0" plus a counter starting at 1, so pages
                // ly_mjb_guide_01, 02, 03 are loaded in order until a name does not resolve. If 01
                // to 03 exist and 04 does not, the list holds three views. A tenth page would need
                // the name ly_mjb_guide_010.
                layoutId = getResources().getIdentifier("ly_mjb_guide_0" + index++, "layout", getPackageName());
                Log.d("NavActivity2", "layoutId = " + layoutId);
                if (layoutId == 0) {
                    break;
                }
                View layout = getLayoutInflater().inflate(layoutId, null, false);
                views.add(layout);
            }
            ViewPagerAdapter adapter = new ViewPagerAdapter(views);
            guideViewPager.setAdapter(adapter);
            if (com.galtenor.kxqp.common.TypeChecker.isAnyOf(new int[]{1002, 1001, 1000})) {
                // 获取ll_navigation的id标识符
                final int dot_linear_id = getResources().getIdentifier("ll_navigation", "id", getPackageName());
                // 获取ll_navigation的实例
                final LinearLayout llNavigation = dot_linear_id > 0 ? (LinearLayout) findViewById(dot_linear_id) : null;
                // One dot per page, in page order, so page index equals dot index. The list stays
                // empty if the navigation container is missing, and the page listener checks its
                // size before use.
                final List<View> dotViews = new ArrayList<>();
                if (llNavigation != null) {
                    llNavigation.setVisibility(View.VISIBLE);
                    int life_point_drawable_id = this.getResources().getIdentifier("point_navigation", "drawable", this.getPackageName());  //点图片的id  横向布局里的点 个数有几个 循环 创建几个点
                    float densityDPI = getResources().getDisplayMetrics().density;  //获取屏幕密度
                    for (int i = 0; i < views.size(); i++) {
                        ImageView dot = new ImageView(appContext);
                        dot.setImageResource(life_point_drawable_id);    //点的图片
                        // The density is cast to int before it is multiplied, so at density 2.625
                        // each dot is 18 px square. The margins multiply first and then cast, so
                        // each margin is 15 px.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) densityDPI * 9, (int) densityDPI * 9);    //点的大小
                        params.setMargins((int) (densityDPI * 6), 0, (int) (densityDPI * 6), 0);   //点的边距
                        dot.setLayoutParams(params);
                        // A disabled dot stands for an inactive page; only the current page's dot
                        // is enabled, starting with the first.
                        dot.setEnabled(false);
                        llNavigation.addView(dot);
                        dotViews.add(dot);
                    }
                    if(dotViews.size()>0){
                        dotViews.get(0).setEnabled(true);
                    }
                }

                guideViewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // On press, the time already spent on this page is taken off the remaining
                        // delay and the pending auto-advance is cancelled. On release, the advance
                        // is rescheduled for what is left. Example: with a 2000 ms interval, a
                        // press 1500 ms after the page appeared leaves 500 ms, so the next page
                        // comes 500 ms after release. Returning false lets the pager still handle
                        // the swipe.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            remainingDelay = remainingDelay - (int) (System.currentTimeMillis() - lastPageTime);
                            handler.removeMessages(3);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            lastPageTime = System.currentTimeMillis();
                            Message msg = handler.obtainMessage(3);
                            // If several presses push remainingDelay below zero, Handler treats
                            // the negative delay as zero and advances at once.
                            handler.sendMessageDelayed(msg, remainingDelay);
                        }
                        return false;
                    }
                });
                if (exploreTextView != null) {
                    this.exploreTextView.setVisibility(View.VISIBLE);

                }
                guideViewPager.setOnPageChangeListener(new MyViewPager.d() {
                    @Override
                    public final void a(int index) {
                        if (exploreTextView != null) {
                            exploreTextView.setVisibility(View.VISIBLE);
                        }
                        if (index < dotViews.size()){
                            for (int i = 0; i < dotViews.size(); i++) {
                                dotViews.get(i).setEnabled(false);
                            }
                            dotViews.get(index).setEnabled(true);
                        }
                        // Cancelling first stops a manual swipe from leaving an older timer that
                        // would skip a page early.
                        if (index < guideViewPager.getAdapter().getCount() - 1) {
                            handler.removeMessages(3);
                            final Message msg = handler.obtainMessage(3);
                            handler.sendMessageDelayed(msg, pageIntervalMs);
                            lastPageTime = System.currentTimeMillis();
                            remainingDelay = pageIntervalMs;
                        }
                    }
                });
                // Schedules the first automatic page turn and starts the timing that the touch
                // listener uses to pause and resume.
                final Message msg = handler.obtainMessage(3);
                handler.sendMessageDelayed(msg, pageIntervalMs);
                lastPageTime = System.currentTimeMillis();
                remainingDelay = pageIntervalMs;
            } else {
                guideViewPager.setOnPageChangeListener(new MyViewPager.d() {
                    @Override
                    public final void a(int i) {
                        if (exploreTextView != null) {
                            // Without auto-paging, the explore text appears only on the page at
                            // index 2, so a user must swipe to the third page to continue.
                            if (i == 2) {
                                exploreTextView.setVisibility(View.VISIBLE);
                            } else {
                                exploreTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Set to this activity in onCreate and used as the context for resources, toasts and new dot
     * views.
     */
    Context appContext;

    @Override
    public void onCreate(Bundle bundle) {
        slideAnimEnabled = false;
        super.onCreate(bundle);
        appContext = this;
        tintEnabled = false;
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // When multi-account mode is detected, a non-cancelable dialog is shown whose only button
        // finishes the activity. onCreate keeps running underneath it.
        if (GUB.isMulitAccount(this)) {
            //多账户设置对话框
            int theme = getResources().getIdentifier("theme_dialog_no_title", "style", getPackageName());
            AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(getResources().getIdentifier("nav2_activity_alterdialog", "layout", getPackageName()), null);
            Button button_sure = (Button) view.findViewById(getResources().getIdentifier("dialog_sure", "id", getPackageName()));
            ViewBgUtil.setBgDrawable(button_sure, ResourceUtil3.getDrawable(NavActivity2.this, "nav2_dialog"), "dialog_sure");
            button_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NavActivity2.this.finish();
                }
            });
            builder.setCancelable(false);
            builder.setView(view).create().show();
        }
        statusBarColor = getResources().getIdentifier("status_bg_blue", "color", getPackageName());
        // Tints the status bar only in blue style and only when the color resource exists, because
        // an identifier of 0 means it was not found.
        if (HelloActivity.isBlueStyle && statusBarColor != 0) {
            tintStatusBar(appContext, statusBarColor);
        }
        helloPrefs = getSharedPreferences("hello",
                android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 4);
        // The whole setup below runs only until the explore tap stores nav=true. After that,
        // onCreate sets no layout and registers no receiver.
        if (!helloPrefs.getBoolean("nav", false)) {//上次启动是否已经进入
            helloPrefs.edit().putInt("new_user_version",
                    510).commit();
            try {
                // Keeps -1 when the launching intent has no such extra; any exception while
                // reading extras also leaves -1.
                displayStyle = intent.getIntExtra("defDisplayStyle",
                        -1);
            } catch (Exception e) {
            }
            SharedPreferences prefs = NavActivity2.this.getSharedPreferences("global_config", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            int dStyle = prefs.getInt("defDisplayStyle",
                    -1);
            // Writes to the shared global_config only when the value has changed, so the usual
            // case does not commit.
            if (displayStyle != dStyle) {
                prefs.edit().putInt("defDisplayStyle",
                        displayStyle).commit();
            }
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            // The flag makes the listener hide the navigation bar only on the
                            // first visibility change, so later changes are left alone.
                            boolean isSystemUiAdjusted = false;

                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                if (!isSystemUiAdjusted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    isSystemUiAdjusted = true;
                                    getWindow().getDecorView().setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                }
                            }
                        });
            }//设置完样式
            Log.d("NavActivity2", "onCreate");
            setContentView(ResourceUtil.getLayoutId(appContext, "nav_main"));
            // Each view is looked up only if its identifier resolves to a nonzero id. Otherwise
            // the field stays null, which setupGuide and the listeners check for.
            final int ry_guide_original_id = ResourceUtil.getId(appContext, "rl_guide_original");
            if (ry_guide_original_id != 0) {
                guideLayout = (RelativeLayout) findViewById(ry_guide_original_id);
            }
            final int fl_mjb_id = ResourceUtil.getId(appContext, "fl_mjb");
            if (fl_mjb_id != 0) {
                mjbLayout = (FrameLayout) findViewById(fl_mjb_id);
            }
            final int view_pager = ResourceUtil.getId(appContext, "fl_mjb_view_pager");
            if (view_pager != 0) {
                guideViewPager = (MyViewPager) findViewById(view_pager);
            }
            final int tv_expore_mjb_id = ResourceUtil.getId(appContext, "tv_expore_mjb");
            if (tv_expore_mjb_id != 0) {
                exploreTextView = (TextView) findViewById(tv_expore_mjb_id);
                exploreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In pay style, a user who is not logged in needs a network connection,
                        // and a login attempt is started. A failed login is only logged, and the
                        // launch below still goes ahead.
                        Boolean isLogin = AccountUtil.isLoggedIn(NavActivity2.this, false, null);
                        if (HelloActivity.isPayStyle) {
                            // 校验网络
                            if (!isLogin && !PhoneInfoUser.isNetworkConnected(appContext)) {
                                String notice = "" + ResourceUtil.getString(appContext, "no_network_hint");
                                Toast.makeText(appContext, notice, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (!isLogin) {
                                try {
                                    AccountUtil.login(NavActivity2.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("NavActivity2", "e:" + e.getLocalizedMessage());
                                }
                            }
                        }
                        //校验是否进入过了
                        if (isLaunching) {
                            return;
                        } else {
                            isLaunching = true;
                        }
                        // Goes to HelloActivity with a "hello" extra when enough apps are
                        // installed. Otherwise it shows a progress dialog, starts the upload
                        // service with the display style, and opens MainActivity in a new task.
                        Intent intent = new Intent();
                        boolean isEnough = hasEnoughAppsInstalled();
                        if (isEnough) {
                            intent.setComponent(new ComponentName(
                                    getPackageName(),
                                    "com.galtenor.kxqp.ui.HelloActivity"));
                            intent.putExtra("hello", "hello");
                        } else {
                            // The dialog is built once and kept in progressDialog. Handler message
                            // 2 cancels it and clears the field.
                            if (progressDialog == null) {
                                LayoutInflater inflater = LayoutInflater.from(NavActivity2.this);
                                View contentView = inflater.inflate(getResources()
                                                .getIdentifier("custom_progress_dialog", "layout", getPackageName()),
                                        null, false);
                                int id = getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());
                                ImageView img_progress = (ImageView) contentView
                                        .findViewById(getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
                                int resloading = getResources().getIdentifier("spinner",
                                        "drawable", getPackageName());
                                img_progress.setImageDrawable(getResources().getDrawable(resloading));
                                img_progress.startAnimation(AnimationUtils.loadAnimation(
                                        NavActivity2.this,
                                        getResources().getIdentifier("progress_animator", "anim", getPackageName())));
                                TextView textview_progress_layout = (TextView) contentView
                                        .findViewById(getResources().getIdentifier("progress_note", "id", getPackageName()));
                                int resloading2 = getResources().getIdentifier("loading2", "string", getPackageName());
                                if (resloading2 != 0) {
                                    textview_progress_layout.setText(resloading2);
                                }
                                int progress_dialog_style = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
                                progressDialog = new Dialog(NavActivity2.this, progress_dialog_style);
                                //背景透明处理
                                int bgId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
                                progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(bgId));
                                progressDialog.setContentView(contentView);
                                progressDialog.setCanceledOnTouchOutside(false);
                                //监听系统返回键
                                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        boolean ret = false;
                                        switch (keyCode) {
                                            case KeyEvent.KEYCODE_BACK://拦截返回键
                                                ret = true;
                                                break;
                                        }
                                        return ret;
                                    }
                                });

                                contentView.findViewById(getResources().getIdentifier("ll_more_info", "id", getPackageName()));
                                contentView.findViewById(getResources().getIdentifier("iv_more_info", "id", getPackageName()));
                            }
                            // Showing a dialog for an activity that is already finishing can
                            // throw, so it is shown only while the activity is alive and the
                            // dialog is not yet visible.
                            if (!progressDialog.isShowing() && !isFinishing()) {
                                progressDialog.show();
                            }

                            intent.setComponent(new ComponentName(
                                    getPackageName(),
                                    "com.galtenor.kxqp.ui.MainActivity"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Any failure to start the upload service is swallowed so that the
                            // activity launch below still happens.
                            try {
                                Intent i = new Intent("com.galtenor.kxqp.action.upload");
                                i.setComponent(new ComponentName(
                                        getPackageName(),
                                        "com.galtenor.kxqp.SmtServService"));
                                i.putExtra("defDisplayStyle", displayStyle);
                                startService(i);
                            } catch (Exception e) {
                            }
                        }
                        startActivity(intent);
                        // Marking nav as seen here means any later launch skips the guide branch
                        // of onCreate.
                        helloPrefs.edit().putBoolean("nav", true).commit();
                        if (!isEnough) {
                            //有自动消失进度条功能的对话框
                            handler.removeMessages(2);
                            handler.sendEmptyMessageDelayed(2, 3000);
                        }
                    }
                });
            }
            Log.d("NavActivity2", "type =" + 1000);
            setupGuide();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getPackageName() + "action.finish.self");
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (IllegalArgumentException e) {
                // the receiver is only registered on the first launch
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * activity. Message 1 finishes the activity, message 2 closes the progress dialog and then
     * finishes, and message 3 turns the guide to the next page.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    NavActivity2.this.finish();
                    break;
                case 2:
                    // The dialog is cancelled only if it exists and is showing, but the activity
                    // finishes in every case.
                    if (progressDialog != null && progressDialog.isShowing() && NavActivity2.this != null && !NavActivity2.this.isFinishing()) {
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                    NavActivity2.this.finish();
                    break;
                case 3:
                    // 自动翻到下一页
                    int next = guideViewPager.getCurrentItem();
                    if (next < guideViewPager.getAdapter().getCount() - 1) {
                        guideViewPager.setCurrentItem$2563266(++next);
                    }
                    break;
            }
        }
    };
}
