/*
 * Runs a two-step password change screen. Step one compares the typed old password with the copy
 * stored under "USER_P002" in the "USERINFO" preferences, and on a match hides step1Layout and
 * shows step2Layout. Step two checks the new and confirm fields, builds a JSON request with the
 * phone number, the new password and device and channel values, passes it through AES.encrypt, and
 * posts it to CommonData.GETBACKPWD_URL. The server reply decides the toast shown and, on success,
 * stores the new password locally and closes the page. Three static nested watchers reach the
 * activity's view fields through static getters to keep buttons and clear icons in step with the
 * typed text.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import device.DeviceInfo;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.uuu.info.DAI;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceHelper;

import com.galtenor.kxqp.util.ResourceUtil2;
import skin.SkinUtil;

import org.json.JSONObject;

/**
 * 重置密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Log tag for request failures, raw responses and JSON errors written through LogUtil.
     */
    private static final String TAG = "PassWordReset";

    /**
     * Set to this in onCreate; the static getContext reads it for the watchers and the HTTP
     * callback.
     */
    public Context context;
    public View rootView;
    public EditText oldPwdInput;
    public TextView sendButton;
    public TextView forgetPwdButton;
    public EditText newPwdInput;
    public EditText confirmPwdInput;
    public TextView confirmButton;
    public ImageView backButton;
    public ImageView switchNewPwdIcon;
    public ImageView switchOldPwdIcon;
    public ImageView clearOldPwdIcon;
    public ImageView clearNewPwdIcon;
    public ImageView clearConfirmPwdIcon;
    /**
     * Only verifyOldPassword changes these two layouts, hiding step one and showing step two after
     * a correct old password.
     */
    public RelativeLayout step1Layout;
    public RelativeLayout step2Layout;

    //预设关闭密码显示
    public boolean newPwdVisible = false;
    /**
     * Each flag is true while its field shows plain text. onClick cases 3 and 5 flip it and use it
     * to pick the eye icon.
     */
    public boolean oldPwdVisible = false;

    /**
     * Opened in onCreate. verifyOldPassword reads the stored password from it, and
     * handleResetResponse writes the new one after success.
     */
    public SharedPreferences userPrefs;
    /**
     * Read once in onCreate and never refreshed. It may be null; on Android, JSONObject.put with a
     * null value removes the key, so the request then carries no "phoneNum".
     */
    public String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        // Reports an onCreate UI event keyed by this page's title.
        BiReport.builder().putKey("da_activity", getPageTitle()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        rootView = ResourceHelper.inflate(context, R.layout.activity_reset_pwd);
        // If inflation fails, no content is set and initViews is skipped, so every view field
        // stays null.
        if(rootView != null) {
            setContentView(rootView);
            initViews();
        }

        // The stored phone number is fetched here, after the views are wired, and is used by the
        // forget-password jump and the reset request.
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        SpUserStore spUtil = SpUserStore.getInstance();
        phoneNumber = spUtil.getString(userPrefs, CommonData.USER_PHONENUMBER);
    }

    @NonNull
    @Override
    public String getPageTitle() {
        return "修改密码";
    }

    /**
     * Finds every view, wires the listeners, applies the light-theme colors, and starts both
     * action buttons disabled and the clear icons hidden for empty fields. From then on the text
     * watchers keep these states current.
     */
    public final void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);

        step1Layout = findViewById(R.id.step1_layout);
        step2Layout = findViewById(R.id.step2_layout);
        // The third argument to findView (0 to 5) matches the case numbers in onClick, which
        // switches on the view's tag.
        backButton = (ImageView) viewFinder.findView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);

        // Any of the three light-theme checks switches the back arrow to the black drawable.
        if (MJBManager.usesLightHeader() || MJBManager.usesLightBackground() || MJBManager.usesLightTheme()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }

        TextView title= findViewById(R.id.title);
        if (MJBManager.usesLightHeader() || MJBManager.usesLightBackground() || MJBManager.usesLightTheme()) {
            title.setTextColor(ResourceHelper.getColor(context, R.color.color_333333));
        }

        oldPwdInput = findViewById(R.id.edit_old_pwd);
        oldPwdInput.addTextChangedListener(new OldPwdWatcher(this));
        sendButton = (TextView) viewFinder.findView(rootView, R.id.send, 1);
        SkinUtil.setBgDrawable(sendButton, ResourceUtil2.getDrawable(context,"user_button_bg_selector"),"send");
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);//将发送按钮设置不可用，故txt设置为disable状态的颜色
        // isEnabled() is always false right after setEnabled(false), so this picks the disabled
        // text color. The watchers reuse the same enabled-to-color rule.
        sendButton.setTextColor(ResourceHelper.getColor(context,sendButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

        forgetPwdButton = (TextView) viewFinder.findView(rootView, R.id.forget_pwd, 2);
        forgetPwdButton.setOnClickListener(this);
        newPwdInput = findViewById(R.id.new_pwd_input);
        newPwdInput.addTextChangedListener(new NewPwdWatcher(this));
        confirmPwdInput = findViewById(R.id.new_pwd_confirm);
        confirmPwdInput.addTextChangedListener(new ConfirmPwdWatcher(this));
        switchNewPwdIcon = (ImageView) viewFinder.findView(rootView, R.id.iv_switch, 3);
        switchNewPwdIcon.setOnClickListener(this);
        confirmButton = (TextView) viewFinder.findView(rootView, R.id.btn_confirm_new_pwd, 4);
        SkinUtil.setBgDrawable(confirmButton, ResourceUtil2.getDrawable(context,"user_button_bg_selector"),"btn_confirm_new_pwd");
        confirmButton.setEnabled(false); //将确认按钮设置不可用,故txt设置为disable状态的颜色
        confirmButton.setTextColor(ResourceHelper.getColor(context,confirmButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        confirmButton.setOnClickListener(this);
        switchOldPwdIcon = (ImageView) viewFinder.findView(rootView, R.id.iv_switch_old_pwd, 5);
        switchOldPwdIcon.setOnClickListener(this);
        clearOldPwdIcon = findViewById(R.id.iv_clear_old_pwd);
        // The clear icons use lambdas instead of the tag switch in onClick, so they need no
        // numeric tag.
        clearOldPwdIcon.setOnClickListener(view -> clearOldPwd(view));
        //第一次进来为空，需要隐藏清除密码的图标
        int oldPwdLen = oldPwdInput.getText().toString().length();
        clearOldPwdIcon.setVisibility(oldPwdLen != 0 ? View.VISIBLE : View.GONE);

        clearNewPwdIcon = findViewById(R.id.iv_clear_new_pwd);
        clearNewPwdIcon.setOnClickListener(view -> clearNewPwd(view));
        int newPwdInputLen = newPwdInput.getText().toString().length();
        clearNewPwdIcon.setVisibility(newPwdInputLen != 0 ? View.VISIBLE : View.GONE);

        clearConfirmPwdIcon = (ImageView) findViewById(R.id.iv_clear_new_pwd_confirm);
        clearConfirmPwdIcon.setOnClickListener(view -> clearConfirmPwd(view));
        int confirmPwdInputLen = confirmPwdInput.getText().toString().length();
        clearConfirmPwdIcon.setVisibility(confirmPwdInputLen != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Setting empty text fires OldPwdWatcher, which disables the send button and hides this icon.
     */
    private void clearOldPwd(View view) {
        oldPwdInput.setText("");
    }

    /**
     * Emptying the new field also makes NewPwdWatcher clear the confirm field and disable the
     * confirm button.
     */
    private void clearNewPwd(View view) {
        newPwdInput.setText("");
    }

    /**
     * Fires ConfirmPwdWatcher, which disables the confirm button and hides the confirm clear icon.
     */
    private void clearConfirmPwd(View view) {
        confirmPwdInput.setText("");
    }

    /**
     * Does nothing for a null view. Otherwise it closes the soft keyboard attached to that view's
     * window.
     */
    public final void hideKeyboard(View v) {
        if(v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then exitPage hides the keyboard.
        super.onBackPressed();
        exitPage();
    }

    @Override
    public void onClick(View v) {
        // Every view routed here must carry a tag whose text parses as an integer; the cases match
        // the numbers given to findView in initViews.
        int id = Integer.valueOf(v.getTag().toString());
        switch(id) {
            case 0:
                exitPage();
                break;
            case 1://校验旧密码
            {
                // The keyboard is hidden after the check, whatever the result.
                verifyOldPassword();
                hideKeyboard(oldPwdInput);
                break;
            }
            case 2://忘记密码
            {
                // Passes the known phone number as read-only (editable=false), then finishes this
                // page and plays the slide-left transition.
                Intent intent = new Intent(context, PhoneNumberActivity.class);
                if(phoneNumber != null) {
                    intent.putExtra("phone_number", phoneNumber);
                    intent.putExtra("editable", false);
                }
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            }
            case 3: //新密码输入框的切换明文或者密文
            {
                if(newPwdInput != null) {

                    // The flag still holds the old state here. Example: it starts false, so the
                    // field switches to plain text, the flag becomes true, and the icon below
                    // becomes eye_open.
                    if (!newPwdVisible) {
                        newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码
                    } else {
                        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance()); //隐藏密码重
                    }
                    newPwdVisible = !newPwdVisible;
                    newPwdInput.postInvalidate();
                    //切换后将EditText光标置于末尾
                    CharSequence charSequence = newPwdInput.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                }
                // Picks the icon from the flag after the flip: false means hidden text and
                // eye_close.
                if (!newPwdVisible) {
                    switchNewPwdIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_close));
                } else {
                    switchNewPwdIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_open));
                }
                break;
            }

            case 4: //发送确认密码
            {
                submitReset();
                break;
            }

            case 5: //旧密码输入框的切换明文或者密文
            {
                if(oldPwdInput != null) {

                    if (!oldPwdVisible) {
                        oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码
                    } else {
                        oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance()); //隐藏密码重
                    }
                    oldPwdVisible = !oldPwdVisible;
                    oldPwdInput.postInvalidate();
                    //切换后将EditText光标置于末尾
                    CharSequence charSequence = oldPwdInput.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                }
                // The same icon rule as case 3, written as one expression.
                switchOldPwdIcon.setImageDrawable(
                        context.getResources().getDrawable(oldPwdVisible ? R.drawable.eye_open : R.drawable.eye_close)
                );
                break;
            }

            default:
                break;
        }
    }

    //确认旧密码
    public final void verifyOldPassword() {
        // Checks run in order, and each failure toasts and returns: network, empty input, format,
        // then match. The match is against the locally stored value only; no request is sent.
        if(!PhoneInfoUser.isNetworkAvailable(context)) {
            String msg = ResourceHelper.getString(context, R.string.network_unavailable);
            ToastUtil.showToastText(context, msg);
            return;
        }

        String originPwd = SpUserStore.getInstance().getString(userPrefs, "USER_P002");
        String newPwdStr = oldPwdInput.getText().toString().trim();
        if(TextUtils.isEmpty(newPwdStr)) {
            String msg = ResourceHelper.getString(context, R.string.please_enter_pwd);
            ToastUtil.showToastText(context, msg);
            return;
        }

        // Input is rejected only when it fails both rules, so a password in either the old or the
        // current format gets through to the comparison.
        if(!IdentifyCodeSender.isValidOldPassword(newPwdStr) && !IdentifyCodeSender.isValidPassword(newPwdStr)) {
            String msg = ResourceHelper.getString(context, R.string.user_pwd_be_error);
            ToastUtil.showToastText(context, msg);
            return;
        }

        // Exact comparison of the trimmed input with the stored string; only a match moves the
        // page to step two.
        if(!originPwd.equals(newPwdStr)) {
            String msg = ResourceHelper.getString(context, R.string.user_pwd_be_error);
            ToastUtil.showToastText(context, msg);
        } else {
            String msg = ResourceHelper.getString(context, R.string.pwd_reset_confirm_success);
            ToastUtil.showToastText(context, msg);
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the keyboard for the old-password field before closing the activity.
     */
    public final void exitPage() {
        hideKeyboard(oldPwdInput);
        finish();
    }

    /**
     * Limits the new password to 20 characters, empties the confirm field when this one is
     * emptied, and enables the confirm button only when both trimmed texts match and this field is
     * not empty.
     */
    public static class NewPwdWatcher extends NoOpTextWatcher {

        private final ChangePasswordActivity activity;

        public NewPwdWatcher(ChangePasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int pwdInputLen = editable.length();
            // Example: typing a 21st character shows the length toast, keeps the first 20, and
            // puts the cursor at 20. setText fires this watcher again with 20 characters, which
            // does not truncate.
            if(pwdInputLen > 20) {
                String msg = ResourceHelper.getString(getContext(activity), R.string.account_password_length);
                ToastUtil.showToastText(getContext(activity), msg);
                getNewPwdInput(activity).setText(editable.subSequence(0, 20));
                getNewPwdInput(activity).setSelection(20);
            }

            // Clearing the confirm field here fires ConfirmPwdWatcher, which also disables the
            // button.
            if(TextUtils.isEmpty(editable) && activity.getConfirmPwdInput(activity) != null) {
                getConfirmPwdInput(activity).setText("");
            }

            // Comparison uses trimmed text. Example: new "abc12345 " and confirm "abc12345" count
            // as equal and enable the button.
            if(TextUtils.isEmpty(editable) || !getConfirmPwdInput(activity).getText().toString().trim().equals(getNewPwdInput(activity).getText().toString().trim())) {
                getConfirmButton(activity).setEnabled(false);
            } else {
                getConfirmButton(activity).setEnabled(true);
            }
            // Recolors the button text to match its enabled state and shows the clear icon only
            // while this field has text.
            getConfirmButton(activity).setTextColor(ResourceHelper.getColor(getContext(activity),getConfirmButton(activity).isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
            getClearNewPwdIcon(activity).setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Uses the same enable rule as NewPwdWatcher, but does not cap length or change the
     * new-password field. Its empty check is on the untrimmed text.
     */
    public static class ConfirmPwdWatcher extends NoOpTextWatcher {

        private final ChangePasswordActivity activity;

        public ConfirmPwdWatcher(ChangePasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(TextUtils.isEmpty(editable) || !getConfirmPwdInput(activity).getText().toString().trim().equals(getNewPwdInput(activity).getText().toString().trim())) {
                getConfirmButton(activity).setEnabled(false);
            } else {
                getConfirmButton(activity).setEnabled(true);
            }

            getConfirmButton(activity).setTextColor(ResourceHelper.getColor(getContext(activity),getConfirmButton(activity).isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
            getClearConfirmPwdIcon(activity).setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Enables the send button whenever the field has any text, even only spaces. verifyOldPassword
     * then trims the text and rejects it if empty.
     */
    public static class OldPwdWatcher implements TextWatcher {

        private final ChangePasswordActivity activity;

        public OldPwdWatcher(ChangePasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(TextUtils.isEmpty(editable)) {
                getSendButton(activity).setEnabled(false);
            } else {
                getSendButton(activity).setEnabled(true);
            }

            getSendButton(activity).setTextColor(ResourceHelper.getColor(getContext(activity),getSendButton(activity).isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
            getClearOldPwdIcon(activity).setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Gives empty before- and on-change methods so subclasses only implement afterTextChanged.
     */
    public static abstract class NoOpTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
    }

    /**
     * Runs ordered checks, each of which toasts and returns on failure: new empty, confirm empty,
     * length, format, equality, network. Only then does it show the loading dialog and send the
     * request.
     */
    public final void submitReset() {
        String newPwd = newPwdInput.getText().toString().trim();
        if(TextUtils.isEmpty(newPwd)) {
            String msg = ResourceHelper.getString(context, R.string.please_set_password);
            ToastUtil.showToastText(context, msg);
            return;
        }

        String repwd = confirmPwdInput.getText().toString().trim();
        if(TextUtils.isEmpty(repwd)) {
            String msg = ResourceHelper.getString(context, R.string.please_repeat_password);
            ToastUtil.showToastText(context, msg);
            return;
        }

        // Bounds apply to the trimmed text and include both ends: 8 and 20 characters pass.
        // Example: "abcd123" (7) shows the length toast.
        if(TextUtils.isEmpty(newPwd) || newPwd.length() < 8 || newPwd.length() > 20 || TextUtils.isEmpty(repwd) || repwd.length() < 8 || repwd.length() > 20) {
            String msg = ResourceHelper.getString(context, R.string.account_password_length);
            ToastUtil.showToastText(context, msg);
            return;
        }

        // The returned instance is not used; isValidPassword is called statically.
        IdentifyCodeSender.getInstance();
        if(!IdentifyCodeSender.isValidPassword(newPwd) || !IdentifyCodeSender.isValidPassword(repwd)) {
            String msg = ResourceHelper.getString(context, R.string.password_group);
            ToastUtil.showToastText(context, msg);
            return;
        }

        if(!TextUtils.equals(newPwd, repwd)) {
            String msg = ResourceHelper.getString(context, R.string.two_unlike);
            ToastUtil.showToastText(context, msg);
            return;
        }

       if(!PhoneInfoUser.isNetworkAvailable(context)) {
            String msg = ResourceHelper.getString(context, R.string.network_unavailable);
            ToastUtil.showToastText(context, msg);
            return;
        }

        // The dialog is initialised with this activity before showing, and both callbacks dismiss
        // it before any toast.
        final LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        loadingDialog.show(R.string.user_pwd_resetting);
        // The plain JSON is built first, then replaced by the output of AES.encrypt before
        // posting.
        String requestJson = buildResetRequestJson(phoneNumber, newPwd);
        requestJson = AES.encrypt(requestJson);
        // A failure or an empty body shows the server-exception toast. A non-empty body goes to
        // handleResetResponse along with the trimmed new password.
        HttpClient.getInstance().post(CommonData.GETBACKPWD_URL, requestJson, new HttpClient.HttpCallback() {
            @Override
            public void onFailed(String reason) {
                loadingDialog.dismiss();
                LogUtil.log(TAG, "onFailed = " + reason);
                String msg = ResourceHelper.getString(getContext(ChangePasswordActivity.this), R.string.server_exception);
                ToastUtil.showToastText(getContext(ChangePasswordActivity.this), msg);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.log(TAG, "response = " + result);
                loadingDialog.dismiss();
                if(!TextUtils.isEmpty(result)) {
                    dispatchResponse(ChangePasswordActivity.this, result, newPwd);
                } else {
                    LogUtil.log(TAG, "response is empty");
                    String msg = ResourceHelper.getString(getContext(ChangePasswordActivity.this), R.string.server_exception);
                    ToastUtil.showToastText(getContext(ChangePasswordActivity.this), msg);
                }
            }
        });
    }

    /**
     * Puts the phone number and new password, then the Android ID, package name, model, screen
     * size, component, main and OTA versions, channel and sub-channel ids, and a fixed grade of 1.
     * Any exception here is logged and the method returns null.
     */
    public final String buildResetRequestJson(String phoneNumber, String newPwd) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNum", phoneNumber);
            jsonObject.put("pwd", newPwd);
            GameUtil gameUtil = GameUtil.getInstance();
            String pseudo_id = PhoneInfoUser.getAndroidId(context);
            String pkgName = context.getPackageName();
            String model = DeviceInfo.getModel();
            String resolution = DeviceInfo.getScreenSize(context);
            int loaderVer = DAI.getCompVersion(context);
            int mainVer = DAI.getMainVersion(context);
            int floatballVer = gameUtil.getOtaVersion();
            int mainCh = gameUtil.getChannelId();
            int sunCh = gameUtil.getSubChannelId();
            jsonObject.put("aid", pseudo_id);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("model", model);
            jsonObject.put("screen", resolution);
            jsonObject.put("compVer", loaderVer);
            jsonObject.put("mainVer", mainVer);
            jsonObject.put("otaVer", floatballVer);
            jsonObject.put("chid", mainCh);
            jsonObject.put("subchid", sunCh);
            jsonObject.put("grade", 1);//grade默认一级

            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG, "excepiton = " + e.getMessage());
            return null;
        }
    }

    public static Context getContext(ChangePasswordActivity activity) {
        return activity.context;
    }

    /**
     * Static bridge that lets the anonymous HTTP callback reach the instance handler.
     */
    public static void dispatchResponse(ChangePasswordActivity activity, String response, String newPwd) {
        activity.handleResetResponse(response, newPwd);
    }

    /**
     * optString yields "" for missing keys, so a reply without status falls into the
     * server-exception branch. Only status "1" with flag "1" saves the new password under
     * "USER_P002" and closes the page. Flags "2" and "3" show their own local texts and keep the
     * page open. A non-empty server msg always replaces the local text. Example:
     * {"status":"1","flag":"3"} with no msg shows user_pwd_reset_sample. Malformed JSON is caught
     * and shows server_exception.
     */
    public final void handleResetResponse(String response, String newPwd) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");
            String msg = jsonObject.optString("msg");
            LogUtil.log(TAG, "status = " + status + ", flag = " + flag + ", msg = " + msg);

            // 服务端未返回提示时使用本地文案
            if(TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    String defaultMsg = ResourceHelper.getString(context, R.string.user_pwd_success_reset);
                    ToastUtil.showToastText(getContext(this), TextUtils.isEmpty(msg) ? defaultMsg : msg);
                    SpUserStore spUtil = SpUserStore.getInstance();
                    spUtil.putString(userPrefs, "USER_P002", newPwd);
                    exitPage();
                } else if (TextUtils.equals(flag, "2")) {
                    String defaultMsg = ResourceHelper.getString(context, R.string.user_phone_num_un_bound);
                    ToastUtil.showToastText(getContext(this), TextUtils.isEmpty(msg) ? defaultMsg : msg);
                } else if (TextUtils.equals(flag, "3")) {
                    String defaultMsg = ResourceHelper.getString(context, R.string.user_pwd_reset_sample);
                    ToastUtil.showToastText(getContext(this), TextUtils.isEmpty(msg) ? defaultMsg : msg);
                } else {
                    String defaultMsg = ResourceHelper.getString(context, R.string.server_exception);
                    ToastUtil.showToastText(getContext(this), TextUtils.isEmpty(msg) ? defaultMsg : msg);
                }
            } else {
                String defaultMsg = ResourceHelper.getString(context, R.string.server_exception);
                ToastUtil.showToastText(getContext(this), TextUtils.isEmpty(msg) ? defaultMsg : msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG, "exception = " + e.getMessage());
            String msg = ResourceHelper.getString(context, R.string.server_exception);
            ToastUtil.showToastText(getContext(this), msg);
        }
    }

    /**
     * These static getters let the static nested watchers read the activity's view fields. They
     * return null if initViews never ran.
     */
    public static TextView getSendButton(ChangePasswordActivity activity) {
        return activity.sendButton;
    }

    public static ImageView getClearOldPwdIcon(ChangePasswordActivity activity) {
        return activity.clearOldPwdIcon;
    }

    public static EditText getNewPwdInput(ChangePasswordActivity activity) {
        return activity.newPwdInput;
    }

    public static EditText getConfirmPwdInput(ChangePasswordActivity activity) {
        return activity.confirmPwdInput;
    }

    public static TextView getConfirmButton(ChangePasswordActivity activity) {
        return activity.confirmButton;
    }

    public static ImageView getClearNewPwdIcon(ChangePasswordActivity activity) {
        return activity.clearNewPwdIcon;
    }

    public static ImageView getClearConfirmPwdIcon(ChangePasswordActivity activity) {
        return activity.clearConfirmPwdIcon;
    }
}
