/*
 * Shows a full-screen launch dialog for a target given as an anchor view or install task, with a
 * ripple animation, a sliding triangle and a repair progress bar. Callers chain setters on the
 * shared instance and then call showAppAnimationDialog, which builds the window from that state.
 * The dialog closes in three ways: when the ripple animation ends, through dismissDialog, or when
 * a registered receiver sees the home or recent-apps system dialog close. A main-thread handler
 * advances the repair progress once a second until onRepairFinished stops it. dismissDialog also
 * drops the singleton, so the next getInstance starts with fresh state.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.DensityUtil;
import com.mibelor.dualaid.shortcut.DensityUtil2;
import com.mibelor.dualaid.shortcut.InstallTask;
import com.mibelor.dualaid.shortcut.RippleView;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.model.CntConfigBean;
import com.galtenor.kxqp.model.LocalAppDefendBean;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class LaunchWindowManager {

    private static LaunchWindowManager instance;

    /**
     * The extra key and the two reason values read from the close-system-dialogs broadcast. Only
     * these two reasons trigger a dismissal.
     */
    private String reasonKey = "reason";

    private String homeKeyValue = "homekey";
    private String recentAppsValue = "recentapps";

    /**
     * Holds one receiver per context. Each context stays referenced here until unregisterReceiver
     * removes it.
     */
    HashMap<Context, SystemDialogReceiver> receivers = new HashMap<Context, SystemDialogReceiver>();
    private Dialog dialog = null;
    private View anchorView = null;
    /**
     * When true, a home or recent-apps event dismisses the dialog even in float mode; see
     * dismissOnSystemDialog.
     */
    private boolean launchStatus = false;

    private boolean dialogFlag;
    /**
     * Guards the single retry after a bad window token, so the fallback call cannot loop.
     */
    private int retryCount = 0;
    private boolean showVipGuide = false;

    private View splashTopView;
    private TextView detailText;
    private View howHandleView;

    private LinearLayout vipGuideLayout;
    private RippleView rippleView;

    private int[] launchLocation;

    private boolean dismissPending;

    /**
     * When true, dismissDialog clears the launch fields itself instead of stopping the ripple.
     */
    private boolean noRipple;

    private DownProgress progressView;
    private int progress;
    /**
     * Handles message 1000 once a second on the main thread. Each tick re-posts itself, so once
     * started the loop runs until onRepairFinished removes the message.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug("LaunchWindowAnimation", "handleMessage: msg.what = " + msg.what);
            if (msg.what == 1000) {
                // Each one-second tick adds 1800 toward a total of 180000, so the bar rises 1% per
                // tick and reaches 100 after 100 seconds. For example, after 25 ticks progress is
                // 45000, which is 25%.
                progress += stepDuration;
                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                    double tempProgress = (progress * 1.0 / maxProgress) * 100;
                    LogUtil.debug("LaunchWindowAnimation", "handleMessage: pregress = " + tempProgress);
                    int tempProgress1 = (int)tempProgress;
                    // Hitting exactly 100 clears the repair package, so dismissDialog stops
                    // refusing to close.
                    if (tempProgress1 == 100) {//进度达到100 默认修复成功
                        //进度这里不上报成功状态 只是显示进度达到100
                        setRepairPackage(null);
                        setRepairState(-1);
                        setRepairing(false);
                    }
                    progressView.updateProgress(100, tempProgress1);
                }
                // Removing before re-posting keeps at most one pending tick, even if another was
                // queued.
                progressHandler.removeMessages(1000);
                Message progressMsg = progressHandler.obtainMessage(1000);
                progressHandler.sendMessageDelayed(progressMsg, 1000);
            }
        }
    };
    private int maxProgress = 180 * 1000;
    private final int stepDuration = 1800;
    private String repairPackage;
    /**
     * -1 means no repair state. initHowHandleView resets progress when it sees this value or an
     * empty package.
     */
    private int repairState = -1;
    private boolean repairing = false;
    private TextView repairText;

    public String getRepairPackage() {
        return repairPackage;
    }

    public void setRepairPackage(String repairPackage) {
        this.repairPackage = repairPackage;
    }

    public int getRepairState() {
        return repairState;
    }

    public void setRepairState(int repairState) {
        this.repairState = repairState;
    }

    public boolean isRepairing() {
        return repairing;
    }

    public void setRepairing(boolean repairing) {
        this.repairing = repairing;
    }


    /**
     * Double-checked creation. dismissDialog sets instance back to null, so the next call builds a
     * new object with default fields.
     */
    public static LaunchWindowManager getInstance() {
        if (instance == null) {
            synchronized (LaunchWindowManager.class) {
                if (instance == null) {
                    instance = new LaunchWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Setters return the shared instance for chaining. This stored flag is separate from the
     * dialogFlag argument that showAppAnimationDialog actually reads.
     */
    public LaunchWindowManager setDialogFlag(boolean flag) {
        this.dialogFlag = flag;
        return instance;
    }

    private boolean floatWindow= true;

    /** Whether no launch window is showing. */
    public boolean isDismissed() {
        return dialog == null || !dialog.isShowing();
    }

    public boolean isFloatWindow() {
        return floatWindow;
    }

    public LaunchWindowManager setFloatWindow(boolean floatWindow) {
        this.floatWindow = floatWindow;
        return instance;
    }

    public boolean isLaunchStatus() {
        return launchStatus;
    }

    public LaunchWindowManager setLaunchStatus(boolean launchStatus) {
        this.launchStatus = launchStatus;
        return instance;
    }

    /**
     * A null argument is ignored, so these setters cannot clear a value. Clearing happens when the
     * ripple ends or on dismissal.
     */
    public LaunchWindowManager setAnchorView(View anchorView) {
        if (anchorView != null) {
            this.anchorView = anchorView;
        }
        return instance;
    }

    public LaunchWindowManager setLaunchInfo(InstallTask installTask) {
        if (installTask != null) {
            this.launchInfo = installTask;
        }
        return instance;
    }

    /**
     * location[0] serves as the x position when no anchor view is set.
     */
    public LaunchWindowManager setLaunchInfoAndLocation(InstallTask installTask, int[] location) {
        setLaunchInfo(installTask);
        if (location != null) {
            this.launchLocation = location;
        }
        return instance;
    }

    public boolean hasFloatPermission(Context context) {
        boolean ret = true;
        // Below API 19 the check is skipped and permission is assumed. From 19 up, checkOp is
        // reached by reflection with op code 24 for the calling uid and this package, and a mode
        // of 0 counts as granted. Any exception, including a missing method or null result,
        // returns false.
        if (Build.VERSION.SDK_INT >= 19) {
            int op = 24;
            try {
                AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                Object obj = checkOp.invoke(aom, op, Binder.getCallingUid(), context.getPackageName());
                Integer mode = Integer.parseInt(obj.toString());
                ret = mode == 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        Log.d("LaunchWindowAnimation", "flag = " + ret);
        return ret;
    }

    /**
     * The default path always dismisses a dialog that is showing and rebuilds it.
     */
    public Dialog showDefaultDialog(Context context) {
        return showAppAnimationDialog(context, true);
    }

    private InstallTask launchInfo;

    public Dialog showAppAnimationDialog(Context context, boolean dialogFlag) {


        Log.d("LaunchWindowAnimation", "startAppAnimationDialog");
        if (context == null) {
            return null;
        }
        // With dialogFlag false, a showing dialog is kept and only its VIP guide visibility is
        // refreshed. With true, it is dismissed and rebuilt below.
        if (dialog != null) {
            if (dialog.isShowing()) {
                if(dialogFlag){
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.e("LaunchWindowAnimation", "startAppAnimationDialog dialog dismiss", e);
                    }
                }else{
                    Log.d("LaunchWindowAnimation", "startAppAnimationDialog: mShowVipGuide:" + showVipGuide);
                    if(vipGuideLayout!=null){
                        vipGuideLayout.setVisibility(showVipGuide? View.VISIBLE: View.GONE  );
                    }
                    return dialog;
                }

            }
            dialog = null;
        }
        // Without an anchor view or install task there is nothing to show. dialog is null at this
        // point, so null is returned.
        if (anchorView == null && launchInfo == null) {
            return dialog;
        }


        try {
            int x;
            // Picks x from the anchor view's screen position first, then the stored launch
            // location, then the screen size.
            if (anchorView != null) {
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                x = location[0];
            } else if (launchLocation != null) {
                x = launchLocation[0];
            } else {
                Point size = DensityUtil.getScreenSize(context);
                x = size.y;
            }
            String pkn = context.getPackageName();
            ViewGroup view = null;
            if (dialog == null) {
                dialog = new Dialog(context, R.style.ad_dialog_theme);
                view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.se9, null);
                if (view == null) {
                    return dialog;
                }
                dialog.setContentView(view);
                Window win = dialog.getWindow();
                win.setGravity(Gravity.CENTER);
                LayoutParams winAttr = win.getAttributes();
                Log.d("LaunchWindowAnimation", "startAppAnimationDialog: " + floatWindow);
                // Float mode uses the toast window type and drops focus. If the system rejects
                // this window token, the catch block retries without float mode.
                if (floatWindow) {
                    win.setType(LayoutParams.TYPE_TOAST);
                    winAttr.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
                }
                win.setAttributes(winAttr);
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is consumed, so the user cannot close the launch dialog with it.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
            if (dialog == null || dialog.isShowing()) {
                return dialog;
            }

            rippleView = (RippleView) view.findViewById(R.id.rippleView);

            final ImageView triangle = (ImageView) view.findViewById(R.id.start_anim_triangle);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)triangle.getLayoutParams();
            // The triangle starts a quarter of the screen width from the left and slides half a
            // width to the right. On a 1080-pixel screen that is 270 and then 540 pixels.
            params.leftMargin=DensityUtil2.getScreenWidth(context)/4;

            TextView view1 = (TextView) view.findViewById(R.id.tv_for_unblock);

            LocalAppDefendBean localAppDefendBean = NetRequestUtil.INSTANCE.getLocalAppDefendBean(context);
            String appPackageName = launchInfo.getAppPackageName();
            // A fixed package name sets the default for showing the unblock text. When the remote
            // cnt_4 config exists, membership in its package list replaces that default.
            boolean param2 = TextUtils.equals(appPackageName, "com.tencent.mm");
            boolean unSeal;
            if (localAppDefendBean != null) {
                CntConfigBean cnt_4 = localAppDefendBean.getCnt_4();
                if (cnt_4 != null) {
                    List<String> pkg = cnt_4.getPkg();
                    if (pkg != null && pkg.contains(appPackageName)) {
                        param2 = true;
                    } else {
                        param2 = false;
                    }
                    // The text also needs both switch and unseal_msg equal to 1. Without config it
                    // stays hidden.
                    unSeal = cnt_4.getSwitch() == 1 && cnt_4.getUnseal_msg() == 1;
                } else {
                    unSeal = false;
                }
            } else {
                unSeal = false;
            }
            if (unSeal && param2) {
                view1.setVisibility(View.VISIBLE);
            } else {
                view1.setVisibility(View.GONE);
            }

            initHowHandleView(context, view);
            rippleView.setClickable(true);

            // When the ripple finishes, the dialog closes and the launch target fields are
            // cleared. This is how they are released after a ripple-driven close.
            rippleView.setStartAnimationLister(new AnimationListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.e("LaunchWindowAnimation", "animationEnd()", e);
                        }
                    }
                    dialog = null;
                    if (anchorView != null) {
                        anchorView = null;
                    }
                    if (launchInfo != null) {
                        launchInfo = null;
                    }
                    if (launchLocation != null) {
                        launchLocation = null;
                    }
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Log.d("LaunchWindowAnimation", "dialog:" + triangle);
                    if (triangle != null) {
                        triangle.setVisibility(View.VISIBLE);
                        triangle.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("LaunchWindowAnimation", "run: setAnimation");
                                AnimationSet animationSet = new AnimationSet(true);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                                // A repeat count of -1 loops both animations without end, and each
                                // cycle lasts the set's 1000 ms duration.
                                alphaAnimation.setRepeatCount(-1);

                                TranslateAnimation toRight = new TranslateAnimation(
                                        0,
                                        DensityUtil2.getScreenWidth(context) / 2,
                                        0,
                                        0
                                );

                                toRight.setRepeatCount(-1);
                                animationSet.addAnimation(alphaAnimation);
                                animationSet.addAnimation(toRight);

                                animationSet.setDuration(1000);
                                if (triangle != null) {
                                    triangle.startAnimation(animationSet);
                                }
                            }
                        });
                    }

                }
            });
            // Only a live Activity can host the dialog. Any other context, or a finishing
            // Activity, leaves dialog null, and the method returns null.
            if (dialog != null && !dialog.isShowing() && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            } else {
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("LaunchWindowAnimation", "startAppAnimationDialog: has exception = " + e.getMessage());
            e.printStackTrace();
            // In float mode, a bad window token switches float mode off and retries once through
            // showDefaultDialog. The nested call sees floatWindow false and cannot retry again,
            // and retryCount is reset on either path.
            if (floatWindow) {
                if(e instanceof WindowManager.BadTokenException) {
                    setFloatWindow(false);
                    //尝试一次
                    if (retryCount == 0) {
                        retryCount = 1;
                        showDefaultDialog(context);
                    }
                }
            }
            retryCount = 0;
        }
        return dialog;
    }

    private void initHowHandleView(Context context, ViewGroup parent) {
        Log.d("LaunchWindowAnimation", "showHowHandleView initHowHandleView");
        splashTopView = parent.findViewById(R.id.splashTopView);
        detailText = (TextView) parent.findViewById(R.id.tv_content_detail);
        howHandleView = parent.findViewById(R.id.tv_how_handle);
        splashTopView.setVisibility(View.GONE);
        progressView = (DownProgress) parent.findViewById(R.id.saleProgressView);
        progressView.setBgGreenDrawable(context);
        // Progress carries over between dialogs only while a repair package and state are set.
        // Otherwise the bar starts from 0.
        if (TextUtils.isEmpty(repairPackage) || repairState == -1) {
            progress = 0;
        }
        repairText = parent.findViewById(R.id.tv_repair);
    }

    public void dismissDialog() {
        Log.d("LaunchWindowAnimation", "tkm disMissDialog " + rippleView + ", noRipple=" + noRipple + ", " + repairPackage);
        // While a repair package is set, the dialog stays up unless forceDismiss was raised by a
        // system-dialog event. The flag is consumed on use.
        if (!TextUtils.isEmpty(repairPackage) && !forceDismiss) {//在修复中
            Log.d("LaunchWindowAnimation", "disMissDialog: repairing , can not dismiss");
            return;
        }
        if (forceDismiss) {
            forceDismiss = false;
        }
        // Resets launch state to its defaults, including putting float mode back to true.
        showVipGuide = false;
        launchStatus = false;
        dialogFlag = false;
        floatWindow = true;
        // With a ripple, the launch fields are left for the animation-end listener to clear.
        // Otherwise they are cleared here.
        if (rippleView != null && !noRipple) {
            rippleView.stopAnimation();
        } else {
            if (anchorView != null) {
                anchorView = null;
            }
            if (launchInfo != null) {
                launchInfo = null;
            }
            if (launchLocation != null) {
                launchLocation = null;
            }
        }
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissPending = false;
        noRipple = false;
        // Dropping the singleton means the next getInstance returns an object with default fields,
        // so repair state and progress do not survive a completed dismissal.
        instance = null;
    }

    public void registerReceiver(Context context) {
        Log.d("LaunchWindowAnimation", "registerReceive: " + context);
        if (context != null) {
            try {
                // Reuses the receiver already kept for this context. Calling this twice for the
                // same context registers that same receiver again.
                SystemDialogReceiver receiver = receivers.get(context);
                if (receiver == null) {
                    receiver = new SystemDialogReceiver();
                    receivers.put(context, receiver);
                }
                Log.d("LaunchWindowAnimation", "registerReceive: ");
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for a context that has no kept receiver.
     */
    public void unregisterReceiver(Context context) {
        SystemDialogReceiver receiver = receivers.get(context);
        Log.d("LaunchWindowAnimation", "unRegisterReceive: " + context + ", " + receiver);
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            receivers.remove(context);
        }
    }

    private class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);

                Log.d("LaunchWindowAnimation", "isLaunchStatus = " + launchStatus + ", isFloatWindow = " + floatWindow);
                // Only the home-key and recent-apps reasons lead to a dismissal. Other reasons
                // carried by the broadcast are ignored.
                if (TextUtils.equals(reason, homeKeyValue) ||
                        TextUtils.equals(reason, recentAppsValue)) {
                    dismissOnSystemDialog();
                }
            }
        }
    }

    private boolean forceDismiss = false;

    public void dismissOnSystemDialog() {
        // Dismisses only while a launch is active or float mode is off. Setting forceDismiss lets
        // it bypass the repair-in-progress guard in dismissDialog.
        if (launchStatus || !floatWindow) {
            forceDismiss = true;
            Log.d("LaunchWindowAnimation", "onReceive: LaunchWindowAnimation disMissDialog: ");
            dismissDialog();
        }
    }


    public void onRepairFinished(int code, String msg) {
        // Only a result for the package being repaired counts. Results for other packages are
        // ignored.
        if (!TextUtils.isEmpty(repairPackage) && TextUtils.equals(repairPackage, msg)) {
            //在修复中且返回的修复包名与repairPackage一样
            setRepairPackage(null);
            setRepairState(-1);
            setRepairing(false);

            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                progressHandler.removeMessages(1000);
                // The code argument is passed as the progress value and the tick loop is stopped.
                // Progress is reset only when the bar is visible.
                progressView.updateProgress(100, code);

                progress = 0;
            }
        }
    }
}
