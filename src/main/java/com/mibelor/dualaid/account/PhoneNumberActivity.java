/*
 * Runs a two-step password recovery screen: the user enters a phone number and requests an SMS
 * verification code, then types a new password twice and sends it to the server. parseMsgData
 * saves the code returned for the request in the "MSG_INDENTIFY_CODE" preferences, keyed by phone
 * number, along with a timestamp. verifyCode checks the typed code against that saved copy on the
 * device and, on a match, swaps the first-step layout for the second. submitNewPassword validates
 * both passwords, builds a JSON body with device and channel data, encrypts it with AES and posts
 * it; parseResetResult then stores the phone and password in "USERINFO" and finishes with result
 * 1. A main-looper Handler runs the resend countdown, and onClick routes taps by the index each
 * view was bound with in initViews.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import device.DeviceInfo;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.uuu.info.DAI;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceHelper;

import com.galtenor.kxqp.util.ResourceUtil2;
import skin.SkinUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "GetBackPwdActivity";
    public ImageView backButton;
    public ImageView switchPwdButton;
    public ImageView clearNumberButton;
    public ImageView clearCodeButton;
    public ImageView clearNewPwdButton;
    public ImageView clearSurePwdButton;
    public LinearLayout firstStepLayout;
    public LinearLayout secondStepLayout;
    public EditText phoneEdit;
    public EditText codeEdit;
    public TextView getCodeText;
    public TextView timeDownText;
    public TextView nextStepText;
    public EditText newPwdEdit;
    public EditText surePwdEdit;
    public TextView finishText;
    /**
     * Phone number from the "phone_number" intent extra. When it is non-empty it is written into
     * phoneEdit and the phone-field text watcher is never installed, so only the code-field
     * watcher updates the next-step button after that.
     */
    public String phoneNumberExtra;

    /**
     * Seconds left before the "get code" link returns. sendIdentifyCode sets it to 60, and each
     * message 100 reduces it by one.
     */
    public int countDown;
    /**
     * Bound to the main looper so it can update views. Each message 100 lowers countDown, redraws
     * the label and posts the next tick 1000 ms later. Starting from 60, the labels read 59 down
     * to 0, and one more tick then finds 0 and restores the link, so the wait is about 61 seconds.
     */
    public Handler countDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (getCodeText != null && timeDownText != null) {
                    if (countDown > 0) {
                        countDown--;
                        String agaInfo = ResourceHelper.getString(context, R.string.user_get_indentify_code_again);
                        timeDownText.setText(countDown + agaInfo);
                        // Clearing pending ticks before posting keeps at most one tick queued, so
                        // a second send cannot make the countdown run twice as fast.
                        countDownHandler.removeMessages(100);
                        countDownHandler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        getCodeText.setVisibility(View.VISIBLE);
                        timeDownText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Holds "MSG_CODE_<phone>" and "MSG_TIME_<phone>" entries. parseMsgData writes them and
     * verifyCode reads them, both using the trimmed phone field text as the suffix.
     */
    public SharedPreferences msgPrefs;
    /**
     * "USERINFO" preferences, read and written through SpUserStore for the stored phone number and
     * password.
     */
    public SharedPreferences userPrefs;
    public View rootView;
    public Context context;
    /**
     * Flipped by every tap on the switch button (tag 4). When true, newPwdEdit uses
     * HideReturnsTransformationMethod and the eye_open icon is shown.
     */
    public boolean isPwdHidden = false;
    /**
     * Untrimmed phone field text captured when the code matched. It is stored in userPrefs only
     * after a successful reset.
     */
    public String verifiedPhone;
    public boolean isResetPassword;
    /**
     * Trimmed number returned by validatePhone on the most recent verifyCode call. It is the
     * phoneNum sent in the reset request, not the live field text.
     */
    public String validPhone;

    /**
     * Treats the keyboard Go action on the code field like tapping next step. It returns true only
     * for IME_ACTION_GO, so other actions keep their default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            verifyCode();
            return true;
        }
        return false;
    }

    private void clearPhone(View v) {
        phoneEdit.setText("");
    }

    private void clearCode(View v) {
        codeEdit.setText("");
    }

    private void clearNewPwd(View v) {
        newPwdEdit.setText("");
    }

    private void clearSurePwd(View v) {
        surePwdEdit.setText("");
    }

    /**
     * The order of checks matters. validatePhone shows its own toasts and returns empty on
     * failure, then the code field must be non-empty, then the saved code and time are read under
     * keys built from the current trimmed phone text.
     */
    public final void verifyCode() {
        validPhone = validatePhone(IdentifyCodeSender.getInstance());
        if (TextUtils.isEmpty(validPhone)) {
            return;
        } else if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            String inputIdentify = ResourceHelper.getString(context, R.string.user_input_indentify_code);
            ToastHelper.showToastText(context, inputIdentify);
            return;
        }
        String inputCode = codeEdit.getText().toString().trim();
        String phoneCode = msgPrefs.getString("MSG_CODE_" + phoneEdit.getText().toString().trim(), "");
        long msgTime = msgPrefs.getLong("MSG_TIME_" + phoneEdit.getText().toString().trim(), 0);
        long currTime = System.currentTimeMillis();
        // Elapsed whole minutes, truncated by integer division. At 30.9 minutes this gives 30,
        // which is still accepted; at 31.2 minutes it gives 31, which is expired.
        int diffTime = (int) ((currTime - msgTime) / 60000);
        LogUtil.debug(TAG, "diffTime = " + diffTime);
        // A msgTime of 0 means no code was saved for this number, so the expiry check is skipped.
        // The comparison with the default "" then fails because the typed code is non-empty, and
        // the error toast is shown.
        if (diffTime > 30 && msgTime != 0) {
            String codeDied = ResourceHelper.getString(context, R.string.user_get_code_has_died);
            ToastHelper.showToastText(context, codeDied);
            return;
        } else if (!TextUtils.equals(inputCode, phoneCode)) {
            String codeError = ResourceHelper.getString(context, R.string.user_get_code_error);
            ToastHelper.showToastText(context, codeError);
            return;
        } else if (firstStepLayout != null && secondStepLayout != null) {
            verifiedPhone = phoneEdit.getText().toString();
            firstStepLayout.setVisibility(View.GONE);
            secondStepLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 校验手机号码
     */
    public final String validatePhone(IdentifyCodeSender sender) {
        // Returns the trimmed number, or null on the first failing check in this order: missing
        // view (logged only), empty text, number format from sender.isPhoneNumber, then no
        // network. Each failure except the first shows its own toast.
        if (phoneEdit == null) {
            LogUtil.debug(TAG, "获取不到控件");
            return null;
        }
        String phoneNumber = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            String inputHint = ResourceHelper.getString(context, R.string.user_input_phone_number);
            ToastHelper.showToastText(context, inputHint);
            return null;
        } else if (!sender.isPhoneNumber(phoneNumber)) {
            String inputLegalPhone = ResourceHelper.getString(context, R.string.user_input_legal_phone_number);
            ToastHelper.showToastText(context, inputLegalPhone);
            return null;
        }
        GameUtil.getInstance();
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            String networkUnable = ResourceHelper.getString(context, R.string.network_unavailable);
            ToastHelper.showToastText(context, networkUnable);
            return null;
        }
        return phoneNumber;
    }

    /**
     * A top-level status of "1" means the server handled the request, and flag picks the outcome:
     * "1" reset done, "2" number not bound, "3" reset sample, anything else a server error.
     * optString returns "" for missing keys, so a reply without status falls to the server-error
     * toast. A non-empty server msg replaces the local hint text.
     */
    public final void parseResetResult(String response, String password) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            String status = jsonObj.optString("status");
            String flag = jsonObj.optString("flag");
            String msg = jsonObj.optString("msg");
            LogUtil.debug(TAG, "status = " + status + ", " + "flag = " + flag + ", " + "msg = " + msg);
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    ToastHelper.showToastById(context, R.string.user_pwd_success_reset);
                    // Saves the verified phone and the new password, then returns result 1 to the
                    // caller before closing with the slide-out animation.
                    SpUserStore.getInstance().putString(userPrefs, CommonData.USER_PHONENUMBER, verifiedPhone);
                    SpUserStore.getInstance().putString(userPrefs, "USER_P002", password);
                    setResult(1);
                    finishPage();
                } else if (TextUtils.equals(flag, "2")) {
                    String hintMsg = ResourceHelper.getString(context, R.string.user_phone_num_un_bound);
                    ToastHelper.showToastText(context, TextUtils.isEmpty(msg) ? hintMsg : msg);
                } else if (TextUtils.equals(flag, "3")) {
                    String hintMsg = ResourceHelper.getString(context, R.string.user_pwd_reset_sample);
                    ToastHelper.showToastText(context, TextUtils.isEmpty(msg) ? hintMsg : msg);
                } else {
                    String hintMsg = ResourceHelper.getString(context, R.string.server_exception);
                    ToastHelper.showToastText(context, TextUtils.isEmpty(msg) ? hintMsg : msg);
                }
            } else {
                String serverError = ResourceHelper.getString(context, R.string.server_exception);
                ToastHelper.showToastText(context, serverError);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "exception = " + e.getMessage());
            String serverError = ResourceHelper.getString(context, R.string.server_exception);
            ToastHelper.showToastText(context, serverError);
        }
    }

    /**
     * Checks run in this order, and the first failure shows its own toast and stops: new password
     * empty, repeat empty, either length outside 8 to 20, character rules from isValidPassword,
     * mismatch, no network. For example, a 7-character entry stops at the length toast before the
     * character rules are checked.
     */
    public final void submitNewPassword() {
        String newPassword = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            String setHint = ResourceHelper.getString(context, R.string.please_set_password);
            ToastHelper.showToastText(context, setHint);
            return;
        }
        String surePassword = surePwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(surePassword)) {
            String sureHint = ResourceHelper.getString(context, R.string.please_repeat_password);
            ToastHelper.showToastText(context, sureHint);
            return;
        } else if (TextUtils.isEmpty(newPassword) || newPassword.length() < 8 || newPassword.length() > 20 ||
                TextUtils.isEmpty(surePassword) || surePassword.length() < 8 || surePassword.length() > 20) {
            String pwdLengthHint = ResourceHelper.getString(context, R.string.account_password_length);
            ToastHelper.showToastText(context, pwdLengthHint);
            return;
        }
        IdentifyCodeSender sender = IdentifyCodeSender.getInstance();
        if (!sender.isValidPassword(newPassword) || !sender.isValidPassword(surePassword)) {
            String groupHint = ResourceHelper.getString(context, R.string.password_group);
            ToastHelper.showToastText(context, groupHint);
            return;
        } else if (!TextUtils.equals(newPassword, surePassword)) {
            String likeHint = ResourceHelper.getString(context, R.string.two_unlike);
            ToastHelper.showToastText(context, likeHint);
            return;
        }
        GameUtil.getInstance();
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            String networkUnable = ResourceHelper.getString(context, R.string.network_unavailable);
            ToastHelper.showToastText(context, networkUnable);
            return;
        }
        // The dialog is shown before the request starts and dismissed in both callbacks, so every
        // request path closes it.
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        loadingDialog.show(R.string.user_pwd_resetting);
        // Uses validPhone from the last verifyCode pass rather than the current field text.
        String params = buildResetParams(validPhone, newPassword);
        String encParams = AES.encrypt(params);
        HttpClient.getInstance().post(CommonData.GETBACKPWD_URL, encParams, new HttpClient.HttpCallback() {
            @Override
            public void onFailed(String e) {
                loadingDialog.dismiss();
                LogUtil.debug(TAG, "onFailed = " + e);
                String serverError = ResourceHelper.getString(context, R.string.server_exception);
                ToastHelper.showToastText(context, serverError);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.debug(TAG, "response = " + response);
                loadingDialog.dismiss();
                // An empty body is treated the same as a failed request; only non-empty replies
                // reach parseResetResult.
                if (!TextUtils.isEmpty(response)) {
                    parseResetResult(response, newPassword);
                } else {
                    LogUtil.debug(TAG, "response is empty");
                    String serverError = ResourceHelper.getString(context, R.string.server_exception);
                    ToastHelper.showToastText(context, serverError);
                }
            }
        });
    }

    /**
     * Shared exit path for the back button, onBackPressed and a successful reset. The exit
     * animation is set right after finish so the page slides out to the right.
     */
    public final void finishPage() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Builds the plain JSON body that submitNewPassword encrypts. Besides phone and password, it
     * adds the device id, package name, model, screen size, component, main and OTA versions, and
     * channel ids, plus a fixed grade of 1. If any step throws, null is returned.
     */
    public final String buildResetParams(String phoneNumber, String newPwd) {
        String params = null;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("phoneNum", phoneNumber);
            jsonObj.put("pwd", newPwd);

            GameUtil gameUtil = GameUtil.getInstance();
            String aid = PhoneInfoUser.getAid(context);
            String pkgName = context.getPackageName();
            String model = DeviceInfo.getModel();
            String screen = DeviceInfo.getScreenSize(context);
            int compVer = DAI.getCompVersion(context);
            int mainVer = DAI.getMainVersion(context);
            int otaVer = gameUtil.getOtaVersion();
            int chid = gameUtil.getChannelId();
            int subchid = gameUtil.getSubChannelId();

            jsonObj.put("aid", aid);
            jsonObj.put("pkgName", pkgName);
            jsonObj.put("model", model);
            jsonObj.put("screen", screen);
            jsonObj.put("compVer", compVer);
            jsonObj.put("mainVer", mainVer);
            jsonObj.put("otaVer", otaVer);
            jsonObj.put("chid", chid);
            jsonObj.put("subchid", subchid);
            jsonObj.put("grade", 1);
            params = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "excepiton = " + e.getMessage());
        }
        return params;
    }

    /**
     * Sends a code request for a number that passed validatePhone, passing 2 as the request type
     * to sendCode. The reply goes to parseMsgData, while an empty or failed reply shows the
     * failure toast.
     */
    public final void sendIdentifyCode() {
        IdentifyCodeSender sender = IdentifyCodeSender.getInstance();
        String phoneNumber = validatePhone(sender);
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        sender.sendCode(phoneNumber, 2, new IdentifyCodeSender.IdentifyCodeCallback() {
            @Override
            public void onResponse(String response) {
                LogUtil.debug(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    parseMsgData(response);
                } else {
                    String failedInfo = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                    ToastHelper.showToastText(context, failedInfo);
                    LogUtil.debug(TAG, "response is null");
                }
            }

            @Override
            public void onFailed(String e) {
                String failedInfo = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                LogUtil.debug(TAG, "msgFailed = " + e);
                ToastHelper.showToastText(context, failedInfo);
            }
        }, context);
        // The "code sent" toast and the countdown start right after sendCode is called, without
        // waiting for the reply. A failed request therefore still locks the link for the full
        // countdown.
        String hasSendHint = ResourceHelper.getString(context, R.string.user_get_code_has_send);
        ToastHelper.showToastText(context, hasSendHint);
        if (getCodeText != null && timeDownText != null) {
            getCodeText.setVisibility(View.GONE);
            timeDownText.setVisibility(View.VISIBLE);
            // Starts the countdown at 60 and shows the first label immediately; the handler takes
            // over one second later.
            countDown = 60;
            String agaInfo = ResourceHelper.getString(context, R.string.user_get_indentify_code_again);
            timeDownText.setText(countDown + agaInfo);
            countDownHandler.removeMessages(100);
            countDownHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    /**
     * Decrypts the reply with CommonData.AESKey. A decrypt failure leaves data null, and that case
     * is only logged, with no toast.
     */
    public final void parseMsgData(String response) {
        String data = null;
        try {
            data = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "exception = " + e.getMessage());
        }
        LogUtil.debug(TAG, "data = " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObj = new JSONObject(data);
                // status defaults to "0" and flag defaults to "0". So a reply with status "1" but
                // no flag takes the success path and looks for a code.
                String status = jsonObj.optString("status", "0");
                if (TextUtils.equals(status, "1")) {
                    String flag = jsonObj.optString("flag", "0");
                    String msg = jsonObj.optString("msg");
                    LogUtil.debug(TAG, "handleMsgData: " + flag + ", " + msg);
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObj.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // The key uses the phone field text at reply time. If the user edited
                            // the number while the request was pending, the code is saved under
                            // the new number.
                            msgPrefs.edit().putString("MSG_CODE_" + phoneEdit.getText().toString().trim(), code).apply();
                            long currTime = System.currentTimeMillis();
                            // This timestamp starts the 30-minute window that verifyCode enforces
                            // for this number.
                            msgPrefs.edit().putLong("MSG_TIME_" + phoneEdit.getText().toString().trim(), currTime).apply();
                        } else {
                            LogUtil.debug(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        String hintMsg = ResourceHelper.getString(context, R.string.user_get_code_reach_limit);
                        ToastHelper.showToastText(context, TextUtils.isEmpty(msg) ? hintMsg : msg);
                    } else if (TextUtils.equals(flag, "2")) {
                        String hintMsg = ResourceHelper.getString(context, R.string.user_phone_num_un_bound);
                        ToastHelper.showToastText(context, TextUtils.isEmpty(msg) ? hintMsg : msg);
                    } else {
                        // Flags other than 0, 1 and 2 are only logged and give the user no
                        // feedback.
                        LogUtil.debug(TAG, "暂无处理");
                    }
                } else {
                    String failedInfo = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                    ToastHelper.showToastText(context, failedInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.debug(TAG, "exception = " + e.getMessage());
            }
        } else {
            LogUtil.debug(TAG, "data is empty");
        }
    }

    /**
     * Uses the anchor view's window token to close the soft keyboard; a null anchor does nothing.
     */
    public final void hideKeyboard(View anchor) {
        if (anchor == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        }
    }

    /**
     * Views bound with finder.bindView get an index (0 back, 1 get code, 2 next step, 3 finish, 4
     * show password) that matches the cases in onClick. Light, white and plain themes switch the
     * back icon and title to dark colors.
     */
    public final void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        backButton = (ImageView) finder.bindView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        TextView title = findViewById(R.id.title);
        if (MJBManager.isLightTheme() || MJBManager.isWhiteTheme() || MJBManager.isPlainTheme()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
            title.setTextColor(getResources().getColor(R.color.color_333333));
        }

        firstStepLayout = findViewById(R.id.first_step);
        phoneEdit = findViewById(R.id.et_input_phone_number);
        // The phone watcher is added only when no number came in the intent, so a preset number
        // never toggles the clear button or next-step state through this watcher.
        if (TextUtils.isEmpty(phoneNumberExtra)) {
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the phone field also clears the code field, which in turn runs the
                    // code watcher.
                    if (TextUtils.isEmpty(s)) {
                        if (codeEdit != null) {
                            codeEdit.setText("");
                        }
                    }
                    int phoneLength = phoneEdit.getText().toString().trim().length();
                    int codeLength = codeEdit.getText().toString().trim().length();
                    // Next step is enabled only when the trimmed phone is exactly 11 characters
                    // and the trimmed code exactly 6. A 10-character phone with a 6-digit code
                    // stays disabled.
                    if (phoneLength == 11 && codeLength == 6) {
                        nextStepText.setEnabled(true);
                    } else {
                        nextStepText.setEnabled(false);
                    }
                    nextStepText.setTextColor(ResourceHelper.getColor(context, nextStepText.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                    // The null check matters because in reset-password mode phoneEdit.setText runs
                    // this watcher before clearNumberButton is assigned.
                    if (clearNumberButton != null) {
                        clearNumberButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else {
            phoneEdit.setText(phoneNumberExtra);
        }

        codeEdit = findViewById(R.id.et_input_identify_code);
        // Routes the code field's keyboard actions through onEditorAction, so Go runs verifyCode.
        codeEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> onEditorAction(v, actionId, event));
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int phoneLength = phoneEdit.getText().toString().trim().length();
                int codeLength = codeEdit.getText().toString().trim().length();
                // Applies the same 11-and-6 rule as the phone watcher, so typing in either field
                // updates the button.
                if (phoneLength == 11 && codeLength == 6) {
                    nextStepText.setEnabled(true);
                } else {
                    nextStepText.setEnabled(false);
                }
                nextStepText.setTextColor(ResourceHelper.getColor(context, nextStepText.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                // Uses the untrimmed length, so a code made only of spaces still shows the clear
                // button.
                clearCodeButton.setVisibility(codeEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        getCodeText = (TextView) finder.bindView(rootView, R.id.tv_get_indentify_code, 1);
        getCodeText.setOnClickListener(this);
        timeDownText = findViewById(R.id.tv_time_down);
        nextStepText = (TextView) finder.bindView(rootView, R.id.tv_next_step, 2);
        SkinUtil.setBgDrawable(nextStepText, ResourceUtil2.getDrawable(context, "user_button_bg_selector"), "tv_next_step");
        // Next step starts disabled with the grey text color until both field watchers see valid
        // lengths.
        nextStepText.setEnabled(false);
        nextStepText.setTextColor(ResourceHelper.getColor(context, nextStepText.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        nextStepText.setOnClickListener(this);

        secondStepLayout = findViewById(R.id.second_step);
        newPwdEdit = findViewById(R.id.et_set_new_pwd);
        surePwdEdit = findViewById(R.id.et_sure_new_pwd);
        newPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input longer than 20 characters is cut to its first 20 and the cursor moved to
                // the end. Pasting 25 characters keeps 20. setText runs this watcher again, but
                // with 20 characters the branch is skipped, so it does not loop.
                if (s.length() > 20) {
                    String maxLength = ResourceHelper.getString(context, R.string.account_password_length);
                    ToastHelper.showToastText(context, maxLength);
                    newPwdEdit.setText(s.subSequence(0, 20));
                    newPwdEdit.setSelection(20);
                }
                Editable first = newPwdEdit.getText();
                // Emptying the new password also clears the repeat field, which then disables
                // finish through its own watcher.
                if (TextUtils.isEmpty(first)) {
                    if (surePwdEdit != null) {
                        surePwdEdit.setText("");
                    }
                }
                // Finish is enabled only when both trimmed passwords are non-empty and equal.
                // Length and character rules are checked later in submitNewPassword.
                if (!TextUtils.isEmpty(first) && newPwdEdit.getText().toString().trim().equals(surePwdEdit.getText().toString().trim())) {
                    finishText.setEnabled(true);
                } else {
                    finishText.setEnabled(false);
                }
                finishText.setTextColor(ResourceHelper.getColor(context, finishText.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearNewPwdButton.setVisibility(TextUtils.isEmpty(first) ? View.GONE : View.VISIBLE);
            }
        });
        surePwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the newPwdEdit rule from the repeat side, so the button follows edits to
                // either field.
                if (!TextUtils.isEmpty(s) && newPwdEdit.getText().toString().trim().equals(surePwdEdit.getText().toString().trim())) {
                    finishText.setEnabled(true);
                } else {
                    finishText.setEnabled(false);
                }
                finishText.setTextColor(ResourceHelper.getColor(context, finishText.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearSurePwdButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        finishText = (TextView) finder.bindView(rootView, R.id.tv_finish, 3);
        SkinUtil.setBgDrawable(finishText, ResourceUtil2.getDrawable(context, "user_button_bg_selector"), "mTv_finish");
        finishText.setEnabled(false);
        finishText.setTextColor(ResourceHelper.getColor(context, !finishText.isEnabled() ? R.color.image_item_text_color : R.color.app_title_white));
        finishText.setOnClickListener(this);
        // Reset mode changes the title, fills and locks the phone field with the stored number,
        // and moves focus to the code field.
        if (isResetPassword) {
            title.setText(R.string.user_info_reset_password);
            String oldPhone = SpUserStore.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            phoneEdit.setText(oldPhone);
            phoneEdit.setEnabled(false);
            codeEdit.setFocusable(true);
            codeEdit.requestFocus();
            codeEdit.setSelection(0);
        }

        clearNumberButton = findViewById(R.id.iv_clear_number);
        clearNumberButton.setOnClickListener((View v) -> clearPhone(v));
        // Each clear button starts hidden or shown to match its field's current text, because the
        // watchers only react to later changes.
        clearNumberButton.setVisibility(phoneEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearCodeButton = findViewById(R.id.iv_clear_code);
        clearCodeButton.setOnClickListener((View v) -> clearCode(v));
        clearCodeButton.setVisibility(codeEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearNewPwdButton = findViewById(R.id.iv_clear_set_new_pwd);
        clearNewPwdButton.setOnClickListener((View v) -> clearNewPwd(v));
        clearNewPwdButton.setVisibility(newPwdEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearSurePwdButton = findViewById(R.id.iv_clear_sure_new_pwd);
        clearSurePwdButton.setOnClickListener((View v) -> clearSurePwd(v));
        clearSurePwdButton.setVisibility(surePwdEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        switchPwdButton = (ImageView) finder.bindView(rootView, R.id.iv_switch, 4);
        switchPwdButton.setOnClickListener(this);

        // The "editable" extra defaults to true. When it is false, the phone field is locked and
        // its clear button and underline are hidden, even if a watcher later changes them.
        boolean editable = getIntent().getBooleanExtra("editable", true);
        if (!editable) {
            phoneEdit.setEnabled(false);
            phoneEdit.setFocusable(false);
            clearNumberButton.setVisibility(View.GONE);
            findViewById(R.id.phone_number_underline).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same exit animation as the back button.
        finishPage();
    }

    @Override
    public void onClick(View v) {
        // The view's tag is parsed as an int, so every view using this listener must carry a
        // numeric tag.
        int viewIndex = Integer.parseInt(v.getTag().toString());
        switch (viewIndex) {
            case 0:
                hideKeyboard(backButton);
                finishPage();
                break;
            // Requests a code, then moves focus to the code field so the user can type it at once.
            case 1:
                sendIdentifyCode();
                if (codeEdit != null) {
                    codeEdit.setFocusable(true);
                    codeEdit.requestFocus();
                }
                break;
            case 2:
                verifyCode();
                break;
            // The keyboard is hidden right after submitNewPassword returns. The network reply
            // arrives later through the HttpClient callback.
            case 3:
                submitNewPassword();
                hideKeyboard(finishText);
                break;
            case 4:
                if (newPwdEdit != null) {
                    // Each tap toggles between plain text and masked text, then redraws the field.
                    if (!isPwdHidden) {
                        newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    isPwdHidden = !isPwdHidden;
                    newPwdEdit.postInvalidate();
                    Editable content = newPwdEdit.getText();
                    // Changing the transformation can move the cursor, so it is placed back at the
                    // end of the text.
                    if (content instanceof Spannable) {
                        Spannable text = content;
                        Selection.setSelection(text, text.length());
                    }
                }
                // The icon follows the new state: eye_open while plain text is shown, eye_close
                // while masked.
                switchPwdButton.setImageDrawable(context.getResources()
                        .getDrawable(isPwdHidden ? R.drawable.eye_open : R.drawable.eye_close));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Logs a page-open event with this screen's page name before any setup.
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name",
                "onCreate").apply("da_ui_activity_event");
        userPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", MODE_PRIVATE);
        // The layout is inflated by resource name. If that returns null, no content view is set
        // and initViews never runs, so the screen stays empty and no view fields are assigned.
        rootView = ResourceUtil2.inflateLayout(context, "activity_get_back_pwd");
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        phoneNumberExtra = getIntent().getStringExtra("phone_number");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all pending ticks stops the countdown from touching views after the activity is
        // destroyed.
        countDownHandler.removeCallbacksAndMessages(null);
    }

    @NonNull
    @Override
    public String getPageName() {
        // Page name sent with the page-open event in onCreate.
        return "忘记密码";
    }
}
