/*
 * Lets the user bind or change the phone number on their account through an SMS verification code.
 * Tapping the get-code button validates the number, asks IdentifyCodeSender for a code and starts
 * a 60-second resend countdown on the main-thread handler. The decrypted reply stores the code and
 * its send time in the "MSG_INDENTIFY_CODE" preferences, keyed by the phone number. Tapping bind
 * checks the typed code against that stored entry and its 30-minute age, then posts an
 * AES-encrypted JSON body. On success the new number is written into "USERINFO" and the screen
 * closes.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceHelper;

import device.DeviceUtil;

import com.galtenor.kxqp.util.ResourceUtil2;
import skin.SkinUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundPhoneNumActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "BoundPhoneNumActivity";
    private View rootView;
    private Context context;
    private ImageView backButton;
    private EditText phoneInput;
    private EditText codeInput;
    private ImageView clearPhoneButton, clearCodeButton;
    private TextView getCodeButton, boundButton, countdownText;
    /**
     * Seconds left before the code can be requested again; requestIdentifyCode sets it to 60 and
     * message 100 counts it down.
     */
    private int countdown;

    /**
     * Number passed in the "phone_num" extra; sent to sendCode and, when no user id is stored,
     * sent as originalPhoneNum in the bind request.
     */
    private String originalPhone;
    /**
     * Number the last successful code request was made for. handleMsgData uses it to build the
     * preference keys, so the code is saved under the number it was sent to, even if the input
     * changed meanwhile.
     */
    private String requestedPhone;
    /**
     * userInfoPrefs holds the account fields updated after a successful bind; codePrefs holds the
     * "MSG_CODE_<phone>" and "MSG_TIME_<phone>" pairs checked by submitBind.
     */
    private SharedPreferences userInfoPrefs, codePrefs;

    /**
     * Runs on the main looper, so the countdown can touch views directly. Each message 100 is one
     * tick: 60 ticks count down to 0, and the next tick swaps the get-code button back in, about
     * 61 seconds after the request.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (getCodeButton != null && countdownText != null) {
                    if (countdown > 0) {
                        // 需要倒计时
                        countdown--;
                        String resendText = ResourceHelper.getString(context, R.string.user_get_indentify_code_again);
                        countdownText.setText(countdown + resendText);
                        // Dropping any pending tick before scheduling the next keeps a single
                        // chain running, so the countdown never speeds up.
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        userInfoPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        codePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        rootView = ResourceHelper.inflateLayout(context, R.layout.activity_bound_phone_num);
        originalPhone = getIntent().getStringExtra("phone_num");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown chain so no tick runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @NonNull
    @Override
    public String getPageName() {
        return "绑定手机号";
    }

    private void initViews() {
        // The integers 0, 1 and 2 given to find are the same values onClick switches on for back,
        // get-code and bind.
        ViewFinder finder = ViewFinder.from(context);
        backButton = (ImageView) finder.find(rootView, R.id.iv_back, 0);
        // Light, white and plain style variants get the dark back icon and a dark title color
        // instead of the defaults.
        if (MJBManager.isLightStyleVest() || MJBManager.isWhiteStyleVest() || MJBManager.isPlainStyleVest()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView tt = (TextView) findViewById(R.id.title);
        if (MJBManager.isLightStyleVest() || MJBManager.isWhiteStyleVest() || MJBManager.isPlainStyleVest()) {
            tt.setTextColor(ResourceHelper.getColor(context, R.color.color_333333));
        }

        backButton.setOnClickListener(this);
        phoneInput = findViewById(R.id.et_input_phone_number);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the phone field also clears the code field; the code watcher then runs
                // and keeps the bind button disabled.
                if (TextUtils.isEmpty(editable)) {
                    if (phoneInput != null) {
                        codeInput.setText("");
                    }
                }
                // Bind is enabled only for exactly 11 phone characters and 6 code characters after
                // trimming, e.g. "13800000000" with "123456"; a 5-digit code leaves it disabled.
                if (phoneInput.getText().toString().trim().length() == 11 &&
                        codeInput.getText().toString().trim().length() == 6) {
                    boundButton.setEnabled(true);
                } else {
                    boundButton.setEnabled(false);
                }
                // The button's text color follows its enabled state; the same expression is
                // repeated wherever the state changes.
                boundButton.setTextColor(ResourceHelper.getColor(context, boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearPhoneButton.setVisibility(phoneInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        codeInput = findViewById(R.id.et_input_identify_code);
        // Returning true for the GO action consumes it, so that key does nothing in the phone
        // field; other actions keep their default handling.
        phoneInput.setOnEditorActionListener((v, actionId, event) -> {
            if (isImeGoAction(actionId)) {
                return true;
            }
            return false;
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same enable rule as the phone watcher, so the button reflects both fields
                // whichever one changes.
                if (phoneInput.getText().toString().trim().length() == 11 &&
                        codeInput.getText().toString().trim().length() == 6) {
                    boundButton.setEnabled(true);
                } else {
                    boundButton.setEnabled(false);
                }
                boundButton.setTextColor(ResourceHelper.getColor(context, boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearCodeButton.setVisibility(codeInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        getCodeButton = (TextView) finder.find(rootView, R.id.tv_get_indentify_code, 1);
        getCodeButton.setOnClickListener(this);
        countdownText = findViewById(R.id.tv_time_down);
        boundButton = (TextView) finder.find(rootView, R.id.tv_bound_phone_num, 2);
        SkinUtil.setBgDrawable(boundButton, ResourceUtil2.getDrawable(context,"user_button_bg_selector"),"tv_bound_phone_num");
        boundButton.setOnClickListener(this);
        SkinUtil.setBgDrawable(boundButton, ResourceUtil2.getDrawable(context,"user_button_bg_selector"),"identify_bound_new");
        // Starts disabled until both watchers see an 11-character phone and a 6-character code.
        boundButton.setEnabled(false);
        boundButton.setTextColor(ResourceHelper.getColor(context, boundButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        clearPhoneButton = findViewById(R.id.iv_clear_number);
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
            }
        });
        clearPhoneButton.setVisibility(phoneInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearCodeButton = findViewById(R.id.iv_clear_code);
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeInput.setText("");
            }
        });
        clearCodeButton.setVisibility(codeInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
    }

    //判断键盘是否为软键盘的“前往”/“GO”键
    private static boolean isImeGoAction(int actionId) {
        return actionId == EditorInfo.IME_ACTION_GO;
    }

    @Override
    public void onClick(View view) {
        // Every view that uses this listener must carry a tag that parses as an int. A null tag
        // throws NullPointerException and a non-numeric tag throws NumberFormatException.
        int i = Integer.parseInt(view.getTag().toString());
        switch (i) {
            case 0:
                hideKeyboard(backButton);
                finish();
                break;
            case 1:
                requestIdentifyCode();
                break;
            case 2:
                submitBind();
                // The keyboard is hidden after submitBind returns, whether it stopped on a
                // validation toast or started the request.
                hideKeyboard(boundButton);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: network, empty phone, phone format, empty code, code age, code match.
     * The first failure shows one toast and returns before the loading dialog appears.
     */
    private void submitBind() {
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            String networkError = ResourceHelper.getString(context, R.string.network_unavailable);
            ToastHelper.showToastText(context, networkError);
            return;
        }
        String phoneNum = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            String tips = ResourceHelper.getString(context, R.string.user_input_phone_number);
            ToastHelper.showToastText(context, tips);
            return;
        }
        if (!IdentifyCodeSender.getInstance().isValidPhone(phoneNum)) {
            //Phone Number is illegal.
            String tips = ResourceHelper.getString(context, R.string.user_input_legal_phone_number);
            ToastHelper.showToastText(context, tips);
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            String tips = ResourceHelper.getString(context, R.string.user_input_indentify_code);
            ToastHelper.showToastText(context, tips);
            return;
        }
        String inputCode = codeInput.getText().toString().trim();
        // Both lookups use the number currently typed. If it differs from the one the code was
        // sent to, the cached code is "" and the match below fails.
        String cachedCode = codePrefs.getString("MSG_CODE_" + phoneInput.getText().toString().trim(), "");
        long timeCache = codePrefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);
        // Age in whole minutes, truncated. For example, 31 minutes 10 seconds gives 1,870,000 /
        // 60,000 = 31, which is expired; 30 minutes 59 seconds gives 30, which is still accepted.
        int diffTime = (int) ((System.currentTimeMillis() - timeCache) / (1000 * 60));
        LogUtil.d(TAG, "diffTime = " + diffTime);
        if (diffTime > 30) {
            // A time of 0 means no code was stored for this number. The expiry toast is skipped,
            // and the comparison below rejects the input because the cached code is "" while the
            // input is non-empty.
            if (timeCache != 0) {
                String tips = ResourceHelper.getString(context, R.string.user_get_code_has_died);
                ToastHelper.showToastText(context, tips);
                return;
            }
        }
        if (!TextUtils.equals(inputCode, cachedCode)) {
            String tips = ResourceHelper.getString(context, R.string.user_get_code_error);
            ToastHelper.showToastText(context, tips);
            return;
        }
        // The dialog is shown before the body is built and is dismissed in both HTTP callbacks.
        LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.show(context);
        dialog.setMessage(R.string.user_bounding);
        // Null when there is no user id and no original number, or when JSON building throws;
        // either case leads to the userinfo_error toast.
        String reqData = buildBindRequestBody(phoneNum);
        if (!TextUtils.isEmpty(reqData)) {
            // Only the AES-encrypted form of the JSON body is posted to
            // CommonData.BOUND_PHONE_URL.
            String encData = AES.encrypt(reqData);
            HttpClient.getInstance().post(CommonData.BOUND_PHONE_URL, encData, new HttpClient.HttpCallback() {
                @Override
                public void onFailed(String msgFailed) {
                    dialog.dismiss();
                    LogUtil.d(TAG, "onFailed = " + msgFailed);
                    String errorTips = ResourceHelper.getString(context, R.string.server_exception);
                    ToastHelper.showToastText(context, errorTips);
                }

                @Override
                public void onSuccess(String msgData) {
                    dialog.dismiss();
                    if (TextUtils.isEmpty(msgData)) {
                        LogUtil.d(TAG, "response is empty");
                        String errorTips = ResourceHelper.getString(context, R.string.server_exception);
                        ToastHelper.showToastText(context, errorTips);
                        return;
                    }
                    // Passes the number captured when bind was tapped, not the field's current
                    // text, so the stored number matches what the server bound.
                    checkBoundResult(phoneNum, msgData);
                }
            });
        } else {
            LogUtil.d(TAG, "data is empty");
            String errorTips = ResourceHelper.getString(context, R.string.userinfo_error);
            ToastHelper.showToastText(context, errorTips);
        }
    }

    /**
     * Parses the plain JSON reply. Status "1" with flag "1" means bound, "2" means the number
     * belongs to another account and "3" means the bind failed; anything else is a server
     * exception. A non-empty server msg replaces the local message in each case except the
     * unknown-flag branch.
     */
    private void checkBoundResult(String phoneNum, String msgData) {
        try {
            LogUtil.d(TAG, "checkBoundResult: " + msgData);
            JSONObject jsonObject = new JSONObject(msgData);
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");
            String msg = jsonObject.optString("msg");
            LogUtil.d(TAG, "checkBoundResult: status = " + status + ", flag = " + flag + ", msg = " + msg);
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    //绑定成功，本地更新手机号码
                    String tips = ResourceHelper.getString(context, R.string.user_bound_success);
                    if (TextUtils.isEmpty(msg)) {
                        ToastHelper.showToastText(context, tips);
                    } else {
                        ToastHelper.showToastText(context, msg);
                    }
                    // The bound number becomes both the stored phone number and USER_NAME.
                    SpUserStore.getInstance().putString(userInfoPrefs, CommonData.USER_PHONENUMBER, phoneNum);
                    SpUserStore.getInstance().putString(userInfoPrefs, "USER_NAME", phoneNum);
                    // Only the success branch closes the screen; every other outcome stays here so
                    // the user can retry.
                    finish();
                } else if (TextUtils.equals(flag, "2")) {
                    String tips = ResourceHelper.getString(context, R.string.user_phone_has_bound_other);
                    if (TextUtils.isEmpty(msg)) {
                        ToastHelper.showToastText(context, tips);
                    } else {
                        ToastHelper.showToastText(context, msg);
                    }
                } else if (TextUtils.equals(flag, "3")) {
                    String tips = ResourceHelper.getString(context, R.string.user_phone_num_bound_failed);
                    if (TextUtils.isEmpty(msg)) {
                        ToastHelper.showToastText(context, tips);
                    } else {
                        ToastHelper.showToastText(context, msg);
                    }
                } else {
                    String tips = ResourceHelper.getString(context, R.string.server_exception);
                    ToastHelper.showToastText(context, tips);
                }
            } else {
                String tips = ResourceHelper.getString(context, R.string.server_exception);
                if (TextUtils.isEmpty(msg)) {
                    ToastHelper.showToastText(context, tips);
                } else {
                    ToastHelper.showToastText(context, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "checkBoundResult: exception = " + e.getMessage());
            String tips = ResourceHelper.getString(context, R.string.server_exception);
            ToastHelper.showToastText(context, tips);
        }
    }

    /**
     * Gathers channel, package and device values into the holder, then copies them into a flat
     * JSON object. The object always carries phoneNum and either rid or originalPhoneNum.
     */
    private String buildBindRequestBody(String phoneNum) {
        ComponentHolder holder = new ComponentHolder();
        holder.primary = new AppInfo2();
        holder.secondary = new DeviceInfo();
        holder.tertiary = new RequestExtra();
        GameUtil gameUtil = GameUtil.getInstance();
        holder.primary.mainChannel = gameUtil.getApkMainCh();
        holder.primary.subChannel = gameUtil.getApkSubCh();
        holder.primary.packageName = getPackageName();
        holder.secondary.androidId = PhoneInfoUser.getAndroidId(context);
        holder.secondary.androidVersion = DeviceUtil.getAndroidVersion();
        holder.secondary.sdkVersion = DeviceUtil.getSdkVersion();
        holder.secondary.model = DeviceUtil.getModel();
        holder.secondary.screenSize = DeviceUtil.getScreenSize(context);
        holder.secondary.netType = DeviceUtil.getNetType(context);
        holder.secondary.memTotal = gameUtil.getTotalMemory();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNum", phoneNum);
            // A stored user id identifies the account as rid. With id 0 the original number
            // identifies it instead, and with neither the method returns null.
            int userId = SpUserStore.getInstance().getInt(userInfoPrefs, "USER_ID");//用户Id，为0时改传原号码
            if (userId != 0) {
                jsonObject.put("rid", userId);
            } else {
                LogUtil.d(TAG, "userId = " + userId);
                if (!TextUtils.isEmpty(originalPhone)) {
                    jsonObject.put("originalPhoneNum", originalPhone);//原号码表示要更换的手机号码。
                } else {
                    return null;
                }
            }
            jsonObject.put("chid", holder.primary.mainChannel);
            jsonObject.put("subchid", holder.primary.subChannel);
            jsonObject.put("pkgName", holder.primary.packageName);
            jsonObject.put("aid", holder.secondary.androidId);
            jsonObject.put("andVer", holder.secondary.androidVersion);
            jsonObject.put("sdkVer", holder.secondary.sdkVersion);
            jsonObject.put("model", holder.secondary.model);
            jsonObject.put("screen", holder.secondary.screenSize);
            jsonObject.put("netType", holder.secondary.netType);
            jsonObject.put("memInfo", holder.secondary.memTotal);
            // Constant value sent with every bind request.
            jsonObject.put("grade", 1);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "excepiton = " + e.getMessage());
            return null;
        }
    }

    /**
     * Validation failures toast and return before anything is sent. After sendCode is called, the
     * "sent" toast and countdown start without depending on which callback fires.
     */
    private void requestIdentifyCode() {
        IdentifyCodeSender identifyCodeSender = IdentifyCodeSender.getInstance();
        String phoneNum = validatePhoneNumber(identifyCodeSender);
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        // The 3 and originalPhone go straight to IdentifyCodeSender; this class gives the 3 no
        // further meaning.
        identifyCodeSender.sendCode(phoneNum, originalPhone, 3, new IdentifyCodeSender.IdentifyCodeCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    // Recorded only on a non-empty reply, just before handleMsgData, which uses it
                    // to key the stored code.
                    requestedPhone = phoneNum;
                    handleMsgData(response);
                } else {
                    String tips = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                    ToastHelper.showToastText(context, tips);
                    LogUtil.d(TAG, "response is null");
                }
            }

            @Override
            public void onFailed(String msgFailed) {
                String tips = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                LogUtil.d(TAG, "msgFailed = " + msgFailed);
                ToastHelper.showToastText(context, tips);
            }
        }, context);
        String sendTips = ResourceHelper.getString(context, R.string.user_get_code_has_send);
        ToastHelper.showToastText(context, sendTips);
        if (getCodeButton != null && countdownText != null) {
            getCodeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            // Reset to 60 on every request; the first tick a second later shows 59.
            countdown = 60;
            String resendText = ResourceHelper.getString(context, R.string.user_get_indentify_code_again);
            countdownText.setText(countdown + resendText);
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    /**
     * Decrypts the code reply with CommonData.AESKey and acts on its JSON. Status "1" with flag
     * "0" stores the code, flag "1" reports the request limit and flag "2" reports that the number
     * is bound elsewhere. Other flags are only logged, and other statuses toast a failure.
     */
    private void handleMsgData(String msgData) {
        String data = null;
        try {
            // A decryption exception leaves data null, which falls through to the "data is empty"
            // log with no toast.
            data = PU.decrypt(msgData, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "exception = " + e.getMessage());
        }
        // the decrypted data carries the identify code, so only its length is logged
        LogUtil.d(TAG, "data length = " + (data == null ? 0 : data.length()));
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing status defaults to "0" and is treated as a failed request.
                String status = jsonObject.optString("status", "0");
                if (TextUtils.equals(status, "1")) {
                    String flag = jsonObject.optString("flag", "0");
                    String msg = jsonObject.optString("msg");
                    LogUtil.d(TAG, "handleMsgData: " + flag + " " + msg);
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // Code and time go in two separate edits. submitBind reads them back
                            // as a pair, and the time drives the 30-minute limit.
                            codePrefs.edit().putString("MSG_CODE_" + requestedPhone, code).apply();
                            codePrefs.edit().putLong("MSG_TIME_" + requestedPhone, System.currentTimeMillis()).apply();
                        } else {
                            LogUtil.d(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        String tips = ResourceHelper.getString(context, R.string.user_get_code_reach_limit);
                        if (TextUtils.isEmpty(msg)) {
                            ToastHelper.showToastText(context, tips);
                        } else {
                            ToastHelper.showToastText(context, msg);
                        }
                    } else if (TextUtils.equals(flag, "2")) {
                        String tips = ResourceHelper.getString(context, R.string.user_phone_has_bound_other);
                        if (TextUtils.isEmpty(msg)) {
                            ToastHelper.showToastText(context, tips);
                        } else {
                            ToastHelper.showToastText(context, msg);
                        }
                    } else {
                        LogUtil.d(TAG, "暂无处理");
                    }
                } else {
                    String tips = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                    ToastHelper.showToastText(context, tips);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.d(TAG, "exception = " + e.getMessage());
            }
        } else {
            LogUtil.d(TAG, "data is empty");
        }
    }

    /**
     * Returns the trimmed number or null. Checks run empty, format, then network, so a typo is
     * reported even when offline; submitBind checks the network first.
     */
    private String validatePhoneNumber(IdentifyCodeSender identifyCodeSender) {
        if (phoneInput != null) {
            String phoneNum = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)) {
                String tips = ResourceHelper.getString(context, R.string.user_input_phone_number);
                ToastHelper.showToastText(context, tips);
                return null;
            }
            if (!identifyCodeSender.isValidPhone(phoneNum)) {
                //Phone Number is illegal.
                String tips = ResourceHelper.getString(context, R.string.user_input_legal_phone_number);
                ToastHelper.showToastText(context, tips);
                return null;
            }
            if (!PhoneInfoUser.isNetworkAvailable(context)) {
                String networkError = ResourceHelper.getString(context, R.string.network_unavailable);
                ToastHelper.showToastText(context, networkError);
                return null;
            }
            return phoneNum;
        } else {
            LogUtil.d(TAG, "获取不到控件");
        }
        return null;
    }

    /**
     * Hides the soft keyboard through the window token of the given view; a null view or a missing
     * service does nothing.
     */
    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
