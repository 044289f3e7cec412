/*
 * Shows a customer service screen and sends each tapped entry to a dialog or another screen.
 * onCreate reports a page event, sets the layout, routes every entry to the single onClick handler
 * and preloads CustomerServiceHelper. The complaint entry opens a two-button dialog: one button
 * leads to the payment-problem page and the other to the phone contact screen. The service
 * feedback entry opens a one-button dialog that leads to the feedback form. Each dialog button
 * acts first and then dismisses its dialog.
 */
package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.customer.FeedbackActivity2;
import com.mibelor.dualaid.customer.FeedbackRecordActivity;
import com.mibelor.dualaid.customer.GetCustomerPhoneActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DialogHelper;

import config.AdConfigUtil2;

public class CustomerCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is stored as a field so the click handlers and helper calls below can use
        // it as their Context.
        context = this;
        setTitleBarAdjustEnabled(false);
        // Reports the creation event under the name from getPageName before the layout is set.
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");

        setContentView(R.layout.activity_customer_center);
        initViews();
        CustomerServiceHelper.preload(context);
    }

    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_complaint).setOnClickListener(this); // 投诉举报
        findViewById(R.id.tv_vip_pay_problem).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this); // 服务反馈
        findViewById(R.id.tv_feedback_record).setOnClickListener(this); // 反馈记录
        findViewById(R.id.tv_feedback_comment).setOnClickListener(this); // 给我们评分
        TextView tv = findViewById(R.id.tv_reception_time);
        // The remote config value falls back to the bundled workday text when it is absent.
        String workTime = AdConfigUtil2.getConfigString(context, "customer_reception", getString(R.string.customer_workday_time));
        // The regex matches a literal backslash followed by n, so a config value typed as
        // "9:00\n18:00" with those two characters is shown on two lines.
        tv.setText(workTime.replaceAll("\\\\n", "\n"));
    }

    @NonNull
    @Override
    public String getPageName() {
        return "客服咨询";
    }

    @Override
    public void onClick(View v) {
        // A null view maps to id 0, which matches no branch, so the click does nothing.
        int id = v == null ? 0 : v.getId();

        if (id == R.id.tv_complaint) {
            // 投诉反馈按钮
            final Dialog complaintDialog = DialogFactory.createDialog(context, R.layout.dialog_payment_complaint);
            // Each lambda captures the dialog so the button can dismiss it after acting.
            complaintDialog.findViewById(R.id.tv_left_btn).setOnClickListener(v2 -> onComplaintLeftClick(complaintDialog, v2));
            complaintDialog.findViewById(R.id.tv_right_btn).setOnClickListener(v2 -> onComplaintRightClick(complaintDialog, v2));
            DialogHelper.showDialog(complaintDialog);
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_vip_pay_problem) {
            // 充值问题
            CustomerServiceHelper.openVipPayProblem(context);
        } else if (id == R.id.tv_feedback) {
            // 服务反馈
            final Dialog serverFeedback = DialogFactory.createDialog(context, R.layout.dialog_service_promise);
            serverFeedback.findViewById(R.id.tv_btn).setOnClickListener(v2 -> onFeedbackConfirmClick(serverFeedback, v2));
            DialogHelper.showDialog(serverFeedback);
        } else if (id == R.id.tv_feedback_record) {
            // 反馈记录
            Intent intent = new Intent(context, FeedbackRecordActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_feedback_comment) {
            // 给我们评分
            Intent intent = new Intent(context, LazySignActivity.class);
            // Opens the rating page in LazySignActivity and tags the request with the source
            // app_comment.
            intent.putExtra("click_url", CommonData.APP_COMMENT_URL);
            intent.putExtra("from", "app_comment");
            startActivity(intent);
        }
    }

    /**
     * The feedback form is started before the promise dialog is dismissed.
     */
    private void onFeedbackConfirmClick(final Dialog serverFeedback, View v2) {
        // 服务反馈跳转
        Intent intent = new Intent(context, FeedbackActivity2.class);
        startActivity(intent);
        DialogHelper.dismissDialog(serverFeedback);
    }

    /**
     * The right complaint button opens the screen for getting the customer service phone number.
     */
    private void onComplaintRightClick(final Dialog complaintDialog, View v2) {
        Intent intent = new Intent(context, GetCustomerPhoneActivity.class);
        startActivity(intent);
        DialogHelper.dismissDialog(complaintDialog);
    }

    /**
     * The left complaint button opens the same payment-problem page as the recharge entry.
     */
    private void onComplaintLeftClick(final Dialog complaintDialog, View v2) {
        CustomerServiceHelper.openVipPayProblem(context);
        DialogHelper.dismissDialog(complaintDialog);
    }

}
