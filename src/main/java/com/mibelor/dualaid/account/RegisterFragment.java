package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The register page of {@link LoginHost}: phone number, the code sent to it, and a password.
 * A new account goes back to the login page with the number filled in.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "RegisterFragment";

    public Context context;
    public LoginHost loginHost;
    public View rootView;
    public EditText accountInput;
    public EditText identifyCodeInput;
    public EditText passwordInput;
    public TextView getCodeButton;
    public TextView countdownText;
    public TextView registerButton;
    public CheckBox protocolCheckBox;
    public SharedPreferences msgPrefs;
    public int countdown;

    /**
     * Main looper, so the tick runs on the UI thread and may touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // After requestCode sets 60, the text reads 59 down to 1, one per second; the tick
            // that reaches 0 brings back the get-code button and posts no more.
            countdown--;
            if (countdown > 0) {
                countdownText.setText(countdown + getString(R.string.user_get_indentify_code_again));
                handler.postDelayed(this, 1000);
            } else {
                getCodeButton.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless the host activity is a LoginHost.
        loginHost = (LoginHost) getActivity();
        context = loginHost;
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        // The view is inflated once here with no parent and returned by onCreateView, so
        // refreshView and the click handlers can use it before the view is shown.
        rootView = LayoutInflater.from(context).inflate(R.layout.account_register, null);
        accountInput = rootView.findViewById(R.id.et_input_account);
        identifyCodeInput = rootView.findViewById(R.id.et_input_identify_code);
        passwordInput = rootView.findViewById(R.id.et_input_password);
        getCodeButton = rootView.findViewById(R.id.tv_get_indentify_code);
        countdownText = rootView.findViewById(R.id.tv_time_down);
        registerButton = rootView.findViewById(R.id.tv_register);
        protocolCheckBox = rootView.findViewById(R.id.check_box_protocol);
        loginHost.bindProtocolLinks(rootView.findViewById(R.id.tv_protocol));
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        refreshView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    /** Takes over the number the login page carried over, and clears the rest. */
    public void refreshView() {
        // May be called before onCreate has run; it then does nothing.
        if (rootView == null || loginHost == null) {
            return;
        }
        accountInput.setText(loginHost.getLoginAccount());
        identifyCodeInput.setText("");
        passwordInput.setText("");
        if (protocolCheckBox != null) {
            protocolCheckBox.setChecked(false);
        }
    }

    public String getPageName() {
        return "快速注册";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_get_indentify_code) {
            requestCode();
        } else if (v.getId() == R.id.tv_register) {
            register();
        }
    }

    /**
     * Returns the trimmed number, or null after a toast when IdentifyCodeSender rejects it;
     * callers stop on null.
     */
    private String phone() {
        String phone = accountInput.getText().toString().trim();
        if (!IdentifyCodeSender.getInstance().isValidPhone(phone)) {
            ToastHelper.showToastById(context, R.string.user_input_legal_phone_number);
            return null;
        }
        return phone;
    }

    public void requestCode() {
        final String phone = phone();
        if (phone == null) {
            return;
        }
        // The countdown below starts as soon as the request is made, whatever its answer.
        IdentifyCodeSender.getInstance().sendCode(phone, IdentifyCodeSender.TYPE_REGISTER,
                new IdentifyCodeSender.IdentifyCodeCallback() {
                    @Override
                    public void onSuccess(String response) {
                        String code = null;
                        try {
                            JSONObject json = new JSONObject(AES.decrypt(response, CommonData.AESKey));
                            // A code counts only with status "1" and flag "0"; any other or
                            // unreadable answer leaves the code null or empty and shows the
                            // failure toast.
                            if ("1".equals(json.optString("status")) && "0".equals(json.optString("flag"))) {
                                code = json.optString("code");
                            }
                        } catch (JSONException | NullPointerException e) {
                            code = null;
                        }
                        if (TextUtils.isEmpty(code)) {
                            ToastHelper.showToastById(context, R.string.user_get_indentify_code_failed);
                            return;
                        }
                        // Stored per phone number, so register only accepts a code if the number
                        // has not changed since the request.
                        msgPrefs.edit().putString("MSG_CODE_" + phone, code)
                                .putLong("MSG_TIME_" + phone, System.currentTimeMillis()).apply();
                    }

                    @Override
                    public void onFailed(String msgFailed) {
                        ToastHelper.showToastById(context, R.string.user_get_indentify_code_failed);
                    }
                }, context);
        ToastHelper.showToastById(context, R.string.user_get_code_has_send);
        getCodeButton.setVisibility(View.GONE);
        countdownText.setVisibility(View.VISIBLE);
        countdown = 60;
        countdownText.setText(countdown + getString(R.string.user_get_indentify_code_again));
        // Removing the pending tick first keeps a second request from running two ticks, which
        // would count down twice as fast.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    /**
     * Checks run in order: agreement, phone, code, password; the first one that fails stops the
     * request.
     */
    public void register() {
        if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
            ProtocolHelper.showProtocolTip(context, protocolCheckBox);
            return;
        }
        final String phone = phone();
        if (phone == null) {
            return;
        }
        String code = identifyCodeInput.getText().toString().trim();
        // An empty entry is refused, and so is any entry when no code was stored for this number,
        // since the stored default is "".
        if (TextUtils.isEmpty(code) || !code.equals(msgPrefs.getString("MSG_CODE_" + phone, ""))) {
            ToastHelper.showToastById(context, R.string.account_register_code_error);
            return;
        }
        final String password = passwordInput.getText().toString().trim();
        // On false this method returns without a toast.
        if (!IdentifyCodeSender.getInstance().checkPassword(context, password)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phoneNum", phone);
            json.put("pwd", password);
            json.put("code", code);
            json.put("pkgName", context.getPackageName());
        } catch (JSONException e) {
            return;
        }
        HttpClient.getInstance().post(CommonData.REGISTER_URL, AES.encrypt(json.toString()),
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // -1 stands for an answer that cannot be decrypted or parsed, and ends in
                        // the server error toast.
                        int flag = -1;
                        try {
                            flag = new JSONObject(AES.decrypt(response, CommonData.AESKey)).optInt("flag", -1);
                        } catch (JSONException | NullPointerException ignored) {
                            // not an answer of the account server
                        }
                        if (flag == 1) {
                            ToastHelper.showToastById(context, R.string.account_register_success);
                            // The number goes to the host and into the login page's input, so the
                            // new user only has to enter the password.
                            loginHost.setLoginAccount(phone);
                            loginHost.showFragment(0);
                            loginHost.getAccountFragment().accountInput.setText(phone);
                        } else if (flag == 2) {
                            ToastHelper.showToastById(context, R.string.account_register_exists);
                        } else if (flag == 3) {
                            ToastHelper.showToastById(context, R.string.account_register_code_error);
                        } else {
                            ToastHelper.showToastById(context, R.string.server_exception);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        ToastHelper.showToastById(context, R.string.server_exception);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so no tick touches the views after the fragment is gone.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
