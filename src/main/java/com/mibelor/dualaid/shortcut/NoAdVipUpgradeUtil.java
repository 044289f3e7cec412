/*
 * Runs an upgrade offer for members who already have ad-free access: it asks the server whether an
 * offer applies, shows an offer dialog, starts a payment through PayManager, and then refreshes
 * the member status. Control runs from checkAndShowUpgradeDialog through requestUpgradeInfo and
 * showVipRightsDialog to onUpgradeClick. The payment result returns through the PayStateListener
 * built in checkAndShowUpgradeDialog, or through onResume when the payment left the app. One
 * shared instance holds the state across these steps: the trigger type, the callback, the order,
 * the chosen channel and price, and the resume flags. Each step reads values an earlier step
 * stored.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.common.prefs.PayPrefs;
import com.mibelor.dualaid.platform.PayTypeBean;
import com.mibelor.dualaid.interstitial.AppProxy;
import com.mibelor.dualaid.shortcut.pay.PayParams;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.network.NetworkApi;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.net.URLDecoder;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 去广告会员补差价逻辑
 */
public class NoAdVipUpgradeUtil {

    /**
     * Lazily created by getInstance and shared by every caller, so the fields below carry state
     * from one offer flow into the next.
     */
    private static NoAdVipUpgradeUtil instance;
    /**
     * Replaced on each requestUpgradeInfo call. Read on request failure and again in
     * queryVipStatus, so a newer flow's callback receives the result of a payment that is still
     * pending.
     */
    private UpgradeCallback callback;
    private LoadingDialog loadingDialog;
    /**
     * Stored by requestUpgradeInfo and sent with each statistics event and the BI payment reports
     * of the current flow.
     */
    private int triggerType;
    /**
     * Set to true when the pay dialog closes with dismissType 4. onResume reads it and clears it,
     * so the resume check runs at most once per dismissal.
     */
    private boolean needCheckResumePayResult;
    /**
     * Cleared at the start of each flow and set to true when a result arrives for a pay type
     * matching PayType.isWxPay. When set, the delayed query after resume is skipped.
     */
    private boolean hasWxPayCallBack;
    /**
     * Together with payPrice and payChannel, filled in by onUpgradeClick and its pay-type lambda,
     * then read by the BI report in onPayFinished. If those steps have not run yet, that report
     * throws and the exception is caught.
     */
    public PayOrder payOrder;
    public String payPrice;
    /**
     * Built by PayManager.createPayItem from the pay type the user picked; supplies the pay type
     * id and name for reporting.
     */
    public PayTypeBean payChannel;
    /**
     * Stored only for types matching PayType.isWxPay, so onResume can hand the same type back to
     * payWithType when an applet payment continues.
     */
    private int checkedWxPayType;

    /**
     * Creates the LoadingDialog once. The instance reuses it for every request and every pay step.
     */
    public NoAdVipUpgradeUtil() {
        loadingDialog = LoadingDialog.create();
    }

    /**
     * Double-checked creation under the class lock. The outer null check skips locking once the
     * instance exists.
     */
    public static NoAdVipUpgradeUtil getInstance() {
        if (instance == null) {
            synchronized (NoAdVipUpgradeUtil.class) {
                if (instance == null) {
                    instance = new NoAdVipUpgradeUtil();
                }
            }
        }
        return instance;
    }

    public void setNeedCheckResumePayResult(boolean need) {
        needCheckResumePayResult = need;
    }

    public void setHasWxPayCallBack(boolean hasCallBack){
        hasWxPayCallBack = hasCallBack;
    }

