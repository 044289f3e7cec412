/*
 * Drives a singleton reward dialog that offers non-VIP users a reward ad or an upgrade.
 * showRewardDialog picks a dialog type from VIP state, and showRewardDialogOfType builds and shows
 * the dialog, keeping it in rewardDialog until its dismiss listener clears the field. The buy
 * button opens the purchase page and sets pendingDismiss. A later checkVipToDismissDialog call
 * consumes that flag and closes the dialog only if the user has become VIP or real no-ad VIP. The
 * free-trial overrides open a trial and refresh the main fragment when it is shown.
 */
package com.mibelor.dualaid.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ad.banner.PayMoreCountsActivity;
import com.mibelor.dualaid.free.FTI;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.ui.MainFragment;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.DialogHelper;

public class IconRewardAd extends BaseRewardAd {
    /**
     * Lazily created by getInstance; the synchronized getter keeps concurrent first calls from
     * building two instances.
     */
    public static IconRewardAd instance;
    /**
     * The dialog currently built or shown, or null once it has been dismissed, since the dismiss
     * listener clears it.
     */
    public Dialog rewardDialog;
    /**
     * Set when the purchase page is opened from the dialog; cleared by the next
     * checkVipToDismissDialog call.
     */
    public boolean pendingDismiss;

    public static synchronized IconRewardAd getInstance() {
        if (instance == null) {
            instance = new IconRewardAd();
        }
        return instance;
    }

    @Override
    public void rewardToNoAdFreeTrial(Activity activity) {
        LogUtil.log("IconRewardAdIml", "rewardToNoAdFreeTrial: ");
        FTI.getInstance().openNoAdFreeTrial(activity, new DialogHelper.ResultCallback() {
            @Override
            public void onResult(boolean isShow) {
                // The follow-up dialog uses type 2, which swaps in the upgrade texts and routes
                // the main button to the upgrade reward ad.
                if (isShow && activity != null) {
                    if (activity instanceof MainActivity) {
                        MainFragment mainFragment = ((MainActivity) activity).getMainFragment();
                        LogUtil.log("IconRewardAdIml", "mainFragment = " + mainFragment);
                        if (mainFragment != null) {
                            mainFragment.refreshNoAdState();
                        }
                    }
                    showRewardDialogOfType(activity, 2);
                }
            }
        });
    }

    @Override
    public void rewardToVipFreeTrial(Activity activity) {
        LogUtil.log("IconRewardAdIml", "rewardToVipFreeTrial: ");
        FTI.getInstance().openVipFreeTrial(activity, new DialogHelper.ResultCallback() {
            @Override
            public void onResult(boolean isShow) {
                if (isShow) {
                    refreshMainFragment(activity);
                }
            }
        });
    }

    @Override
    public void showRewardDialog(Activity context) {
        boolean vip = VipInfoStore.isVip(context);
        LogUtil.log("IconRewardAdIml", "showRewardDialog: vip = " + vip);
        // VIP users get no dialog. Otherwise a no-ad VIP sees type 3 (upgrade texts), and everyone
        // else sees type 1 (the layout's default texts and the plain reward ad).
        if (vip) {
            return;
        }
        boolean noAdVip = VipInfoStore.isNoAdVip(context);
        int type = 1;
        if (noAdVip) {
            type = 3;
        }
        showRewardDialogOfType(context, type);
    }

    public void checkVipToDismissDialog(Context context) {
        // The flag is reset before the dialog check, so it is consumed even when the dialog is
        // already gone, and the VIP check runs at most once per purchase-page launch.
        if (pendingDismiss) {
            pendingDismiss = false;
            if (rewardDialog != null && rewardDialog.isShowing()) {
                boolean vip = VipInfoStore.isVip(context);
                boolean ralNoAdVIP = VipInfoStore.isRealNoAdVip(context, false);
                LogUtil.log("IconRewardAdIml", "checkVipToDismissDialog: vip = " + vip + " ralNoAdVIP = " + ralNoAdVIP);
                if (vip || ralNoAdVIP) {
                    dismissDialog(rewardDialog);
                    refreshMainFragment(context);
                }
            }
        }
    }

    public final void refreshMainFragment(Context context) {
        // Only a MainActivity has a main fragment to refresh; any other context, or null, is
        // ignored.
        if (context != null && context instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) context).getMainFragment();
            LogUtil.log("IconRewardAdIml", "mainFragment = " + mainFragment);
            if (mainFragment != null) {
                mainFragment.refreshVipState();
            }
        }
    }

    public void showRewardDialogOfType(Activity activity, int type) {
        LogUtil.log("IconRewardAdIml", "showRewardDialog: type = " + type);
        rewardDialog = new Dialog(activity, R.style.pop_custom_dialog_theme);
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_icon_reward, null);
        rewardDialog.setContentView(rootView);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        TextView tvMsg = rootView.findViewById(R.id.tv_content);
        TextView tvLeft = rootView.findViewById(R.id.tv_play);
        // Type 1 keeps the texts from the layout; types 2 and 3 share the button text and differ
        // only in title and message.
        if (type == 2 || type == 3) {
            tvLeft.setText(R.string.btn_reward_to_upgrade_vip);
            if (type == 2) {
                tvTitle.setText(R.string.title_reward_to_upgrade_vip1);
                tvMsg.setText(R.string.play_again1);
            } else {
                tvTitle.setText(R.string.title_reward_to_upgrade_vip2);
                tvMsg.setText(R.string.play_again2);
            }
        }
        // A one-element array lets the anonymous listeners mark a click through a captured final
        // variable, so the dismiss listener can tell a main-button dismissal from a close.
        final boolean[] clicked = new boolean[]{false};
        rootView.findViewById(R.id.ll_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) {
                    return;
                }
                // Set before dismissing, so the dismiss listener skips reporting code 19 for this
                // dismissal.
                clicked[0] = true;
                dismissDialog(rewardDialog);
                reportDialogEvent(activity, type, 20);
                // Type 1 plays the ordinary reward ad, and types 2 and 3 play the upgrade reward
                // ad. Any other type only dismisses and reports.
                if (type == 1) {
                    playRewardAd(activity);
                } else if (type == 2 ||
                        type == 3) {
                    playUpgradeRewardAd(activity);
                }
            }
        });
        rootView.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) {
                    return;
                }
                // This button leaves the dialog open behind the purchase page;
                // checkVipToDismissDialog closes it later if the purchase made the user VIP.
                reportDialogEvent(activity, type, 21);
                activity.startActivity(new Intent(activity, PayMoreCountsActivity.class));
                // 标记弹窗后续dismiss
                pendingDismiss = true;
            }
        });
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no double-click guard here. Clicked stays false, so this dismissal
                // reports code 19.
                dismissDialog(rewardDialog);
            }
        });
        if (rewardDialog != null) {
            Window window = rewardDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams attributes = window.getAttributes();
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content
                // height, centered on a transparent background.
                attributes.width = -1;
                attributes.height = -2;
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
            }
            rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!clicked[0]) {
                        reportDialogEvent(activity, type, 19);
                    }
                    // Clearing the field lets checkVipToDismissDialog see that no dialog is open
                    // anymore.
                    rewardDialog = null;
                }
            });
            showDialog(rewardDialog);
            reportDialogEvent(activity, type, 18);
        }
    }
}
