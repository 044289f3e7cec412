package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.ResourceUtil3;
import com.galtenor.kxqp.util.ViewBgUtil;

/**
 * 应用商店评分与反馈弹窗的便捷方法
 */
public class StatUtil {

    /**
     * Holds the current grade dialog. Its dismiss listener and dismissGradeDialog reset it to
     * null, so null means no grade dialog is tracked.
     */
    static Dialog gradeDialog;
    /**
     * Holds the current encourage dialog. Each call to showEncourageDialog overwrites it.
     */
    static Dialog encourageDialog;

    /**
     * 评分弹窗确定按钮：跳转应用商店评分
     */
    private static View.OnClickListener rateListener = view -> onRateClick(view);

    /**
     * 鼓励弹窗确定按钮：打开反馈页面
     */
    private static View.OnClickListener feedbackListener = view -> onFeedbackClick(view);

    /**
     * 关闭按钮：关闭弹窗
     */
    private static View.OnClickListener closeListener = view -> onCloseClick(view);


    /**
     * 评分弹窗取消按钮：显示鼓励弹窗
     */
    private static View.OnClickListener encourageListener = view -> onEncourageClick(view);

    private static void onRateClick(View view) {
        // Uses the context the dialog view was inflated with, so the store is launched from that
        // same context.
        openStoreRating(view.getContext());
    }

    private static void onFeedbackClick(View view) {
        Context context = view.getContext();
        // An implicit intent with a custom action, so some activity must declare this action for
        // the start to succeed.
        Intent feedbackIntent = new Intent("show_feedback");
        // Pinning the intent to this app's package keeps the custom action from resolving to
        // another app. setPackage is only called from API level 4 onward.
        if (Build.VERSION.SDK_INT >= 4) {
            feedbackIntent.setPackage(context.getPackageName());
        }
        // NEW_TASK lets the activity start even when the view's context is not an Activity, as
        // with an overlay window.
        feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(feedbackIntent);
    }

    private static void onCloseClick(View view) {
        // Every dialog button carries its owning dialog as its tag. The handler only checks that
        // the tag is a Dialog, so the close button of either dialog ends in
        // dismissEncourageDialog, which clears both dialogs.
        Object tag = view.getTag();
        if (tag instanceof Dialog) {
            dismissEncourageDialog();
        }
    }

    private static void onEncourageClick(View view) {
        showEncourageDialog(view.getContext());
    }


    public static void openStoreRating(Context context) {
        openRatingStore(context, context.getPackageName());
    }

    /**
     * 根据渠道打开应用商店详情页
     *
     * @param pkg  要查看详情的应用包名
     * @param chid 1 为 Google Play，2 为默认商店
     */
    public static void openRatingByChannel(Context mContext, String pkg, int chid) {
        // Channel 1 targets the Play Store package directly. There is no try/catch here, so a
        // failure to start the activity propagates to the caller.
        if (1 == chid) { //谷歌市场
            launchMarketDetail(mContext, "com.android.vending", pkg);
            return;
        }

        if (2 == chid) {
            try {
                launchMarketDetail(mContext, null, pkg);
            } catch (Exception e) {
                openEncourageUrl(mContext, pkg);
                e.printStackTrace();
            }
        }
    }

    public static void openRatingStore(Context context, String pkg) {
        try {
            if (PhoneInfoUser.isHonorPhone()) {
                boolean isHonorInstall = GameUtil.isAppInstalled(context, "com.hihonor.appmarket");
                if (!isHonorInstall) {
                    isHonorInstall = GameUtil.isAppAvailable(context, "com.hihonor.appmarket", true);
                }
                if (isHonorInstall) {
                    launchMarketDetail(context, "com.hihonor.appmarket", pkg);
                } else {
                    // 没有荣耀应用市场，用默认方式打开
                    launchMarketDetail(context, null, pkg);
                }
            } else {
                launchMarketDetail(context, null, pkg);
            }
        } catch (Exception e) {
            openEncourageUrl(context, pkg);
            e.printStackTrace();
        }
    }

