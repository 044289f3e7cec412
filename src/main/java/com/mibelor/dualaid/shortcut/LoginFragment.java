/*
 * Drives the account login screen hosted by LoginActivity2: the user enters an account plus a
 * password, an SMS code, or both. The fragment first posts an account check to the switch-device
 * endpoint, then posts an AES-encrypted login request and acts on the flag the server returns.
 * Verification codes are requested on demand, then stored and checked locally per account, with a
 * timestamp, in the MSG_INDENTIFY_CODE preferences. Network callbacks hand error and countdown
 * work to the main-thread messageHandler. A successful login writes the USERINFO preferences,
 * broadcasts the ad status and routes by the host intent's "from" extra.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.bytedancebi.TitleProvider;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.IdentifyCodeSender;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.account.PhoneNumberActivity;
import com.mibelor.dualaid.account.ProtocolHelper;
import com.mibelor.dualaid.account.SpUserStore;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class handles three roles. It is the click listener for the tagged views, dispatching on
 * tags 0–6. It is the IME action listener for all three inputs. It supplies the title to the host.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, TitleProvider {
    /**
     * Bound to the main looper, so network callbacks can post UI work here by message number.
     * Senders always call removeMessages before sending, so at most one copy of each message is
     * pending.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finishLoginFlow();
                    break;
                // Shared failure path for network errors, unparseable replies and unknown flags.
                // It shows the server-exception toast and resets the stored profile fields through
                // clearSavedUserInfo, which also dismisses the loading dialog.
                case 10:
                    String message = ResourceUtil2.getString(context, R.string.server_exception);
                    ToastUtil.show(context, message);
                    clearSavedUserInfo();
                    break;
                // One countdown tick. Each tick lowers countdown by one and schedules the next
                // tick 1000 ms later. Starting from 60, the text reads 59, 58 … 0. The tick after
                // the one that reaches 0 hides the countdown text and shows the get-code button
                // again.
                case 100:
                    if (getCodeButton != null && countdownText != null) {
                        if (countdown > 0) {
                            countdown--;
                            String again = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                            countdownText.setText(countdown + again);
                            messageHandler.removeMessages(100);
                            messageHandler.sendEmptyMessageDelayed(100, 1000);
                        } else {
                            getCodeButton.setVisibility(View.VISIBLE);
                            countdownText.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };
    private Context context;
    private View rootView;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView loginButton;
    private ImageView clearAccountIcon;
    private ImageView clearPasswordIcon;
    private ImageView togglePasswordIcon;
    private TextView forgetPasswordText;
    /**
     * Starts false to match the masked password field. Case 1 of onClick flips it.
     */
    private boolean passwordVisible = false;
    /**
     * The USERINFO preferences: last user name, phone number, saved password (USER_P002), login
     * status and profile fields.
     */
    private SharedPreferences userPrefs;
    /**
     * Holds the last received code under MSG_CODE_<account> and its receive time in ms under
     * MSG_TIME_<account>.
     */
    private SharedPreferences codePrefs;
    /**
     * Kept so that a second "od" reply dismisses the dialog already on screen before a new one is
     * shown.
     */
    private Dialog switchDialog;
    /**
     * The host activity. The cast in onCreate means this fragment only works inside
     * LoginActivity2.
     */
    private LoginActivity2 loginHost;
    private RelativeLayout passwordLayout;
    private TextView passwordTitle;
    private RelativeLayout identifyCodeLayout;
    private EditText identifyCodeInput;
    private TextView identifyCodeText;
    private TextView getCodeButton;
    private TextView countdownText;
    private TextView switchModeText;
    /**
     * Seconds left before another code may be requested. requestIdentifyCode sets it to 60, and
     * message 100 lowers it.
     */
    private int countdown;
    /**
     * Prefilled from USER_NAME. handleIdentifyCodeResponse fills it from the host's extra info
     * when empty. Case 6 of onClick sends it as the "phone" extra.
     */
    private String userName;
    /**
     * The account a code was requested for. The code is stored under this key, but
     * validateIdentifyCode reads the key from the current account field. A code therefore only
     * matches while the field still holds this account.
     */
    private String codeAccount;
    //两种登录模式
    private final int modePassword = 0;
    /**
     * modeBoth is never chosen by the toggle. Only a flag 2 reply from the account check sets it,
     * and then both the password and the code are required.
     */
    private final int modeIdentifyCode = 1;
    private final int modeBoth = 2;
    private int loginMode = modePassword;
    /**
     * Shared LoadingDialog instance. The success and failure paths re-fetch it if it is null
     * before dismissing it.
     */
    private LoadingDialog loadingHelper = null;
    private CheckBox checkProtocol;

    /**
     * Public entry point to the 11-digit check. requestIdentifyCode and flag 3 of the account
     * check use it.
     */
    public static boolean isPhoneNumber(String text) {
        return matchesPhoneRegex(text);
    }

    private static boolean matchesPhoneRegex(String text) {
        // matches() needs the whole string to match, so the text must be exactly 11 digits.
        // "12345678901" passes. "1234567890" and "1234567890a" fail.
        return Pattern.compile("\\d{11}$").matcher(text).matches();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LoginFragment", "onCreate: ");
        loginHost = (LoginActivity2) getActivity();
        context = loginHost;
        // Inflated with no parent and kept in rootView. onCreateView hands back this same instance
        // instead of inflating a new one.
        rootView = LayoutInflater.from(loginHost).inflate(R.layout.lp2, null);
        loadingHelper = LoadingDialog.getInstance();
        loadingHelper.setContext(context);
        userPrefs = context.getSharedPreferences("USERINFO", Activity.MODE_PRIVATE);
        codePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Activity.MODE_PRIVATE);
        initViews();
        setLoginMode(modePassword);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("LoginFragment", "onCreateView: ");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host raises this flag. restoreSavedAccount clears it, so the automatic re-login runs
        // once per raise.
        if (loginHost.isFlagLoginDone()) {
            restoreSavedAccount();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LoginFragment", "onPause()");
    }

    /**
     * Finds the views, wires the listeners, prefills the account and sets the initial icon and
     * button states. Called only from onCreate.
     */
    private void initViews() {
        ViewFinder viewHelper = ViewFinder.getInstance(context);
        accountInput = rootView.findViewById(R.id.et_input_account);
        clearAccountIcon = rootView.findViewById(R.id.iv_clear_account); //帐号删除按钮
        passwordInput = rootView.findViewById(R.id.et_input_password); //密码输入框及相关布局
        passwordLayout = rootView.findViewById(R.id.rl_input_mm);
        passwordTitle = rootView.findViewById(R.id.password_title);
        identifyCodeInput = rootView.findViewById(R.id.et_input_identify_code);//验证码输入框及相关布局
        identifyCodeLayout = rootView.findViewById(R.id.rl_input_indentify_code);
        identifyCodeText = rootView.findViewById(R.id.indentify_code_text);
        countdownText = rootView.findViewById(R.id.tv_time_down);

        // The tags 0–5 set here are the keys of the switch in onClick. A changed tag must be
        // matched by a changed case.
        clearPasswordIcon = (ImageView) viewHelper.findViewAndSetTag(rootView, R.id.iv_clear, 0);
        togglePasswordIcon = (ImageView) viewHelper.findViewAndSetTag(rootView, R.id.iv_switch, 1);
        loginButton = (TextView) viewHelper.findViewAndSetTag(rootView, R.id.tv_login, 2);
        forgetPasswordText = (TextView) viewHelper.findViewAndSetTag(rootView, R.id.tv_forget_pwd, 3);
        getCodeButton = (TextView) viewHelper.findViewAndSetTag(rootView, R.id.tv_get_indentify_code, 4);
        switchModeText = (TextView) viewHelper.findViewAndSetTag(rootView, R.id.tv_swtich, 5);
        clearPasswordIcon.setOnClickListener(this);
        togglePasswordIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        switchModeText.setOnClickListener(this);
        if (passwordInput.getText().toString().length() == 0) {
            clearPasswordIcon.setVisibility(View.GONE);
        } else {
            clearPasswordIcon.setVisibility(View.VISIBLE);
        }
        // The last account that logged in successfully. handleLoginResponse writes it.
        userName = UserSpHelper.getInstance().getStringValue(userPrefs, "USER_NAME");
        accountInput.setText(userName);
        if (accountInput.getText().toString().length() == 0) {
            clearAccountIcon.setVisibility(View.GONE);
        } else {
            clearAccountIcon.setVisibility(View.VISIBLE);
        }
        // The account clear icon has its own listener and is not routed through the tag switch.
        clearAccountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountInput.setText("");
                accountInput.requestFocus();
            }
        });
        // The button stays disabled until the text watchers call updateLoginButtonState with the
        // required fields filled.
        loginButton.setEnabled(false);
        addClearIconWatcher(accountInput, 0);
        addClearIconWatcher(passwordInput, 1);
        // Type 2 goes to the else branch of the watcher. Typing a code therefore shows or hides
        // the password clear icon, not a separate one.
        addClearIconWatcher(identifyCodeInput, 2);
        // On Huawei devices with API 27 or higher, the password field gets a plain text input
        // type. The password transformation keeps the characters masked.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 27) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        identifyCodeInput.setOnEditorActionListener(this);
        TextView protocolText = rootView.findViewById(R.id.tv_protocol);
        checkProtocol = rootView.findViewById(R.id.check_box_protocol);
        loginHost.setupProtocolText(protocolText);
    }

    /**
     * Runs when the login button is tapped or the IME "go" key is pressed. It checks the protocol
     * box, the network and the local fields, then runs the account check and finally the login
     * request. Each failed check has already shown its own toast, so the method just returns.
     */
    private void attemptLogin() {
        if (blockIfProtocolUnchecked()) {
            loginHost.hideInputKeyBoard(passwordInput);
            return;
        }
        if (!PhoneInfoUser.isDualAidActive(context)) {
            String message = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, message);
            return;
        }
        final String account = accountInput.getText().toString().trim();
        final String pwd = passwordInput.getText().toString().trim();
        final String indentifyCode = identifyCodeInput.getText().toString().trim();
        if (!validateAccount(account)) {
            return;
        }
        // Maps the mode to a request type: password mode gives 1, code mode gives 3, and both-mode
        // gives 1 once both fields pass. -1 means a check failed and nothing is sent.
        int extracted = -1;
        if (loginMode == modePassword) {
            extracted = !validatePassword(pwd) ? -1 : 1;
        } else if (loginMode == modeIdentifyCode) {
            extracted = !validateIdentifyCode(indentifyCode) ? -1 : 3;
        } else if (loginMode == modeBoth) {
            extracted = !(validatePassword(pwd) && validateIdentifyCode(indentifyCode)) ? -1 : 1;
        }
        if (extracted != -1) {
            final int finalLoginMode = extracted;
            // showDialog is true, so on a flag 1 reply the loading dialog stays up through the
            // login request. postLoginRequest dismisses it when the reply arrives.
            checkAccountThenRun(context, account, true, new VerifyCallback() {
                @Override
                public void onVerified() {
                    if (finalLoginMode == 3) {
                        // Code mode sends type 3 with the fixed string "******" in place of the
                        // typed password. The code itself was already checked locally.
                        sendLoginRequest(account, "******", 3);
                    } else {
                        sendLoginRequest(account, pwd, 1);
                    }
                }
            });
        }
    }

    /**
     * Uses the isValidPassword pattern, so an account must be 6–20 ASCII letters or digits.
     * "abc123" and an 11-digit phone number pass. "ab12", "a.b.c.d" and an empty string fail with
     * the same toast.
     */
    private boolean validateAccount(String account) {
        if (TextUtils.isEmpty(account) || !isValidPassword(account)) {
            ToastUtil.show(context, R.string.user_input_legal_account_phone_number);
            return false;
        }
        return true;
    }

    private boolean validatePassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            String message = ResourceUtil2.getString(context, R.string.please_enter_pwd);
            ToastUtil.show(context, message);
            return false;
        }
        return true;
    }

    /**
     * Checks the code entirely on the device, against the value handleIdentifyCodeResponse stored
     * for this account. The server reply is never consulted here.
     */
    private boolean validateIdentifyCode(String indentifyCode) {
        if (TextUtils.isEmpty(indentifyCode)) {
            String message = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
            ToastUtil.show(context, message);
            return false;
        } else {
            String account = accountInput.getText().toString().trim();
            String code = codePrefs.getString("MSG_CODE_" + account, "");
            long lastTime = codePrefs.getLong("MSG_TIME_" + account, 0);
            // Whole minutes since the code arrived, rounded down. A code received 30 min 59 s ago
            // gives 30 and is still accepted. One received 31 minutes ago gives 31 and is rejected
            // as expired.
            int diffTime = (int) ((System.currentTimeMillis() - lastTime) / (1000 * 60));
            Log.d("LoginFragment", "diffTime = " + diffTime);
            // If no time is stored, lastTime is 0 and the expiry check is skipped. The stored code
            // then defaults to "", which never equals the non-empty input, so the check still
            // fails.
            if (diffTime > 30 && lastTime != 0) {
                String message = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
                ToastUtil.show(context, message);
                return false;
            }
            if (!TextUtils.equals(indentifyCode, code)) {
                String message = ResourceUtil2.getString(context, R.string.user_get_code_error);
                ToastUtil.show(context, message);
                return false;
            }
        }
        return true;
    }

    /**
     * mode is 1 for password login, 2 to confirm a device switch from the dialog, and 3 for code
     * login. If the JSON builder returns nothing, the request is not sent and the server-error
     * message is posted.
     */
    private void sendLoginRequest(String account, String pwd, int mode) {
        Log.d("LoginFragment", "tosever start");
        String requestParams = UserInfoHelper.getInstance().buildLoginJson(context, account, pwd, mode);
        if (TextUtils.isEmpty(requestParams)) {
            Log.d("LoginFragment", "requestParams is empty");
            messageHandler.removeMessages(10);
            messageHandler.sendEmptyMessage(10);
            return;
        }
        postLoginRequest(requestParams, account, pwd);
    }

    private void postLoginRequest(String requestParams, final String account, final String pwd) {
        String content;
        // The request body is the AES-encrypted JSON string. The reply is decrypted with
        // CommonData.AESKey before it is parsed.
        content = AES.encryptString(requestParams);
        Log.d("LoginFragment", "content : " + content);
        NetworkRequester.getInstance().postAsync(CommonData.loginUrl, content, new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String info) {
                // The loading dialog is dismissed first on every reply, even when decryption or
                // parsing then fails.
                if (loadingHelper == null) {
                    loadingHelper = LoadingDialog.getInstance();
                    loadingHelper.setContext(context);
                }
                loadingHelper.dismiss();
                String dencodeInfo = null;
                LogUtil.debug("LoginFragment", "response = " + info);
                try {
                    dencodeInfo = AES.decrypt(info, CommonData.AESKey);
                    LogUtil.debug("LoginFragment", "AES content = " + dencodeInfo);
                    if (TextUtils.isEmpty(dencodeInfo)) {
                        Log.d("LoginFragment", "content is empty");
                        messageHandler.removeMessages(10);
                        messageHandler.sendEmptyMessage(10);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("LoginFragment", "AES exception = " + e.getMessage().toString());
                    messageHandler.removeMessages(10);
                    messageHandler.sendEmptyMessage(10);
                    return;
                }
                String od;
                try {
                    JSONObject baseInfo1 = new JSONObject(dencodeInfo);
                    // optInt returns 0 for a missing key, so od becomes "0" and the reply is
                    // handled as a normal login result. Only od == 1 diverts to the device-switch
                    // dialog.
                    od = baseInfo1.optInt("od") + "";
                    if (od.equals("1")) {
                        showSwitchDeviceDialog();
                    } else {
                        handleLoginResponse(baseInfo1, account, pwd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("LoginFragment", "json exception");
                    messageHandler.removeMessages(10);
                    messageHandler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailed(String s) {
                Log.d("LoginFragment", "onFailed info = " + s);
                messageHandler.removeMessages(10);
                messageHandler.sendEmptyMessage(10);
            }
        });
    }

    /**
     * Acts on the server's flag. 1 is success and saves the session, 2 means the account is not
     * registered, 3 means the credentials were rejected, and any other value is a server error.
     * For flags 2 and 3 a non-empty "msg" from the server replaces the local fallback text.
     */
    private void handleLoginResponse(JSONObject baseInfo1, String account, String pwd) {
        int flag = baseInfo1.optInt("flag");
        String message = baseInfo1.optString("msg");
        LogUtil.debug("LoginFragment", "flag = " + flag + ", " + message);
        if (flag == 1) {
            UserSpHelper preUtil = UserSpHelper.getInstance();
            // Re-fetches the USERINFO preferences so later reads in this method go through a fresh
            // handle.
            userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            preUtil.setValue(userPrefs, CommonData.USER_STATUS, true);
            // Sets the code time to 1 ms after the epoch. Any later validateIdentifyCode for this
            // account then computes a huge age with a non-zero lastTime, so a code already used
            // cannot log in again.
            codePrefs.edit().putLong("MSG_TIME_" + account, 1).commit();
            PU.onLoginSuccess(context);
            String toast = ResourceUtil2.getString(context, R.string.login_success);
            ToastUtil.show(context, toast);
            preUtil.setValue(userPrefs, "SWITCH_ACCOUNT", true);
            // Carries the app-lock password across the first login. oldName must be read before
            // USER_NAME is overwritten below. When no name was stored, the lockPass_no_username
            // value is copied to lockPass_<account>, but only if that account has no lock password
            // of its own.
            final SharedPreferences preUtil1 = context.getSharedPreferences("lock_app", Activity.MODE_PRIVATE);
            String oldPassword = "";
            String oldName = userPrefs.getString("USER_NAME", "no_username");
            if ("no_username".equals(oldName)) {
                oldPassword = preUtil1.getString("lockPass_" + oldName, "");
            }
            preUtil.setValue(userPrefs, "USER_NAME", account);
            if (!TextUtils.isEmpty(oldPassword)) {
                String newName = userPrefs.getString("USER_NAME", "no_username");
                String newPassword = preUtil1.getString("lockPass_" + newName, "");
                if (TextUtils.isEmpty(newPassword)) {
                    preUtil1.edit().putString("lockPass_" + newName, oldPassword).commit();
                }
            }
            // The password is stored as typed, under USER_P002. restoreSavedAccount reads it back
            // to log in again without input.
            preUtil.setValue(userPrefs, "USER_P002", pwd);
            UserInfoHelper.parseAndSaveUserInfo(context, baseInfo1);
            userPrefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();
            boolean isVip = false;
            // isVip is true if either the VIP period or the ad-free period is active. The
            // broadcast below carries the opposite value as streamAdStatus.
            if (VipManager.isVipActive(context) || VipManager.isAdFreeActive(context)) {
                isVip = true;
            }
            if (isVip) {
                SpM.putBoolean(context, "jrttStream", "stream_ad_status" + UserSpHelper.getInstance().getAlipayKey(context), false);
            }
            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".streamAd");
            intent.putExtra("streamAdStatus", !isVip);
            context.sendBroadcast(intent);
            // The fragment may have been detached while the request was running. In that case the
            // routing and finishLoginFlow below are skipped.
            if (getActivity() == null) {
                return;
            }
            // Routes by the extra the host was started with. "hello" opens MainActivity and
            // broadcasts the finish action. "mission" opens the sign-in web page. "pay_vip" sets
            // RESULT_OK. All paths then close the login flow.
            String from = getActivity().getIntent().getStringExtra("from");
            if ("hello".equals(from)) {
                intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                intent = new Intent(context.getPackageName() + "action.finish.hello");
                context.sendBroadcast(intent);
            } else if ("mission".equals(from)) {
                intent = new Intent(context, AliWebViewActivity.class);
                intent.putExtra("click_url", CommonData.LAZY_SIGN_H5_URL);
                intent.putExtra("from", "sign");
                context.startActivity(intent);
            } else if ("pay_vip".equals(from)) {
                getActivity().setResult(Activity.RESULT_OK);
            }
            finishLoginFlow();
        } else if (flag == 2) {
            String failInfo = ResourceUtil2.getString(context, R.string.account_no_register);
            ToastUtil.show(context, TextUtils.isEmpty(message) ? failInfo : message);
            clearSavedUserInfo();
            openRegisterPage();
        } else if (flag == 3) {
            String failInfo = ResourceUtil2.getString(context, R.string.check_account_pwd);
            ToastUtil.show(context, TextUtils.isEmpty(message) ? failInfo : message);
            clearSavedUserInfo();
        } else {
            messageHandler.removeMessages(10);
            messageHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Asks the host to show fragment 1. It also unchecks the protocol box, so the user has to
     * accept it again before the next login.
     */
    private void openRegisterPage() {
        loginHost.showFragment(1);
        Log.d("LoginFragment", "laucnRegisterUI: mCheckProtocol = " + checkProtocol);
        disableCheckProtocol();
    }

    public void disableCheckProtocol() {
        Log.d("LoginFragment", "disableCheckProtocol: ");
        if (checkProtocol != null) {
            checkProtocol.setChecked(false);
        }
    }

    /**
     * Dismisses the loading dialog and blanks the nickname, sex, birthday, phone number and
     * USER_V001 fields. USER_NAME and USER_P002 are left as they are, so the account field can
     * still be prefilled.
     */
    private void clearSavedUserInfo() {
        if (loadingHelper == null) {
            loadingHelper = LoadingDialog.getInstance();
            loadingHelper.setContext(context);
        }
        loadingHelper.dismiss();
        userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        UserSpHelper preUtil = UserSpHelper.getInstance();
        preUtil.setValue(userPrefs, CommonData.USER_NICKNAME, "");
        preUtil.setValue(userPrefs, CommonData.USER_SEX, 0);
        preUtil.setValue(userPrefs, CommonData.USER_BIRTHDAY, "");
        preUtil.setValue(userPrefs, CommonData.USER_PHONENUMBER, "");
        preUtil.setValue(userPrefs, "USER_V001", 0);
        SpUserStore.getInstance().resetUserState(context, 0);
    }

    /**
     * Allows 6 to 20 ASCII letters or digits with nothing else. validateAccount applies it to
     * account names.
     */
    private boolean isValidPassword(String password) {
        return Pattern.compile("^[0-9A-Za-z]{6,20}$").matcher(password).matches();
    }

    /**
     * Hides the keyboard and dismisses the loading dialog before the host finishes. Otherwise the
     * dialog would outlive the screen.
     */
    private void finishLoginFlow() {
        loginHost.hideInputKeyBoard(passwordInput);
        if (loadingHelper == null) {
            loadingHelper = LoadingDialog.getInstance();
            loadingHelper.setContext(context);
        }
        loadingHelper.dismiss();
        loginHost.finishAndRoute();
    }

    /**
     * Shown when the login reply has od == 1. The left button resends the login as type 2, reading
     * the account and password fields as they are at that moment. The right button only closes the
     * dialog.
     */
    private void showSwitchDeviceDialog() {
        if (switchDialog != null && switchDialog.isShowing()) {
            switchDialog.dismiss();
        }
        String message = ResourceUtil2.getString(context, R.string.notice_to_switch_device);
        String leftText = ResourceUtil2.getString(context, R.string.user_login);
        String rightText = ResourceUtil2.getString(context, R.string.dialog_cancel);
        switchDialog = DialogHelper.create(context, message, false, leftText, rightText, new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        Log.d("LoginFragment", "click left");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String account = accountInput.getText().toString().trim();
                        String pwd = passwordInput.getText().toString().trim();
                        sendLoginRequest(account, pwd, 2);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("LoginFragment", "click right");
                    }
                }
        );
        // The dialog is made non-cancelable, so only its two buttons can close it.
        if (switchDialog != null) {
            switchDialog.setCancelable(false);
        }
        if (switchDialog != null && !switchDialog.isShowing()) {
            switchDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending countdown ticks and error messages, so none of them runs against the
        // destroyed views.
        messageHandler.removeCallbacksAndMessages(null);
        if (loadingHelper != null) {
            loadingHelper.dismiss();
            // Detaches this context from the shared LoadingDialog instance, which outlives the
            // fragment.
            loadingHelper.setContext(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the integer tags set in initViews. Tag 0 clears the password, 1 toggles
        // masking, 2 logs in, 3 opens password recovery, 4 requests a code and 5 toggles the mode.
        switch ((int) v.getTag()) {
            case 0:
                passwordInput.setText("");
                passwordInput.requestFocus();
                break;
            case 1:
                if (passwordInput != null) {
                    if (!passwordVisible) {
                        // HideReturnsTransformationMethod shows the plain text.
                        // PasswordTransformationMethod masks it again.
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                    }
                    passwordVisible = !passwordVisible;
                    passwordInput.postInvalidate();
                    // Swapping the transformation method resets the cursor, so it is moved back to
                    // the end of the text.
                    Editable etable = passwordInput.getText();
                    if (etable instanceof Spannable) {
                        Selection.setSelection(etable, etable.length());
                    }
                    passwordInput.setSelection(passwordInput.getText().length());
                }
                // The icon follows the new state: re7 while masked, kd3 while visible.
                if (!passwordVisible) {
                    togglePasswordIcon.setImageDrawable(context.getResources().getDrawable
                            (R.drawable.re7));
                } else {
                    togglePasswordIcon.setImageDrawable(context.getResources().getDrawable
                            (R.drawable.kd3));
                }
                break;
            case 2:
                attemptLogin();
                break;
            case 3:
                // Opens the recovery screen with the typed account. Request code 1 is the one
                // onActivityResult checks.
                Intent c = new Intent(context, PhoneNumberActivity.class);
                c.putExtra("phone_number", accountInput.getText().toString());
                startActivityForResult(c, 1);
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim
                        .slide_left_out);
                break;
            case 4:
                requestIdentifyCode();
                break;
            case 5:
                toggleLoginMode();
                break;
            // Opens the account info screen with the stored user name and the pending account that
            // the last account check received as its "email".
            case 6:
                Intent intent = new Intent(context, AccountInfoActivity.class);
                intent.putExtra("phone", userName);
                intent.putExtra("email", loginHost.getPendingAccount());
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim
                        .slide_left_out);
                break;
        }
    }

    /**
     * Logs in again with the stored phone number and password as type 1. It skips the protocol,
     * network and account checks that attemptLogin performs.
     */
    public void restoreSavedAccount() {
        // The flag is cleared first, so a later onResume does not send the same request again.
        loginHost.setFlagLoginDone(false);
        String name = UserSpHelper.getInstance().getStringValue(userPrefs, CommonData.USER_PHONENUMBER);
        String pwd = UserSpHelper.getInstance().getStringValue(userPrefs, "USER_P002");
        if (name != null && pwd != null) {
            accountInput.setText(name);
            passwordInput.setText(pwd);
            sendLoginRequest(name, pwd, 1);
        }
    }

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

    /**
     * Requires an exact 11-digit account, then runs the account check with showDialog false, so
     * the loading dialog closes on every reply. Once the account check succeeds, it requests a
     * code of type 2.
     */
    private void requestIdentifyCode() {
        final IdentifyCodeSender identifyCodeApi = IdentifyCodeSender.getInstance();
        final String account = accountInput.getText().toString().trim();
        if (!isPhoneNumber(account)) {
            String message = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
            ToastUtil.show(context, message);
            return;
        }
        checkAccountThenRun(context, account, false, new VerifyCallback() {
            @Override
            public void onVerified() {
                // Fixes the account that the incoming code will be stored under, even if the field
                // is edited before the reply arrives.
                codeAccount = account;
                identifyCodeApi.requestCode(account, 2, new IdentifyCodeSender.IdentifyCodeCallback() {
                    @Override
                    public void onResponse(String info) {
                        Log.d("LoginFragment", "response = " + info);
                        if (!TextUtils.isEmpty(info)) {
                            handleIdentifyCodeResponse(info);
                        } else {
                            // 验证码申请不成功
                            String msgFailed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                            ToastUtil.show(context, msgFailed);
                            Log.d("LoginFragment", "response is null");
                        }
                    }

                    @Override
                    public void onFailed(String s) {
                        String msgFailed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                        Log.d("LoginFragment", "msgFailed = " + s);
                        ToastUtil.show(context, msgFailed);
                    }
                }, context);
                // The "sent" toast and the 60-second countdown start right after the request is
                // issued, without waiting for its reply. A failed send still locks the button for
                // a minute.
                String msgSend = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
                ToastUtil.show(context, msgSend);
                if (null != getCodeButton && null != countdownText) {
                    getCodeButton.setVisibility(View.GONE);
                    countdownText.setVisibility(View.VISIBLE);
                    countdown = 60;
                    String again = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                    countdownText.setText(countdown + again);
                    messageHandler.removeMessages(100);
                    messageHandler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        });
    }

    /**
     * Decrypts the code reply with CommonData.AESKey as UTF-8. Only status "1" with flag "0" and a
     * non-empty code stores anything. Flag "1" shows the limit toast, and any other status shows
     * the failure toast.
     */
    private void handleIdentifyCodeResponse(String response) {
        if (TextUtils.isEmpty(userName)) {
            userName = loginHost.getExtraInfo();
        }
        String data = null;
        try {
            data = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LoginFragment", "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(data)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                // Both fields default to "0" when missing. A missing status therefore counts as a
                // failed request.
                String status = jsonObject.optString("status", "0");
                String flag = jsonObject.optString("flag", "0");
                Log.d("LoginFragment", "status:" + status + "  flag:" + flag);
                if (TextUtils.equals(status, "1")) {
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            Log.d("LoginFragment", "code received");
                            // Code and time are written together under codeAccount.
                            // validateIdentifyCode reads both and needs them to agree.
                            codePrefs.edit().putString("MSG_CODE_" + codeAccount, code).apply();
                            codePrefs.edit().putLong("MSG_TIME_" + codeAccount, System.currentTimeMillis()).apply();
                        } else {
                            Log.d("LoginFragment", "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        String message = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.show(context, message);
                    } else {
                        Log.d("LoginFragment", "暂无处理");
                    }
                } else {
                    String msgFailed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, msgFailed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("LoginFragment", "exception = " + e.getMessage());
            }
        } else {
            Log.d("LoginFragment", "data is empty");
        }
    }

    /**
     * Switches between password and code mode only. From modeBoth it goes back to password mode.
     */
    private void toggleLoginMode() {
        if (loginMode == modePassword) {
            setLoginMode(modeIdentifyCode);
        } else {
            setLoginMode(modePassword);
        }
    }

    /**
     * Sets the visibility of the password fields, the code fields, the forgot-password link and
     * the switch link for the chosen mode. It then recomputes the button state and moves focus: to
     * the account field if it is empty, otherwise to the password field, or to the code layout in
     * the other modes.
     */
    private void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
        if (loginMode == modePassword) { //密码login
            forgetPasswordText.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            passwordTitle.setVisibility(View.VISIBLE);
            identifyCodeLayout.setVisibility(View.GONE);
            identifyCodeText.setVisibility(View.GONE);
            switchModeText.setVisibility(View.VISIBLE);
            switchModeText.setText(ResourceUtil2.getString(context, R.string.user_indentify_code_login));
        } else if (loginMode == modeIdentifyCode) {//验证码登录
            passwordLayout.setVisibility(View.GONE);
            passwordTitle.setVisibility(View.GONE);
            forgetPasswordText.setVisibility(View.INVISIBLE);
            identifyCodeLayout.setVisibility(View.VISIBLE);
            identifyCodeText.setVisibility(View.VISIBLE);
            switchModeText.setVisibility(View.VISIBLE);
            switchModeText.setText(ResourceUtil2.getString(context, R.string.user_password_login));
        } else {//两种输入框都要显示
            passwordLayout.setVisibility(View.VISIBLE);
            passwordTitle.setVisibility(View.VISIBLE);
            identifyCodeLayout.setVisibility(View.VISIBLE);
            identifyCodeText.setVisibility(View.VISIBLE);
            forgetPasswordText.setVisibility(View.VISIBLE);
            switchModeText.setVisibility(View.GONE);
        }
        updateLoginButtonState();
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
        } else {
            if (loginMode == modePassword) {
                passwordInput.requestFocus();
            } else {
                identifyCodeLayout.requestFocus();
            }
        }
    }

    /**
     * Handles the return from the recovery screen launched with request code 1. On result code 1
     * it clears the host's other flag and re-applies the current mode, restoring the views and
     * focus.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            loginHost.setFlagOther(false);
            switchModeText.setVisibility(View.VISIBLE);
            setLoginMode(loginMode);
        }
    }

    /**
     * A field counts only when the current mode needs it. For example, in password mode the code
     * check is always true, so an account and a password are enough. In both mode, account,
     * password and code must all be non-empty.
     */
    private void updateLoginButtonState() {
        Log.d("LoginFragment", "checkLoginEnableState: ");
        boolean phone = !TextUtils.isEmpty(accountInput.getText().toString());
        boolean passwordMode = loginMode == modeIdentifyCode || !TextUtils.isEmpty(passwordInput.getText().toString());
        boolean codeMode = loginMode == modePassword || !TextUtils.isEmpty(identifyCodeInput.getText().toString());
        loginButton.setEnabled(phone && passwordMode && codeMode);
    }

    /**
     * Posts the account to the switch-device endpoint and runs the callback only when the account
     * is usable. That means flag 1, or flag 2 while already in both mode. Flag 2 in any other mode
     * switches the screen to both mode, so the user must enter a password and a code and tap login
     * again.
     */
    private void checkAccountThenRun(final Context ctx, final String account, boolean showDialog, final VerifyCallback callback) {
        if (!PhoneInfoUser.isDualAidActive(ctx)) {
            ToastUtil.show(ctx, ResourceUtil2.getString(ctx, R.string.network_unavailable));
            return;
        }
        if (!validateAccount(account)) {
            return;
        }
        // If the request body cannot be built, the method returns without a toast or a network
        // call.
        String requestParams = UserInfoHelper.getInstance().getUserInfo(ctx, account);
        if (TextUtils.isEmpty(requestParams)) {
            return;
        }
        Log.d("LoginFragment", "checkAccount: requestParams:" + requestParams);
        String content = AES.encryptString(requestParams);
        loadingHelper.show(R.string.checking);
        NetworkRequester.getInstance().postAsync(CommonData.switchDeviceUrl, content, new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String info) {
                Log.d("LoginFragment", "onSuccess: response:" + info);
                try {
                    // Unlike the login reply, this reply is parsed as plain JSON without
                    // decryption. A parse failure goes to the server-error path.
                    JSONObject jsonObject = new JSONObject(info);
                    int flag = jsonObject.optInt("flag");
                    int vip = jsonObject.optInt("vip");
                    String email = jsonObject.optString("email");
                    // The reply's email, cycle and cycle-payment fields are saved before the flag
                    // is checked, whatever outcome follows.
                    loginHost.setPendingAccount(email);
                    int isCycle = jsonObject.optInt("is_cycle");
                    int cycled = jsonObject.optInt("cycled");
                    SpM.putInt(ctx, "USERINFO", "has_cycle_payment", cycled);
                    SpM.putInt(ctx, "USERINFO", "cycle_payment_status", isCycle);
                    Log.d("LoginFragment", "flag: " + flag + "  vip:" + vip);
                    // With showDialog true and flag 1, the dialog is left open for the login
                    // request that the callback starts. In every other case it is closed here.
                    if (showDialog) {
                        if (flag != 1)
                            loadingHelper.dismiss();
                    } else {
                        loadingHelper.dismiss();
                    }
                    switch (flag) {
                        case 0://缺少必要的参数
                            Log.d("LoginFragment", "缺少必要的参数没有上传");
                            messageHandler.removeMessages(10);
                            messageHandler.sendEmptyMessage(10);
                            break;
                        case 1://账号有效
                            loginHost.setFlagOther(false);
                            String mUserEndTime;
                            String ad_end_time;
                            mUserEndTime = jsonObject.optString("endtime", "0");
                            ad_end_time = jsonObject.optString("ad_end_time");
                            VipManager.setVipEndTime(ctx, mUserEndTime);
                            VipManager.setAdEndTime(ctx, ad_end_time);
                            if (callback != null) {
                                callback.onVerified();
                            }
                            break;
                        case 2:
                            if (loginMode == modeBoth) {
                                if (callback != null) {
                                    callback.onVerified();
                                }
                            } else {
                                loginHost.setFlagOther(true);
                                setLoginMode(modeBoth);
                            }
                            break;
                        // Not registered. Only an 11-digit account is passed to the host and leads
                        // to the register screen. Other accounts only see the toast.
                        case 3://账号未注册
                            String failInfo = ResourceUtil2.getString(context, R.string.account_no_register);
                            ToastUtil.show(context, failInfo);
                            if (isPhoneNumber(account)) {
                                loginHost.setExtraInfo(account);
                                openRegisterPage();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.removeMessages(10);
                    messageHandler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d("LoginFragment", "onFailed  info = " + info);
                messageHandler.removeMessages(10);
                messageHandler.sendEmptyMessage(10);
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO && loginButton.isEnabled()) {
            loginHost.hideInputKeyBoard(v);
            attemptLogin();
            return true;
        }
        return false;
    }

    /**
     * Every edit re-evaluates the login button and shows the clear icon while the text is
     * non-empty. Type 0 controls the account icon, and any other type controls the password icon.
     * A null field is ignored.
     */
    private void addClearIconWatcher(@Nullable final EditText input, final int type) {
        if (input == null) {
            return;
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
                if (type == 0) {
                    clearAccountIcon.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns true and shows the protocol tip when the box exists and is unchecked. If there is no
     * box, login is not blocked.
     */
    public boolean blockIfProtocolUnchecked() {
        if (checkProtocol != null && !checkProtocol.isChecked()) {
            ProtocolHelper.showProtocolTip(context, checkProtocol);
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "账号登录";
    }

    /**
     * Run only after the account check succeeds. attemptLogin then sends the login request, and
     * requestIdentifyCode requests a code.
     */
    public interface VerifyCallback {
        void onVerified();
    }
}
