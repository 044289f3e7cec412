/*
 * Runs a two-step phone verification screen: the first layout asks whether to verify, and "yes"
 * reveals a second layout with phone and code inputs. Requesting a code validates the number, asks
 * IdentifyCodeSender to send it, and starts a 60-second countdown driven by countdownHandler. The
 * encrypted reply is decrypted and parsed as JSON in handleSmsData, which saves the code and its
 * time in SharedPreferences under keys built from the phone number. Submitting reads those keys
 * back, rejects codes older than 30 minutes, and on a match launches the activity named in the
 * "targetActivity" extra before closing. Clicks are routed by the string tags that initViews
 * assigns.
 */
package com.mibelor.dualaid.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceHelper;
import com.galtenor.kxqp.util.ViewLookup;

import com.galtenor.kxqp.util.ResourceUtil2;
import skin.SkinUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneIdentifyActivity extends BaseFragmentActivity implements View.OnClickListener {
    public final String TAG = "SetEmailActivity";
    public TextView noButton;
    public TextView yesButton;
    public RelativeLayout step1Layout;
    public LinearLayout step2Layout;
    public TextView nextStepButton;
    public ImageView backButton;
    /**
     * Holds the id most recently passed to findViewById while initViews runs.
     */
    public int currentViewId = 0;
    public EditText codeInput;
    public TextView getCodeButton;
    public EditText phoneInput;
    public TextView countdownText;
    /**
     * Stores "MSG_CODE_<phone>" and "MSG_TIME_<phone>" entries, written by handleSmsData and read
     * by submitIdentifyCode.
     */
    public SharedPreferences prefs;
    public TextView titleText;
    public Context context;
    /**
     * Seconds left before the get-code button returns; requestIdentifyCode sets it to 60 and each
     * handler tick lowers it by one.
     */
    public int countdownSeconds;
    /**
     * Created with the Looper of the thread that builds the activity, so its ticks run there and
     * may update views.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only message 0x64 drives the countdown, and it is ignored until initViews has found
            // both views.
            if (msg.what != 0x64 || PhoneIdentifyActivity.this.getCodeButton == null || PhoneIdentifyActivity.this
                    .countdownText == null) {
                return;
            }
            // Trace: requestIdentifyCode shows 60, the first tick shows 59, and so on down to 0;
            // the next tick finds 0, shows the button again, hides the text and schedules nothing
            // more, so about 61 seconds pass.
            if (countdownSeconds > 0) {
                countdownSeconds--;
                String time = ResourceHelper.getString(
                        PhoneIdentifyActivity.this.context, R.string.user_get_indentify_code_again);
                PhoneIdentifyActivity.this.countdownText.setText(countdownSeconds + time);

                // 每秒更新倒计时
                countdownHandler.removeMessages(0x64);
                countdownHandler.sendEmptyMessageDelayed(0x64, 1000);
            } else {
                PhoneIdentifyActivity.this.getCodeButton.setVisibility(View.VISIBLE);
                PhoneIdentifyActivity.this.countdownText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 点击返回键，关闭界面
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // closeActivity also hides the keyboard and sets the slide-out animation, which the
        // default back handling does not do.
        closeActivity();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Each tag must match the string set in initViews; a view with any other tag does nothing
        // here.
        if ("LockAppActivity_yes".equals(v.getTag())) {
            // 第一步布局隐藏，第二步布局显示
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.identify_phone_number));
        } else if ("LockAppActivity_no".equals(v.getTag())) {
            // 不验证，关闭界面
            closeActivity();
        } else if ("LockAppActivity_back".equals(v.getTag())) {
            // The back button hides the keyboard using the clicked view's window token before
            // closing.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            //关闭界面
            this.closeActivity();
        }
        // 请求按钮
        else if ("LockAppActivity_indentify".equals(v.getTag())) {
            requestIdentifyCode();
        }
        // 提交按钮
        else if ("LockAppActivity_emit".equals(v.getTag())) {
            // 检测验证码是否正确
            submitIdentifyCode();
        }
    }

    /**
     * 初始化onCreate()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity itself serves as the context for resource lookups, toasts and preferences
        // in callbacks and the handler.
        context = this;
        setContentView(ResourceUtil2.getLayoutId(PhoneIdentifyActivity.this, "activity_lock_email"));
        prefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", MODE_PRIVATE);

        //  初始化界面
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending ticks stops the handler from touching views after the activity is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 提交识别验证码
     */
    public final void submitIdentifyCode() {
        // validatePhoneNumber has already shown a toast when it returns null, so the method just
        // stops.
        String phone = validatePhoneNumber(IdentifyCodeSender.getInstance());
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            String inputIdentifyCode = ResourceHelper.getString(context, R.string.user_input_indentify_code);
            ToastUtil.showToastText(context, inputIdentifyCode);
            return;
        }
        // Both keys are built from the phone field as it reads now, so a number edited after the
        // request finds no stored code or time.
        String emptyMsgCode = codeInput.getText().toString().trim();
        String key = "MSG_CODE_" + phoneInput.getText().toString().trim();
        String msgCode = prefs.getString(key, "");
        String key2 = "MSG_TIME_" + phoneInput.getText().toString().trim();
        long time = prefs.getLong(key2, 0);
        // Elapsed whole minutes, truncated: 30 min 59 s gives 30 and is accepted, 31 min 5 s gives
        // 31 and is rejected as expired.
        int diffTime = (int) ((System.currentTimeMillis() - time) / (1000 * 60));
        LogUtil.log(TAG, "diffTime = -------diffTime:" + diffTime);
        // A time of 0 means nothing was stored for this number; the code then falls through to a
        // comparison with "", which fails because the input was checked as non-empty.
        if (diffTime > 30 && time != 0) {
            //验证码过期了
            String codeDied = ResourceHelper.getString(context, R.string.user_get_code_has_died);
            ToastUtil.showToastText(context, codeDied);
            return;
        }
        // 判断验证码对错
        if (TextUtils.equals(emptyMsgCode, msgCode)) {
            Intent intent = new Intent();
            Bundle bundle = getIntent().getExtras();
            // Without extras or a "targetActivity" name the screen closes without starting
            // anything; a given name is resolved inside this app's own package.
            if (bundle != null) {
                String targetActivityName = bundle.getString("targetActivity", null);
                if (targetActivityName != null) {
                    intent.setComponent(new ComponentName(getPackageName(), targetActivityName));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            // 解锁应用后结束当前界面
            closeActivity();
        } else {
            String codeError = ResourceHelper.getString(context, R.string.user_get_code_error);
            ToastUtil.showToastText(context, codeError);
        }
    }

    /**
     * 验证手机号
     */
    public final String validatePhoneNumber(IdentifyCodeSender manager) {
        // Checks run in order (empty, phone format, network) and stop at the first failure with a
        // toast and null; null also comes back if the field was never found.
        if (phoneInput != null) {
            String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                String inputPhone = ResourceHelper.getString(context, R.string.user_input_phone_number);
                ToastUtil.showToastText(context, inputPhone);
                return null;
            }
            // 判断是否是手机号码格式
            if (!manager.isValidPhone(phone)) {
                String inputLegalNum = ResourceHelper.getString(context, R.string.user_input_legal_phone_number);
                ToastUtil.showToastText(context, inputLegalNum);
                return null;
            }
            GameUtil.getInstance();
            if (!PhoneInfoUser.isNetworkAvailable(context)) {
                String networkUnavailable = ResourceHelper.getString(context, R.string.network_unavailable);
                ToastUtil.showToastText(context, networkUnavailable);
                return null;
            }
            return phone;
        }
        LogUtil.log(TAG, "获取不到控件");
        return null;
    }

    /**
     * Hides the keyboard before finish(); the slide animation must follow finish() so that it
     * applies to this exit.
     */
    public final void closeActivity() {
        if (phoneInput != null) {
            hideKeyboard(phoneInput);
        }
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public final void requestIdentifyCode() {
        IdentifyCodeSender manager = IdentifyCodeSender.getInstance();
        String phone = validatePhoneNumber(manager);
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // The callback's onSuccess passes a non-empty reply to handleSmsData; an empty reply or
        // onFailure shows the "failed" toast.
        manager.requestCode(phone, 0x02, new IdentifyCodeSender.IdentifyCodeCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.log(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    //请求短信成功的标记
                    handleSmsData(response);
                } else {
                    String failed = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToastText(context, failed);
                    LogUtil.log(TAG, "response is null");
                }
            }

            @Override
            public void onFailure(String msgFailed) {
                //请求短信失败的标记
                String failed = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                LogUtil.log(TAG, "msgFailed = " + msgFailed);
                ToastUtil.showToastText(context, failed);
            }
        }, context);
        // 提示验证码已发送
        String getCodeHasSend = ResourceHelper.getString(context, R.string.user_get_code_has_send);
        ToastUtil.showToastText(context, getCodeHasSend);
        // 开启倒计时
        if (getCodeButton != null && countdownText != null) {
            getCodeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            countdownSeconds = 60;
            String time = ResourceHelper.getString(context, R.string.user_get_indentify_code_again);
            countdownText.setText(countdownSeconds + time);
            countdownHandler.removeMessages(0x64); //更新UI
            countdownHandler.sendEmptyMessageDelayed(0x64, 1000);
        }
    }

    public final void handleSmsData(String msgResponse) {
        String result = null;
        try {
            // On any decrypt exception result stays null, and the method only logs "data is
            // empty".
            result = PU.decrypt(msgResponse, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG, "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                String statusDefault = "0";
                JSONObject smsData = new JSONObject(result);
                // 请求成功
                String status = smsData.optString("status", statusDefault);
                LogUtil.log(TAG, "status = " + status);
                String statusDefault2 = "1";
                if (TextUtils.equals(status, statusDefault2)) {
                    //请求成功情况下
                    String flagDefault = "0";
                    // Flag "0" (also the default when the flag is absent) means a code came back,
                    // "1" the daily limit toast, "2" the already-registered toast; other values
                    // are only logged.
                    String s = smsData.optString("flag", flagDefault);
                    LogUtil.log(TAG, "flag = " + s);
                    // 获取验证码
                    if (TextUtils.equals(s, flagDefault)) {
                        //获取验证码
                        String code = smsData.optString("code");
                        Log.i(TAG, "handleMsgData: ----------------code received");
                        // 保存验证码
                        if (!TextUtils.isEmpty(code)) {
                            // Keys come from the phone field at the moment the reply arrives, and
                            // the time is saved as the current wall-clock milliseconds for the
                            // 30-minute check.
                            prefs.edit().putString("MSG_CODE_" + phoneInput.getText().toString().trim(), code)
                                    .apply();
                            prefs.edit().putLong("MSG_TIME_" + phoneInput.getText().toString().trim(), System
                                    .currentTimeMillis()).apply();
                        } else {
                            LogUtil.log(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(s, statusDefault2)) {
                        //如果flag=1，代表当天获取验证码次数已达到上限
                        String limit = ResourceHelper.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.showToastText(context, limit);
                    } else if (TextUtils.equals(s, "2")) {
                        //该手机号已被注册
                        String hasRegister = ResourceHelper.getString(context, R.string.has_register);
                        ToastUtil.showToastText(context, hasRegister);
                    } else {
                        LogUtil.log(TAG, "暂无处理");
                    }

                } else {
                    //请求失败
                    //请求短信失败的标记
                    String failed = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToastText(context, failed);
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
     * 隐藏软键盘
     */
    public final void hideKeyboard(View v) {
        // A null view is ignored; the keyboard is hidden through the window token of the given
        // view.
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 初始化界面
     */
    public final void initViews() {
        // Applies skin colors to the root layout and the notice text before the screen's views are
        // looked up.
        SkinUtil.setBgColor(ViewLookup.findView(R.id.LinearLayout1, this),ResourceUtil2.getColor
                (context, "last_step_bg"), "LinearLayout1");
        TextView tvNotice = (TextView) ViewLookup.findView(R.id.tv_notice, this);
        SkinUtil.setTextColor(tvNotice, ResourceUtil2.getColor
                (context, "text_phone_identify_color"), "tv_notice");

        // Starts on the question layout with the input layout hidden; the "yes" tag in onClick
        // swaps them.
        currentViewId = R.id.step1Layout;
        step1Layout = (RelativeLayout) findViewById(currentViewId);
        step1Layout.setVisibility(View.VISIBLE);
        currentViewId = R.id.step2Layout;
        step2Layout = (LinearLayout) findViewById(currentViewId);
        step2Layout.setVisibility(View.GONE);
        currentViewId = R.id.btn_no;
        noButton = (TextView) findViewById(currentViewId);
        // These tag strings are the keys that onClick compares against.
        noButton.setTag("LockAppActivity_no");
        noButton.setOnClickListener(this);
        currentViewId = R.id.btn_yes;
        yesButton = (TextView) findViewById(currentViewId);
        SkinUtil.setBgDrawable(yesButton,ResourceUtil2.getDrawable
                        (context, "user_button_bg_selector"),
                "btn_yes");
        yesButton.setTag("LockAppActivity_yes");
        yesButton.setOnClickListener(this);
        // 返回按钮
        currentViewId = R.id.ib_back;
        backButton = (ImageView) findViewById(currentViewId);
        backButton.setOnClickListener(this);
        backButton.setTag("LockAppActivity_back");
        currentViewId = R.id.title;
        titleText = (TextView) findViewById(currentViewId);
        // 初始化页面两个EditText
        currentViewId = R.id.et_input_phone_number;
        phoneInput = (EditText) findViewById(currentViewId);
        currentViewId = R.id.et_set_password;
        // The field with id et_set_password holds the verification code that submitIdentifyCode
        // compares.
        codeInput = (EditText) findViewById(currentViewId);
        // 倒计时显示
        currentViewId = R.id.tv_time_down;
        countdownText = (TextView) findViewById(currentViewId);
        // 解锁
        currentViewId = R.id.tv_next_step;
        nextStepButton = (TextView) findViewById(currentViewId);
        SkinUtil.setBgDrawable(nextStepButton,ResourceUtil2.getDrawable
                        (context, "user_button_bg_selector"),
                "mTvNextStep");
        nextStepButton.setTag("LockAppActivity_emit");
        nextStepButton.setOnClickListener(this);
        //获取验证码
        currentViewId = R.id.tv_get_indentify_code;
        // The get-code button and countdownText trade visibility while a countdown runs.
        getCodeButton = (TextView) findViewById(currentViewId);
        getCodeButton.setTag("LockAppActivity_indentify");
        getCodeButton.setOnClickListener(this);
    }
}
