/*
 * Hosts a login page and a register page as two fragments in one container. The user switches
 * between them with the title-bar button, the back button, or a package-scoped broadcast.
 * showFragment is the single switch point: it records the current page, updates the title texts,
 * hides both fragments, shows the chosen one and sets currentTitle, which also serves as the page
 * name sent with analytics events. When started for the pay-before-login flow, it shows a binding
 * prompt and can lock the back button until the account is bound. Leaving from the login page
 * finishes the activity and, for a logged-in user, may route on to payment or the ticket list.
 */
package com.mibelor.dualaid.shortcut;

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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.account.DialogUtil;
import com.mibelor.dualaid.account.SpUserStore;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.ResourceUtil2;

public class LoginActivity2 extends StatusBarActivity implements PageNameProvider {
    private Context context;
    private View rootView;
    private TextView titleView;
    private ImageView backButton;
    private TextView registerButton;
    private FrameLayout contentContainer;
    /**
     * 0 is the login page and 1 the register page. showFragment treats any value other than 1 as
     * login.
     */
    private int currentPage = 0;
    /**
     * Text shared with the fragments through getExtraInfo. It is reset to empty on each page
     * switch from the register button or the broadcast.
     */
    private String extraInfo = "";
    /**
     * These flags and pendingAccount are only stored here, and are read and written through the
     * accessors below.
     */
    private boolean flagLoginDone = false;
    private boolean flagOther = false;
    private String pendingAccount;

    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    /**
     * Lets other components switch the page. An intent whose action is the package name plus
     * "_action_login_switch" clears extraInfo, then shows page "type" (default 0).
     */
    private BroadcastReceiver loginSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(context.getPackageName() + "_action_login_switch", action)) {
                int type = intent.getIntExtra("type", 0);
                setExtraInfo("");
                showFragment(type);
            }
        }
    };
    /**
     * Page name for analytics until showFragment replaces it with the shown fragment's title.
     */
    private String currentTitle = "账号登录";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        // If the layout cannot be inflated, no content view is set and the view fields stay null.
        rootView = ResourceUtil2.inflateView(context, R.layout.mg9);
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // Starts on the login page. The receiver registered next stays registered until onDestroy.
        showFragment(0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(context.getPackageName()
                + "_action_login_switch");
        context.registerReceiver(loginSwitchReceiver, intentFilter);

        Intent intent = getIntent();
        // payPreToLogin marks the pay-first flow, which also decides back-button locking in
        // isBackClickable.
        if (intent != null && intent.getBooleanExtra("payPreToLogin", false)) {
            showPayPreLoginDialog();
        }
    }

    /***
     * 展示绑定会员账号弹出框
     */
    private void showPayPreLoginDialog() {
        LogUtil.log("LoginActivity", "showDialogForPayPre: ");
        String message = ResourceUtil2.getString(context, R.string.pay_pre_dialog_content);
        Intent intent = getIntent();
        // Callers that pass "main" as "from" get the alternative message.
        if (intent != null && "main".equals(intent.getStringExtra("from"))) {
            message = ResourceUtil2.getString(context, R.string.pay_pre_dialog_content1);
        }
        // The left label is empty. The right button only dismisses the prompt, while the left one
        // also finishes the activity.
        String left = "";
        String right = ResourceUtil2.getString(context, R.string.exit_dialog_yes);
        Dialog loginDialog = DialogUtil.createDialog(context, true, message, true, left, right,
                new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        finish();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {

                        BiReport.builder().clickView(getPageName(),getPageName() + "-" + "绑定会员账号提示弹窗" + "-" + "确定");

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                },
                false, null);
        // Touching outside cannot cancel the prompt, and the exposure event is reported before it
        // is shown.
        if (loginDialog != null && !loginDialog.isShowing()) {
            loginDialog.setCanceledOnTouchOutside(false);
            BiReport.builder().putKey("da_activity", getPageName())
                    .putKey("da_dialog",getPageName() + "-" + "绑定会员账号提示弹窗")
                    .apply("da_dialog_exposure");

            loginDialog.show();
        }
    }

    private void initViews() {
        // The back button and content container are looked up in rootView through ViewFinder; the
        // title and register views are looked up through the activity.
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        backButton = (ImageView) viewFinder.findViewById(R.id.iv_back, rootView);
        backButton.setOnClickListener(this::onBackClicked);
        titleView = findViewById(R.id.title);
        registerButton = findViewById(R.id.login_register);
        registerButton.setOnClickListener(this::onLoginRegisterClicked);
        contentContainer = (FrameLayout) viewFinder.findViewById(R.id.fl_content, rootView);
    }

    private void onBackClicked(View view) {
        // Hides the keyboard first. From the register page it returns to login; from the login
        // page it leaves the activity.
        hideInputKeyBoard(backButton);
        if (currentPage != 0) {
            showFragment(0);
        } else {
            finishAndRoute();
        }
    }

    private void onLoginRegisterClicked(View view) {
        // Toggles the page: from register it goes to login, from any other page to register.
        // extraInfo is cleared first.
        setExtraInfo("");
        if (currentPage != 1) {
            showFragment(1);
        } else {
            showFragment(0);
        }
    }

    public void showFragment(int pageIndex) {
        Log.d("LoginActivity", "showFragment:" + pageIndex);
        // The page is recorded first. The back button is then made clickable, and only the login
        // page may lock it again through isBackClickable.
        currentPage = pageIndex;
        if (backButton != null) {
            backButton.setClickable(true);
        }
        Fragment show = null;
        if (pageIndex != 1) {
            registerButton.setText(getString(R.string.user_register));
            titleView.setText(getString(R.string.account_login));
            show = getLoginFragment();
            ((LoginFragment) show).disableCheckProtocol();
            if (backButton != null) {
                backButton.setClickable(isBackClickable());
            }
            // The title comes from the fragment itself, so getPageName names the page now shown.
            currentTitle = ((LoginFragment) show).getTitle();
        } else {
            registerButton.setText(getString(R.string.user_login));
            titleView.setText(getString(R.string.account_register));
            show = getRegisterFragment();
            ((RegisterFragment) show).disableCheckProtocol();
            currentTitle = ((RegisterFragment) show).getTitle();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each fragment is added only once, tagged with its class name. The getters look up that
        // same tag, so fragments restored after recreation are reused instead of duplicated.
        if (!show.isAdded()) {
            ft.add(contentContainer.getId(), show, show.getClass().getName());
        }
        // Both fragments are hidden and the chosen one shown in one transaction.
        // commitAllowingStateLoss does not throw if state was already saved, but the change can
        // then be lost.
        ft.hide(getLoginFragment())
                .hide(getRegisterFragment())
                .show(show)
                .commitAllowingStateLoss();

        // Reported on every page switch, not only at creation, with the current page name.
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button. On the login page, back is ignored while the button is locked,
        // which happens when isBackClickable returned false.
        if (currentPage != 0) {
            showFragment(0);
        } else {
            if (backButton != null && !backButton.isClickable()) {
                return;
            }
            finishAndRoute();
        }
    }

    public void finishAndRoute() {
        // finish comes first; the slide-out exit animation is then applied to this transition.
        finish();

        overridePendingTransition(0, R.anim.slide_right_out);
        // Routing happens only after a login; "to_pay" opens payment with the ticket id, and
        // "to_ticket" opens the ticket list (MyTicketActivity).
        if (SpUserStore.getInstance().isLoggedIn(context)) {
            Intent intent = new Intent();
            if ("to_pay".equals(getIntent().getStringExtra("action"))) {
                intent.setComponent(new ComponentName(context, PayVipActivity.class));
                intent.putExtra("ticketId", getIntent().getStringExtra("ticketId"));
                startActivity(intent);
            } else if ("to_ticket".equals(getIntent().getStringExtra("action"))) {
                intent.setComponent(new ComponentName(context, MyTicketActivity.class));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (loginSwitchReceiver != null) {
            context.unregisterReceiver(loginSwitchReceiver);
        }
    }

    private LoginFragment getLoginFragment() {
        // Checks the field cache, then the fragment manager by class-name tag, then creates a new
        // instance that showFragment will add.
        if (loginFragment == null) {
            loginFragment = (LoginFragment) getSupportFragmentManager()
                    .findFragmentByTag(LoginFragment.class.getName());
        }
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        return loginFragment;
    }

    private RegisterFragment getRegisterFragment() {
        // Same lookup order as getLoginFragment.
        if (registerFragment == null) {
            registerFragment = (RegisterFragment) getSupportFragmentManager()
                    .findFragmentByTag(RegisterFragment.class.getName());
        }
        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
        }
        return registerFragment;
    }

    public void setExtraInfo(String message) {
        extraInfo = message;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setFlagLoginDone(boolean flag) {
        flagLoginDone = flag;
    }

    public boolean isFlagLoginDone() {
        return flagLoginDone;
    }

    public void setFlagOther(boolean flag) {
        flagOther = flag;
    }

    public String getPendingAccount() {
        return pendingAccount;
    }

    public void setPendingAccount(String account) {
        pendingAccount = account;
    }

    public void hideInputKeyBoard(View mEditText) {
        if (mEditText == null) {
            return;
        }
        // Hides the soft keyboard for the window the view belongs to. A null view or a missing
        // service does nothing.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    public boolean isBackClickable() {
        // Example: with payPreToLogin true, user_pay_success true in pay_pre_use_file and
        // USER_STATUS false in USERINFO, the result is false. Any other combination, or no
        // payPreToLogin, gives true.
        boolean backClickable = true;//默认都可点
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("payPreToLogin", false)) {
            SharedPreferences userModelSp = context.getSharedPreferences("USERINFO",
                    Context.MODE_PRIVATE);
            boolean statusFlag = SpUserStore.getInstance()
                    .readBoolean(userModelSp, CommonData.USER_STATUS);

            boolean paySuccess = SpM.getBoolean(context, "pay_pre_use_file",
                    "user_pay_success", false);
            //如果未绑定
            if (paySuccess && !statusFlag) {
                backClickable = false;
            }
        }

        Log.d("LoginActivity", "getBackClickable: clickable = " + backClickable);
        return backClickable;
    }

    public void setupProtocolText(TextView protocolText) {
        if (context == null) {
            return;
        }

        // Each of the three phrases must occur in this note. A missing one gives index -1, and
        // setSpan then throws.
        String tip = context.getString(R.string.protocol_note_majia);
        SpannableString spannableString = new SpannableString(tip);

        int color = getResources().getColor(R.color.button_bg_nomal);
        ClickableSpan userPPSpan = PermissionUtil.createPrivacySpan(context, false, color);
        ClickableSpan aduSpan = PermissionUtil.createSummarySpan(context, color);
        //用户服务协议
        ClickableSpan ups = PermissionUtil.createServiceSpan(context, false, color);

        String aduSdk = getString(R.string.privacy_police_summary);
        // The summary and service phrases use their first occurrence, the privacy phrase its last.
        int aduStart = tip.indexOf(aduSdk);
        int aduEnd = aduStart + aduSdk.length();
        spannableString.setSpan(aduSpan, aduStart, aduEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私政策
        String privacyPolice = getString(R.string.privacy_police);
        int clickStart = tip.lastIndexOf(privacyPolice);
        int clickEnd = clickStart + privacyPolice.length();
        spannableString.setSpan(userPPSpan, clickStart, clickEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //用户服务协议
        String serviceProtocol = getString(R.string.service_protocol);
        int upsS = tip.indexOf(serviceProtocol);
        int upsE = upsS + serviceProtocol.length();
        spannableString.setSpan(ups, upsS, upsE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod makes the spans respond to taps.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setText(spannableString);
        // A zero-width space is appended so the text does not end on a clickable span.
        protocolText.append("\u200B");
    }

    @Override
    public String getPageName() {
        return currentTitle;
    }
}
