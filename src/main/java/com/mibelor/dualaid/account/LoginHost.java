/*
 * Hosts the account login and quick-register fragments in one frame. It switches between them from
 * the title switch, the back button, or a broadcast whose action is the package name plus
 * "_action_login_switch". showFragment keeps currentPage, the title texts and currentTitle in
 * step, and getPageName hands currentTitle to the BI reports. Leaving from the login page goes
 * through exitToTarget, which finishes the activity and, for a logged-in user, opens the pay or
 * ticket page named by the "action" extra. A launch with the payPreToLogin extra shows a binding
 * prompt and may lock back on the login page.
 */
package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ad.banner.PayMoreCountsActivity;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ProtocolSpanHelper;
import com.galtenor.kxqp.util.ResourceHelper;

public class LoginHost extends BaseFragmentActivity {
    /**
     * Inflated in onCreate; initViews looks up the back button and content frame inside it.
     */
    public View rootView;
    public LoginFragment accountFragment;
    public RegisterFragment registerFragment;
    public Context context;
    public TextView titleText;
    public TextView switchText;
    public FrameLayout contentFrame;
    public ImageView backButton;
    public int currentPage = 0;//当前显示顺序,默认为0    0:账号登录  1:快速注册

    /**
     * The initial page name, until showFragment replaces it with the shown fragment's own page
     * name.
     */
    public String currentTitle;
    /**
     * Cleared whenever the switch text or the switch broadcast changes the page.
     */
    public String loginAccount = "";

    public boolean backClickableFlag = false;
    public String fromPage;

    public boolean pendingFlag = false;

