/*
 * Runs the phone-number registration screen inside LoginActivity2: the user enters an 11-digit
 * number, a password and an SMS verification code, then submits. Requesting a code calls
 * IdentifyCodeSender and starts a 60-second countdown on the main-thread timerHandler. A
 * successful code reply is decrypted and its code and time are stored in the MSG_INDENTIFY_CODE
 * preferences, keyed by phone number. attemptRegister later checks the typed code against that
 * stored entry locally before registerToServer posts an AES-encrypted JSON request. On success the
 * credentials are saved to USERINFO preferences and the host switches back to fragment 0.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.AppInfo2;
import com.mibelor.dualaid.account.ComponentHolder;
import com.mibelor.dualaid.account.DeviceInfo;
import com.mibelor.dualaid.account.IdentifyCodeSender;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.account.ProtocolHelper;
import com.mibelor.dualaid.account.RequestExtra;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.interstitial.ShareHelper;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.TouTiaoReporter;
import com.example.bytedancebi.TitleProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceUtil;

/**
 * Implements its own click, editor-action and title callbacks, so the same instance handles the
 * four tagged buttons, the keyboard GO action of all three inputs, and the "账号注册" title.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, TitleProvider {

    private Context context;
    private View rootView;
    private EditText accountInput, passwordInput, identifyCodeInput;
    private TextView registerButton;
    private TextView getCodeButton;
    private ImageView clearAccountButton, clearPasswordButton, togglePasswordButton;
    private TextView countdownText;
    private CheckBox protocolCheckBox;
    /**
     * Seconds left before the get-code button reappears; set to 60 by requestIdentifyCode and
     * lowered by one per timerHandler tick.
     */
    private int countdownSeconds;
    private String savedAccount;
    /**
     * Tracks whether the password is shown in plain text; flipped by the toggle button (tag 2),
     * and that button's icon follows it.
     */
    private boolean passwordVisible = false;
    /**
     * msgPrefs holds the last SMS code and the time it was received for each phone, under
     * MSG_CODE_<phone> and MSG_TIME_<phone>; userInfoPrefs is opened only after a successful
     * registration.
     */
    private SharedPreferences msgPrefs, userInfoPrefs;
    private LoadingDialog loadingDialog = null;
    private TextView protocolText;
    private LoginActivity2 hostActivity;

    /**
     * Countdown timer on the main looper, driven by message 100: each tick lowers countdownSeconds
     * and queues the next tick one second later, until the count reaches zero.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Ignores any other message and does nothing if the views were never bound, so a late
            // tick cannot touch null views.
            if (msg.what != 100 || getCodeButton == null || countdownText == null) {
                return;
            }
            if (countdownSeconds > 0) {
                countdownSeconds--;
                String resText = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                countdownText.setText(countdownSeconds + resText);
                // Clearing pending 100 messages before queueing the next one keeps only one tick
                // chain alive, so the count drops by one per second even if a new countdown
                // started meanwhile.
                timerHandler.removeMessages(100);
                timerHandler.sendEmptyMessageDelayed(100, 1000L);
            } else {
                // At zero the countdown text is hidden and the get-code button is restored so a
                // new code can be requested; no further tick is queued, which ends the chain.
                getCodeButton.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("RegisterFragment", "onCreate: ");
        hostActivity = (LoginActivity2) getActivity();
        context = hostActivity;
        // The layout is inflated here with no parent, not in onCreateView, so every view exists
        // once onCreate returns; onCreateView only hands back this same rootView.
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.wg7, null);
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        savedAccount = hostActivity.getExtraInfo();
        initViews();
        // Prefills the account with the host's extra info. The clear icon is then set to match,
        // because the watcher was added in initViews before this text was set.
        accountInput.setText(hostActivity.getExtraInfo());
        clearAccountButton.setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("RegisterFragment", "onCreateView: ");
        // Returns the view built in onCreate instead of inflating again, which keeps the field
        // contents and listeners already bound.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("RegisterFragment", "onResume()");
        // Focuses the first field that still needs input: the account field if it is empty,
        // otherwise the password field.
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
        } else {
            passwordInput.requestFocus();
        }
    }

    private void initViews() {
        // ViewFinder attaches numeric tags 0–3 to the clear-password, register, toggle and
        // get-code views; onClick parses these tags to decide the action, so the numbers here and
        // the switch cases must stay in sync.
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        accountInput = rootView.findViewById(R.id.et_input_account);
        passwordInput = rootView.findViewById(R.id.et_input_password);
        identifyCodeInput = rootView.findViewById(R.id.et_input_identify_code);
        clearAccountButton = rootView.findViewById(R.id.iv_clear_account);
        countdownText = rootView.findViewById(R.id.tv_time_down);
        clearPasswordButton = (ImageView) viewFinder.findViewAndSetTag(rootView, R.id.iv_clear, 0);
        registerButton = (TextView) viewFinder.findViewAndSetTag(rootView, R.id.tv_register, 1);
        togglePasswordButton = (ImageView) viewFinder.findViewAndSetTag(rootView, R.id.iv_switch, 2);
        getCodeButton = (TextView) viewFinder.findViewAndSetTag(rootView, R.id.tv_get_indentify_code, 3);
        clearPasswordButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        togglePasswordButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // Register starts disabled; updateRegisterButtonState enables it only after account,
        // password and code all hold text.
        registerButton.setEnabled(false);
        // The account clear icon uses its own method reference rather than the tag switch, so it
        // needs no tag.
        clearAccountButton.setOnClickListener(this::clearAccount);
        clearAccountButton.setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearPasswordButton.setVisibility(passwordInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        addInputWatcher(accountInput, 0);
        addInputWatcher(passwordInput, 1);
        addInputWatcher(identifyCodeInput, 2);
        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        identifyCodeInput.setOnEditorActionListener(this);
        protocolText = rootView.findViewById(R.id.tv_protocol);
        protocolCheckBox = rootView.findViewById(R.id.check_box_protocol);
        // The host activity formats the protocol text view.
        hostActivity.setupProtocolText(protocolText);
    }

    private void clearAccount(View view) {
        accountInput.setText("");
    }

    @Override
    public void onClick(View v) {
        // The tag is parsed as an integer, so any view routed here must carry a numeric tag.
        int id = Integer.valueOf(v.getTag().toString());
        switch (id) {
            case 0:
                passwordInput.setText("");
                break;
            case 1:
                // Hides the keyboard before validation so the toasts and the loading dialog are
                // not covered.
                hostActivity.hideInputKeyBoard(registerButton);
                attemptRegister();
                break;
            case 2:
                if (passwordInput != null) {
                    if (!passwordVisible) {
                        // Switching between HideReturnsTransformationMethod and
                        // PasswordTransformationMethod shows or masks the password; the flag is
                        // flipped only afterwards, so this branch uses the state before the click.
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordVisible = !passwordVisible;
                    passwordInput.postInvalidate();

                    // The cursor is moved back to the end of the text after the transformation is
                    // swapped.
                    Editable etable = passwordInput.getText();
                    if (etable instanceof Spannable) {
                        Selection.setSelection(etable, etable.length());
                    }
                    passwordInput.setSelection(etable.length());
                }

                // The icon is picked from the new passwordVisible value, set just above.
                if (!passwordVisible) {
                    togglePasswordButton.setImageDrawable(context.getResources().getDrawable(R.drawable.re7));
                } else {
                    togglePasswordButton.setImageDrawable(context.getResources().getDrawable(R.drawable.kd3));
                }
                break;
            case 3:
                requestIdentifyCode();
                break;
            case 4:
                // Opens the service-protocol page in AliWebViewActivity, marked with
                // from=protocol, with a slide-left transition.
                Intent intent = new Intent(context, AliWebViewActivity.class);
                intent.putExtra("click_url", CommonData.APP_SERVICE_PROTOCOL_URL);
                intent.putExtra("from", "protocol");
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    private void requestIdentifyCode() {
        String mobile = accountInput.getText().toString().trim();
        String msgHint;
        // Checks run in order (empty number, then format, then network), and the first failure
        // shows its toast and stops before any request.
        if (TextUtils.isEmpty(mobile)) {
            msgHint = ResourceUtil2.getString(context, R.string.user_input_phone_number);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        boolean ret = checkPhoneNumber(mobile);
        if (ret == false) {
            msgHint = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        // 查询网络状态
        boolean networkAvailabled = PhoneInfoUser.isNetworkAvailable(context);
        if (networkAvailabled == false) {
            msgHint = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        // Asks IdentifyCodeSender for a code of type 1. A non-empty reply is decrypted and
        // handled; an empty reply or onFailed only shows the "get code failed" toast.
        IdentifyCodeSender.getInstance().requestCode(mobile, 1, new IdentifyCodeSender.IdentifyCodeCallback() {
            @Override
            public void onResponse(String response) {
                LogUtil.log("RegisterFragment", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    handleIdentifyCodeResponse(response);
                } else {
                    String msgHint = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastHelper.showToast(context, msgHint);
                    Log.d("RegisterFragment", "response is null");
                }

            }

            @Override
            public void onFailed(String msgFailed) {
                String msgHint = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                Log.d("RegisterFragment", "msgFailed = " + msgFailed);
                ToastHelper.showToast(context, msgHint);
            }
        }, context);
        // 展示倒计时界面
        String hint = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
        ToastHelper.showToast(context, hint);
        if (getCodeButton == null || countdownText == null) {
            return;
        }
        getCodeButton.setVisibility(View.GONE);
        countdownText.setVisibility(View.VISIBLE);
        // Shows "60" plus the resend suffix at once; the first tick, one second later, shows 59,
        // and at zero the button comes back.
        countdownSeconds = 60;
        String hintResText = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
        countdownText.setText(countdownSeconds + hintResText);
        timerHandler.removeMessages(100);
        timerHandler.sendEmptyMessageDelayed(100, 1000L);
    }

    private void handleIdentifyCodeResponse(String response) {
        String data = null;
        try {
            // The reply is decrypted with CommonData.AESKey as UTF-8. If decryption throws, data
            // stays null and only the "data is empty" log follows.
            data = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RegisterFragment", "exception = " + e.getMessage());
        }
        LogUtil.log("RegisterFragment", "data = " + data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
                String status = json.optString("status", "0");
                Log.d("RegisterFragment", "status = " + status);
                // Only status "1" is read further; a missing status defaults to "0" and gives the
                // generic failure toast.
                if (TextUtils.equals(status, "1")) {
                    String flag = json.optString("flag", "0");
                    String msg = json.optString("msg");
                    LogUtil.log("RegisterFragment", "flag = " + flag + ", " + msg);
                    // Flag "0" means a code was issued. It is saved with the current time under
                    // keys built from the trimmed account field, the same keys attemptRegister
                    // reads back.
                    if (TextUtils.equals(flag, "0")) {
                        String code = json.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            msgPrefs.edit().putString("MSG_CODE_" + accountInput.getText().toString().trim(), code).apply();
                            msgPrefs.edit().putLong("MSG_TIME_" + accountInput.getText().toString().trim(), System.currentTimeMillis()).apply();
                        } else {
                            Log.d("RegisterFragment", "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        String hint = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                        ToastHelper.showToast(context, msg == null || TextUtils.isEmpty(msg) ? hint : msg);
                    } else if (TextUtils.equals(flag, "2")) {
                        String hint = ResourceUtil2.getString(context, R.string.has_register);
                        ToastHelper.showToast(context, msg == null || TextUtils.isEmpty(msg) ? hint : msg);
                    } else {
                        Log.d("RegisterFragment", "暂无处理");
                    }
                } else {
                    String hint = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastHelper.showToast(context, hint);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("RegisterFragment", "exception = " + e.getMessage());
            }
        } else {
            Log.d("RegisterFragment", "data is empty");
        }
    }

    private void attemptRegister() {
        // checkProtocolAgreed returns true when the protocol box is unchecked, after it has shown
        // the tip, so registration stops until the user agrees.
        if (checkProtocolAgreed()) {
            return;
        }
        // 查询网络状态, 如果不可用则提示请检查网络
        boolean ret = PhoneInfoUser.isNetworkAvailable(context);
        if (ret == false) {
            String msgHint = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        // 手机手机号不能为空, 请输入手机号
        final String mobile = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            String msgHint = ResourceUtil2.getString(context, R.string.user_input_phone_number);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        // 密码不能为空, 请设置密码
        final String password = passwordInput.getText().toString().trim();
        // The password is trimmed before these checks, so surrounding spaces do not count toward
        // the 8–20 length: "  abcdefg " trims to 7 characters and is rejected.
        if (TextUtils.isEmpty(password)) {
            String msgHint = ResourceUtil2.getString(context, R.string.please_set_password);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        // 密码请在8~20位之间
        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 20) {
            String msgHint = ResourceUtil2.getString(context, R.string.account_password_length);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        // 手机号码不合法
        boolean checkPhoneNumberLegal = checkPhoneNumber(mobile);
        if (checkPhoneNumberLegal == false) {
            String msgHint = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        // IdentifyCodeSender.isValidPassword decides the character rule; a failure shows the
        // password_group hint.
        boolean isPasswordSatisfactory = IdentifyCodeSender.isValidPassword(password);
        if (!isPasswordSatisfactory) {
            String msgHint = ResourceUtil2.getString(context, R.string.password_group);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        // 验证码为空
        if (TextUtils.isEmpty(identifyCodeInput.getText().toString().trim())) {
            String msgHint = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        String inputMsgCode = identifyCodeInput.getText().toString().trim();
        // The expected code comes from local preferences saved by handleIdentifyCodeResponse for
        // the same trimmed number. If none was stored it defaults to "", which cannot equal the
        // non-empty input checked above.
        String preMsgCode = msgPrefs.getString("MSG_CODE_" + accountInput.getText().toString().trim(), "");
        long preTimeStamp = msgPrefs.getLong("MSG_TIME_" + accountInput.getText().toString().trim(), 0);
        long diff = System.currentTimeMillis() - preTimeStamp;
        // Integer division gives whole minutes: a code stored 31 min 10 s ago gives diff 1,870,000
        // ms and diffMinutes 31, which is over 30 and rejected as expired, while 30 min 59 s gives
        // 30 and passes.
        int diffMinutes = (int) (diff / 60000L);
        Log.d("RegisterFragment", "diffTime = " + diffMinutes);
        // preTimeStamp of 0 means no code was stored for this number. The age check is skipped,
        // and the mismatch check below rejects the input instead.
        if ((diffMinutes > 30) && (preTimeStamp != 0)) {
            String msgHint = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
            ToastHelper.showToast(context, msgHint);
            return;
        }

        if (!TextUtils.equals(inputMsgCode, preMsgCode)) {
            String msgHint = ResourceUtil2.getString(context, R.string.user_get_code_error);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        // When PU.isFromWuXianTab holds, registration also requires ShareHelper to confirm the
        // IMEI check; otherwise it returns with only a log line and no toast.
        boolean isFromWuXianTab = PU.isFromWuXianTab(context);
        if (isFromWuXianTab) {
            // 判断有没有获取到imei
            boolean registedByImei = ShareHelper.getInstance().checkImeiRegistered(context);
            if (!registedByImei) {
                Log.d("RegisterFragment", "没有获取到imei");
                return;
            }
            registerToServer(mobile, password);
            return;
        }
        registerToServer(mobile, password);
    }

    private void registerToServer(String mobile, String password) {
        Log.d("RegisterFragment", "toserver start");
        // rsn 1 is written into the request JSON. An empty result means JSON building failed and
        // is shown as a server exception.
        String requestParams = buildRequestParams(mobile, password, 1);
        if (TextUtils.isEmpty(requestParams)) {
            Log.d("RegisterFragment", "requestParams is empty");
            String msgHint = ResourceUtil2.getString(context, R.string.server_exception);
            ToastHelper.showToast(context, msgHint);
            return;
        }
        // The loading dialog stays up until one of the two callbacks dismisses it.
        loadingDialog.show(R.string.user_registering);
        // The whole JSON string is AES-encrypted and posted as one body to CommonData.registerUrl.
        String post = AES.encryptString(requestParams);
        NetworkRequester.getInstance().postAsync(CommonData.registerUrl, post, new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Log.d("RegisterFragment", "onsuccess = " + response);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        int flag = json.optInt("flag");
                        String msg = json.optString("msg");
                        LogUtil.log("RegisterFragment", "flag = " + flag + ", msg = " + msg);
                        // flag 1 is success, flag 2 means the number is already registered, and
                        // any other value, including a missing flag read as 0, is treated as a
                        // server exception.
                        if (flag == 1) {
                            // Reports the registration through TouTiaoReporter; its result is only
                            // logged and does not affect the rest of this branch.
                            TouTiaoReporter.pushRegister(getContext(), TouTiaoReporter.buildEncryptedParams(context), new TouTiaoReporter.ResultCallback() {
                                @Override
                                public void onResult(String result) {
                                    Log.d("RegisterFragment", "pushRegist onSuccess: " + result);
                                }
                            });
                            PU.onRegisterSuccess(context);
                            json.optInt("rid");
                            String hint = ResourceUtil2.getString(context, R.string.user_register_success);
                            ToastHelper.showToast(context, msg == null || TextUtils.isEmpty(msg) ? hint : msg);
                            // Stores the new account in USERINFO with USER_STATUS set to false,
                            // together with the password under USER_P002 and the phone as both
                            // USER_NAME and USER_PHONENUMBER.
                            userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            UserSpHelper spUtil = UserSpHelper.getInstance();
                            spUtil.setValue(userInfoPrefs, CommonData.USER_STATUS, false);
                            spUtil.setValue(userInfoPrefs, "USER_P002", password);
                            spUtil.setValue(userInfoPrefs, "USER_NAME", mobile);
                            spUtil.setValue(userInfoPrefs, CommonData.USER_PHONENUMBER, mobile);
                            EventTracker.getInstance().newBuilder().setEventName("完成注册").setDataId(9000).build().report(context);
                            // Marks the host's login as done before switching to the login
                            // fragment.
                            hostActivity.setFlagLoginDone(true);
                            laucnLoginUI();
                        } else if (flag == 2) {
                            String hint = ResourceUtil2.getString(context, R.string.has_register);
                            ToastHelper.showToast(context, msg == null || TextUtils.isEmpty(msg) ? hint : msg);
                            // For an already registered number, the password and code fields are
                            // cleared but the phone number is kept.
                            passwordInput.setText("");
                            identifyCodeInput.setText("");
                        } else {
                            String hint = ResourceUtil2.getString(context, R.string.server_exception);
                            ToastHelper.showToast(context, hint);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("RegisterFragment", "json exception");
                        String hint = ResourceUtil2.getString(context, R.string.server_exception);
                        ToastHelper.showToast(context, hint);
                    }
                } else {
                    Log.d("RegisterFragment", "服务器返回为空");
                    String hint = ResourceUtil2.getString(context, R.string.server_exception);
                    ToastHelper.showToast(context, hint);
                }
            }

            @Override
            public void onFailed(String msgFailed) {
                // A network failure dismisses the dialog and shows the same server-exception toast
                // as a bad response.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Log.d("RegisterFragment", "failed = " + msgFailed);
                String hint = ResourceUtil2.getString(context, R.string.server_exception);
                ToastHelper.showToast(context, hint);
            }
        });
    }

    private void laucnLoginUI() {
        // Shows the host's fragment 0 and then unchecks the protocol box, so a later return to
        // this screen needs a fresh agreement.
        hostActivity.showFragment(0);
        Log.d("RegisterFragment", "laucnLoginUI: mCheckProtocol = " + protocolCheckBox);
        disableCheckProtocol();
    }

    public void disableCheckProtocol() {
        Log.d("RegisterFragment", "disableCheckProtocol: ");
        // Returns quietly if the box was never bound.
        if (protocolCheckBox == null) return;
        protocolCheckBox.setChecked(false);
    }

    /**
     * Collects account, app and device fields into a ComponentHolder, then copies them into a flat
     * JSON object. It returns the JSON string, or "" if a JSONException is thrown.
     */
    private String buildRequestParams(String nameRaw, String pwd, int rsn) {
        ComponentHolder req = new ComponentHolder();
        req.primary = new AppInfo2();
        req.secondary = new DeviceInfo();
        req.tertiary = new RequestExtra();
        GameUtil gameUtil = GameUtil.getInstance();

        req.tertiary.userName = nameRaw;
        req.tertiary.password = pwd;
        // phoneNumber is sent empty; the phone number travels as userName.
        req.tertiary.phoneNumber = "";

        req.primary.mainChannel = gameUtil.getChannelId();
        req.primary.subChannel = gameUtil.getSubChannelId();
        req.primary.packageName = context.getPackageName();

        req.secondary.androidId = PhoneInfoUser.getAndroidId(context);
        req.secondary.androidVersion = DeviceUtil.getAndroidVersion();
        req.secondary.sdkVersion = DeviceUtil.getSdkVersion();
        req.secondary.model = PhoneInfoUser.getModel();
        req.secondary.screenSize = PhoneInfoUser.getScreenInfo(context);
        req.secondary.netType = DeviceUtil.getNetType(context);
        req.secondary.memTotal = gameUtil.getTotalMemory();

        // An earlier uid from the userInfo preferences is added only when present and non-empty.
        SharedPreferences info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String uid = info.getString("uid", null);


        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userName", req.tertiary.userName);
            jsonParams.put("pwd", req.tertiary.password);
            jsonParams.put("phoneNumber", req.tertiary.phoneNumber);

            jsonParams.put("chid", req.primary.mainChannel);
            jsonParams.put("subchid", req.primary.subChannel);
            jsonParams.put("pkgName", req.primary.packageName);

            jsonParams.put("aid", req.secondary.androidId);
            jsonParams.put("andVer", req.secondary.androidVersion);
            jsonParams.put("sdkVer", req.secondary.sdkVersion);
            jsonParams.put("model", req.secondary.model);
            jsonParams.put("screen", req.secondary.screenSize);
            jsonParams.put("netType", req.secondary.netType);

            jsonParams.put("memInfo", req.secondary.memTotal);

            // UserUtil.fillDeviceInfo returns the object used from here on, so later fields are
            // added to whatever it hands back.
            jsonParams = UserUtil.getInstance().fillDeviceInfo(context, jsonParams);

            jsonParams.put("rsn", rsn);
            jsonParams.put("issl", "0");

            jsonParams.put("vercode", DualaidApkInfoUser.getApkVersion(context));
            jsonParams.put("vername", DualaidApkInfoUser.getApkVersionName(context));
            jsonParams.put("grade", 1);
            if (!TextUtils.isEmpty(uid)) {
                jsonParams.put("uid", uid);
            }
            return jsonParams.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("RegisterFragment", "获取参数异常");
        // Reached only after a JSONException, and callers treat this empty string as a failed
        // build.
        return "";
    }

    /**
     * Delegates entirely to isPhoneFormatValid; the result is true only when the format check
     * passes.
     */
    private boolean checkPhoneNumber(String mobile) {
        boolean isLegal = true;
        if (isPhoneFormatValid(mobile) == false) {
            isLegal = false;
        }
        return isLegal;
    }

    private boolean isPhoneFormatValid(String mobile) {
        // With matches() the whole string must match, so the pattern accepts exactly eleven
        // digits: "13800138000" passes, while "+8613800138000" and a 10-digit number fail.
        String regex = "\\d{11}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending countdown tick so no message refers to this fragment's views after
        // it is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the host hides or shows this fragment, onPause and onResume are called by hand so
        // the focus choice in onResume runs again each time it becomes visible.
        if (isAdded()) {
            if (hidden) {
                onPause();
            } else {
                onResume();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only IME_ACTION_GO submits, and only while the register button is enabled; otherwise
        // false lets the default editor action proceed.
        if (i == EditorInfo.IME_ACTION_GO) {
            if (registerButton.isEnabled()) {
                hostActivity.hideInputKeyBoard(textView);
                attemptRegister();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * type 0 is the account, 1 the password and 2 the code; each edit rechecks the register button
     * and updates a clear icon.
     */
    private void addInputWatcher(EditText editText, int type) {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Caps the password at 20 characters: a paste of 25 is cut to its first 20 with a
                // toast. The setText here fires this watcher again, but at length 20 the cap is
                // not reapplied, so it does not loop.
                if (type == 1 && editable.length() > 20) {
                    String msgHint = ResourceUtil2.getString(context, R.string.account_password_length);
                    ToastHelper.showToast(context, msgHint);
                    // After replacing the text, the cursor is placed at position 20, the end of
                    // the cut text.
                    editText.setText(editable.subSequence(0, 20));
                    editText.setSelection(20);
                }
                updateRegisterButtonState();
                if (type == 0) {
                    clearAccountButton.setVisibility(editable.toString().length() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(editable.toString().length() == 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    private void updateRegisterButtonState() {
        Log.d("RegisterFragment", "checkRegisterEnableState: ");
        // Uses the raw, untrimmed text, so a field holding only spaces still counts as filled;
        // trimming and real validation happen in attemptRegister.
        boolean nullAccount = TextUtils.isEmpty(accountInput.getText().toString());
        boolean nullPwd = TextUtils.isEmpty(passwordInput.getText().toString());
        boolean nullCode = TextUtils.isEmpty(identifyCodeInput.getText().toString());
        registerButton.setEnabled(!nullAccount && !nullPwd && !nullCode);
    }

    @Override
    public String getTitle() {
        return "账号注册";
    }

    /**
     * Returns true, after showing the protocol tip, only when the checkbox exists and is
     * unchecked; callers treat true as "stop".
     */
    public boolean checkProtocolAgreed() {
        if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
            ProtocolHelper.showProtocolTip(context, protocolCheckBox);
            return true;
        }
        return false;
    }
}
