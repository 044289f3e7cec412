/*
 * Lets the user bind an email address to the account or unbind the current one, using a state
 * value and integer view tags. onCreate reads the stored email and picks state 1 (no email: type
 * an address and a code) or state 2 (show the masked bound email with an unbind button).
 * Confirming the unbind dialog moves to state 3, where the user enters a code sent to the bound
 * address. updateState rewrites the button tags and onClick dispatches on them, so one button acts
 * differently per state. Code requests save the returned code and its time in a prefs file keyed
 * by email, and submission checks the typed code against that entry before posting the bind or
 * unbind request.
 */
package com.galtenor.kxqp.user;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.account.DensityUtil;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.util.DialogUtil;
import com.mibelor.dualaid.shortcut.UserUtil;
import com.mibelor.dualaid.shortcut.BaseActivity;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoundEmailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout topBar;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvNote;
    private RelativeLayout rlInputEmail;
    private EditText etInputEmail;
    private ImageView ivClear;
    private TextView tvCurEmail;
    private LinearLayout llInputIdentifyCode;
    private EditText etInputIdentifyCode;
    private TextView tvGetIdentifyCode;
    private TextView tvTimeDown;
    private TextView tvCodeWrong;
    private TextView tvHint;
    private TextView tvSure;
    private Context mContext;
    private SharedPreferences userPrefs;
    private SharedPreferences msgCodePrefs;
    /**
     * Target address: the bound email loaded from prefs, or the address last used to request a
     * code in state 1. It also forms the key under which the received code is stored and looked
     * up.
     */
    private String email;
    /**
     * Last code returned by the server; the submit checks in onClick read the copy in
     * msgCodePrefs, not this field.
     */
    private String identifyCode;
    /**
     * 1 = unbound input, 2 = bound display, 3 = unbind verification; updateState keeps it in step
     * with the visible layout.
     */
    private int state = 0;
    /**
     * Seconds still shown before the get-code button comes back; each start path resets it to 60.
     */
    private int countDown = 60;
    /**
     * what 1 drives the resend countdown and what 2 shows the server-error toast. Built in a field
     * initializer, so it posts to the looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each tick shows the current value, then decrements. Starting at 60, the
                    // label runs 60 down to 1, and the tick that sees 0 swaps the button back,
                    // about 60 seconds later.
                    if (countDown > 0) {
                        tvTimeDown.setText(countDown + "s后重发");
                        countDown--;
                        // Clearing pending ticks first keeps only one delayed tick queued, so the
                        // countdown cannot run at double speed.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        tvGetIdentifyCode.setVisibility(View.VISIBLE);
                        tvTimeDown.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    ToastUtil.show(mContext, R.string.server_exception);
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.top);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.title);
        tvNote = (TextView) findViewById(R.id.tv_note);
        rlInputEmail = (RelativeLayout) findViewById(R.id.rl_input_email);
        etInputEmail = (EditText) findViewById(R.id.et_input_email);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvCurEmail = (TextView) findViewById(R.id.tv_cur_email);
        llInputIdentifyCode = (LinearLayout) findViewById(R.id.ll_input_identify_code);
        etInputIdentifyCode = (EditText) findViewById(R.id.et_input_identify_code);
        tvGetIdentifyCode = (TextView) findViewById(R.id.tv_get_identify_code);
        tvTimeDown = (TextView) findViewById(R.id.tv_time_down);
        tvCodeWrong = (TextView) findViewById(R.id.tv_code_wrong);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        tvSure = (TextView) findViewById(R.id.tv_sure);

        // The tags are the dispatch keys read in onClick. tvSure gets no tag here; updateState
        // sets it, and it must run before any click because onClick unboxes the tag.
        ivBack.setOnClickListener(this);
        ivBack.setTag(1);
        ivClear.setOnClickListener(this);
        ivClear.setTag(2);
        tvGetIdentifyCode.setOnClickListener(this);
        tvGetIdentifyCode.setTag(6);
        tvSure.setOnClickListener(this);
        // Only afterTextChanged does anything: clearing the code field hides the wrong-code
        // message.
        etInputIdentifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    tvCodeWrong.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Sets visibility, texts and tags for one state. Values other than 1 to 3 store the state but
     * leave the views unchanged.
     */
    private void updateState(int state) {
        this.state = state;
        switch (state) {
            case 1:
                tvNote.setVisibility(View.VISIBLE);
                tvNote.setText(R.string.bound_note);
                rlInputEmail.setVisibility(View.VISIBLE);
                tvCurEmail.setVisibility(View.GONE);
                llInputIdentifyCode.setVisibility(View.VISIBLE);
                // Tag 6 makes the get-code button request a code for the typed address.
                tvGetIdentifyCode.setTag(6);
                tvHint.setVisibility(View.GONE);
                tvSure.setText(R.string.bound_email);
                // Tag 3 routes the confirm button to the bind check in onClick.
                tvSure.setTag(3);
                break;
            case 2:
                tvNote.setVisibility(View.VISIBLE);
                tvNote.setText(R.string.email_bound);
                rlInputEmail.setVisibility(View.GONE);
                llInputIdentifyCode.setVisibility(View.GONE);
                tvCurEmail.setVisibility(View.VISIBLE);
                // The masked email is moved up by 15 dp converted to pixels. State 3 resets it to
                // 0 so the offset does not carry over.
                tvCurEmail.setTranslationY(DensityUtil.dpToPx(mContext, -15));
                // Falls back to the stored email when the field is empty. maskEmail needs a
                // non-null value.
                if (TextUtils.isEmpty(email)) {
                    email = SpHelper.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
                }
                tvCurEmail.setText(maskEmail(email));
                tvHint.setVisibility(View.VISIBLE);
                tvSure.setText(R.string.relieve_bound);
                // Tag 5 makes the confirm button open the unbind dialog.
                tvSure.setTag(5);
                break;
            case 3:
                tvNote.setVisibility(View.GONE);
                rlInputEmail.setVisibility(View.GONE);
                tvCurEmail.setVisibility(View.VISIBLE);
                tvCurEmail.setTranslationY(0);
                if (TextUtils.isEmpty(email)) {
                    email = SpHelper.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
                }
                tvCurEmail.setText(maskEmail(email));
                llInputIdentifyCode.setVisibility(View.VISIBLE);
                // In state 3 the get-code button also carries tag 5, so a resend goes through the
                // dialog again. The dialog resends to the bound address and restarts the
                // countdown.
                tvGetIdentifyCode.setTag(5);
                tvHint.setVisibility(View.GONE);
                // Tag 4 routes the confirm button to the unbind check.
                tvSure.setTag(4);
                break;
            default:
                break;
        }
    }

    /**
     * The left button only dismisses. The right button enters state 3, sends a code to the bound
     * address and starts the 60-second countdown, in the same steps as the get-code path in
     * onClick.
     */
    private void showUnboundDialog(Context mContext) {
        Dialog dialog = DialogUtil.createDialog(mContext, mContext.getString(R.string.dialog_unbound), false, mContext.getString(R.string.exit_dialog_no),
                mContext.getString(R.string.relieve_bound), new DialogUtil.OnDialogClickListener() {

                    @Override
                    public void onClickLeft(Dialog popupDialog) {
                        popupDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog popupDialog) {
                        popupDialog.dismiss();
                        updateState(3);

                        // Must follow updateState(3), which may reload email from prefs, so the
                        // code goes to the bound address.
                        sendBindIdentifyCode(email);
                        tvGetIdentifyCode.setVisibility(View.GONE);
                        tvTimeDown.setVisibility(View.VISIBLE);
                        countDown = 60;
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }


                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Requests a code for unbinding, without the check flag. The base user info from prefs is
     * parsed as JSON and the email is added. If any step throws before the post, the outer catch
     * only prints the stack trace and no request goes out.
     */
    private void sendBindIdentifyCode(String email) {
        try {
            String baseParam = UserUtil.getInstance().getUserInfoFromPrefsString(userPrefs, mContext);
            JSONObject object = new JSONObject(baseParam);
            object.put("email", email);
            final String json = object.toString();
            HttpClient.getInstance().post(CommonData.EMAIL_IDENTIFY_URL, json, new HttpClient.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d("BoundEmailActivity", "onSuccess: " + response);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            // Code responses arrive encrypted and are decrypted before parsing. A
                            // JSONException from the parse is turned into the server-error toast.
                            response = AES.decryptString(response, CommonData.AESKey);
                            JSONObject result = new JSONObject(response);
                            // optInt gives 0 when the key is missing, which falls into the
                            // server-error branch.
                            int success = result.optInt("success");
                            if (success == 1) {
                                identifyCode = result.optString("code");
                                if (!TextUtils.isEmpty(identifyCode)) {
                                    // The code and its receive time are stored under keys built
                                    // from the email. onClick later reads them back to check the
                                    // typed code and its age.
                                    msgCodePrefs.edit().putString("MSG_CODE_" + email, identifyCode).apply();
                                    msgCodePrefs.edit().putLong("MSG_TIME_" + email, System.currentTimeMillis()).apply();
                                } else {
                                    Log.d("BoundEmailActivity", "code is empty");
                                }
                            } else if (success == 2) {
                                // success 2 means the request limit was reached; nothing is
                                // stored.
                                ToastUtil.show(mContext, R.string.user_get_code_reach_limit);
                            } else {
                                handler.removeMessages(2);
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        ToastUtil.show(mContext, R.string.user_get_indentify_code_failed);
                        Log.d("BoundEmailActivity", "response is null");
                    }
                }

                @Override
                public void onFailed(String response) {
                    Log.d("BoundEmailActivity", "onFailed: " + response);
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a code for binding a new address. The flow matches sendBindIdentifyCode, plus a
     * check flag and a success value 3 that carries a server message.
     */
    private void sendVerifyIdentifyCode(String email) {
        try {
            String baseParam = UserUtil.getInstance().getUserInfoFromPrefsString(userPrefs, mContext);
            JSONObject object = new JSONObject(baseParam);
            object.put("email", email);
            // This flag is the only request difference from the unbind code request.
            object.put("check", "1");
            final String json = object.toString();
            HttpClient.getInstance().post(CommonData.EMAIL_IDENTIFY_URL, json, new HttpClient.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d("BoundEmailActivity", "onSuccess: " + response);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            response = AES.decryptString(response, CommonData.AESKey);
                            JSONObject result = new JSONObject(response);
                            int success = result.optInt("success");
                            if (success == 1) {
                                identifyCode = result.optString("code");
                                if (!TextUtils.isEmpty(identifyCode)) {
                                    Log.d("BoundEmailActivity", "code received");
                                    msgCodePrefs.edit().putString("MSG_CODE_" + email, identifyCode).apply();
                                    msgCodePrefs.edit().putLong("MSG_TIME_" + email, System.currentTimeMillis()).apply();
                                } else {
                                    Log.d("BoundEmailActivity", "code is empty");
                                }
                            } else if (success == 2) {
                                ToastUtil.show(mContext, R.string.user_get_code_reach_limit);
                            } else if (success == 3) {
                                // success 3 shows the server's own message text instead of a
                                // string resource.
                                ToastUtil.show(mContext, result.optString("msg"));
                            } else {
                                handler.removeMessages(2);
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        ToastUtil.show(mContext, R.string.user_get_indentify_code_failed);
                        Log.d("BoundEmailActivity", "response is null");
                    }
                }

                @Override
                public void onFailed(String response) {
                    Log.d("BoundEmailActivity", "onFailed: " + response);
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String maskEmail(String email) {
        int index = email.indexOf("@");
        if (index > 2) {
            email = email.substring(0, 2) + "***" + email.substring(index - 1);
        }
        return email;
    }

    private void submitBindEmail(final String email) {
        // An empty email unbinds the current one
        try {
            String baseParam = UserUtil.getInstance().getUserInfoFromPrefsString(userPrefs, mContext);
            JSONObject object = new JSONObject(baseParam);
            object.put("bz", "email");
            object.put("data", email);
            final String json = object.toString();
            // Unlike the code requests, this response is parsed as plain JSON without decryption.
            HttpClient.getInstance().post(CommonData.BIND_EMAIL_PHONE_URL, json, new HttpClient.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d("BoundEmailActivity", "onSuccess: " + response);
                    try {
                        JSONObject result = new JSONObject(response);
                        int code = result.optInt("code");
                        // code 0 is a bind failure, 1 is success, 2 carries a server message, and
                        // anything else is treated as a server error.
                        if (code == 0) {
                            ToastUtil.show(mContext, R.string.msg_bound_fail);
                        } else if (code == 1) {
                            ToastUtil.show(mContext, TextUtils.isEmpty(email) ? R.string.msg_unbound_success : R.string.msg_bound_success);
                            // Saves the new email, or the empty string after an unbind, so the
                            // next launch of this screen starts in state 1 or 2 accordingly.
                            SpHelper.getInstance().putString(userPrefs, CommonData.USER_EMAIL, email);
                            finish();
                        } else if (code == 2) {
                            ToastUtil.show(mContext, result.optString("msg"));
                        } else {
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onFailed(String response) {
                    Log.d("BoundEmailActivity", "onFailed: " + response);
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Boolean isValidEmail(String inputEmail) {
        String str = "^[a-z0-9A-Z]+[- | a-z0-9A-Z . _]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(inputEmail);
        return m.matches();
    }

    protected void hideSoftInput(View view) {
        if (null == view) {
            return;
        }
        // Uses the clicked view's window token to close the keyboard for that window.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Every view wired to this listener needs an Integer tag, or unboxing throws.
        int tag = (int) view.getTag();
        switch (tag) {
            case 1:
                hideSoftInput(view);
                finish();
                break;
            case 2:
                etInputEmail.setText("");
                break;
            case 3:
                String inputEmail = etInputEmail.getText().toString();
                String inputCode = etInputIdentifyCode.getText().toString();
                if (TextUtils.isEmpty(inputEmail)) {
                    // input email can not be null
                    ToastUtil.show(mContext, R.string.email_cant_null);
                } else if (TextUtils.isEmpty(inputCode)) {
                    // input identify code can not be null
                    ToastUtil.show(mContext, R.string.identify_cant_null);
                } else {
                    // Looks up the code under the email field, which is the address the code was
                    // requested for, not the text now typed.
                    String code = msgCodePrefs.getString("MSG_CODE_" + email, "");
                    long time = msgCodePrefs.getLong("MSG_TIME_" + email, 0);
                    // Age is in whole minutes, truncated. 30 min 59 s gives 30 and is still valid,
                    // while 31 min gives 31 and is expired. The abs also rejects timestamps far in
                    // the future.
                    int min = (int) ((System.currentTimeMillis() - time) / 60000);
                    // A time of 0 means no code was stored, so the age check is skipped. The empty
                    // default code then cannot match the non-empty input.
                    if (Math.abs(min) > 30 && time != 0) {
                        ToastUtil.show(mContext, R.string.user_get_code_has_died);
                        tvCodeWrong.setVisibility(View.VISIBLE);
                    } else {
                        // The typed address must still equal the one the code was sent to, so
                        // editing the email after requesting a code is rejected.
                        if (TextUtils.equals(inputEmail, email) && TextUtils.equals(inputCode, code)) {
                            tvCodeWrong.setVisibility(View.INVISIBLE);
                            submitBindEmail(email);
                        } else {
                            tvCodeWrong.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case 4:
                String inputCode2 = etInputIdentifyCode.getText().toString();
                if (TextUtils.isEmpty(inputCode2)) {
                    // input identify code can not be null
                    ToastUtil.show(mContext, R.string.identify_cant_null);
                } else {
                    // For unbinding, the code is stored under the bound address by
                    // sendBindIdentifyCode, and the same 30-minute rule applies.
                    String code = msgCodePrefs.getString("MSG_CODE_" + email, "");
                    long time = msgCodePrefs.getLong("MSG_TIME_" + email, 0);
                    int min = (int) ((System.currentTimeMillis() - time) / 60000);
                    if (Math.abs(min) > 30 && time != 0) {
                        ToastUtil.show(mContext, R.string.user_get_code_has_died);
                        tvCodeWrong.setVisibility(View.VISIBLE);
                    } else {
                        if (TextUtils.equals(inputCode2, code)) {
                            tvCodeWrong.setVisibility(View.INVISIBLE);
                            // An empty email tells the server to unbind.
                            submitBindEmail("");
                        } else {
                            tvCodeWrong.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case 5:
                showUnboundDialog(mContext);
                break;
            case 6:
                String input = etInputEmail.getText().toString();
                Log.d("BoundEmailActivity", "onClick: input:" + input);
                if (TextUtils.isEmpty(input)) {
                    // email is empty
                    ToastUtil.show(mContext, R.string.email_cant_null);
                } else if (isValidEmail(input)) {
                    // request identify code and start the countdown
                    email = input;
                    // email is set before the request so the returned code is stored under the
                    // same address that the bind check later compares.
                    sendVerifyIdentifyCode(email);
                    // Hides the button and starts the tick chain right away, whatever the
                    // request's result; the button returns only when the countdown ends.
                    tvGetIdentifyCode.setVisibility(View.GONE);
                    tvTimeDown.setVisibility(View.VISIBLE);
                    countDown = 60;
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                } else {
                    // email's format is wrong
                    ToastUtil.show(mContext, R.string.email_format_wrong);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set first: initViews, the prefs lookups and updateState all use it.
        mContext = this;
        setContentView(R.layout.activity_bound_email);
        // Views must exist before updateState, which touches them and assigns the button tags.
        initViews();

        // Holds the account's stored email; updateState also reads it as a fallback.
        userPrefs = mContext.getSharedPreferences("USERINFO", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        email = SpHelper.getInstance().getString(userPrefs, CommonData.USER_EMAIL);

        // Separate file for received codes and their timestamps, keyed by address.
        msgCodePrefs = mContext.getSharedPreferences("MSG_INDENTIFY_CODE", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        // Starts in state 1 when no email is stored and in state 2 otherwise.
        state = TextUtils.isEmpty(email) ? 1 : 2;
        updateState(state);
    }
}