    public LoginHost() {
        currentTitle="账号登录";
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. The type extra defaults to 0, and any
     * value but 1 shows the login page through showFragment's default case.
     */
    public BroadcastReceiver loginSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(context.getPackageName() + "_action_login_switch", action)) {
                // 0->login  1->register
                int type = intent.getIntExtra("type", 0);
                setLoginAccount("");
                showFragment(type);
            }
        }
    };


    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The other methods use context in place of this, so it is set first.
        context = this;
        super.onCreate(savedInstanceState);
        rootView = ResourceHelper.inflateLayout(context, R.layout.activity_login_register);
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // Shows the login page on every creation; showFragment relies on switchText, titleText and
        // contentFrame having been set by initViews.
        showFragment(0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + "_action_login_switch");
        context.registerReceiver(loginSwitchReceiver, filter);
        Intent intent = getIntent();
        // Only a launch carrying payPreToLogin shows the binding prompt; the same extra drives
        // isBackClickable.
        if (intent != null && intent.getBooleanExtra("payPreToLogin", false)) {
            showPayPreDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same context that registered the receiver in onCreate.
        if (loginSwitchReceiver != null) {
            context.unregisterReceiver(loginSwitchReceiver);
        }
    }

    /**
     * 关闭页面，并按 action 打开支付页或卡券页
     */
    public void exitToTarget() {
        // The target page opens only for a logged-in user, and only when the action extra is
        // "to_pay" or "to_ticket"; otherwise the activity just closes with the slide-out
        // animation.
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
        if (SpUserStore.getInstance().isLoggedIn(context)) {
            Intent intent = new Intent();
            if ("to_pay".equals(getIntent().getStringExtra("action"))) {
                intent.setComponent(new ComponentName(context, PayMoreCountsActivity.class));
                // The ticketId extra is forwarded as read, which is null when the launch intent
                // lacks it.
                intent.putExtra("ticketId", getIntent().getStringExtra("ticketId"));
                startActivity(intent);
            } else if ("to_ticket".equals(getIntent().getStringExtra("action"))) {
                intent.setComponent(new ComponentName(context, MyTicketActivity.class));
                startActivity(intent);
            }
        }
    }

    public void showFragment(int position) {
        LogUtil.log("LoginActivity", "showFragment:" + position);
        // currentPage takes the raw position. For an unknown value like 5, the login page shows
        // while currentPage stays 5, so a later back press calls showFragment(0) rather than
        // exiting.
        currentPage = position;
        if (backButton != null) {
            // Clickable is restored first, so only the login page can lock back; the register page
            // always leaves it clickable.
            backButton.setClickable(true);
        }
        Fragment fragment;
        switch (position) {
            default:
            case 0:
                switchText.setText(getString(R.string.user_register));
                titleText.setText(getString(R.string.account_login));
                fragment = getAccountFragment();
                ((LoginFragment)fragment).uncheckProtocol();
                if (backButton != null) {
                    // On the login page, the back button follows isBackClickable, which can lock
                    // it for a payPreToLogin launch.
                    backButton.setClickable(isBackClickable());
                }
                currentTitle=((LoginFragment) fragment).getPageName();
                break;
            case 1:
                switchText.setText(getString(R.string.user_login));
                titleText.setText(getString(R.string.account_register));
                fragment = getRegisterFragment();
                ((RegisterFragment)fragment).refreshView();
                currentTitle=((RegisterFragment) fragment).getPageName();
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adds the fragment to contentFrame on first use only. Hiding both fragments and then
        // showing one leaves exactly the chosen page visible. commitAllowingStateLoss lets a
        // switch, such as one triggered by the broadcast, go through even after the activity has
        // saved its state.
        if (!fragment.isAdded()) {
            transaction.add(contentFrame.getId(), fragment);
        }
        transaction.hide(getAccountFragment()).hide(getRegisterFragment())
                .show(fragment).commitAllowingStateLoss();

        // Reported after currentTitle is updated, so the event carries the new page's name.
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
    }

    public void hideInputKeyBoard(View view) {
        // Null views are ignored, since the window token is needed to hide the keyboard.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void bindProtocolLinks(TextView textView) {
        if (context == null) {
            return;
        }
        // Each link is found by searching the full note for the text of its string resource. The
        // privacy policy span goes on the last occurrence, and the other two spans go on the
        // first.
        String text = context.getString(R.string.protocol_note_majia);
        SpannableString spannableString = new SpannableString(text);
        int bgcolor = getResources().getColor(R.color.button_bg_nomal);
        ClickableSpan pp = ProtocolSpanHelper.privacyPolicySpan(context, false, bgcolor);
        ClickableSpan read = ProtocolSpanHelper.privacySummarySpan(context, bgcolor);
        ClickableSpan sp = ProtocolSpanHelper.serviceProtocolSpan(context, false, bgcolor);
        String pt = getString(R.string.privacy_police_summary);
        int pp_index = text.indexOf(pt);
        spannableString.setSpan(read, pp_index, pp_index + pt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pt = getString(R.string.privacy_police);
        pp_index = text.lastIndexOf(pt);
        spannableString.setSpan(pp, pp_index, pp_index + pt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pt = getString(R.string.service_protocol);
        pp_index = text.indexOf(pt);
        spannableString.setSpan(sp, pp_index, pp_index + pt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the clickable spans to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        textView.append("\u200B");
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    @Override
    public void onBackPressed() {
        // System back on the register page returns to login. On the login page, it is ignored
        // while the back button is locked; otherwise it leaves through exitToTarget.
        if (currentPage != 0) {
            showFragment(0);
        } else {
            if (backButton != null && !backButton.isClickable()) {
                return;
            }
            exitToTarget();
        }
    }

    public boolean isBackClickable() {
        boolean backClickable = true;
        Intent intent = getIntent();
        if (intent != null) {
            // Back is locked only for a payPreToLogin launch where the pay-success flag is set and
            // the stored user status is false. For example, userPaySuccess true with userStatus
            // false gives false, and every other combination gives true.
            if (intent.getBooleanExtra("payPreToLogin", false)) {
                SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                boolean userStatus = SpUserStore.getInstance().readBoolean(sp, CommonData.USER_STATUS);
                boolean userPaySuccess = SpM.getBoolean(context, "pay_pre_use_file",
                        "user_pay_success", false);
                backClickable = !userPaySuccess || userStatus;
            }
        }
        LogUtil.log("LoginActivity", "getBackClickable: clickable = " + backClickable);
        return backClickable;
    }

    public final void showPayPreDialog() {
        LogUtil.log("LoginActivity", "showDialogForPayPre: ");
        final String content;
        // The left text is empty and the right one is the yes string. The left callback closes
        // this activity, while the right one only reports the click and dismisses the prompt.
        String yesStr = ResourceHelper.getString(context, R.string.exit_dialog_yes);
        String noStr = "";
        Intent intent = getIntent();
        // A launch from "main" gets the alternative message.
        if (intent != null && "main".equals(intent.getStringExtra("from"))) {
            content = ResourceHelper.getString(context, R.string.pay_pre_dialog_content1);
        } else {
            content = ResourceHelper.getString(context, R.string.pay_pre_dialog_content);
        }
        Dialog dialog = DialogUtil.createDialog(context, true, content, true,
                noStr, yesStr, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finish();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        BiReport.builder()
                                .clickView(getPageName(),
                                        getPageName() + "-绑定会员账号提示弹窗-确定");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, false, null);
        if (dialog != null && !dialog.isShowing()) {
            // Touching outside does not close the prompt; the exposure event is reported just
            // before it shows.
            dialog.setCanceledOnTouchOutside(false);
            BiReport.builder()
                    .putKey("da_activity", getPageName())
                    .putKey("da_dialog", getPageName() + "-绑定会员账号提示弹窗")
                    .apply("da_dialog_exposure");
            dialog.show();
        }
    }

    /**
     * 返回按钮的点击回调
     */
    private void onBackClicked(View v) {
        // The keyboard is hidden before leaving or switching. A locked back button receives no
        // clicks, so this path needs no isBackClickable check.
        hideInputKeyBoard(backButton);
        if (currentPage != 0) {
            showFragment(0);
        } else {
            exitToTarget();
        }
    }

    private void onSwitchClicked(View view) {
        setLoginAccount("");
        // Toggles between the two pages after clearing loginAccount.
        if (currentPage != 1) {
            showFragment(1);
        } else {
            showFragment(0);
        }
    }

    public String getFromPage() {
        return fromPage;
    }

    /**
     * Taken from the fragment manager after a restore, else lazily created; both getters must
     * return the same instance, as showFragment hides them by identity.
     */
    public final LoginFragment getAccountFragment() {
        if (accountFragment == null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof LoginFragment) {
                    accountFragment = (LoginFragment) f;
                }
            }
        }
        if (accountFragment == null) {
            accountFragment = new LoginFragment();
        }
        return accountFragment;
    }

    @NonNull
    @Override
    public String getPageName() {
        return currentTitle;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public final RegisterFragment getRegisterFragment() {
        // Same restore-or-create lookup as getAccountFragment, for the register page.
        if (registerFragment == null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof RegisterFragment) {
                    registerFragment = (RegisterFragment) f;
                }
            }
        }
        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
        }
        return registerFragment;
    }


    public final void initViews() {
        // The back button and content frame are looked up under rootView through ViewFinder; the
        // title and switch texts are found by id in the content view. Both clickable views forward
        // to the private handlers.
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        backButton = (ImageView) viewFinder.findView(R.id.iv_back, rootView);
        backButton.setOnClickListener(v -> onBackClicked(v));
        titleText = findViewById(R.id.title);
        switchText = findViewById(R.id.login_register);
        switchText.setOnClickListener(v -> onSwitchClicked(v));
        contentFrame = (FrameLayout) viewFinder.findView(R.id.fl_content, rootView);
    }

    public boolean getBackClickableFlag() {
        return backClickableFlag;
    }

    public void setBackClickableFlag(boolean backClickableFlag) {
        this.backClickableFlag = backClickableFlag;
    }
}