    /**
     * Call from the host screen's onResume. It does work only after a dismissType 4 dismissal has
     * set needCheckResumePayResult.
     */
    public void onResume(Context context){
        Log.d("NoAdVipUpgradeUtil", "resume: needCheckResumePayResult = "+ needCheckResumePayResult+", checkedWxPayType = "+ checkedWxPayType);
        // 拉起支付 resume
        if(needCheckResumePayResult){
            // The flag is cleared first so a second resume does not restart the payment or the
            // status query. PayManager's pending flag is also dropped.
            needCheckResumePayResult = false;
            PayManager.payPending = false;
            // 继续安卓小程序支付
            if(PayManager.currentApplet != null){
                // If an applet payment is in progress, it resumes with the stored pay type. This
                // needs an Activity context because of the cast.
                PayManager.getInstance().payWithType((android.app.Activity) context, checkedWxPayType, PayManager.currentApplet.getPayInfo());
            }
            PayManager.payActive = false;
            PayManager.appletPay = false;
            // The one-second delay gives a direct pay result time to arrive and set
            // hasWxPayCallBack before the status query is chosen.
            ThreadUtil.postDelayed(() -> checkPayResultAfterResume(context), 1000L);
        }
    }

    /**
     * Queries the member status only when no result arrived for the chosen pay type, because
     * onPayFinished already handled that case.
     */
    private void checkPayResultAfterResume(Context context) {
        Log.d("NoAdVipUpgradeUtil", "resume: hasWxPayCallBack: " + hasWxPayCallBack);
        // 选择微信支付时， 已经上报了支付结果，不再查询会员信息
        if (!hasWxPayCallBack) {
            queryVipStatus(context);
        }
    }
    
