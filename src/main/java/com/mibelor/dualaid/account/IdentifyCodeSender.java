package com.mibelor.dualaid.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.util.enc.AES;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Asks the account server to send an identify code (SMS) to a phone number, and checks phone
 * numbers and passwords before the account screens send them. The server's answer (AES text
 * holding status, flag and the code) goes to the callback as it came.
 */
public class IdentifyCodeSender {

    private static final String TAG = "IdentifyCodeSender";

    /** The address that sends the codes. */
    public static final String IDENTIFY_CODE_URL = CommonData.SERVER + "user/identifyCode";

    /** Type of the code: 1 register, 2 login / reset password, 3 bind a new phone. */
    public static final int TYPE_REGISTER = 1;

    /**
     * Eleven digits starting with 1. isValidPhone trims the input first, so spaces around the
     * number still match.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** 8 to 20 letters and digits, with at least one of each. */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,20}$");
    /** The older rule: 6 to 20 letters or digits. */
    private static final Pattern OLD_PASSWORD = Pattern.compile("^[A-Za-z\\d]{6,20}$");

    /**
     * The server's answer. Screens name the handlers differently (onSuccess or onResponse,
     * onFailed or onFailure); each name passes on to the other, so the one a screen overrides is
     * called.
     */
    public interface IdentifyCodeCallback {
        /**
         * The sender only ever calls onSuccess and onFailed. By default these pass on to
         * onResponse and onFailure.
         */
        default void onSuccess(String response) {
            onResponse(response);
        }

        default void onResponse(String response) {
        }

        default void onFailed(String msgFailed) {
            onFailure(msgFailed);
        }

        default void onFailure(String msgFailed) {
        }
    }

    private static final IdentifyCodeSender INSTANCE = new IdentifyCodeSender();

    public static IdentifyCodeSender getInstance() {
        return INSTANCE;
    }

    public boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * The same check as isValidPhone.
     */
    public boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    public boolean isPhoneNumberLegal(String phone) {
        return isValidPhone(phone);
    }

    public boolean isPhoneNumberValid(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidOldPassword(String password) {
        return password != null && OLD_PASSWORD.matcher(password).matches();
    }

    /** Checks a new password and says what is wrong with it. */
    public boolean checkPassword(Context context, String password) {
        // Length is tested before content, so "abc12" gets the length message and "abcdefgh" (no
        // digit) gets the letters-and-digits message.
        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 20) {
            ToastUtil.showToastById(context, R.string.account_password_length);
            return false;
        }
        if (!isValidPassword(password)) {
            ToastUtil.showToastById(context, R.string.password_group);
            return false;
        }
        return true;
    }

    /**
     * Sends a code without a number being replaced.
     */
    public void sendCode(String phone, int type, IdentifyCodeCallback callback, Context context) {
        sendCode(phone, null, type, callback, context);
    }

    /** Sends a code to phone; originalPhone is the number being replaced when binding a new one. */
    public void sendCode(String phone, String originalPhone, int type, IdentifyCodeCallback callback, Context context) {
        // A JSONException is only logged, and the request still goes out with the fields put so
        // far.
        JSONObject json = new JSONObject();
        try {
            json.put("phoneNum", phone);
            json.put("type", type);
            // originalPhone is sent only when not empty, so register and login requests carry no
            // such field.
            if (!TextUtils.isEmpty(originalPhone)) {
                json.put("originalPhone", originalPhone);
            }
            // With a null context the request has no pkgName.
            if (context != null) {
                json.put("pkgName", context.getPackageName());
            }
        } catch (JSONException e) {
            Log.w(TAG, "sendCode: " + e);
        }
        // The body is the AES text of the JSON. Response and error reach the callback unchanged,
        // and nothing is called when callback is null.
        HttpClient.getInstance().post(IDENTIFY_CODE_URL, AES.encrypt(json.toString()), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailed(String error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Another name for sendCode without a replaced number.
     */
    public void requestCode(String phone, int type, IdentifyCodeCallback callback, Context context) {
        sendCode(phone, null, type, callback, context);
    }

    public void sendIdentifyCode(String phone, int type, IdentifyCodeCallback callback, Context context) {
        sendCode(phone, null, type, callback, context);
    }
}
