/*
 * Lets a signed-in user prove ownership before moving on to BoundPhoneNumActivity to bind a new
 * phone number, by one of two paths. On the first path, an SMS code is requested for the stored
 * old number; the encrypted reply is decrypted and parsed, and the code and its send time are
 * saved in the "MSG_INDENTIFY_CODE" preferences under keys suffixed with that number. The typed
 * code is later checked against that saved code and against a 30-minute expiry. On the second
 * path, shown when the old phone cannot be verified or the user says it is unusable, a phone, a
 * password and a radio choice are checked on an IO thread. The result comes back to the main
 * thread through countdownHandler. Clicks are dispatched first by view id for the second path,
 * then by view tag 0, 1 or 2 for back, get-code and submit.
 */
package com.mibelor.dualaid.account;

import aj.AppInitializer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceHelper;
import com.galtenor.kxqp.util.ThreadPoolHelper;

import com.galtenor.kxqp.util.ResourceUtil2;
import skin.SkinUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private View rootView;

    private EditText codeInput;

    /**
     * Old number read from "USERINFO"; it is the target of code requests and the suffix of the
     * code and time keys in codePrefs.
     */
    private String phoneNumber;

    /**
     * Holds "MSG_CODE_<phone>" and "MSG_TIME_<phone>" written by parseCodeResponse and read by
     * validateCode.
     */
    private SharedPreferences codePrefs;

    private SharedPreferences userPrefs;

    // 获取验证码相关
    private TextView getCodeButton;

    private TextView countdownText;

    private TextView submitButton;

    private ImageView backButton;

    // 验证码默认倒计时
    private int countdownSeconds;

    private Drawable disabledBackground;

    private Drawable enabledBackground;

    // 获取验证码倒计时的消息
    private final static int CMD_COUNTDOWN = 100;

    private ImageView clearCodeButton;

    private EditText phoneInput;

    private EditText passwordInput;

    private RadioButton radioOption1;

    private RadioButton radioOption2;

    private TextView bindPhoneButton;

    private View changePhoneLayout;

    /**
     * Second verification layout (phone, password, radio choice), shown in place of
     * changePhoneLayout.
     */
    private View changePhoneLayout2;

    // 获取验证码倒数计时
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CMD_COUNTDOWN) {
                if (getCodeButton != null && countdownText != null) {
                    // Each tick lowers the count, shows it, and schedules the next tick one second
                    // later. Starting from 60, the text reads 59 after one second and 0 after
                    // sixty; the sixty-first tick finds 0 and brings the get-code button back.
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        String again = ResourceHelper.getString(context, R.string.user_get_indentify_code_again);
                        countdownText.setText(countdownSeconds + again);
                        // Dropping any pending tick first keeps at most one in the queue, so the
                        // countdown never runs at double speed.
                        countdownHandler.removeMessages(CMD_COUNTDOWN);
                        countdownHandler.sendEmptyMessageDelayed(CMD_COUNTDOWN, 1000);
                    } else {
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @NonNull
    @Override
    public String getPageName() {
        return "修改手机号";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        userPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        codePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", MODE_PRIVATE);
        rootView = ResourceHelper.inflate(context, R.layout.activity_modify_phone_num);
        if (null != rootView) {
            setContentView(rootView);
            LogUtil.b("ChangePhoneNumActivity", "!!!!!!!!!!");
            initViews();
        }
    }

    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);

        // 返回键
        backButton = (ImageView) viewFinder.findViewAndSetTag(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        if (MJBManager.isFirstVest() || MJBManager.isSecondVest() || MJBManager.isThirdVest()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView title = findViewById(R.id.title);
        if (MJBManager.isFirstVest() || MJBManager.isSecondVest() || MJBManager.isThirdVest()) {
            title.setTextColor(ResourceHelper.getColor(context, R.color.color_333333));
        }

        // 显示旧手机号
        TextView oldPhone = findViewById(R.id.old_phone_number);
        // The number is masked only when longer than 7 characters: "13812345678" becomes "138" +
        // "****" + "5678". Shorter values leave the view's default text.
        phoneNumber = SpUserStore.getInstance()
                .getString(userPrefs, CommonData.USER_PHONENUMBER);
        LogUtil.b("ChangePhoneNumActivity", "num:" + phoneNumber);
        if (phoneNumber.length() > 7) {
            oldPhone.setText(String.format(context.getString(R.string.original_phone_number),
                    phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7)));
        }

        // 输入验证码
        codeInput = findViewById(R.id.et_input_identify_code);
        // The watcher uses submitButton and clearCodeButton, which are assigned further down in
        // initViews; that is fine because text only changes after initViews has finished.
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int lengthEdit = TextUtils.getTrimmedLength(s);
                // Submit is enabled, and given this activity as its click listener, only while the
                // trimmed code is exactly 6 characters. At any other length the listener is
                // removed, so a disabled button cannot submit.
                if (lengthEdit != 6) {
                    if (ResourceUtil2.getSkinName() == "") {
                        submitButton.setBackgroundDrawable(disabledBackground);
                    } else {
                        SkinUtil.setBgDrawable(submitButton, ResourceUtil2.getDrawable(context, "user_button_bg_selector"), "identify_bound_new");
                    }
                    submitButton.setOnClickListener(null);
                    SkinUtil.setBgDrawable(submitButton, ResourceUtil2.getDrawable(context, "user_button_bg_selector"), "identify_bound_new");
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setBackgroundDrawable(enabledBackground);
                    submitButton.setOnClickListener(ChangePhoneNumActivity.this);
                    submitButton.setEnabled(true);
                }
                // White text when enabled, the item text color when disabled.
                submitButton.setTextColor(
                        ResourceHelper.getColor(context, submitButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                // The clear icon shows only while the field has any text, spaces included.
                clearCodeButton.setVisibility(codeInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        // 获取验证码
        getCodeButton = (TextView) viewFinder.findViewAndSetTag(rootView, R.id.tv_get_indentify_code, 1);
        getCodeButton.setOnClickListener(this);

        countdownText = findViewById(R.id.tv_time_down);

        // 绑定
        submitButton = (TextView) viewFinder.findViewAndSetTag(rootView, R.id.identify_bound_new, 2);

        enabledBackground = getResources().getDrawable(
                R.drawable.user_button_bg);
        if (ResourceUtil2.getSkinName() == "") {
            disabledBackground = getResources().getDrawable(R.drawable.user_button_bg_normal);
            submitButton.setBackgroundDrawable(disabledBackground);
        } else {
            SkinUtil.setBgDrawable(submitButton, ResourceUtil2.getDrawable(context, "user_button_bg_selector"), "identify_bound_new");
        }
        SkinUtil.setBgDrawable(submitButton, ResourceUtil2.getDrawable(context,
                "user_button_bg_selector"), "identify_bound_new");
        submitButton.setEnabled(false);
        submitButton
                .setTextColor(ResourceHelper.getColor(context, submitButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        // 清除输入的验证码
        clearCodeButton = findViewById(R.id.iv_clear_code);
        clearCodeButton.setOnClickListener(this::clearCode);
        clearCodeButton.setVisibility(codeInput.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        // 手机号不可用
        findViewById(R.id.tv_phone_not_use).setOnClickListener(this);
        changePhoneLayout = findViewById(R.id.change_phone_num_layout);
        changePhoneLayout2 = findViewById(R.id.change_phone_num_layout_2);
        // 不能通过旧手机验证时显示另一种验证方式
        if (!SpUserStore.getInstance().canVerifyOldPhone(context)) {
            changePhoneLayout.setVisibility(View.GONE);
            changePhoneLayout2.setVisibility(View.VISIBLE);
        }
        // 初始化按钮
        initRadioViews();
    }

    private void clearCode(View view) {
        codeInput.setText("");
    }

    /**
     * 初始化按钮点击事件
     */
    private void initRadioViews() {
        bindPhoneButton = findViewById(R.id.identify_bound_new2);
        bindPhoneButton.setOnClickListener(this);
        phoneInput = findViewById(R.id.et_phone_num);
        passwordInput = findViewById(R.id.et_password);
        radioOption1 = findViewById(R.id.radio_button_1);
        radioOption2 = findViewById(R.id.radio_button_2);
        radioOption1.setOnClickListener(this);
        radioOption2.setOnClickListener(this);
    }

    /**
     * Builds a custom toast view with a rounded (8dp), translucent dark background, a 36dp icon
     * and 16sp text, shown for 2000 ms. On failure it shows the fail text and swaps the icon for
     * the close drawable.
     */
    public void showResultToast(Context context, boolean success) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_save_app_position, null);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(DensityUtil.dpToPx(context, 8));
        background.setColor(Color.parseColor("#cc000000"));
        view.setBackground(background);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = DensityUtil.dpToPx(context, 36);
        params.height = DensityUtil.dpToPx(context, 36);
        TextView text = (TextView) view.findViewById(R.id.tv_text);
        text.setTextSize(16f);
        if (success) {
            text.setText(R.string.info_verify_success);
        } else {
            text.setText(R.string.info_verify_fail);
            icon.setImageResource(R.drawable.btn_close);
        }
        ToastUtil.showToastView(context, view, 2000);
    }

    /**
     * Runs on the main thread. It always closes the loading dialog and shows the toast; only on
     * success does it move on, passing the typed phone, and on failure the user stays on this
     * screen.
     */
    private void onVerifyResult(boolean success, String phone) {
        LoadingDialog.getInstance().dismiss();
        showResultToast(context, success);
        if (success) {
            goToNextPage(phone);
        }
    }

    private void verifyOnServer(String phone, String password) {
        // Action is 1 or 2 for the checked radio button, and 0 when neither is checked.
        int action = 0;
        if (radioOption1.isChecked()) {
            action = 1;
        } else if (radioOption2.isChecked()) {
            action = 2;
        }
        // This call runs on an IO thread, so its result is posted to the main-looper handler
        // before any UI is touched.
        boolean success = AppInitializer.INSTANCE.verifyAccount(context, phone, password, action);
        countdownHandler.post(() -> onVerifyResult(success, phone));
    }

    /**
     * The phone extra is added only when non-empty; the SMS-code path passes "", so
     * BoundPhoneNumActivity then gets no "phone_num" extra.
     */
    private void goToNextPage(String phone) {
        Intent intent = new Intent(context, BoundPhoneNumActivity.class);
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra("phone_num", phone);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }

    @Override
    public void onClick(View v) {
        // 手机号不可用
        if (v.getId() == R.id.tv_phone_not_use) {
            changePhoneLayout.setVisibility(View.GONE);
            changePhoneLayout2.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.radio_button_1) {
            radioOption1.setChecked(true);
        } else if (v.getId() == R.id.radio_button_2) {
            radioOption2.setChecked(true);
        } else if (v.getId() == R.id.identify_bound_new2) {
            // Phone and password are checked locally first; only when both pass does the loading
            // dialog appear and the server check start off the main thread.
            IdentifyCodeSender sender = IdentifyCodeSender.getInstance();
            String phone = phoneInput.getText().toString().trim();
            if (!sender.isPhoneNumberValid(phone)) {
                String legalPhone = ResourceHelper.getString(context,
                        R.string.user_input_legal_phone_number);
                ToastUtil.showToastText(context, legalPhone);
                return;
            }
            String password = passwordInput.getText().toString().trim();
            if (!sender.checkPassword(context, password)) {
                return;
            }
            LoadingDialog.getInstance().show(context);
            LoadingDialog.getInstance().setProgress(0);
            ThreadPoolHelper.executeIo(() -> verifyOnServer(phone, password));
        }
        // 按 tag 处理返回、获取验证码和提交
        Object object = v.getTag();
        if (object == null) return;
        int tag = Integer.parseInt(object.toString());
        switch (tag) {
            case 0:
                hideKeyboard(backButton);
                finish();
                break;
            case 1:
                requestCode();
                break;
            case 2:
                validateCode();
                hideKeyboard(submitButton);
                break;
        }
    }

    /**
     * 向服务器请求发送验证码
     */
    private void requestCode() {
        IdentifyCodeSender sender = IdentifyCodeSender.getInstance();
        // 获取手机号
        if (TextUtils.isEmpty(phoneNumber)) return;
        // 发送验证码的过程
        sender.sendIdentifyCode(phoneNumber, 2, new IdentifyCodeSender.IdentifyCodeCallback() {

            @Override
            public void onResponse(String message) {
                LogUtil.b("ChangePhoneNumActivity", "response = " + message);
                // 解析验证码
                if (!TextUtils.isEmpty(message)) {
                    parseCodeResponse(message);
                } else {
                    String msg = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToastText(context, msg);
                    LogUtil.b("ChangePhoneNumActivity", "response is null");
                }
            }

            @Override
            public void onFailed(String msgFailed) {
                String msg = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                LogUtil.b("ChangePhoneNumActivity", "msgFailed = " + msgFailed);
                ToastUtil.showToastText(context, msg);
            }
        }, context);

        String msg = ResourceHelper.getString(context, R.string.user_get_code_has_send);
        ToastUtil.showToastText(context, msg);
        // The "sent" toast and the 60-second countdown start right after the request is
        // dispatched, before any reply. They stay in place even if the reply later reports a
        // failure.
        if (getCodeButton != null && countdownText != null) {
            getCodeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            countdownSeconds = 60;
            String again = ResourceHelper.getString(context, R.string.user_get_indentify_code_again);
            countdownText.setText(countdownSeconds + again);
            countdownHandler.removeMessages(CMD_COUNTDOWN);
            countdownHandler.sendEmptyMessageDelayed(CMD_COUNTDOWN, 1000);
        }
    }

    /**
     * 验证验证码
     */
    private void validateCode() {
        // Checks run in order (network, non-empty input, expiry, match), and the first failure
        // shows its toast and stops.
        GameUtil.getInstance();
        // 暂时没有网络
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            String msgNetworkUnavailable =
                    ResourceHelper.getString(context, R.string.network_unavailable);
            ToastUtil.showToastText(context, msgNetworkUnavailable);
            return;
        }
        // 输入验证码
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            String msgInputIndentifyCode =
                    ResourceHelper.getString(context, R.string.user_input_indentify_code);
            ToastUtil.showToastText(context, msgInputIndentifyCode);
            return;
        }
        // 获取存取的验证码
        String memCode = codePrefs.getString("MSG_CODE_" + phoneNumber, "");
        long lastTime = codePrefs.getLong("MSG_TIME_" + phoneNumber, 0);
        long currentTime = System.currentTimeMillis();
        // Elapsed whole minutes since the saved send time. For example, 31 minutes counts as
        // expired while 30 still passes. When no time was saved (0), the expiry check is skipped,
        // and the typed non-empty code cannot equal the "" default, so the error toast is shown.
        int min = (int) ((currentTime - lastTime) / (1000 * 60));
        LogUtil.b("ChangePhoneNumActivity", "diffTime = " + min);
        // 已失效
        if (min > 30 && lastTime != 0) {
            String msgHasDied = ResourceHelper.getString(context, R.string.user_get_code_has_died);
            ToastUtil.showToastText(context, msgHasDied);
            return;
        }
        // 验证码错误
        if (!TextUtils.equals(code, memCode)) {
            String msgError = ResourceHelper.getString(context, R.string.user_get_code_error);
            ToastUtil.showToastText(context, msgError);
            return;
        }
        // 验证码正确，进行下一步操作
        goToNextPage("");
    }

    /**
     * 解析验证码
     */
    private void parseCodeResponse(String response) {
        String data = null;
        // 解密
        try {
            // On a decryption failure data stays null and the method only logs "data is empty".
            data = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.b("ChangePhoneNumActivity", "exception = " + e.getMessage());
        }
        // 解析验证码
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String status = jsonObject.optString("status", "0");
                String flag = jsonObject.optString("flag", "0");
                LogUtil.b("ChangePhoneNumActivity", "status:" + status + "  flag:" + flag);
                // 服务器反馈成功
                if (TextUtils.equals(status, "1")) {
                    // 服务器反馈发送成功
                    flag = jsonObject.optString("flag", "0");
                    // 未达到一定回数
                    if (TextUtils.equals(flag, "0")) {
                        // 请求发送的验证码
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            LogUtil.b("ChangePhoneNumActivity", "code received");
                            // Code and time are keyed by phoneNumber, so validateCode reads back
                            // exactly the entry for the number the request was sent to.
                            codePrefs.edit().putString("MSG_CODE_" + phoneNumber, code)
                                    .apply();
                            codePrefs.edit()
                                    .putLong("MSG_TIME_" + phoneNumber, System.currentTimeMillis())
                                    .apply();
                        } else {
                            LogUtil.b("ChangePhoneNumActivity", "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        // 达到了发送回数限制
                        String msgReachLimit = ResourceHelper.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.showToastText(context, msgReachLimit);
                    } else {
                        LogUtil.b("ChangePhoneNumActivity", "暂无处理");
                    }
                } else {
                    String msgFail = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToastText(context, msgFail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.b("ChangePhoneNumActivity", "exception = " + e.getMessage());
            }
        } else {
            LogUtil.b("ChangePhoneNumActivity", "data is empty");
        }
    }

    private void hideKeyboard(View view) {
        if (view == null) return;
        // Hiding uses the given view's window token, so the view must still be attached for the
        // call to take effect.
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