    /**
     * 跳转到应用商店详情页
     *
     * @param context     上下文
     * @param packageName 商店包名，为空时使用默认商店
     * @param targetPkg   要查看详情的应用包名
     */
    private static void launchMarketDetail(Context context, String packageName, String targetPkg) {
        Log.d("Grade", "gradeInStore: packageName=" + packageName + ", targetPkg=" + targetPkg);
        Uri uri = Uri.parse("market://details?id=" + targetPkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null or empty packageName leaves the intent implicit, so the system resolves which
        // store opens it.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        context.startActivity(intent);
    }

    /**
     * 打开鼓励好评链接
     */
    private static void openEncourageUrl(Context context, String pkg) {
        // Only the first entry of the array is used. An empty array means there is no fallback and
        // nothing opens.
        String[] urlArray = context.getResources().getStringArray(R.array.arr_encourageurl);
        if (urlArray.length > 0) {
            Uri uri = Uri.parse(urlArray[0]);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    public static void showGradeDialog(Context context, boolean isCreatePaster) {
        // Replaces any earlier gradeDialog reference without dismissing that dialog.
        gradeDialog = new Dialog(context, R.style.custom_dialog_theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.cg1, null);

        //关闭按钮
        View ibCancle = dialogView.findViewById(R.id.ib_back);
        Drawable closeDrawable = context.getResources().getDrawable(R.drawable.uk8);
        ((ImageView) ibCancle).setImageDrawable(closeDrawable);
        ibCancle.setTag(gradeDialog);
        ibCancle.setOnClickListener(closeListener);
        // Recolours the close button's parent with the theme's title colour, but only when a theme
        // name is set.
        if (ResourceUtil3.getThemeName() != "") {
            ViewParent viewParent = ibCancle.getParent();
            if (viewParent != null) {
                if (viewParent instanceof View) {
                    ViewBgUtil.setBgColor((View) viewParent, ResourceUtil3.getColor(context, "add_title_bg"), "viewParent");
                }
            }
        }

        TextView contentTx = (TextView) dialogView.findViewById(R.id.tx_content);
        if (contentTx != null) {
            String name = context.getString(R.string.app_name);
            String content = context.getString(R.string.grade_content1);
            // grade_content1 is a format string whose single placeholder is filled with the app
            // name.
            String format = String.format(content, name);
            contentTx.setText(format);
        }
        //去商店评分，确定按钮
        View btSure = dialogView.findViewById(R.id.bt_sure);
        btSure.setOnClickListener(rateListener);
        btSure.setTag(gradeDialog);
        ViewBgUtil.setBgDrawable(btSure, ResourceUtil3.getDrawable(context, "user_button_bg_selector"), "bt_sure");

        //鼓励评论，取消按钮
        View btancle = dialogView.findViewById(R.id.bt_cance);
        btancle.setOnClickListener(encourageListener);
        btancle.setTag(gradeDialog);

        //星星，动画
        AnimatedGifView iv_stars = (AnimatedGifView) dialogView.findViewById(R.id.iv_starts);
        iv_stars.setVisibility(View.VISIBLE);
        // Looks up the raw resource by name at runtime. If no such resource exists, getIdentifier
        // returns 0 and that value is passed on.
        int resId = context.getResources().getIdentifier("stars", "raw", context.getPackageName());
        iv_stars.setMovieResource(resId);
        gradeDialog.setContentView(dialogView);

        Window window = gradeDialog.getWindow();
        int color = ResourceUtil3.getColor(context, "add_title_bg");
        // setStatusBarColor exists only from Lollipop onward, so older versions keep the default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }

        // When the prompt is shown from outside an Activity, the window becomes an overlay type:
        // TYPE_APPLICATION_OVERLAY from Android O, TYPE_SYSTEM_ALERT before that. Either type
        // needs the draw-over-apps permission.
        if (isCreatePaster) {
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // Stretches the window to fill the screen with its content centred. The edited attributes
        // only take effect once they are written back through setAttributes.
        WindowManager.LayoutParams windowManager = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        windowManager.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowManager);
        gradeDialog.show();
        // Attached after show(). The listener only clears the static reference.
        gradeDialog.setOnDismissListener(dialog -> onGradeDialogDismissed(dialog));
    }

    private static void onGradeDialogDismissed(DialogInterface dialog) {
        gradeDialog = null;
    }

    public static void showEncourageDialog(Context context) {
        // Built like the grade dialog, but without the star animation and without changing the
        // window type.
        encourageDialog = new Dialog(context, R.style.custom_dialog_theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.xv0, null);

        View ibCancle = dialogView.findViewById(R.id.ib_back);
        Drawable drawable2 = context.getResources().getDrawable(R.drawable.uk8);
        ((ImageView) ibCancle).setImageDrawable(drawable2);
        ibCancle.setTag(encourageDialog);
        ibCancle.setOnClickListener(closeListener);
        if (ResourceUtil3.getThemeName() != "") {
            ViewParent viewParent = ibCancle.getParent();
            if (viewParent != null) {
                if (viewParent instanceof View) {
                    ViewBgUtil.setBgColor((View) viewParent, ResourceUtil3.getColor(context, "add_title_bg"), "viewParent");
                }
            }
        }

        //反馈，确定按钮
        View btSure = dialogView.findViewById(R.id.bt_sure);
        btSure.setOnClickListener(feedbackListener);
        btSure.setTag(encourageDialog);
        ViewBgUtil.setBgDrawable(btSure, ResourceUtil3.getDrawable(context, "user_button_bg_selector"), "bt_sure");

        //关闭弹窗，取消按钮
        View btancle = dialogView.findViewById(R.id.bt_cance);
        // Here cancel closes the prompt through the shared close handler instead of moving to
        // another dialog.
        btancle.setOnClickListener(closeListener);
        btancle.setTag(encourageDialog);

        encourageDialog.setContentView(dialogView);
        Window window = encourageDialog.getWindow();
        int color = ResourceUtil3.getColor(context, "add_title_bg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }

        WindowManager.LayoutParams windowManager = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        windowManager.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowManager);
        encourageDialog.show();
        encourageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the encourage dialog by any means also closes the grade dialog under it,
                // which ends the whole prompt.
                dismissGradeDialog();
            }
        });
    }

    public static void dismissGradeDialog() {
        // Dismisses only a dialog that is showing, but clears the reference either way. Dismissing
        // also runs onGradeDialogDismissed.
        if (gradeDialog != null && gradeDialog.isShowing()) {
            gradeDialog.dismiss();
        }
        gradeDialog = null;
    }

    public static void dismissEncourageDialog() {
        if (encourageDialog != null && encourageDialog.isShowing()) {
            encourageDialog.dismiss();
        }
        encourageDialog = null;
        // The encourage dialog's dismiss listener may already have cleared the grade dialog. If
        // so, this second call finds null and does nothing.
        dismissGradeDialog();
    }

}
