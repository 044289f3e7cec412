/*
 * Shows and drives the two-button paid-upgrade dialog, and holds the discount fetched from the
 * server for later price formatting. showVipRightsDialog posts an AES-encrypted request and stores
 * an accepted reply in the static discountInfo. It then takes the right button text from the
 * DiscountHelper offer or that reply, shows the dialog through FreeTrialDialogBuilder, may start a
 * countdown to local midnight, and reports exposure events. buildDialog binds a builder's fields
 * to the views and routes clicks and the back key to a PayGuideDialogListener. formatDiscountPrice
 * reads the same static discountInfo, so it reflects the last fetch until resetDiscountInfo clears
 * it.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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

import com.android.ai.model.PangolinDiscountBean;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.config.BackgroundConfig;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.shortcut.NetworkRequester;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.VipManager;
import com.mibelor.dualaid.shortcut.TimeFormatter;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.model.DiscountInfo;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.pay.DiscountHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ParamBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PayDiscountManager {

    /**
     * Last accepted server discount, shared across all calls; cleared at the start of each fetch
     * and by resetDiscountInfo, and read both by formatDiscountPrice and by the dialog logic
     * below.
     */
    public static DiscountInfo discountInfo;
    /**
     * One timer slot shared by every dialog; the dismiss listener cancels whichever timer this
     * field holds when the dialog closes.
     */
    private static CountDownTimer countDownTimer;

    /**
     * Shows a loading dialog, fetches discount info, then shows the builder's dialog whether the
     * request succeeds or fails. The context must implement PageNameProvider, because the exposure
     * report casts it.
     */
    public static void showVipRightsDialog(Context context, FreeTrialDialogBuilder builder) {
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(context);
        loadingDialog.setMessage(R.string.loading);
        Map<String, Object> param = ServiceStarter.getCommonParams(context);
        param.put("showType", 1);
        // Cleared before the request, so a failed or rejected reply leaves no discount from an
        // earlier call behind.
        discountInfo = null;
        String url = BackgroundConfig.getUrl(CommonData.VIP_RIGHTS_DIALOG_URL);
        JSONObject paramJsonObject = ServiceStarter.toJson(param);
        // The whole parameter map is sent as one encrypted JSON string.
        String paramEncrypt = AES.encryptString(paramJsonObject.toString());
        LogUtil.debug("VipRightsDialogUtil", "showMultiLimitedDialog: " + paramJsonObject.toString());
        LogUtil.debug("VipRightsDialogUtil", "showMultiLimitedDialog: " + paramEncrypt + ", dialogUrl=" + url);
        NetworkRequester.getInstance().postAsync(url, paramEncrypt, new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                Log.d("VipRightsDialogUtil", "showMultiLimitedDialog onSuccess: " + "response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        ResponseData<DiscountInfo> result = new Gson().fromJson(response, new TypeToken<ResponseData<DiscountInfo>>() {
                        }.getType());
                        // A reply counts only when code is 1, data is present and dialogStatus is
                        // 1; anything else, including a parse error caught below, leaves
                        // discountInfo null.
                        if (result != null && result.code == 1 && result.data != null) {
                            if (result.data.getDialogStatus() == 1) {
                                discountInfo = result.data;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when the body is empty or unparsable, so the user still sees the
                // dialog, just without the server discount.
                showDialog();
            }

            @Override
            public void onFailed(String response) {
                Log.d("VipRightsDialogUtil", "showMultiLimitedDialog onFailed: " + response);
                loadingDialog.dismiss();
                showDialog();
            }

            private void showDialog() {
                if (builder != null) {
                    // 显示穿山甲算法内购优惠信息
                    boolean isDiscountAvailable = DiscountHelper.canShowDiscount(context);
                    PangolinDiscountBean discount = DiscountHelper.getDiscountBean(context);
                    String rightText = "";
                    // The DiscountHelper offer takes priority over the server discount; with
                    // neither, the builder keeps whatever right text the caller set, while
                    // rightText stays empty for the report below.
                    if (isDiscountAvailable && discount != null) {
                        rightText = discount.getCouponRight();
                        builder.setRightText(rightText);
                    } else if (discountInfo != null) {
                        rightText = discountInfo.getDialogRight();
                        builder.setRightText(rightText);
                    }
                    Dialog dialog = builder.show(context);
                    // Closing the dialog stops the countdown so it no longer updates the label.
                    dialog.setOnDismissListener((DialogInterface dialog1) -> {
                        onDialogDismiss(dialog1);
                    });

                    // The && binds before the ||, so the countdown shows when the server discount
                    // is unused (isUse 0) or whenever the DiscountHelper offer is available.
                    if (discountInfo != null && discountInfo.isUse == 0
                            || isDiscountAvailable) {
                        // Adding the zone's raw offset turns UTC millis into local wall-clock
                        // millis, so the modulo below measures time since local midnight.
                        long currentTimeMills = System.currentTimeMillis()
                                + TimeZone.getDefault().getRawOffset();
                        // Milliseconds left until the next local midnight; at 23:00 local the day
                        // remainder is 82,800,000, giving 86,400,000 - 82,800,000 = 3,600,000, one
                        // hour.
                        long leftMills = 86400000 - currentTimeMills % 86400000;
                        TextView tvSuperscriptRight = (TextView) dialog.findViewById(R.id.tv_superscript_right);
                        tvSuperscriptRight.setVisibility(View.VISIBLE);
                        startCountDown(context, tvSuperscriptRight, leftMills);//启动倒计时
                    }

                    //统计打点
                    boolean testVariantEffect = !FSU.getInstance(context).isGroupReportEnabled();
                    // The group falls back to "default" when the preference was never stored, and
                    // is sent as the group parameter of events 28 and 8.
                    String groupName = SpM.getString(
                            context,
                            "pangolin_intelligent",
                            "pangolin_intelligent_group", "default");
                    String params = ParamBuilder.getInstance()
                            .create()
                            .put("group", groupName)
                            .build();
                    // Event 28 is reported only when FSU says group reporting is enabled, since
                    // testVariantEffect is its negation.
                    if (!testVariantEffect) {
                        EventTracker.getInstance().newEvent().setType(121000)
                                .setId(28)
                                .setParams(params)
                                .report(context);
                    }

                    // Event 31 covers the case where only the server discount applies and is still
                    // unused; every other exposure, including the DiscountHelper offer, reports
                    // event 8 with the group.
                    if (!isDiscountAvailable && discountInfo != null && discountInfo.isUse == 0) {
                        EventTracker.getInstance().newEvent().setType(121000)
                                .setId(31)
                                .withoutParams()
                                .report(context);
                    } else {
                        EventTracker.getInstance().newEvent().setType(121000)
                                .setId(8)
                                .setParams(params)
                                .report(context);
                    }

                    // The dialog name embeds rightText, which is empty when neither discount
                    // source supplied a label.
                    BiReport.builder()
                            .putKey("da_activity",
                                    ((PageNameProvider) context).getPageName())
                            .putKey("da_dialog",
                                    ((PageNameProvider) context).getPageName() + "-付费引导弹框[" + "启动多开应用" + "]-" + rightText + "-弹窗")
                            .apply("da_dialog_exposure");
                }
            }

            // Cancels whichever timer the static field holds at the moment of dismissal.
            private void onDialogDismiss(DialogInterface dialog1) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
    }

    /**
     * 倒计时操作
     */
    private static void startCountDown(final Context context,
                                       final TextView tvSuperscriptRight,
                                       Long m) {
        //启动倒计时
        try {
            // Ticks once per second from m down to zero; each tick writes the prefix string plus
            // the remaining whole seconds, so 3,600,000 ms first shows 3600 seconds as formatted
            // by TimeFormatter. Kept in the static field so the dismiss listener can cancel it.
            countDownTimer = new CountDownTimer(m, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long s = millisUntilFinished / 1000;
                    tvSuperscriptRight.setText(context.getString(R.string.at_end_time) + TimeFormatter.formatSeconds(s));
                }

                // Nothing happens at zero; the label keeps the text of its last tick.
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
     * Applies the stored discount to a price and returns it with two decimals. Ticket type 1
     * subtracts the value (30 with value 5 gives "25.00") and type 2 multiplies (30 with 0.8 gives
     * "24.00"). Any other type, a used discount (isUse not 0) or no discount leaves the price
     * unchanged.
     */
    public static String formatDiscountPrice(float price) {
        Log.d("VipRightsDialogUtil", "getDiscountPrice: " + discountInfo + ", " + price);
        if (null != discountInfo && discountInfo.isUse == 0) {
            int ticketType = discountInfo.getTicketType();
            switch (ticketType) {
                case 1:
                    price -= discountInfo.getTicketVal();
                    break;
                case 2:
                    price *= discountInfo.getTicketVal();
                    break;
            }
        }
        // Clamps a subtraction that overshoots, so 3 minus 5 becomes "0.00" rather than a negative
        // price.
        price = price < 0 ? 0 : price;
        // Locale.ENGLISH keeps the dot as the decimal separator whatever the device locale.
        return String.format(Locale.ENGLISH, "%.2f", price);
    }

    /**
     * Drops the shared discount, so later formatDiscountPrice calls return undiscounted prices.
     */
    public static void resetDiscountInfo() {
        if (discountInfo != null) {
            discountInfo = null;
        }
    }

    /**
     * Reports the exposure first, then shows a two-button dialog. ctx must implement
     * PageNameProvider and be an Activity, since click reporting and the transition override cast
     * it.
     */
    public static void showAppLockDialog(Context ctx, String title, String cancelText, String sureText) {
        BiReport.builder().putKey("da_activity", ((PageNameProvider) ctx).getPageName())
                .putKey("da_dialog", ((PageNameProvider) ctx).getPageName() + "-付费引导弹框[长按Pop框-应用锁]")
                .apply("da_dialog_exposure");
        showDialogWithListener(ctx, title, cancelText, sureText, new PayDiscountManager.PayGuideDialogListener() {
            @Override
            public void onLeftClick(String text) {
                String activity = ((PageNameProvider) ctx).getPageName();
                BiReport.builder().clickView(activity, activity + "-付费引导弹框[长按Pop框-应用锁]-" + text);
            }

            @Override
            public void onRightClick(String text) {
                String activity = ((PageNameProvider) ctx).getPageName();
                BiReport.builder().clickView(activity, activity + "-付费引导弹框[长按Pop框-应用锁]-" + text);
                Intent intent = new Intent();
                intent.setClass(ctx, PayVipActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                ((Activity) ctx).overridePendingTransition(0, R.anim.slide_right_out);
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Builds a dialog from the content, both button labels and the listener, and shows it with the
     * VIP check on, so VIP users see no left button.
     */
    public static void showDialogWithListener(Context ctx, String title, String cancelText, String sureText, PayGuideDialogListener l) {
        PayDiscountManager.FreeTrialDialogBuilder builder = new PayDiscountManager.FreeTrialDialogBuilder()
                .setContent(title)
                .setLeftText(cancelText)
                .setRightText(sureText)
                .setListener(l);
        builder.show(ctx);
    }

    /**
     * Reuses the builder's dialog if one was set, otherwise creates one from layout qy1 through
     * DialogHelper. It then binds every builder field to its view and shows the dialog if it is
     * not already showing.
     */
    public static Dialog buildDialog(Context context, FreeTrialDialogBuilder builder) {
        Dialog dialog = null;
        if (builder.dialog != null) {
            dialog = builder.dialog;
        } else {
            dialog = DialogHelper.createDialog(context, R.layout.qy1);
        }
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.ll_dialog);
        ImageView titleBg = (ImageView) dialog.findViewById(R.id.title_bg);
        if (builder.titleBackground) {
            titleBg.setImageResource(R.drawable.qp0);
        }
        // setClipToOutline exists from API 21, so older devices skip clipping the layout to its
        // outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout.setClipToOutline(true);
        }
        TextView title = (TextView) dialog.findViewById(R.id.vip_rights_title);
        title.setVisibility(builder.titleHidden ? View.GONE : View.VISIBLE);
        // An empty or null title keeps the layout's own text instead of blanking it.
        if (!TextUtils.isEmpty(builder.title)) {
            title.setText(builder.title);
        }
        TextView content = (TextView) dialog.findViewById(R.id.vip_rights_content);
        if (builder.content != null) {
            SpannableString spannableString = new SpannableString(builder.content);
            // Without the title background the first four characters are coloured, so the content
            // must then be at least four characters long or setSpan throws.
            if (!builder.titleBackground) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_6542dd)),
                        0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            content.setText(spannableString);
        } else {
            // Null content hides the view entirely.
            content.setVisibility(View.GONE);
        }
        TextView leftText = dialog.findViewById(R.id.tv_vip_right_left);
        TextView rightText = (TextView) dialog.findViewById(R.id.tv_vip_right_right);
        leftText.setText(builder.leftText);
        rightText.setText(builder.rightText);
        leftText.setVisibility(builder.leftHidden ? View.GONE : View.VISIBLE);

        // Effectively final copy of dialog for the lambdas, since dialog is reassigned above.
        Dialog ref = dialog;
        leftText.setOnClickListener((v) -> {
            onLeftClick(ref, builder, leftText, v);
        });

        rightText.setOnClickListener((v) -> {
            onRightClick(ref, builder, rightText, v);
        });

        dialog.setOnKeyListener((DialogInterface dialog1, int keyCode, KeyEvent event) -> onKey(builder, dialog1, keyCode, event));
        try {
            // A reused dialog may already be showing, in which case show() is skipped; exceptions
            // are printed and the dialog is still returned.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Dismisses first, then reports the label and also onDismiss, whereas the right button reports
     * only onRightClick.
     */
    private static void onLeftClick(Dialog dialog, FreeTrialDialogBuilder builder, TextView leftText, View v) {
        dismissDialog(dialog);
        if (builder.listener != null) {
            builder.listener.onLeftClick(leftText.getText().toString());
            builder.listener.onDismiss();
        }
    }

    private static void onRightClick(Dialog dialog, FreeTrialDialogBuilder builder, TextView rightText, View v) {
        dismissDialog(dialog);
        if (builder.listener != null) {
            builder.listener.onRightClick(rightText.getText().toString());
        }
    }

    /**
     * Reports onDismiss only on the back key's down event, so one press fires it once; returning
     * false lets the dialog handle the key as usual.
     */
    private static boolean onKey(FreeTrialDialogBuilder builder, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (builder.listener != null) {
                builder.listener.onDismiss();
            }
        }
        return false;
    }

    /**
     * Does nothing for a null or hidden dialog; exceptions are printed and ignored.
     */
    private static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects dialog options; fields default to false and null, so an unset label shows empty and
     * the title stays visible.
     */
    public static class FreeTrialDialogBuilder {

        /**
         * Optional prebuilt dialog; when it is null, buildDialog creates one from the layout.
         */
        private Dialog dialog;
        /**
         * True sets the qp0 title image and turns off colouring of the content's first four
         * characters.
         */
        private boolean titleBackground;
        private boolean titleHidden;
        private boolean leftHidden;
        private String title;
        private String content;
        private String leftText;
        private String rightText;
        private PayGuideDialogListener listener;

        public FreeTrialDialogBuilder setDialog(Dialog dialog) {
            this.dialog = dialog;
            return this;
        }

        public FreeTrialDialogBuilder setTitleHidden(boolean titleHidden) {
            this.titleHidden = titleHidden;
            return this;
        }

        public FreeTrialDialogBuilder setLeftHidden(boolean leftHidden) {
            this.leftHidden = leftHidden;
            return this;
        }

        public FreeTrialDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public FreeTrialDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public FreeTrialDialogBuilder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public FreeTrialDialogBuilder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public FreeTrialDialogBuilder setListener(PayGuideDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public FreeTrialDialogBuilder setTitleBackground(boolean titleBackground) {
            this.titleBackground = titleBackground;
            return this;
        }

        public Dialog show(Context context) {
            return show(context, true);
        }

        /**
         * With autoCheckVip, VIP users get the left button hidden. This sets the builder's own
         * field, so the button stays hidden if the same builder is shown again.
         */
        public Dialog show(Context context, boolean autoCheckVip) {
            if (autoCheckVip && VipManager.isVip(context)) {
                leftHidden = true;
            }
            return buildDialog(context, this);
        }
    }

    /**
     * Callbacks receive the button's current label text; onDismiss follows a left click or a back
     * press, but not a right click.
     */
    public interface PayGuideDialogListener {
        void onLeftClick(String text);

        void onRightClick(String text);

        void onDismiss();
    }
}
