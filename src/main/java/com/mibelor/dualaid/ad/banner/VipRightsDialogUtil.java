/*
 * Shows the app's membership-rights, pay-guide and daily reward-trial dialogs, and records what
 * users do in them. Builder collects texts, flags and a Callback2, and createVipRightsDialog binds
 * them onto a dialog whose buttons and back key route to that callback. showPayGuideDialog picks
 * the right-button text from ticket or discount state, may start the shared static countdown that
 * dismissal cancels, and sends analytics events. showGetMultiHourDialog caps reward trials per day
 * using a count and timestamp kept in preferences; a watched reward ad leads to grantReward, which
 * raises that count when the reward is granted. The methods that report analytics cast the Context
 * to PageNameProvider.
 */
package com.mibelor.dualaid.ad.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.free.FTU;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ad.TicketManager;
import com.mibelor.dualaid.account.RewardCallback;
import com.mibelor.dualaid.account.EventReporter;
import com.mibelor.dualaid.account.TimeUtil;
import com.mibelor.dualaid.account.ToastUtil;
import com.mibelor.dualaid.account.DialogFactory;
import com.galtenor.kxqp.pay.AbTestUtil;
import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.util.JsonBuilder;

import app.discount.PangolinDiscountBean;

import abtest.AbInfo;

import java.util.TimeZone;

import com.example.bytedancebi.PageNameProvider;

import app.reward.RewardAdHandler;

/**
 * 权益弹窗
 */
public class VipRightsDialogUtil {
    /**
     * Shared by every dialog shown through this class; it holds only the most recently started
     * timer, which cancelCountdown stops.
     */
    public static CountDownTimer countDownTimer;


    /**
     * Receives button results from createVipRightsDialog: onConfirm for the right button,
     * onPreview then onDismiss for the left, and onDismiss alone on a back press.
     */
    public interface Callback2 {
        void onConfirm(String content);

        void onPreview(String content);

        void onDismiss();
    }

    /**
     * Maps content, leftText and rightText onto a Builder and shows it with the ticket check on,
     * so the left button may be hidden.
     */
    public static void showLongPressDialog(final Context context, String content, String leftText, String rightText, Callback2 callback2) {
        new Builder().setContent(content).setLeftText(leftText)
                .setRightText(rightText)
                .setCallback(callback2).show(context);

    }


    /**
     * 记录领取
     *
     * @param context Context
     */
    public static void recordReceive(Context context) {
        // 增加今日领取次数
        saveReceiveRecord(context);
    }

    /**
     * 保存领取记录
     *
     * @param context Context
     */
    public static void saveReceiveRecord(Context context) {
        // Reads the count through getTodayReceiveCount, so a stale count from an earlier day
        // restarts at 1. For example, a stored count of 2 from yesterday gives 0 + 1 = 1. The
        // timestamp is then moved to now so the next read counts as today.
        SpM.putInt(context, "alipay", "multi_hour_receive_count", getTodayReceiveCount(context) + 1);
        SpM.putLong(context, "alipay", "multi_hour_receive_last_time", System.currentTimeMillis());
    }

