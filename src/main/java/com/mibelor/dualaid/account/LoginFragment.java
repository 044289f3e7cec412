/*
 * Runs an account login screen as a fragment inside a host activity that implements LoginHost. A
 * login attempt first checks the inputs locally. It then asks the server for the account's status
 * through checkAccountStatus. Only on a good status does startLoginRequest run: it AES-encrypts
 * the parameters, posts them, and passes the decrypted reply to handleLoginResponse. Three modes
 * (password, verification code, or both) decide which fields show and which checks run, and the
 * server can force the combined mode. Server errors, the final exit and the resend countdown all
 * go through one main-looper Handler, keyed by message number.
 */
package com.mibelor.dualaid.account;

import aj.AppInitializer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.AppTaskExecutor;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.example.bytedancebi.PageNameProvider;

/**
 * Handles its own clicks and keyboard actions. The host activity must implement LoginHost, because
 * onCreate casts getActivity() to it and throws ClassCastException otherwise.
 */
public class LoginFragment extends Fragment implements View.OnClickListener,
        TextView.OnEditorActionListener, PageNameProvider {

    /**
     * Log tag for every LogUtil call in this class.
     */
    private static final String TAG = "LoginFragment";

    /**
     * The host activity, kept as a Context. Resource lookups, toasts, preferences and dialogs all
     * use it.
     */
    public Context context;
    public LoginHost loginHost;

    public EditText accountInput;        // 账号输入框
    public ImageView clearAccountIcon;   // 清空账号的图标
    public EditText identifyCodeInput;   // 验证码输入框
    public EditText passwordInput;       // 密码输入框
    public ImageView clearPasswordIcon;  // 清空密码的图标
    public ImageView switchPasswordIcon; // 切换密码显示/隐藏状态的眼睛图标
    public TextView loginButton;         // 登录按钮
    public TextView forgetPasswordText;  // 忘记密码的按钮
    public RelativeLayout passwordLayout; // 输入密码的布局
    public RelativeLayout identifyCodeLayout; // 输入验证码的布局
    public TextView getIdentifyCodeButton;    // 获取验证码的按钮
    public TextView switchModeText;
    public TextView passwordTitle;
    public TextView identifyCodeText;
    public View rootView;
    /**
     * Login mode values held in loginMode. setLoginMode, updateLoginButton and attemptLogin all
     * branch on these three numbers.
     */
    public final int modePassword = 0;
    public final int modeIdentifyCode = 1;
    /**
     * The combined mode is never picked by the user. It is entered only when checkAccountStatus
     * gets flag 2 from the server.
     */
    public final int modeBoth = 2;
    public TextView countdownText;
    /**
     * Seconds left before a new code may be requested. requestIdentifyCode sets it to 60 and
     * handler message 100 counts it down.
     */
    public int countdown;
    public int loginMode = modePassword; // 当前登录方式
    public String userName;
    /**
     * The account a code was last requested for. handleCodeResponse stores the received code under
     * this account, not under whatever the input field holds later.
     */
    private String codeAccount;
    public CheckBox protocolCheckBox;
    /**
     * The USERINFO preferences file. It holds saved credentials, the user name and the profile
     * fields that clearLoginState blanks.
     */
    public SharedPreferences userInfoPrefs;

    /**
     * Caches each account's verification code under MSG_CODE_<account> and its receive time in
     * milliseconds under MSG_TIME_<account>.
     */
    public SharedPreferences msgCodePrefs;
    /**
     * Created in onCreate. finishLogin, clearLoginState and sendLoginRequest recreate it if it is
     * null before dismissing it.
     */
    public LoadingDialog loadingDialog = null;
    /**
     * Holds the switch-device confirm dialog so a second prompt can dismiss the first.
     */
    public Dialog switchDeviceDialog;

    /**
     * Bound to the main looper, so these steps run on the UI thread whichever thread posts the
     * message. Message 1 finishes login, 10 reports a server error and clears the login state, and
     * 100 is one countdown tick.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Message 1 only leaves the screen. Nothing else is saved here.
                    finishLogin();
                    break;
                case 10:
                    String serverException =
                            ResourceHelper.getString(context, R.string.server_exception);
                    ToastHelper.showToastText(context, serverException);
                    // Clearing also dismisses the loading dialog, so every failure path that sends
                    // message 10 ends the spinner.
                    clearLoginState();
                    break;

                case 100:
                    if (getIdentifyCodeButton != null && countdownText != null) {
                        // Trace from 60: each tick shows the decremented value, so 59 down to 0
                        // appear one second apart. The tick after 0 restores the button, about 61
                        // seconds after the request.
                        if (countdown > 0) {
                            countdown--;
                            String reobtain = ResourceHelper.getString(context, R.string
                                    .user_get_indentify_code_again);

                            countdownText.setText(countdown + reobtain);
                            // Removing any queued tick before re-posting keeps a single countdown
                            // chain, even if requestIdentifyCode restarts it mid-count.
                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000);
                        } else {
                            getIdentifyCodeButton.setVisibility(View.VISIBLE);
                            countdownText.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * True while the password is shown in plain text. onClick case 1 flips it and picks the eye
     * icon from it.
     */
    public boolean showPassword = false;

    /**
     * The view is inflated here, not in onCreateView, and with no parent. The same view tree,
     * field state and listeners are therefore reused each time onCreateView returns it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log(TAG, "onCreate: ");
        loginHost = (LoginHost) getActivity();
        context = loginHost;
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_login, null);
        loadingDialog = LoadingDialog.create();
        loadingDialog.attach(context);
        // Must be set before initViews, which reads the saved user name from this file.
        userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);

        msgCodePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);

        initViews();
        // Runs after initViews because it toggles the views found there. It starts in password
        // mode.
        setLoginMode(loginMode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.log(TAG, "onCreateView: ");

        return rootView;
    }

    /**
     * When the fragment is shown or hidden rather than replaced, the framework does not pause or
     * resume it. This forwards the change, so the restore check in onResume also runs when the
     * fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (isAdded()) {
            if (hidden) {
                onPause();
            } else {
                onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log(TAG, "onPause()");
    }

    /**
     * Auto-login runs only when the host's back-clickable flag is set. restoreSavedAccount clears
     * that flag first, so one flag triggers at most one attempt.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (loginHost.getBackClickableFlag()) {
            restoreSavedAccount();
        }
    }

    /**
     * Fills both fields from the saved phone number and the saved USER_P002 value, then logs in
     * straight away with type 1. It skips checkAccountStatus and the protocol check. Nothing
     * happens if either value is null.
     */
    public void restoreSavedAccount() {
        loginHost.setBackClickableFlag(false);
        SpUserStore store = SpUserStore.getInstance();
        final String userName = store.getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
        final String password = store.getString(userInfoPrefs, "USER_P002");
        if (userName != null && password != null) {
            accountInput.setText(userName);
            passwordInput.setText(password);
            startLoginRequest(userName, password, 1);
        }
    }

    /**
     * With matches() the whole string must be exactly eleven digits. "13800138000" passes; a
     * ten-digit string or any string with a space or a plus sign fails.
     */
    public static boolean isPhoneNumber(String number) {
        Pattern pattern = Pattern.compile("\\d{11}$");
        Matcher matcher = pattern.matcher(number);
        return matcher.matches();
    }

    public static boolean isPhoneNumberValid(String phoneNumber) {
        return isPhoneNumber(phoneNumber);
    }

    /**
     * Request code 1 is the forget-password screen that onClick case 3 opens. A result of 1 there
     * clears the host's pending flag and re-shows the mode switch, which combined mode had hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            loginHost.setPendingFlag(false);
            switchModeText.setVisibility(View.VISIBLE);
            setLoginMode(loginMode);
        }
    }

    /**
     * Runs on an IO thread after a successful login, from handleLoginResponse, so the
     * customer-service query stays off the UI thread.
     */
    private void initUserData() {
        VersionManager cloudSyncManager = VersionManager.getInstance();
        cloudSyncManager.setContext(context);
        cloudSyncManager.queryCustomerService();
    }

    /**
     * @param context     上下文
     * @param autoLogin   为true且账号状态正常时不关闭加载框，等待登录结果
     * @param onSuccessCb 当返回成功的账号状态时执行
     */
    public final void checkAccountStatus(@NonNull Context context, @NonNull String account
            , boolean autoLogin, final OnSuccessCallback onSuccessCb) {
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            String networkUnavailable = ResourceHelper.getString(context,
                    R.string.network_unavailable);
            ToastHelper.showToastText(context, networkUnavailable);
            return;
        }
        if (!validateAccount(account)) return;
        //登陆请求:
        final String requestParams = AccountParamBuilder.getInstance()
                .buildCheckParams(context, account);
        if (TextUtils.isEmpty(requestParams)) return;
        LogUtil.log(TAG, "checkAccount: requestParams:" + requestParams);
        String content = AES.encrypt(requestParams);
        // Shown only after the cheap local checks pass, so an early return never leaves a spinner
        // open.
        loadingDialog.show(R.string.checking);
        HttpClient.getInstance().postRequest(CommonData.switchDeviceUrl, content,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onFailed(String info) {
                        LogUtil.log(TAG, "onFailed  info = " + info);
                        // Removing message 10 before sending it collapses repeated failures into
                        // one toast and one state reset.
                        handler.removeMessages(10);
                        handler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.log(TAG, "onSuccess: response:" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            int flag = json.optInt("flag");
                            int vip = json.optInt("vip");
                            String email = json.optString("email");

                            loginHost.setFromPage(email);
                            int isCycle = json.optInt("is_cycle");
                            int cycled = json.optInt("cycled");//是否设置过自动续费
                            // Both cycle-payment values are stored on every reply, before the flag
                            // is examined.
                            SpM.putInt(context, "USERINFO", "has_cycle_payment", cycled);
                            SpM.putInt(context, "USERINFO", "cycle_payment_status", isCycle);

                            LogUtil.log(TAG, "flag: " + flag + "  vip:" + vip);
                            // With autoLogin and flag 1 the dialog stays open until the login
                            // request that follows closes it. In every other case it closes here.
                            if (autoLogin) {
                                if (flag != 1) {
                                    loadingDialog.dismiss();
                                }
                            } else {
                                loadingDialog.dismiss();
                            }

                            switch (flag) {
                                case 0:
                                    LogUtil.log(TAG, "缺少必要的参数没有上传");
                                    handler.removeMessages(10);
                                    handler.sendEmptyMessage(10);
                                    break;
                                case 1:
                                    loginHost.setPendingFlag(false);
                                    String endTime = json.optString("endtime", "0");
                                    String adEndTime = json.optString("ad_end_time");
                                    //服务器时间
                                    String current = json.optString("current", "0");
                                    VipInfoStore.saveEndTime(context, endTime);
                                    VipInfoStore.saveAdEndTime(context, adEndTime);
                                    //普通VIP或广告VIP都算VIP
                                    int max = Math.max(GameUtil.parseTime(endTime),
                                            GameUtil.parseTime(adEndTime));

                                    if (max > 0) {
                                        // The parsed values are seconds. Multiplying the int by
                                        // 1000L widens to long first, so a current epoch in
                                        // seconds does not overflow: 200 becomes 200000 ms.
                                        long t = max * 1000L;
                                        long c = GameUtil.parseTime(current) * 1000L;
                                        BiManager.updateVipState(
                                                TimeUtil.computeBiTime(t, c)
                                        );
                                    } else {
                                        BiManager.updateVipState(0);
                                    }
                                    if (onSuccessCb != null) {
                                        onSuccessCb.onSuccess();
                                    }
                                    break;

                                case 2:
                                    // In combined mode the callback runs. Otherwise the form
                                    // switches to combined mode and the user must fill in the code
                                    // and submit again, so the callback does not run.
                                    if (loginMode == modeBoth) {
                                        if (onSuccessCb != null) {
                                            onSuccessCb.onSuccess();
                                        }
                                    } else {
                                        loginHost.setPendingFlag(true);
                                        setLoginMode(modeBoth);
                                    }
                                    break;

                                case 3:
                                    String noRegister = ResourceHelper.getString(context,
                                            R.string.account_no_register);
                                    ToastHelper.showToastText(context, noRegister);
                                    // Only an eleven-digit account opens the register screen.
                                    // Other unregistered accounts get only the toast.
                                    if (isPhoneNumberValid(account)) {
                                        loginHost.setLoginAccount(account);
                                        showRegisterUi();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.removeMessages(10);
                            handler.sendEmptyMessage(10);
                        }
                    }
                });
    }

    /**
     * Accepts 6 to 20 ASCII letters or digits, so an eleven-digit phone number passes and an
     * account containing "@" or "." fails. An empty account is rejected before the pattern runs.
     */
    public final boolean validateAccount(String account) {
        if (TextUtils.isEmpty(account) || !matchesPasswordPattern(account)) {
            ToastHelper.showToastById(context, R.string
                    .user_input_legal_account_phone_number);
            return false;
        }
        return true;
    }

    /**
     * Compares the code with the one cached for the account now typed in the field. If that field
     * changed since the request, the lookup finds nothing.
     */
    public final boolean checkIdentifyCode(String code) {
        if (TextUtils.isEmpty(code)) {
            String indentifyCode = ResourceHelper.getString(context,
                    R.string.user_input_indentify_code);
            ToastHelper.showToastText(context, indentifyCode);
            return false;
        }
        String account = accountInput.getText().toString().trim();
        String msgCode = msgCodePrefs.getString("MSG_CODE_" + account, "");
        long msgTime = msgCodePrefs.getLong("MSG_TIME_" + account, 0L);
        // Whole minutes since the code was cached. A code received 31 minutes ago gives 1860000 /
        // 60000 = 31, which is over 30 and so expired. A stored time of 0 means no timestamp, so
        // the age check is skipped and only the equality test applies.
        int diffTime = (int) ((System.currentTimeMillis() - msgTime) / 60000L);
        LogUtil.log(TAG, "diffTime = " + diffTime);
        if (diffTime > 30 && msgTime != 0) {
            String msgDiedStr = ResourceHelper.getString(context, R.string
                    .user_get_code_has_died);
            ToastHelper.showToastText(context, msgDiedStr);
            return false;
        }
        if (!TextUtils.equals(code, msgCode)) {
            String codeError = ResourceHelper.getString(context, R.string.user_get_code_error);
            ToastHelper.showToastText(context, codeError);
            return false;
        }
        return true;
    }

    /**
     * Called from every text change and every mode change. A field that the current mode hides
     * counts as filled, so password mode never waits on the code field.
     */
    public final void updateLoginButton() {
        LogUtil.log(TAG, "checkLoginEnableState: ");
        boolean accountHasInput = !TextUtils.isEmpty(accountInput.getText().toString());
        boolean passwordHasInput = loginMode == modeIdentifyCode
                || !TextUtils.isEmpty(passwordInput.getText().toString());
        boolean codeHasInput = loginMode == modePassword
                || !TextUtils.isEmpty(identifyCodeInput.getText().toString());
        loginButton.setEnabled(accountHasInput && passwordHasInput && codeHasInput);
    }

    /**
     * Gets the decrypted login reply. Flag 1 saves the session and routes on the activity's "from"
     * extra. Flag 2 sends the user to registration, flag 3 reports a bad account or password, and
     * any other flag takes the generic server-error path. A non-empty server "msg" replaces the
     * default toast text.
     */
    public final void handleLoginResponse(JSONObject json, final String userName,
                                     final String password) {
        int flag = json.optInt("flag");
        String message = json.optString("msg");

        LogUtil.log(TAG, "flag = " + flag + ", " + message);
        if (flag == 1) {//登录成功
            SpUserStore store = SpUserStore.getInstance();
            userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            store.putBoolean(userInfoPrefs, CommonData.USER_STATUS, true);
            // Setting the timestamp to 1 makes any later check of the same cached code look
            // decades old, so checkIdentifyCode rejects it as expired.
            msgCodePrefs.edit().putLong("MSG_TIME_" + userName, 1L).commit();
            PU.resetPayState(context);

            String loginSuccess = ResourceHelper.getString(context, R.string.login_success);
            ToastHelper.showToastText(context, loginSuccess);

            store.putFlag(userInfoPrefs, "SWITCH_ACCOUNT", true);
            SharedPreferences lockPass =
                    context.getSharedPreferences("lock_app", Context.MODE_PRIVATE);

            // 未登录时设置的应用锁密码转给新登录的账号
            String lockePassoldName = "";
            // The old lock password is read only while USER_NAME still holds the "no_username"
            // default, that is, when nobody was logged in before. It comes from the
            // lockPass_no_username key.
            if ("no_username".equals(userInfoPrefs.getString("USER_NAME", "no_username"))) {
                lockePassoldName = lockPass.getString("lockPass_"
                        + userInfoPrefs.getString("USER_NAME", "no_username"), "");
            }

            // Must come before the next block, which reads USER_NAME again to build the new user's
            // lock key.
            store.putString(userInfoPrefs, "USER_NAME", userName);

            if (!TextUtils.isEmpty(lockePassoldName)) {
                String lockKey = lockPass.getString("lockPass_"
                        + userInfoPrefs.getString("USER_NAME", "no_username"), "");
                // Copies the old lock password only when the new user has none, so an existing
                // per-user lock password is kept.
                if (TextUtils.isEmpty(lockKey)) {
                    lockKey = lockePassoldName;
                    lockPass.edit().putString("lockPass_"
                            + userInfoPrefs.getString("USER_NAME", "no_username"), lockKey).commit();
                }
            }

            store.putString(userInfoPrefs, "USER_P002", password);
            AccountParamBuilder.saveLoginInfo(context, json);
            userInfoPrefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();

            final AppInitializer appInitializer = AppInitializer.INSTANCE;
            // setup must run before start, which launches the app's startup flow.
            appInitializer.setup(context);
            //启动流程
            appInitializer.start(context, null);

            AppTaskExecutor.executeIo(this::initUserData);
            // Returns before the redirects and before finishLogin if the fragment has already
            // detached from its activity.
            if (getActivity() == null) {
                return;
            }
            String from = getActivity().getIntent().getStringExtra("from");
            //如果是hello页面先跳转到主页，然后发送广播结束hello页面。
            if ("hello".equals(from)) {
                Intent helloIntent = new Intent(context, MainActivity.class);
                startActivity(helloIntent);
                ((Activity) context).overridePendingTransition(
                        R.anim.slide_left_in, R.anim.slide_left_out);
                // The broadcast action is the package name plus a fixed suffix. A receiver
                // listening for that exact action closes the earlier screen.
                Intent intent = new Intent(context.getPackageName() + "action.finish.hello");
                context.sendBroadcast(intent);
            } else if ("mission".equals(from)) {
                //如果是我的任务：则启动懒人签，
                Intent intent = new Intent(context, LazySignActivity.class);
                intent.putExtra("click_url", CommonData.LAZY_SIGN_H5_URL);
                intent.putExtra("from", "sign");
                context.startActivity(intent);
            } else if ("pay_vip".equals(from)) {
                //如果是充值VIP:
                getActivity().setResult(Activity.RESULT_OK);

            }
            // Runs for every "from" value, including none, after any redirect above has started.
            finishLogin();
        } else {
            if (flag == 2) {
                String noRegisterStr = ResourceHelper.getString(context, R.string
                        .account_no_register);
                ToastHelper.showToastText(context, TextUtils.isEmpty(message) ? noRegisterStr
                        : message);
                clearLoginState();
                showRegisterUi();
            } else if (flag == 3) {
                String checkAccountPassword = ResourceHelper.getString(context, R.string
                        .check_account_pwd);
                ToastHelper.showToastText(context, TextUtils.isEmpty(message) ?
                        checkAccountPassword : message);
                clearLoginState();
            } else {
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }
        }

    }

    public final boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            String plsEnterPwd = ResourceHelper.getString(context, R.string.please_enter_pwd);
            ToastHelper.showToastText(context, plsEnterPwd);
            return false;
        }
        return true;
    }

    /**
     * Returns true when the user has NOT ticked the agreement box. It then shows the tip, and the
     * caller stops. A missing check box counts as agreed.
     */
    public boolean checkProtocolAgreed() {
        if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
            ProtocolHelper.showProtocolTip(context, protocolCheckBox);
            return true;
        }
        return false;
    }

    /**
     * Checks run in this order: protocol, network, account format, then the fields the mode needs.
     * Only then is the server asked for the account status, and the login request is sent from its
     * success callback.
     */
    public final void attemptLogin() {
        if (checkProtocolAgreed()) {
            // Hides the keyboard so the protocol tip stays visible.
            loginHost.hideInputKeyBoard(passwordInput);
            return;
        }
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            String networkUnavailable = ResourceHelper.getString(context,
                    R.string.network_unavailable);
            ToastHelper.showToastText(context, networkUnavailable);
            return;
        }
        final String account = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        final String code = identifyCodeInput.getText().toString().trim();

        if (!validateAccount(account)) return;
        int type = -1;
        if (loginMode == modePassword) {
            if (!checkPassword(password)) return;
            type = 1;
        } else if (loginMode == modeIdentifyCode) {
            if (!checkIdentifyCode(code)) return;
            // Type 3 is the code login. Combined mode checks both fields but logs in with type 1,
            // the password type.
            type = 3;
        } else if (loginMode == modeBoth) {
            if (!checkPassword(password) || !checkIdentifyCode(code)) return;
            type = 1;
        }
        if (type != -1) {
            final int finalType = type;
            checkAccountStatus(context, account, true, new OnSuccessCallback() {
                @Override
                public void onSuccess() {
                    if (finalType == 3) {
                        // A code login sends the literal "******" as the password together with
                        // type 3.
                        startLoginRequest(account, "******", 3);
                    } else {
                        startLoginRequest(account, password, 1);
                    }
                }
            });
        }
    }

    public void uncheckProtocol() {
        LogUtil.log(TAG, "disableCheckProtocol: ");
        if (protocolCheckBox != null) {
            protocolCheckBox.setChecked(false);
        }
    }

    public interface OnSuccessCallback {
        void onSuccess();
    }

    /**
     * Reached from handleLoginResponse and from handler message 1. It closes the keyboard and
     * dialog, then lets the host leave the login screen.
     */
    public final void finishLogin() {
        loginHost.hideInputKeyBoard(passwordInput);
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create();
            loadingDialog.attach(context);
        }
        loadingDialog.dismiss();
        loginHost.exitToTarget();
    }

    /**
     * The number must be exactly eleven digits before the server status check. The code is
     * requested only after that check succeeds.
     */
    public final void requestIdentifyCode() {
        final IdentifyCodeSender sender = IdentifyCodeSender.getInstance();
        final String account = accountInput.getText().toString().trim();
        if (!isPhoneNumberValid(account)) {
            String phoneNumberStr = ResourceHelper.getString(context, R.string
                    .user_input_legal_phone_number);
            ToastHelper.showToastText(context, phoneNumberStr);
            return;
        }
        checkAccountStatus(context, account, false, new OnSuccessCallback() {
            @Override
            public void onSuccess() {
                // Captured before sending, so a reply is always stored under the account the
                // request was made for.
                codeAccount = account;
                sender.sendCode(account, 2, new
                        IdentifyCodeSender.IdentifyCodeCallback() {
                            @Override
                            public void onSuccess(String response) {
                                LogUtil.log(TAG, "response = " + response);
                                if (!TextUtils.isEmpty(response)) {
                                    handleCodeResponse(response);
                                } else {
                                    String requestError = ResourceHelper.getString(context, R
                                            .string.user_get_indentify_code_failed);
                                    ToastHelper.showToastText(context, requestError);
                                    LogUtil.log(TAG, "response is null");
                                }
                            }

                            @Override
                            public void onFailure(String msgFailed) {
                                String requestError = ResourceHelper.getString(context, R.string
                                        .user_get_indentify_code_failed);

                                LogUtil.log(TAG, "msgFailed = " + msgFailed);
                                ToastHelper.showToastText(context, requestError);
                            }
                        }, context);

                // The "sent" toast and countdown start as soon as the request is handed off,
                // before any reply arrives. A failure toast may follow later.
                String requestSended = ResourceHelper.getString(context, R.string
                        .user_get_code_has_send);
                ToastHelper.showToastText(context, requestSended);
                if (getIdentifyCodeButton != null && countdownText != null) {
                    getIdentifyCodeButton.setVisibility(View.GONE);
                    countdownText.setVisibility(View.VISIBLE);
                    // Sixty ticks of one second each. The handler reschedules itself from here.
                    countdown = 60;
                    String reobtain = ResourceHelper.getString(context, R.string
                            .user_get_indentify_code_again);

                    countdownText.setText(countdown + reobtain);
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        });

    }

    /**
     * The reply is decrypted with PU.decryptData and CommonData.AESKey. A code is cached only when
     * status is "1" and flag is "0". Flag "1" means the request limit was reached. A decrypt
     * failure leaves data null, so the reply is only logged.
     */
    public final void handleCodeResponse(String response) {
        if (TextUtils.isEmpty(userName)) {
            userName = loginHost.getLoginAccount();
        }

        String data = null;
        try {
            data = PU.decryptData(response, CommonData.AESKey,
                    "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG, "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                String status = json.optString("status", "0");
                String flag = json.optString("flag", "0");
                LogUtil.log(TAG, "status:" + status + "  flag:" + flag);
                if (TextUtils.equals(status, "1")) {
                    String strFlag = json.optString("flag", "0");

                    if (TextUtils.equals(strFlag, "0")) {//生成验证码成功
                        String code = json.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            LogUtil.log(TAG, "code received");
                            // The two keys are written in separate apply() calls, so each write is
                            // queued on its own.
                            msgCodePrefs.edit().putString("MSG_CODE_" + codeAccount, code).apply();
                            msgCodePrefs.edit().putLong("MSG_TIME_" + codeAccount,
                                    System.currentTimeMillis()).apply();
                        } else {
                            LogUtil.log(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(strFlag, "1")) {//超过最大获取量
                        String reachLimit = ResourceHelper.getString(context, R.string
                                .user_get_code_reach_limit);
                        ToastHelper.showToastText(context, reachLimit);
                    } else {
                        LogUtil.log(TAG, "暂无处理");
                    }


                } else {

                    final String requestError = ResourceHelper.getString(context, R.string
                            .user_get_indentify_code_failed);
                    ToastHelper.showToastText(context, requestError);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.log(TAG, "exception = " + e.getMessage());
            }
        } else {
            LogUtil.log(TAG, "data is empty");
        }
    }

    /**
     * Finds views in the root view prepared in onCreate, wires the listeners, and fills the
     * account field from the saved USER_NAME.
     */
    public final void initViews() {
        ViewFinder viewFinder = ViewFinder.create(context);

        accountInput = rootView.findViewById(R.id.et_input_account);
        clearAccountIcon = rootView.findViewById(R.id.iv_clear_account);

        passwordInput = rootView.findViewById(R.id.et_input_password);
        passwordLayout = rootView.findViewById(R.id.rl_input_mm);
        passwordTitle = rootView.findViewById(R.id.password_title);

        identifyCodeInput = rootView.findViewById(R.id.et_input_identify_code);
        identifyCodeLayout = rootView.findViewById(R.id.rl_input_indentify_code);
        identifyCodeText = rootView.findViewById(R.id.indentify_code_text);
        countdownText = rootView.findViewById(R.id.tv_time_down);

        // The trailing numbers 0 to 5 line up with the integer tags that onClick reads with (int)
        // v.getTag() and switches on. Keep these indexes and those cases in step.
        clearPasswordIcon = (ImageView) viewFinder.findView(rootView,R.id.iv_clear,0);
        switchPasswordIcon = (ImageView) viewFinder.findView(rootView,R.id.iv_switch,1);

        loginButton = (TextView) viewFinder.findView(rootView,R.id.tv_login,2);
        forgetPasswordText = (TextView) viewFinder.findView(rootView,R.id.tv_forget_pwd,3);
        getIdentifyCodeButton = (TextView) viewFinder.findView(rootView,R.id.tv_get_indentify_code,4);
        switchModeText = (TextView) viewFinder.findView(rootView,R.id.tv_swtich,5);

        clearPasswordIcon.setOnClickListener(this);
        switchPasswordIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        getIdentifyCodeButton.setOnClickListener(this);
        switchModeText.setOnClickListener(this);

        int visibility = passwordInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE;
        clearPasswordIcon.setVisibility(visibility);
        userName = SpUserStore.getInstance().getString(userInfoPrefs, "USER_NAME");
        // Setting the text here fires the account watcher only if it is already attached. It is
        // not yet, so the clear icon is set by hand on the next line.
        accountInput.setText(userName);
        visibility = accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE;
        clearAccountIcon.setVisibility(visibility);
        clearAccountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
                accountInput.requestFocus();
            }
        });
        // Starts disabled. The watchers attached next and setLoginMode's updateLoginButton
        // re-enable it once the required fields have text.
        loginButton.setEnabled(false);
        bindTextWatcher(accountInput, 0);
        bindTextWatcher(passwordInput, 1);
        bindTextWatcher(identifyCodeInput, 2);

        // On one manufacturer's devices from API 27 up, the password field gets plain text input
        // with the password transformation.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        identifyCodeInput.setOnEditorActionListener(this);

        TextView mTvProtocol = rootView.findViewById(R.id.tv_protocol);
        protocolCheckBox = rootView.findViewById(R.id.check_box_protocol);
        // The host makes the protocol text clickable. The check box found just above is what
        // checkProtocolAgreed reads.
        loginHost.bindProtocolLinks(mTvProtocol);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on each view's integer tag, not its resource id. A clicked view with a null
        // tag would throw here.
        int id = (int) v.getTag();
        switch (id) {
            case 0:
                passwordInput.setText("");
                passwordInput.requestFocus();
                break;

            case 1:
                if (passwordInput != null) {
                    if (!showPassword) {
                        // HideReturnsTransformationMethod shows the characters, and
                        // PasswordTransformationMethod masks them again.
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                    }
                    showPassword = !showPassword;
                    passwordInput.postInvalidate();
                    // 切换后将EditText光标置于末尾
                    CharSequence charSequence = passwordInput.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                    // A new transformation method moves the cursor back to the start, so this puts
                    // it after the last character.
                    passwordInput.setSelection(charSequence.length());
                }
                Drawable eyeDrawable;
                if (!showPassword) {
                    eyeDrawable = context.getResources()
                            .getDrawable(R.drawable.eye_close);
                    switchPasswordIcon.setImageDrawable(eyeDrawable);
                } else {
                    eyeDrawable = context.getResources()
                            .getDrawable(R.drawable.eye_open);
                    switchPasswordIcon.setImageDrawable(eyeDrawable);
                }

                break;

            case 2:
                attemptLogin();
                break;

            case 3:
                Intent intent = new Intent(context, PhoneNumberActivity.class);
                // Passes the field's Editable, so the extra is stored as a CharSequence, not a
                // String.
                intent.putExtra("phone_number", accountInput.getText());
                // Request code 1 is what onActivityResult checks for.
                startActivityForResult(intent, 1);
                ((Activity) context).overridePendingTransition(
                        R.anim.slide_left_in, R.anim.slide_left_out
                );
                break;

            case 4:
                requestIdentifyCode();
                break;

            case 5:
                toggleLoginMode();
                break;

            case 6:
                Intent changePhoneIntent = new Intent(context, ChangePhoneNumActivity.class);
                // Passes the cached userName and the value last stored by setFromPage, which
                // checkAccountStatus fills from the reply's "email".
                changePhoneIntent.putExtra("phone", userName);
                changePhoneIntent.putExtra("email", loginHost.getFromPage());
                startActivity(changePhoneIntent);
                ((Activity) context).overridePendingTransition(
                        R.anim.slide_left_in, R.anim.slide_left_out
                );

                break;

            default:
                break;
        }
    }

    /**
     * Checks the whole string: 6 to 20 characters, each an ASCII letter or digit. "abc123" passes
     * and "abc12" fails. validateAccount uses this for account input.
     */
    public final boolean matchesPasswordPattern(String password) {
        String pattern = "^[0-9A-Za-z]{6,20}$";
        Pattern pattern1 = Pattern.compile(pattern);
        Matcher matcher = pattern1.matcher(password);
        return matcher.matches();
    }

    /**
     * Index 1 is the host's register fragment. The agreement box is unticked so the user must
     * accept it again there.
     */
    public final void showRegisterUi() {
        loginHost.showFragment(1);
        LogUtil.log(TAG, "laucnRegisterUI: mCheckProtocol = " + protocolCheckBox);
        uncheckProtocol();
    }

    /**
     * On success the reply is AES-decrypted with CommonData.AESKey and parsed as JSON. "od" equal
     * to 1 means the account is active on another device and asks before logging in. Any other
     * reply goes to handleLoginResponse. An empty result, a decrypt error or a JSON error takes
     * handler message 10.
     */
    public final void sendLoginRequest(String requestParams, final String account, final String password) {
        String content = AES.encrypt(requestParams);
        LogUtil.log(TAG, "content : " + content);
        HttpClient.getInstance().postRequest(CommonData.loginUrl, content, new HttpClient.HttpCallback() {
            @Override
            public void onFailed(String info) {
                LogUtil.log(TAG, "onFailed info = " + info);
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }

            @Override
            public void onSuccess(String response) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.create();
                    loadingDialog.attach(context);
                }
                // Dismissed before the reply is parsed, so it ends for every outcome, including
                // the switch-device prompt.
                loadingDialog.dismiss();
                LogUtil.log(TAG, "response = " + response);
                //1、使用AES解密；2、将返回的内容转为json;3、根据内容给出提示，4、跳转到主页
                String decrypt;
                try {
                    decrypt = AES.decrypt(response, CommonData.AESKey);
                    LogUtil.log(TAG, "AES content = " + decrypt);
                    if (TextUtils.isEmpty(decrypt)) {
                        LogUtil.log(TAG, "content is empty");
                        handler.removeMessages(10);
                        handler.sendEmptyMessage(10);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.log(TAG, "AES exception = " + e.getMessage().toString());
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(decrypt);
                    int switchDevice = json.optInt("od");
                    if (switchDevice == 1) {
                        showSwitchDeviceDialog();
                    } else {
                        handleLoginResponse(json, account, password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.log(TAG, "json exception");
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }
            }

        });
    }

    /**
     * Only the Go action, and only while the login button is enabled, starts a login. Other
     * actions return false so the default handling runs.
     */
    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent event) {
        if (action == EditorInfo.IME_ACTION_GO) {
            if (loginButton.isEnabled()) {
                loginHost.hideInputKeyBoard(view);
                attemptLogin();
                return true;
            }
        }
        return false;
    }

    /**
     * Every watched field refreshes the login button. Index 0 drives the account clear icon. Any
     * other index drives the password clear icon, so typing in the code field, index 2, also shows
     * or hides that icon.
     */
    public final void bindTextWatcher(EditText editText, final int index) {
        if (editText == null) {
            return;
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
                int visibility = s.toString().length() == 0 ? View.GONE : View.VISIBLE;
                if (index == 0) {
                    clearAccountIcon.setVisibility(visibility);
                } else {
                    clearPasswordIcon.setVisibility(visibility);
                }
            }
        });

    }

    /**
     * Dismisses any open prompt first, so repeated "od" replies never stack dialogs. The new one
     * cannot be cancelled with back or an outside tap.
     */
    public final void showSwitchDeviceDialog() {
        if (switchDeviceDialog != null && switchDeviceDialog.isShowing()) {
            switchDeviceDialog.dismiss();
        }
        String msg = ResourceHelper.getString(context, R.string.notice_to_switch_device);
        String btnLeft = ResourceHelper.getString(context, R.string.user_login);
        String btnRight = ResourceHelper.getString(context, R.string.dialog_cancel);
        switchDeviceDialog = DialogUtil.createConfirmDialog(context, msg, false, btnLeft, btnRight, new DialogUtil.DialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                LogUtil.log(TAG, "click left");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Type 2 repeats the login with the fields' current text, on the other-device
                // path.
                startLoginRequest(account, password, 2);
            }

            @Override
            public void onRightClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LogUtil.log(TAG, "click right");
            }
        });
        if (switchDeviceDialog != null) {
            switchDeviceDialog.setCancelable(false);
        }
        if (switchDeviceDialog != null && !switchDeviceDialog.isShowing()) {
            switchDeviceDialog.show();
        }
    }


    /**
     * Switches between password and code only. From combined mode it goes back to password.
     */
    public final void toggleLoginMode() {
        if (this.loginMode == modePassword) {
            setLoginMode(modeIdentifyCode);
        } else {
            setLoginMode(modePassword);
        }
    }

    /**
     * Sets the mode, then which fields, titles and links show. In password mode the switch link
     * offers code login and in code mode it offers password login. Combined mode hides the link.
     * The login button state is then refreshed, and focus moves to the account field if it is
     * empty.
     */
    public final void setLoginMode(int loginMode) {
        this.loginMode = loginMode;

        if (loginMode == modePassword) {
            forgetPasswordText.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            passwordTitle.setVisibility(View.VISIBLE);
            identifyCodeLayout.setVisibility(View.GONE);
            identifyCodeText.setVisibility(View.GONE);
            switchModeText.setVisibility(View.VISIBLE);

            String switchToCodeLogin = ResourceHelper.getString(context, R.string
                    .user_indentify_code_login);
            switchModeText.setText(switchToCodeLogin);
        } else if (loginMode == modeIdentifyCode) {
            passwordLayout.setVisibility(View.GONE);
            passwordTitle.setVisibility(View.GONE);
            forgetPasswordText.setVisibility(View.INVISIBLE);
            identifyCodeLayout.setVisibility(View.VISIBLE);
            identifyCodeText.setVisibility(View.VISIBLE);
            switchModeText.setVisibility(View.VISIBLE);

            String switchToPasswordLogin = ResourceHelper.getString(context, R.string
                    .user_password_login);
            switchModeText.setText(switchToPasswordLogin);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            passwordTitle.setVisibility(View.VISIBLE);
            identifyCodeLayout.setVisibility(View.VISIBLE);
            identifyCodeText.setVisibility(View.VISIBLE);
            forgetPasswordText.setVisibility(View.VISIBLE);
            switchModeText.setVisibility(View.GONE);
        }
        updateLoginButton();

        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
        } else if (loginMode == modePassword) {
            passwordInput.requestFocus();
        } else {
            // Focus goes to the code layout, not the code input.
            identifyCodeLayout.requestFocus();
        }
    }

    /**
     * Login types seen here: 1 is password, 2 confirms a switch from another device, 3 is code. An
     * empty parameter string from AccountParamBuilder counts as a server error.
     */
    public final void startLoginRequest(final String account, final String password, int loginType) {
        LogUtil.log(TAG, "tosever start");
        String requestParams =
                AccountParamBuilder.getInstance().buildLoginParams(context, account, password, loginType);
        if (!TextUtils.isEmpty(requestParams)) {
            sendLoginRequest(requestParams, account, password);
        } else {
            LogUtil.log(TAG, "requestParams is empty");
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
        }

    }

    /**
     * Shared cleanup for failed or rejected logins. It closes the dialog and blanks the nickname,
     * sex, birthday, phone number and USER_V001 in USERINFO. It leaves USER_NAME and USER_P002 in
     * place.
     */
    public final void clearLoginState() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create();
            loadingDialog.attach(context);
        }
        loadingDialog.dismiss();

        userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        SpUserStore store = SpUserStore.getInstance();
        store.putString(userInfoPrefs, CommonData.USER_NICKNAME, "");
        store.putInt(userInfoPrefs, CommonData.USER_SEX, 0);
        store.putString(userInfoPrefs, CommonData.USER_BIRTHDAY, "");
        store.putString(userInfoPrefs, CommonData.USER_PHONENUMBER, "");
        store.putInt(userInfoPrefs, "USER_V001", 0);
        store.resetUserState(context, 0);
    }


    @Override
    public void onDestroy() {
        // Clears every queued message, including countdown ticks and pending error or finish
        // messages, so none runs after the views are gone.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Detaches the dialog from the destroyed activity.
            loadingDialog.attach(null);
        }
        super.onDestroy();
    }

    @NonNull
    @Override
    public String getPageName() {
        return "账号登录";
    }
}