    /**
     * 检测是否需要补差价，需要的话，拉起补差价支付弹窗
     * @param context 调用处的context
     */
    public void checkAndShowUpgradeDialog(Context context, int triggerType,  UpgradeCallback callback){
        Log.d("NoAdVipUpgradeUtil", "checkNeedShowNoAdUpgradeVipDialog: " + triggerType);
        // Cleared here so that a result left over from an earlier payment cannot suppress the
        // resume query for this one.
        hasWxPayCallBack = false;
        requestUpgradeInfo(context, triggerType, callback, new PayManager.PayStateListener() {
            @Override
            public void onDialogDismiss(int dismissType) {
                // Only dismissType 4 marks the payment as pending a resume check. Other dismiss
                // types leave the flag as it is.
                if(dismissType == 4){
                    needCheckResumePayResult = true;
                }
                Log.d("NoAdVipUpgradeUtil", "onPayDialogDismiss: " + needCheckResumePayResult+", dismissType = "+dismissType);
                // If the loading dialog is still visible, it is closed after three seconds instead
                // of right away. The inner null check guards the delayed run.
                if(loadingDialog != null && loadingDialog.isShowing()){
                    ThreadUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog != null){
                                loadingDialog.dismiss();
                            }
                        }
                    }, 3000L);
                }
            }

            // Only changes the loading text. It does not show the dialog again, because
            // requestUpgradeInfo already did.
            @Override
            public void onPayStart() {
                Log.d("NoAdVipUpgradeUtil", "payStart: ");
                if (loadingDialog != null) {
                    loadingDialog.setMessage(R.string.loading);
                }
            }

            @Override
            public void onPayFinished(Map<String, Object> payMap) {
                Log.d("NoAdVipUpgradeUtil", "payFinish: isMainProcess="+(Looper.myLooper() == Looper.getMainLooper()));
                // The listener may be called off the main thread, as the log line checks, so the
                // toast and status work are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The pay status flag is reset before the null check, so it is cleared
                            // even when no result map arrives.
                            PayPrefs.setPayStatus(context, false);
                            if (payMap == null) {
                                return;
                            }
                            //支付结果，默认失败
                            int status = 0;
                            // The map must hold an Integer under "type". Any other value throws
                            // here, and the outer catch ends the handler with no toast.
                            int type = (int) payMap.get("type");
                            String content = String.valueOf(payMap.get("result"));
                            Log.d("NoAdVipUpgradeUtil", "payFinish: type = " + type + ", result = " + content);
                            // Type 1 maps result "9000" to status 1 and "6001" to status 2
                            // (cancel). Any other result leaves 0, which means failure. For
                            // example, "4000" shows the failure toast.
                            if (type == 1) {
                                if (TextUtils.equals(content, "9000")) {
                                    status = 1;
                                }else if (TextUtils.equals(content, "6001")){
                                    //2代表取消支付
                                    status = 2;
                                }
                            }else if(PayType.isWxPay(type)){
                                hasWxPayCallBack = true;
                                if (TextUtils.equals(content, "0")) {
                                    status = 1;
                                }else if (TextUtils.equals(content, "1")){
                                    status = 2;
                                }
                            }else if(type == 4){
                                if(TextUtils.equals("success",
                                        (String) payMap.get("oppo_result"))){
                                    status = 1;
                                }
                            }else if (type == 3){
                                try {
                                    // Type 3 parses the result as JSON and reads payStatus. A JSON
                                    // parse error only logs, which leaves status at 0.
                                    JSONObject onResult = new JSONObject(content);
                                    String string = onResult.optString("payStatus");
                                    switch (string) {
                                        case "JDP_PAY_SUCCESS":
                                            status = 1;
                                            break;
                                        case "JDP_PAY_NOTHING":
                                        case "JDP_PAY_CANCEL":
                                            status = 2;
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Failures in the report, such as a null order or a price that is not
                            // a number, are caught here, so the toast and status steps still run.
                            try {
                                //上报支付结果
                                String pageName = context.toString();
                                if (context instanceof PageNameProvider){
                                    pageName = ((PageNameProvider)context).getPageName();
                                }
                                BiReport.builder()
                                        .putKey("da_activity", pageName)
                                        .putKey("da_order_name", NoAdVipUpgradeUtil.this.payOrder.getOrderName())
                                        .putKey("da_order_id", NoAdVipUpgradeUtil.this.payOrder.getOrderId())
                                        .putKey("da_vip_type", "vip")
                                        .putKey("da_order_price", Float.parseFloat(NoAdVipUpgradeUtil.this.payOrder.getCurrentPrice()))
                                        .putKey("da_order_pay_price", Float.parseFloat(NoAdVipUpgradeUtil.this.payPrice))
                                        .putKey("da_pay_type_id", NoAdVipUpgradeUtil.this.payChannel.getPayType())
                                        .putKey("da_pay_type_name", NoAdVipUpgradeUtil.this.payChannel.getPayTypeName())
                                        .putKey("da_is_success", status==1?"da_success":"da_fail")
                                        .putKey("da_result_status_value", status)
                                        .putKey("da_vip_upgrade_trigger_type", triggerType)
                                        .apply("da_pay_result");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Status 1 shows no toast and queries the server for the new member
                            // status instead. Status 2 shows the cancel text, and anything else
                            // shows the error text.
                            int msgResId = 0;
                            if (status == 1) {
                                //支付结果统计
                                EventTracker.getInstance().newBuilder()
                                        .setEventName("去广告会员补差价,实际支付成功次数")
                                        .setEventId(89000)
                                        .setTriggerType(NoAdVipUpgradeUtil.this.triggerType).setAction(3).build().report(context);
                                // This query is what calls onUpgradeSuccess, so success is
                                // reported only after the server confirms the new member type.
                                queryVipStatus(context);
                            } else if (status == 2) {
                                msgResId = R.string.pay_cancel;
                            } else {
                                msgResId = R.string.pay_over_exception1;
                            }
                            if (msgResId > 0) {
                                ToastUtil.showToastIfValid(context, msgResId, ToastUtil.duration);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("NoAdVipUpgradeUtil", "payFinish: e = " + e.getMessage());
                        }

                    }
                });
            }
        });
    }

    /**
     * 请求服务器时查询广告会员补差价的信息
     *
     * @param context 上下文
     * @param triggerType 触发器
     * @param callback     回调
     */
    public void requestUpgradeInfo(Context context, int triggerType, UpgradeCallback callback, PayManager.PayStateListener payStateListener) {
        Log.d("NoAdVipUpgradeUtil", "checkNeedShowNoAdUpgradeVipDialog: " + triggerType);
        // These fields are overwritten before the request, so every later step and every report
        // uses this call's trigger type and callback.
        this.triggerType = triggerType;
        this.callback = callback;
        // The loading dialog stays visible until the offer dialog replaces it or a failure path
        // closes it.
        loadingDialog.show(context);
        loadingDialog.setMessage(R.string.loading);
        VersionManager.getInstance().queryNoAdVipUpgrade(context, triggerType, new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String response) {
                // The response is URL-decoded and then Base64-decoded into UTF-8 JSON. A decoding
                // failure goes to onFailed, which closes the loading dialog.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        response = new String(Base64.decode(URLDecoder.decode(response, "UTF-8"), android.util.Base64.DEFAULT));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailed(e.getMessage());
                        return;
                    }
                }
                Log.d("NoAdVipUpgradeUtil", "onSuccess: response=" + response);

                //解析服务器下发的参数
                try {
                    // The offer applies only when data.flag is true. A missing data object counts
                    // as false and goes to the failure branch.
                    JSONObject data = new JSONObject(response);
                    JSONObject jsonData = data.optJSONObject("data");

                    boolean success = jsonData != null ? jsonData.optBoolean("flag"): false;
                    if(success) {
                        String tipText = jsonData.optString("tips");

                        String upgradeText = jsonData.optString("button");
                        String tag = jsonData.optString("tag");
                        String ruleTitle = jsonData.optString("rule_title");
                        String rule = jsonData.optString("rule_content");
                        String adUpgId = jsonData.optString("adUpgId");
                        JSONArray array = jsonData.optJSONArray("colour");
                        // If the "colour" array is missing, this line throws and the outer catch
                        // reports failure. An empty array gives no highlighted words.
                        String[] ruleWithColorArray = new String[array.length()];
                        for (int i = 0; i < ruleWithColorArray.length; i++) {
                            ruleWithColorArray[i] = array.optString(i);
                        }
                        String payNo = jsonData.optString("ad_pri_id");
                        String amount = jsonData.optString("price");

                        // All the parsed values are captured into the lambda, and the dialog is
                        // built on the main thread because the network callback may not run there.
                        new Handler(Looper.getMainLooper()).post(() -> showUpgradeDialog(context, tipText, upgradeText, tag, ruleTitle, rule, ruleWithColorArray, payNo, amount, adUpgId, payStateListener));
                    }else {
                        // When the server has no offer, the loading dialog closes and the
                        // callback, if any, gets onUpgradeFailed.
                        loadingDialog.dismiss();
                        if(NoAdVipUpgradeUtil.this.callback != null){
                            NoAdVipUpgradeUtil.this.callback.onUpgradeFailed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // In this catch and in onFailed, the loading dialog is closed even if no
                    // callback was given.
                    loadingDialog.dismiss();
                    if(NoAdVipUpgradeUtil.this.callback != null){
                        NoAdVipUpgradeUtil.this.callback.onUpgradeFailed();
                    }
                }
            }

            // Closes the loading dialog first, so the spinner and the offer dialog are never shown
            // at the same time.
            private void showUpgradeDialog(Context context, String tipText, String upgradeText, String tag, String ruleTitle, String rule, String[] ruleWithColorArray, String payNo, String amount, String adUpgId, PayManager.PayStateListener payStateListener) {
                loadingDialog.dismiss();
                showVipRightsDialog(context, tipText, upgradeText, tag, ruleTitle, rule, ruleWithColorArray, payNo, amount, adUpgId, payStateListener);
            }

            @Override
            public void onFailed(String t) {
                Log.d("NoAdVipUpgradeUtil", "onFailed: " + t);
                loadingDialog.dismiss();
                if (NoAdVipUpgradeUtil.this.callback != null) {
                    NoAdVipUpgradeUtil.this.callback.onUpgradeFailed();
                }
            }
        });
    }

    /**
     * Builds the offer dialog. The context must implement PageNameProvider, because it is cast
     * without a check, and it must be a FragmentActivity for the upgrade click to work.
     */
    private void showVipRightsDialog(Context context, String tipText, String upgradeText, String tag, String ruleTitle, String rule, String[] ruleWithColorArray, String payNo, String amount, String adUpgId, PayManager.PayStateListener payStateListener) {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View root = LayoutInflater.from(context).inflate(R.layout.by5, null);
        dialog.setContentView(root);
        
        Log.d("NoAdVipUpgradeUtil", "showVipRightsDialog: ");

        // Only the main and variant app builds let AppProxy attach to the dialog's root view.
        if(MJBManager.isMainApp() || MJBManager.isVariantApp()) {
            AppProxy proxy = new AppProxy();
            proxy.onViewAttached(context, root);
        }


        LinearLayout llLeft = root.findViewById(R.id.ll_left);
        TextView btnSuperScript = root.findViewById(R.id.btn_superscript);
        TextView vipRightsContent = root.findViewById(R.id.vip_rights_content);
        TextView tvLeft = (TextView) root.findViewById(R.id.tv_left);
        setProtocolLink(context, (TextView) root.findViewById(R.id.vip_user_protocol));
        CheckBox cb = root.findViewById(R.id.check_vip_protocol);
        // The protocol checkbox is hidden, so the upgrade button starts payment without any
        // agreement check.
        cb.setVisibility(View.GONE);

        if(MJBManager.isMainApp()){
            llLeft.setBackgroundResource(R.drawable.dialog_bt_right_selector);
        }
        // 显示升级按钮文字
        tvLeft.setText(upgradeText);
        tvLeft.setTextColor(context.getResources().getColor(R.color.color_ffffff));

        // 显示说明文字
        if (!TextUtils.isEmpty(tipText)) {
            vipRightsContent.setText(tipText);
        }

        // 获取bi需要上下文
        String pageName = ((PageNameProvider)context).getPageName();

        // The tag icon is given fixed bounds of 30 by 30 pixels, which are not scaled by screen
        // density, unlike the 3 dp padding beside it.
        Drawable drawable = context.getResources().getDrawable(R.drawable.zq6);
        drawable.setBounds(0, 0, 30, 30);
        btnSuperScript.setCompoundDrawables(drawable, null, null, null);
        btnSuperScript.setCompoundDrawablePadding(DensityUtil2.dp2px(context, 3.0F));
        btnSuperScript.setText(tag);

        btnSuperScript.setOnClickListener(v -> onTipsClick(context, ruleTitle, rule, ruleWithColorArray, v));

        llLeft.setOnClickListener(v -> onUpgradeClick(dialog, pageName, upgradeText, context, payNo, amount, adUpgId, payStateListener, v));

        // Registers onDismiss, whose body is empty, so closing this dialog by any means triggers
        // no further step.
        dialog.setOnDismissListener(NoAdVipUpgradeUtil::onDismiss);

        setDialogWindowStyle(dialog);

        // The exposure report and the statistics event with action 1 are sent only when the dialog
        // is actually shown by this call.
        if (!dialog.isShowing()) {
            if (!TextUtils.isEmpty(pageName)) {
                BiReport.builder().putKey("da_activity", pageName)
                        .putKey("da_dialog", pageName + "-去广告会员补差价弹窗")
                        .apply("da_dialog_exposure");
            }
            dialog.show();
            //去广告会员补差价弹窗展示统计
            EventTracker.getInstance().newBuilder()
                    .setEventName("去广告会员补差价弹窗的展示次数")
                    .setEventId(89000)
                    .setTriggerType(triggerType).setAction(1).build().report(context);
        }
    }

    /**
     * Builds the highlighted rule text at click time and opens it in a second dialog above the
     * offer dialog.
     */
    private void onTipsClick(Context context, String ruleTitle, String rule, String[] ruleWithColorArray, View v) {
        SpannableString result = buildColoredRule(rule, ruleWithColorArray);
        showRuleDialog(context, ruleTitle, result);
    }

    /**
     * Closes the offer dialog, reports the click with action 2, builds the order and hands it to
     * PayManager. The listener is attached after the payment has started.
     */
    private void onUpgradeClick(Dialog dialog, String pageName, String upgradeText, Context context, String payNo, String amount, String adUpgId, PayManager.PayStateListener payStateListener, View v) {
        // 点击确定-消除弹窗、跳转支付
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        BiReport.builder()
                .clickView(pageName, pageName + "-去广告会员补差价弹窗-" + upgradeText);

        //去广告会员补差价弹窗升级按钮的点击统计
        EventTracker.getInstance().newBuilder()
                .setEventName("去广告会员补差价弹窗,升级按钮的点击次数")
                .setEventId(89000)
                .setTriggerType(triggerType).setAction(2).build().report(context);

        // The order id is the server's ad_pri_id and the price is the server's price string. Both
        // are later parsed or reported, so a price that is not a number breaks only the reports.
        PayOrder order = new PayOrder();
        order.setOrderId(payNo);
        order.setCurrentPrice(amount);
        order.setOrderContent(upgradeText);
        // Order type "102" is sent as given by the code. Its meaning is not defined here.
        order.setOrderType("102");
        order.setOrderName(upgradeText);
        this.payOrder = order;
        PayManager payManager = PayManager.getInstance();
        // The pay bean is made from the order and then given the server's adUpgId, so the payment
        // is tied to this upgrade offer.
        PayParams outPayBean = payManager.createPayBean(order);
        outPayBean.setAdUpgId(adUpgId);

        // The lambda runs when the user picks a pay type. It stores the channel and price that
        // onPayFinished later reports.
        payManager.startPayWithListener((FragmentActivity) context, order, null, "", outPayBean,
                type -> {
                    // Only pay types matching PayType.isWxPay are remembered, because onResume
                    // needs one of them to continue an applet payment.
                    if(PayType.isWxPay(type)) {
                        checkedWxPayType = type;
                    }
                    payChannel = payManager.createPayItem(context, type);
                    payPrice = amount;
                    //点击选择支付方式上报
                    BiReport.builder()
                            .putKey("da_activity", pageName)
                            .putKey("da_pay_type_id", NoAdVipUpgradeUtil.this.payChannel.getPayType())
                            .putKey("da_pay_type_name", NoAdVipUpgradeUtil.this.payChannel.getPayTypeName())
                            .putKey("da_view", "升级月费会员-支付方式选择")
                            .apply("da_click");

                    try {
                        // Builds the BI JSON for this order and stores it on the pay bean. A
                        // failure, such as a price that is not a number, leaves the bean without
                        // that JSON.
                        String discountGroup = com.galtenor.kxqp.pay.DiscountHelper.getGroup(context);
                        String eventTimeId = BiReport.builder()
                                .putKey("da_activity", pageName)
                                .putKey("da_order_name", NoAdVipUpgradeUtil.this.payOrder.getOrderName())
                                .putKey("da_order_id", NoAdVipUpgradeUtil.this.payOrder.getOrderId())
                                .putKey("da_vip_type", "vip")
                                .putKey("da_order_price", Float.parseFloat(NoAdVipUpgradeUtil.this.payOrder.getCurrentPrice()))
                                .putKey("da_order_pay_price", Float.parseFloat(NoAdVipUpgradeUtil.this.payPrice))
                                .putKey("da_pay_type_id", NoAdVipUpgradeUtil.this.payChannel.getPayType())
                                .putKey("da_pay_type_name", NoAdVipUpgradeUtil.this.payChannel.getPayTypeName())
                                .putKey("da_ticket_is_use", "否")
                                .putKey("da_ticket_id", "")
                                .putKey("da_use_discount_strategy", "否")
                                .putKey("da_discount_strategy_group", discountGroup)
                                .putKey("da_vip_upgrade_trigger_type", triggerType)
                                .getJsonObject().toString();

                        outPayBean.setPayBiJson(eventTimeId);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                });
        // The state listener is attached only when one was passed, so a null listener leaves
        // whatever listener PayManager already had.
        if(payStateListener != null) {
            payManager.setStateListener(payStateListener);
        }
    }

    /**
     * Makes the first occurrence of the user_protocol text inside the vip_user_protocol text
     * clickable. If it does not occur, the text is shown with no link.
     */
    private void setProtocolLink(Context context, TextView tvProtocolLink) {
        String str = context.getString(R.string.vip_user_protocol);
        SpannableString ss = new SpannableString(str);
        String linkStr = context.getString(R.string.user_protocol);
        int start = str.indexOf(linkStr);
        if (start != -1) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK lets the page open even when the context is not an
                    // Activity. The main app build and the other builds get different membership
                    // URLs.
                    Intent intent = new Intent(context, AliWebViewActivity.class);
                    intent.putExtra("click_url", MJBManager.isMainApp() ? CommonData.URL_MEMBERSHIP :CommonData.URL_MEMBERSHIP_MAJIA);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // The highlight is made transparent after the click, so the link does not keep
                    // a pressed background.
                    if(v instanceof TextView){
                        ((TextView) v).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                    }
                }

                // Overrides the span's default look without calling super, so the link only takes
                // this color and is drawn without the usual underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(context.getResources().getColor(R.color.color_222222));
                }

            }, start, start + linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvProtocolLink.setText(ss);
        tvProtocolLink.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Encrypts the stored user info, posts it to switchDeviceUrl, and saves the returned member
     * times and type. Missing user info shows a server error toast and sends nothing.
     */
    private void queryVipStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String userInfo = UserUtil.getInstance().getUserInfoFromPrefsString
                (preferences, context);
        if (TextUtils.isEmpty(userInfo)) {
            ToastHelper.showToastByType(context, R.string.server_exception);
            return;
        }
        Log.d("NoAdVipUpgradeUtil", "  userInfo length = " + userInfo.length());

        String mEncodedContext = AES.encryptString(userInfo);
        String switchDeviceUrl = CommonData.switchDeviceUrl;
        NetworkRequester.Callback callback = new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.d("NoAdVipUpgradeUtil", "success " + response);
                if (TextUtils.isEmpty(response)) {
                    Log.d("NoAdVipUpgradeUtil", "server return empty");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing flag or vip value reads as 0. For example, a response without
                    // "vip" skips every type update below.
                    int flag = object.optInt("flag");
                    int vipType = object.optInt("vip");
                    Log.d("NoAdVipUpgradeUtil", "flag = " + flag + "v_p = " + vipType);
                    String endTime = object.optString("endtime");
                    String current = object.optString("current");
                    String adEndTime = object.optString("ad_end_time");
                    // The end and current times are stored as longs. A value that is not a number
                    // throws, and the catch below skips all the steps that follow.
                    if (!TextUtils.isEmpty(endTime)) {
                        preferences.edit().putLong("vip_close_time", Long.parseLong(endTime)).apply();
                    }
                    if (!TextUtils.isEmpty(current)) {
                        preferences.edit().putLong("vip_current_time", Long.parseLong(current)).apply();
                    }
                    // The end times are saved before the flag check, so they are updated even when
                    // the flag is not 1.
                    VipManager.setVipEndTime(context, endTime);
                    VipManager.setAdEndTime(context, adEndTime);
                    if (flag == 1) {
                        // Type 4 is never stored. Type 1 is stored here but stops at this step,
                        // and types from 2 up go on to the steps below.
                        if (vipType > 0 && vipType != 4) {
                            VipManager.setVipType(context, vipType);
                        }
                        if (vipType != 4 && vipType > 1) {
                            Log.d("NoAdVipUpgradeUtil", "vip = " + vipType);
                            VipManager.setVipType(context, vipType);
                            VipCache.getInstance().setExpirationFlag(context, true);
                            // Success is reported for each type from 2 up except 4 and 5. For
                            // example, vip 5 updates the cache but leaves the callback silent.
                            if(NoAdVipUpgradeUtil.this.callback != null && vipType != 5){
                                NoAdVipUpgradeUtil.this.callback.onUpgradeSuccess();
                            }
                            try {
                                // The difference is divided by 86400, so it is treated as seconds.
                                // With endtime 1000000 and current 500000 the difference is
                                // 500000, about 5.8 days, which is more than 3, so the expiration
                                // marker is reset to 0.
                                long diff = Math.abs(Long.parseLong(endTime) - Long.parseLong(current));

                                boolean result = (diff*1.0d/(24*3600)) > 3;
                                Log.d("NoAdVipUpgradeUtil", "diffTime = " + diff + ", result = "+((diff*1.0d/(24*3600)))+", diffResult = " + result);

                                if(result){
                                    String userKey = VipCache.getInstance().getUserKey(context);
                                    preferences.edit().putInt(userKey+"HASEXPIRATION", 0).commit();
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.d("NoAdVipUpgradeUtil", "先不管");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("NoAdVipUpgradeUtil", "json exception");
                }
            }

            @Override
            public void onFailed(String t) {
                Log.d("NoAdVipUpgradeUtil", "failed = " + t);
            }
        };
        // The encrypted user info is the request body. The callback above runs once the request
        // finishes.
        Call<ResponseBody> call = NetRequestUtil.INSTANCE.getService(NetworkApi.class)
                .postToUrl(switchDeviceUrl, mEncodedContext);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(call, callback);

    }

    /**
     * 生成含有颜色的升级特惠规则
     *
     * @param rule                规则
     * @param ruleWithColorArray 标红数组
     * @return 生成含有颜色的升级特惠规则
     */
    private SpannableString buildColoredRule(String rule, String[] ruleWithColorArray) {
        // Each '#' in the server's rule becomes a line break before the search, so the highlight
        // offsets are taken from the converted text.
        rule = rule.replaceAll("#", "\n");
        SpannableString result = new SpannableString(rule);
        for (String colorText : ruleWithColorArray) {
            Log.d("NoAdVipUpgradeUtil", "getSpannableRule: colorText=" + colorText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            // Only the first match of each highlighted word is colored red. Words that do not
            // appear are skipped, and a repeated word adds a second span on the same range.
            int start = rule.indexOf(colorText);
            if (start == -1) {
                // 规则中不存在该标红文字
                continue;
            }
            // INCLUSIVE_EXCLUSIVE means text inserted at the start of the range would also turn
            // red.
            result.setSpan(foregroundColorSpan, start, start + colorText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * 显示规则提示弹窗
     *
     * @param context       调用处的context
     * @param ruleTitle     规则标题
     * @param ruleWithColor 规则Spannable对象
     */
    private void showRuleDialog(Context context, String ruleTitle, SpannableString ruleWithColor) {
        // Uses the same theme and window style as the offer dialog, and is shown on top of it.
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View contentView = LayoutInflater.from(context).inflate(R.layout.rm9, null);
        dialog.setContentView(contentView);
        setDialogWindowStyle(dialog);

        TextView title = contentView.findViewById(R.id.tv_title);
        title.setText(ruleTitle);

        TextView rule = contentView.findViewById(R.id.tv_detail);
        // An empty rule leaves the layout's own text in the detail view.
        if (!TextUtils.isEmpty(ruleWithColor)) {
            rule.setText(ruleWithColor);
        }
        ImageView dismiss = contentView.findViewById(R.id.iv_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog can be closed by the close icon, by a touch outside it, or by the back key.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Sets a full-width, content-height, centered window with the shared background color. If the
     * dialog has no window, nothing is changed.
     */
    private void setDialogWindowStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }


    /**
     * The dismiss listener for the offer dialog. Its body is empty, so closing that dialog starts
     * no other work.
     */
    private static void onDismiss(DialogInterface d) {
    }

    /**
     * 升级回调
     */
    public static abstract class UpgradeCallback {
        /**
         * 升级成功
         */
        protected abstract void onUpgradeSuccess();

        /**
         * 升级失败
         */
        protected abstract void onUpgradeFailed();
    }


}
