/*
 * Shows a singleton reward dialog that offers either an ad-free free trial or a VIP free trial,
 * and reacts when the user buys VIP instead. showRewardDialog picks dialog type 1 or 3 from the
 * VIP and trial state, and showRewardDialogOfType builds the dialog, shows it and reports its
 * events. The two trial overrides refresh MainFragment, and a granted ad-free trial chains
 * straight into a type 2 dialog. The dialog field and the awaitingVipResult flag are shared state:
 * the left button sets the flag, and checkVipToDismissDialog later consumes it and closes the
 * dialog once VIP is active.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.free.FTI;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.ui.MainFragment;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.DialogHelper;

public class IconRewardAd extends RewardAdBase {

    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static IconRewardAd instance;
    /**
     * The dialog currently built. Its dismiss listener clears this, so null means none is open.
     */
    private Dialog dialog;
    /**
     * Set when the left button opens PayVipActivity. The next checkVipToDismissDialog call clears
     * it.
     */
    private boolean awaitingVipResult;

    protected IconRewardAd() {

    }

    public static synchronized IconRewardAd getInstance() {
        if (instance == null) {
            instance = new IconRewardAd();
        }
        return instance;
    }

    @Override
    protected void showRewardDialog(final Activity activity) {
        // VIP users get no dialog at all.
        boolean noAdVip = VipManager.isVip(activity);
        LogUtil.log("IconRewardAdIml", "showRewardDialog: vip = " + noAdVip);
        if (noAdVip) {
            return;
        }
        // Type 1 offers the ad-free trial. Once that trial has been used, type 3 offers the VIP
        // upgrade instead.
        int type = 1;
        if (VipManager.isNoAdFreeTrialUsed(activity)) {
            type = 3;
        }

        showRewardDialogOfType(activity, type);
    }

    /***
     * 展示激励弹框
     * @param activity
     */
    protected void showRewardDialogOfType(final Activity activity, final int type) {
        // Type 1 keeps the layout's own texts. Types 2 and 3 share the upgrade button label and
        // differ only in title and content. Events reported: 18 after showing, 20 and 21 for the
        // right and left buttons, and 19 on a dismiss without a right-button click.
        LogUtil.log("IconRewardAdIml", "showRewardDialog: type = " + type);
        dialog = new Dialog(activity, R.style.pop_custom_dialog_theme);
        View view = LayoutInflater.from(activity).inflate(R.layout.nz0, null);
        dialog.setContentView(view);
        final TextView tvTitle = view.findViewById(R.id.tv_title);
        final TextView tvContent = view.findViewById(R.id.tv_content);
        final TextView tvRightBtn = view.findViewById(R.id.tv_play);
        if (type == 2 || type == 3) {
            tvRightBtn.setText(R.string.btn_reward_to_upgrade_vip);
            if (type == 2) {
                tvTitle.setText(R.string.title_reward_to_upgrade_vip1);
                tvContent.setText(R.string.play_again1);
            } else {
                tvTitle.setText(R.string.title_reward_to_upgrade_vip2);
                tvContent.setText(R.string.play_again2);
            }
        }
        // A one-element array lets the anonymous listeners change the flag. It records whether the
        // right button was used.
        final boolean[] clicked = {false};
        view.findViewById(R.id.ll_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                // Set before dismissDialog, because the dismiss listener reports event 19 only
                // while this is false.
                clicked[0] = true;
                dismissDialog(dialog);
                reportDialogEvent(activity, type, 20);

                // Type 1 requests the ad-free reward; types 2 and 3 request the VIP reward.
                if (type == 1) {
                    requestNoAdReward(activity);
                } else if (type == 2 || type == 3) {
                    requestVipReward(activity);
                }
            }
        });
        view.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                reportDialogEvent(activity, type, 21);

                // The dialog stays open. awaitingVipResult lets checkVipToDismissDialog close it
                // later if the purchase made the user VIP.
                activity.startActivity(new Intent(activity, PayVipActivity.class));
                awaitingVipResult = true;
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing leaves clicked false, so the dismiss listener reports event 19.
                dismissDialog(dialog);
            }
        });
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // Transparent window background, full width, content height, centred.
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(params);
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!clicked[0]) {
                        reportDialogEvent(activity, type, 19);
                    }
                    // Clears the shared field so that checkVipToDismissDialog finds no open
                    // dialog.
                    dialog = null;
                }
            });
            showDialog(dialog);
            reportDialogEvent(activity, type, 18);
        }
    }

    @Override
    protected void rewardNoAdFreeTrial(final Activity host) {
        LogUtil.log("IconRewardAdIml", "rewardToNoAdFreeTrial: ");
        // When the trial is granted (isDispose true) and the host is MainActivity, the main
        // screen's ad-free state is refreshed. A type 2 dialog then offers the VIP upgrade.
        FTI.getInstance().startNoAdFreeTrial(host, new DialogHelper.ResultCallback() {
            @Override
            public void onResult(boolean isDispose) {
                if (isDispose && host != null) {
                    if (host instanceof MainActivity) {
                        MainFragment mainFragment = ((MainActivity) host).getMainFragment();
                        LogUtil.log("IconRewardAdIml", "mainFragment = " + mainFragment);
                        if (mainFragment != null) {
                            mainFragment.refreshNoAdState();
                        }
                    }
                    showRewardDialogOfType(host, 2);
                }
            }
        });
    }

    @Override
    protected void rewardVipFreeTrial(final Activity host) {
        LogUtil.log("IconRewardAdIml", "rewardToVipFreeTrial: ");
        // Only a granted trial refreshes the VIP state shown by MainFragment.
        FTI.getInstance().startVipFreeTrial(host, new DialogHelper.ResultCallback() {
            @Override
            public void onResult(boolean isDispose) {
                if (isDispose) {
                    refreshMainFragment(host);
                }
            }
        });
    }

    /***
     * 检查会员状态，并关闭弹框
     * @param activity
     */
    public void checkVipToDismissDialog(Context activity) {
        // The flag is consumed before any check, so each PayVipActivity launch gives exactly one
        // check. Later calls do nothing until the left button is used again.
        if (!awaitingVipResult) {
            return;
        }
        awaitingVipResult = false;
        if (dialog != null && dialog.isShowing()) {
            boolean vip = VipManager.isVip(activity);
            boolean ralNoAdVip = VipManager.isRealNoAdVip(activity, false);
            LogUtil.log("IconRewardAdIml", "checkVipToDismissDialog: vip = " + vip + " ralNoAdVIP = " + ralNoAdVip);
            // Either full VIP or the real ad-free VIP status closes the dialog. Otherwise the
            // dialog stays open and the flag is already spent.
            if (vip || ralNoAdVip) {
                dismissDialog(dialog);
                refreshMainFragment(activity);
            }
        }
    }

    /**
     * Does nothing for null, for any context other than MainActivity, or when MainActivity has no
     * MainFragment.
     */
    private void refreshMainFragment(Context activity) {
        if (activity == null) {
            return;
        }
        if (activity instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) activity).getMainFragment();
            LogUtil.log("IconRewardAdIml", "mainFragment = " + mainFragment);
            if (mainFragment != null) {
                mainFragment.refreshVipState();
            }
        }
    }
}