    /**
     * A null or already hidden dialog is left alone, and any exception from dismiss is printed and
     * swallowed so callers never see it.
     */
    public static void dismissSafely(Dialog d) {
        try {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * end is the countdown length in milliseconds, not a clock time. Each one-second tick writes
     * the prefix string plus the remaining whole seconds, so 90500 ms left shows the text for 90
     * seconds.
     */
    public static void startCountdown(Context context, TextView tipTv, Long end) {
        try {
            // Replaces the shared reference, so cancelCountdown can only reach this newest timer.
            countDownTimer = new CountDownTimer(end, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tipTv.setText(context.getString(R.string.at_end_time).concat(TimeUtil.formatSeconds(millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {

                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取今日领取次数
     *
     * @param context Context
     * @return 领取次数
     */
    public static int getTodayReceiveCount(Context context) {
        // A missing timestamp (0) or one at least a day old, as judged by TimeUtil.isDaysPassed,
        // means nothing was received today, so the stored count is ignored.
        long lastTime = SpM.getLong(context, "alipay", "multi_hour_receive_last_time", 0);
        if (lastTime == 0 || TimeUtil.isDaysPassed(lastTime, 1)) {
            return 0;
        }
        return SpM.getInt(context, "alipay", "multi_hour_receive_count", 0);
    }

    /**
     * Collects the texts, visibility flags, optional prebuilt dialog and callback for
     * createVipRightsDialog. The static getters read fields of the builder they are given. A null
     * title keeps the layout's text, a null content hides the content view, and a null dialog
     * makes a new one from the rights layout.
     */
    public static class Builder {
        public String title;
        public String content;
        public String leftText;
        public String rightText;
        public boolean titleHidden;
        public boolean leftHidden;
        public Dialog dialog;
        public boolean ticket;
        public Callback2 callback;

        public Builder() {
        }

        public static Dialog getDialog(Builder builder) {
            return builder.dialog;
        }

        public static boolean isTicket(Builder builder) {
            return builder.ticket;
        }

        public static boolean isTitleHidden(Builder builder) {
            return builder.titleHidden;
        }

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static String getContent(Builder builder) {
            return builder.content;
        }

        public static String getLeftText(Builder builder) {
            return builder.leftText;
        }

        public static String getRightText(Builder builder) {
            return builder.rightText;
        }

        public static boolean isLeftHidden(Builder builder) {
            return builder.leftHidden;
        }

        public static Callback2 getCallback(Builder builder) {
            return builder.callback;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setDialog(Dialog dialog) {
            this.dialog = dialog;
            return this;
        }

        public Builder setCallback(Callback2 callback) {
            this.callback = callback;
            return this;
        }


        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setTicket(boolean ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder setTitleHidden(boolean titleHidden) {
            this.titleHidden = titleHidden;
            return this;
        }

        public Builder setLeftHidden(boolean leftHidden) {
            this.leftHidden = leftHidden;
            return this;
        }

        public Dialog show(Context context) {
            // Uses the ticket check by default, so holding a ticket can hide the left button.
            return show(context, true);
        }

        public Dialog show(Context context, boolean payCheck) {
            // Hides the left button only when the A/B flag does not keep it, the caller asked for
            // the check, and TicketManager reports a ticket. The field is set on this builder, so
            // the change stays for later shows of the same builder.
            if (!AbInfo.keepLeftButton() && payCheck && TicketManager.getInstance().hasTicket(context)) {
                this.leftHidden = true;
            }
            return createVipRightsDialog(context, this);
        }
    }

    public static void showGetMultiHourDialog(Context context) {
        int todayReceiveCount = getTodayReceiveCount(context);
        // Allows at most two reward trials per day; from the third attempt on, nothing is shown or
        // reported.
        if (todayReceiveCount >= 2) {
            Log.d(TAG, "showGetMultiHourDialog: 已达最大次数");
            return;
        }
        // bi上报
        String pageName = ((PageNameProvider) context).getPageName();
        Dialog dialog = DialogFactory.create(context, R.layout.dialog_get_multi_hour_trial);
        // 关闭按钮
        View closeBtn = dialog.findViewById(R.id.iv_close);
        // The count passed to the handlers is the one read before showing, so the click reports
        // carry the count as it was at exposure.
        View.OnClickListener onClickListener = (v -> onCloseClicked(dialog, pageName, todayReceiveCount, v));
        closeBtn.setOnClickListener(onClickListener);
        // 领取按钮
        View btnReceive = dialog.findViewById(R.id.btn_receive);
        btnReceive.setOnClickListener(v -> onReceiveClicked(pageName, todayReceiveCount, dialog, context, v));
        // Back is handled by onBackKey, which dismisses and reports but returns false so the key
        // is not consumed.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> onBackKey(dialog, pageName, todayReceiveCount, dialog1, keyCode, event));
        DialogHelper.showSafely(dialog);
        BiReport.builder().putKey("da_activity", pageName)
                .putKey("da_dialog", pageName + "-激励引导入口弹窗").putKey("da_count", todayReceiveCount)
                .apply("da_dialog_exposure");
    }

    /**
     * Asks the free-trial helper to grant the reward. Only a rewarded result shows the toast and
     * calls recordReceive, so a failed grant does not use up one of the day's two trials. onError
     * and onSuccess only log.
     */
    public static void grantReward(Context context) {
        FTU.getInstance(context).receiveReward(new RewardCallback() {
            @Override
            public void onError() {
                Log.d(TAG, "onError: ");
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: ");
            }

            @Override
            public void onSuccessWithState(boolean success, boolean rewarded) {
                Log.d(TAG, "onSuccessWithState: " + rewarded);
                if (rewarded) {
                    ToastUtil.show(context, R.string.congratulation_for_multi_hour);
                    recordReceive(context);
                    BiReport.builder().putKey("da_entry_name", "激励引导入口弹窗")
                            .apply("da_reward_distribution_success");
                } else {
                    BiReport.builder().putKey("da_entry_name", "激励引导入口弹窗")
                            .apply("da_reward_distribution_fail");
                }
            }
        });
    }

    /**
     * Set elsewhere; showPayGuideDialog reads its isUse flag to choose which analytics action to
     * send.
     */
    public static com.galtenor.kxqp.model.UserInfo lastUser;

    public static void clearUser() {
        if (lastUser != null) {
            lastUser = null;
        }
    }

    /**
     * Does nothing for a null builder. The right-button text is chosen in order: with tickets
     * enabled, "立享8折" applies only if the server flag (default true) and TicketManager both allow
     * it; otherwise an active discount with a bean uses the bean's button text. Only the discount
     * branch sets right, so the exposure report has an empty segment in the other cases.
     */
    public static void showPayGuideDialog(final Context context, Builder builder) {
        if (builder != null) {
            String right = "";
            boolean discountActive = AbTestUtil.isDiscountActive(context);
            PangolinDiscountBean discountBean = AbTestUtil.getDiscountBean(context);
            if (GlobalConfig.isTicketEnabled(context)) {
                if (SpM.getBoolean(context, "user_phone_info", "server_ab_has_ticket", true)
                        && TicketManager.getInstance().hasTicket(context)) {
                    builder.setRightText("立享8折");
                }
            } else if (discountActive && discountBean != null) {
                right = discountBean.getDialogBtn();
                builder.setRightText(right);
            }
            Dialog dialog = builder.show(context);
            // Replaces any dismiss listener on the dialog, including one on a builder-supplied
            // dialog, so the shared countdown stops whenever this dialog closes.
            dialog.setOnDismissListener(dialogInterface -> {
                cancelCountdown(dialogInterface);
            });
            if (discountActive) {
                long currentTimeMillis = System.currentTimeMillis();
                TimeZone timeZone = TimeZone.getDefault();
                // Shifts UTC milliseconds by the zone's raw offset so that the modulo below
                // measures time since local midnight.
                int offset = timeZone.getRawOffset();
                currentTimeMillis += offset;
                // 距本地当天结束的剩余毫秒数
                final long delay = 24 * 60 * 60 * 1000 - (currentTimeMillis) % (24 * 60 * 60 * 1000);
                // The layout used must contain this view, or setVisibility throws a
                // NullPointerException.
                TextView tipTv = dialog.findViewById(R.id.tv_superscript_right);
                tipTv.setVisibility(View.VISIBLE);
                startCountdown(context, tipTv, delay);
            }
            boolean free = !FSU.getInstance(context).isVip();
            String group = SpM.getString(context, "pangolin_intelligent",
                    "pangolin_intelligent_group", "default");
            String param = JsonBuilder.create().reset().putString("group", group).toJsonString();
            // A VIP user gets an extra action-28 event; the action-8 or action-31 event below is
            // sent for every user.
            if (!free) {
                EventReporter.getInstance().newEvent().setEventId(121000).setAction(28).setExtra(param).send(context);
            }
            if (!discountActive) {
                // Action 31 is sent only without a discount and when the last user has isUse equal
                // to 0; every other case sends action 8 with the group parameter.
                if (lastUser != null && lastUser.isUse == 0) {
                    EventReporter.getInstance().newEvent().setEventId(121000).setAction(31).addCount().send(context);
                } else {
                    EventReporter.getInstance().newEvent().setEventId(121000).setAction(8).setExtra(param).send(context);
                }
            } else {
                EventReporter.getInstance().newEvent().setEventId(121000).setAction(8).setExtra(param).send(context);
            }

            //bi 弹窗上报
            BiReport.builder().putKey("da_activity", ((PageNameProvider) context).getPageName())
                    .putKey("da_dialog", ((PageNameProvider) context).getPageName() + "-付费引导弹框[启动多开应用]-" + right + "-弹窗")
                    .apply("da_dialog_exposure");
        }
    }

    /**
     * Reacts only to the ACTION_DOWN of Back, so the matching ACTION_UP does not report a second
     * click. dialog and dialog1 are the same dialog, so the first is dismissed directly.
     */
    public static boolean onBackKey(Dialog dialog, String pageName, int todayReceiveCount, DialogInterface dialog1, int keyCode, KeyEvent event) {
        // 按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.dismiss();
            // 返回键点击上报
            BiReport.builder().putKey("da_activity", pageName)
                    .putKey("da_dialog", pageName + "-激励引导入口弹窗").putKey("da_count", todayReceiveCount)
                    .putKey("da_view", "Back键").apply("da_click");
        }
        return false;
    }

    /**
     * Dismisses first, then passes the button's current label to onConfirm. onDismiss is not
     * called on this path.
     */
    public static void onRightClick(Dialog dialog, Builder builder, TextView tvVipRightRight, View v) {
        dismissSafely(dialog);
        if (Builder.getCallback(builder) != null) {
            Builder.getCallback(builder).onConfirm(tvVipRightRight.getText().toString());
        }
    }

    /**
     * The argument is unused; the shared timer is stopped whichever dialog was dismissed.
     */
    public static void cancelCountdown(DialogInterface dialogInterface) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Returns false so the dialog's default back handling still runs after onDismiss is sent.
     */
    public static boolean onDialogKey(Builder builder, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (Builder.getCallback(builder) != null) {
                Builder.getCallback(builder).onDismiss();
            }
        }
        return false;
    }

    /**
     * Calls onPreview with the left label and then onDismiss, so left-button users get both
     * callbacks in that order.
     */
    public static void onLeftClick(Dialog dialog, Builder builder, TextView tvVipRightLeft, View v) {
        dismissSafely(dialog);
        if (Builder.getCallback(builder) != null) {
            Builder.getCallback(builder).onPreview(tvVipRightLeft.getText().toString());
            Builder.getCallback(builder).onDismiss();
        }
    }

    /**
     * The dialog is dismissed before the ad loads. grantReward, and so the count update, runs only
     * from the ad's completion lambda.
     */
    public static void onReceiveClicked(String pageName, int todayReceiveCount, Dialog dialog, Context context, View view) {
        // 点击上报
        BiReport.builder().putKey("da_activity", pageName)
                .putKey("da_dialog", pageName + "-激励引导入口弹窗").putKey("da_count", todayReceiveCount)
                .putKey("da_view", "立即领取").apply("da_click");
        dismissSafely(dialog);
        RewardAdHandler.INSTANCE.showRewardAdWithLoading(context, "领多开试用弹窗", 3, () -> {
            grantReward(context);
        });
    }

    public static void onCloseClicked(Dialog dialog, String pageName, int todayReceiveCount, View v) {
        dismissSafely(dialog);
        // 关闭按钮点击上报
        BiReport.builder().putKey("da_activity", pageName)
                .putKey("da_dialog", pageName + "-激励引导入口弹窗").putKey("da_count", todayReceiveCount)
                .putKey("da_view", "关闭按钮").apply("da_click");
    }

    /**
     * Reuses the builder's dialog if one was set, so it must have the same view ids as
     * dialog_show_vip_rights, since each findViewById result is used without a null check.
     */
    public static Dialog createVipRightsDialog(Context context, Builder builder) {
        Dialog dialog;
        if (Builder.getDialog(builder) != null) {
            dialog = Builder.getDialog(builder);
        } else {
            dialog = DialogFactory.create(context, R.layout.dialog_show_vip_rights);
        }
        RelativeLayout rlDialog = dialog.findViewById(R.id.ll_dialog);
        ImageView imgTitleBg = dialog.findViewById(R.id.title_bg);
        if (Builder.isTicket(builder)) {
            imgTitleBg.setImageResource(R.drawable.vip_right_top_ticket_bg);
        }
        // Clips the children to the container's outline so that they follow its shape, such as
        // rounded corners.
        rlDialog.setClipToOutline(true);
        TextView tvVipRightTitle = dialog.findViewById(R.id.vip_rights_title);
        tvVipRightTitle.setVisibility(Builder.isTitleHidden(builder) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(Builder.getTitle(builder))) {
            tvVipRightTitle.setText(Builder.getTitle(builder));
        }
        TextView tvVipRightContent = dialog.findViewById(R.id.vip_rights_content);
        if (Builder.getContent(builder) != null) {
            SpannableString ss = new SpannableString(Builder.getContent(builder));
            // Non-ticket dialogs color the first four characters, so their content must have at
            // least four characters or setSpan throws.
            if (!Builder.isTicket(builder)) {
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_6542dd)),
                        0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvVipRightContent.setText(ss);
        } else {
            tvVipRightContent.setVisibility(View.GONE);
        }
        TextView tvVipRightLeft = dialog.findViewById(R.id.tv_vip_right_left);
        TextView tvVipRightRight = dialog.findViewById(R.id.tv_vip_right_right);
        tvVipRightLeft.setText(Builder.getLeftText(builder));
        tvVipRightRight.setText(Builder.getRightText(builder));
        tvVipRightLeft.setVisibility(Builder.isLeftHidden(builder) ? View.GONE : View.VISIBLE);
        // The video badge appears only when the A/B flag is on and the right text exactly matches
        // the localized "watch video" string.
        if (AbInfo.showVideoBadge() && TextUtils.equals(Builder.getRightText(builder), context.getString(R.string.watch_video_get_free))) {
            ImageView imgSuperscript = dialog.findViewById(R.id.iv_superscript);
            imgSuperscript.setImageResource(R.drawable.ic_watch_video);
            imgSuperscript.setVisibility(View.VISIBLE);
        }
        // Copies the local into an effectively final variable so the lambdas can capture it.
        Dialog finalDialog1 = dialog;
        tvVipRightLeft.setOnClickListener((v -> {
            onLeftClick(finalDialog1, builder, tvVipRightLeft, v);
        }));
        Dialog finalDialog = dialog;
        tvVipRightRight.setOnClickListener((v -> {
            onRightClick(finalDialog, builder, tvVipRightRight, v);
        }));
        dialog.setOnKeyListener(((dialog1, keyCode, event) -> onDialogKey(builder, dialog1, keyCode, event)));

        try {
            // Skips show for a dialog that is already visible; exceptions from show, such as a bad
            // window token, are printed and the dialog is still returned.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }


    private static final String TAG = "VipRightsDialogUtil";

    /**
     * title goes into the content area, hint becomes the left button and finish the right, through
     * showLongPressDialog.
     */
    public static void showAppLockPayDialog(Context context, String title, String hint, String finish) {
        BiReport.builder().putKey("da_activity", ((PageNameProvider) context).getPageName())
                .putKey("da_dialog", ((PageNameProvider) context).getPageName() + "-付费引导弹框[长按Pop框-应用锁]")
                .apply("da_dialog_exposure");
        showLongPressDialog(context, title, hint, finish, new Callback2() {
            @Override
            public void onConfirm(String content) {
                String pageName = ((PageNameProvider) context).getPageName();
                BiReport.builder()
                        .clickView(pageName, pageName + "-付费引导弹框[长按Pop框-应用锁]" + "-" + content);
                Intent intent = new Intent();
                // Confirm opens the pay page in a new task; the context must also be an Activity
                // for the exit transition cast that follows.
                intent.setClass(context, PayMoreCountsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0,
                        R.anim.slide_right_out);
            }

            @Override
            public void onPreview(String content) {
                // Preview only reports the click with the left label; onDismiss does nothing here.
                String pageName2 = ((PageNameProvider) context).getPageName();
                BiReport.builder()
                        .clickView(pageName2, pageName2 + "-付费引导弹框[长按Pop框-应用锁]" + "-" + content);


            }

            @Override
            public void onDismiss() {

            }
        });
    }
}
