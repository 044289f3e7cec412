/*
 * Runs the password-recovery screen for the app lock. The user enters a phone number, requests a
 * verification code and then submits it; a matching, unexpired code clears the stored lock
 * password and opens LockAppActivity. Both sendIdentifyCode and submitCode first pass through
 * validatePhoneNumber. handleCodeResponse decrypts the server reply and stores the code and its
 * send time in codePrefs under keys built from the phone number, and submitCode later reads those
 * same keys. A Handler drives a 60-second countdown that keeps the get-code button hidden until
 * the count reaches zero.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.shortcut.LockAppActivity;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceHelper;

import com.galtenor.kxqp.util.ResourceUtil2;
import skin.SkinUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码的Activity
 * 
 */
public class GetBackPwdActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "GetBackPwdActivity";

	public Context context;
	public EditText phoneInput;
	public EditText codeInput;
	public TextView getCodeButton;
	public TextView nextStepButton;
	public TextView countDownView;

	/**
	 * Used only to seed state.
	 */
	private static final int CURRENT_STATE = 0;
	/**
	 * Message id for countdown ticks, posted by sendIdentifyCode and re-posted by
	 * countDownHandler.
	 */
	private static final int COUNT_DONW = 100; // 倒计时
	/**
	 * Holds MSG_CODE_<phone> and MSG_TIME_<phone> entries, written by handleCodeResponse and read
	 * by submitCode.
	 */
	public SharedPreferences codePrefs;

	public int state = CURRENT_STATE; // 当前状态
	/**
	 * Taken from the "from" extra. A value of 1, with the private lock enabled, makes submitCode
	 * clear the private password; the value is always forwarded to LockAppActivity.
	 */
	public int fromType = 0; // 入口来源
	/**
	 * The "lock_app" file, where submitCode clears either lockPass_<user> or
	 * private_lockPass_<user>.
	 */
	public SharedPreferences lockPrefs;

	/**
	 * Each tick takes one second off countDown and posts the next tick one second later; a tick
	 * that finds zero restores the button. Starting from 60, the button returns on the 61st tick,
	 * about 61 seconds after sending. The null checks drop ticks that arrive before initViews has
	 * bound the views.
	 */
	public Handler countDownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == COUNT_DONW && getCodeButton != null && countDownView != null) {
				if (countDown > 0) {
					countDown--;
					String secondUnit = ResourceHelper.getString(context, R.string.user_get_indentify_code_again);
					countDownView.setText(countDown + secondUnit);
					// Keeps only one tick pending, so repeated posts cannot speed up the
					// countdown.
					removeMessages(COUNT_DONW);
					sendEmptyMessageDelayed(COUNT_DONW, 1000);
				} else {
					getCodeButton.setVisibility(View.VISIBLE);
					countDownView.setVisibility(View.GONE);
				}
			}
		}

	};
	public ImageView backButton; // 返回按钮
	public View rootView;
	/**
	 * Seconds left before the get-code button comes back; sendIdentifyCode sets it to 60.
	 */
	public int countDown; // 倒计时

	@Override
	public void onClick(View v) {
		// Tags come from findTaggedView in initViews: 0 is back, 1 is get code, 2 is next step.
		// Every view using this listener must carry a numeric tag.
		int tag = Integer.parseInt(v.getTag().toString());
		switch (tag) {
			case 0:
				hideSoftInput(backButton);
				finishPage();
				break;
			case 1:
				sendIdentifyCode();
				break;
			case 2:
				submitCode();
				break;
		}

	}

	@Override
	public void onBackPressed() {
		finishPage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		BiReport.builder()
				.putKey("da_activity", getPageName())
				.putKey("da_ui_event_name", "onCreate")
				.apply("da_ui_activity_event");
		// The layout is inflated by name. If this returns null, no content is set and initViews
		// never runs, so the view fields stay null.
		rootView = ResourceUtil2.inflateLayout(context, "activity_get_back_secret_pwd");
		if (rootView != null) {
			setContentView(rootView);
			initViews();
		}

		codePrefs = getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);

		// Refreshed in onNewIntent when the activity is reused.
		fromType = getIntent().getIntExtra("from", 0);
		lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (countDownHandler != null) {
			// Drops any pending countdown tick so none runs after the activity is destroyed.
			countDownHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}
		// getIntent() is not replaced here, so the extras copied in submitCode still come from the
		// launching intent.
		fromType = intent.getIntExtra("from", 0);
	}

	public String phoneNumber;

	/**
	 * 验证验证码以及手机号码是否正确，正确则跳到重设密码界面，错误给出对应的提示
	 */
	public final void submitCode() {
		// validatePhoneNumber has already shown its own toast when it returns null, so this only
		// needs to stop.
		phoneNumber = validatePhoneNumber(IdentifyCodeSender.getInstance());
		if (TextUtils.isEmpty(phoneNumber)) {
			return;
		}
		// 2.验证验证码是否正确
		if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
			String text = ResourceHelper.getString(context, R.string.user_input_indentify_code);
			ToastHelper.showToastText(context, text);
			return;
		}

		String enterCode = codeInput.getText().toString().trim();
		// Looks up the trimmed number with the same keys handleCodeResponse used when storing the
		// code.
		String realCode = codePrefs.getString("MSG_CODE_" + phoneInput.getText().toString().trim(), "");
		long time = codePrefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);
		// Whole minutes since the code was stored, rounded down by integer division. For example,
		// 31 min 59 s ago gives 1919 s, then 31 minutes, which is over 30 and counts as expired;
		// 30 min 59 s gives 30, which still passes.
		int diffTime = (int) ((System.currentTimeMillis() - time) / 1000 / 60);
		LogUtil.d(TAG, "diffTime = " + diffTime);
		if (diffTime > 30 && time != 0) { // 超过30分钟，则验证码失效
			String text = ResourceHelper.getString(context, R.string.user_get_code_has_died);
			ToastHelper.showToastText(context, text);
			return;
		}
		if (!TextUtils.equals(enterCode, realCode)) {
			String text = ResourceHelper.getString(context, R.string.user_get_code_error);
			ToastHelper.showToastText(context, text);
			return;
		}
		hideSoftInput(codeInput);
		// The user name forms part of the lock-password key; "no_username" is used when none is
		// stored.
		SharedPreferences spUserInfo = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		String userName = spUserInfo.getString("USER_NAME", "no_username");
		Intent intent = new Intent(this, LockAppActivity.class);
		Bundle extras = getIntent().getExtras();
		// The private-lock branch clears only the private password and does not forward the
		// launching extras. The other branch clears the regular password and copies those extras
		// to LockAppActivity.
		if (fromType == 1 && GlobalConfig.isPrivateLockEnabled(context, false)) {
			//清除私密应用的密码
			lockPrefs.edit().putString("private_lockPass_" + userName, "").apply();
		} else { // 清除常规应用的密码
			lockPrefs.edit().putString("lockPass_" + userName, "").apply();
			if (extras != null) {
				intent.putExtras(extras);
			}
		}

		// Set after putExtras so that it overrides any "from" value copied from the launching
		// extras.
		intent.putExtra("from", fromType);
		startActivity(intent);
		finishPage();

	}

	@NonNull
	@Override
	public String getPageName() {
		return "密码锁-忘记密码";
	}

	/**
	 * 校验输入的手机号码
	 * 
	 * @param sender
	 * @return 输入的手机号码
	 */
	public final String validatePhoneNumber(IdentifyCodeSender sender) {
		// Checks run in order: non-empty, then isPhoneNumberLegal, then network. The first failure
		// shows its toast and returns null.
		if (phoneInput != null) {
			String phoneNumber = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber)) {
				String text = ResourceHelper.getString(context, R.string.user_input_phone_number);
				ToastHelper.showToastText(context, text);
				return null;
			} else {
				if (!sender.isPhoneNumberLegal(phoneNumber)) { // 验证手机号码是否合法
					String text = ResourceHelper.getString(context, R.string.user_input_legal_phone_number);
					ToastHelper.showToastText(context, text);
					return null;
				} else { // 合法
					GameUtil.getInstance();
					if (!PhoneInfoUser.isNetworkAvailable(context)) { // 无网络
						String text = ResourceHelper.getString(context, R.string.network_unavailable);
						ToastHelper.showToastText(context, text);
						return null;
					}
					return phoneNumber;
				}
			}
		} else {
			LogUtil.d(TAG, "获取不到控件");
		}
		return null;

	}

	public final void finishPage() {
		finish();
	}

	/**
	 * 请求一个验证码
	 */
	public final void sendIdentifyCode() {
		IdentifyCodeSender sender = IdentifyCodeSender.getInstance();
		String phoneNumber = validatePhoneNumber(sender);
		if (TextUtils.isEmpty(phoneNumber)) {
			return;
		}
		// The reply is handled in onSuccess; an empty result or onFailure only shows a failure
		// toast.
		sender.requestCode(phoneNumber, 2, new IdentifyCodeSender.IdentifyCodeCallback() {

			@Override
			public void onSuccess(String result) {
				LogUtil.d(TAG, "response = " + result);
				if (!TextUtils.isEmpty(result)) {
					handleCodeResponse(result);
				} else {
					String msgFailed = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
					ToastHelper.showToastText(context, msgFailed);
					LogUtil.d(TAG, "response is null");
				}

			}

			@Override
			public void onFailure(String msgFailed) {
				String msg = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
				LogUtil.d(TAG, "msgFailed = " + msgFailed);
				ToastHelper.showToastText(context, msg);
			}

		}, context);
		// The "sent" toast and the countdown start as soon as the request is issued, without
		// waiting for the callback.
		String text = ResourceHelper.getString(context, R.string.user_get_code_has_send);
		ToastHelper.showToastText(context, text);
		if (getCodeButton != null && countDownView != null) {
			getCodeButton.setVisibility(View.GONE);
			countDownView.setVisibility(View.VISIBLE);
			countDown = 60;
			String second = ResourceHelper.getString(context, R.string.user_get_indentify_code_again);
			countDownView.setText(countDown + second);
			countDownHandler.removeMessages(COUNT_DONW);
			countDownHandler.sendEmptyMessageDelayed(COUNT_DONW, 1000);
		}
	}

	public final void handleCodeResponse(String result) {
		String data = null;
		try {
			// On a decryption exception, data stays null and the method ends up in the "data is
			// empty" log branch.
			data = PU.decrypt(result, CommonData.AESKey, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, "exception = " + e.getMessage());
		}
		if (!TextUtils.isEmpty(data)) {
			JSONObject object;
			try {
				object = new JSONObject(data);
				// A missing status defaults to "0", so it is treated as a failed reply.
				String status = object.optString("status", "0");
				if (TextUtils.equals(status, "1")) { // 返回的数据正确
					String flag = object.optString("flag", "0");
					if (TextUtils.equals(flag, "0")) { // 发送验证码
						String code = object.optString("code");
						if (!TextUtils.isEmpty(code)) {
							// Stored under the number in phoneInput when the reply arrives, with
							// the send time beside it so submitCode can apply the 30-minute limit.
							codePrefs.edit().putString("MSG_CODE_" + phoneInput.getText().toString().trim(), code).apply();
							codePrefs.edit()
									.putLong("MSG_TIME_" + phoneInput.getText().toString().trim(), System.currentTimeMillis())
									.apply();
						} else {
							LogUtil.d(TAG, "code is empty");
						}
					} else if (TextUtils.equals(flag, "1")) { // 一天的请求次数超过上限
						String text = ResourceHelper.getString(context, R.string.user_get_code_reach_limit);
						ToastHelper.showToastText(context, text);
					} else if (TextUtils.equals(flag, "2")) { // 手机号未绑定任何账号
						String text = ResourceHelper.getString(context, R.string.user_phone_num_un_bound);
						ToastHelper.showToastText(context, text);
					} else {
						LogUtil.d(TAG, "暂无处理");
					}
				} else { // 返回数据不正确
					String text = ResourceHelper.getString(context, R.string.user_get_indentify_code_failed);
					ToastHelper.showToastText(context, text);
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
	 * 隐藏输入法
	 */
	public final void hideSoftInput(View view) {
		if (view == null) {
			return;
		}
		// Hides the keyboard through the window token of the given view.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
		}
	}

	public final void initViews() {
		ViewFinder viewFinder = ViewFinder.getInstance(context);
		// The tag passed here is what onClick parses to pick the action.
		backButton = (ImageView) viewFinder.findTaggedView(rootView, R.id.iv_back, 0);
		backButton.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.title);
		// Light, white and plain title bars get a dark back icon and dark title text, so they stay
		// readable.
		if (MJBManager.isLightTitleBar() || MJBManager.isWhiteTitleBar() || MJBManager.isPlainTitleBar()) {
			backButton.setImageResource(R.drawable.button_back_normal_black);
			titleTv.setTextColor(getResources().getColor(R.color.color_333333));
		}

		phoneInput = (EditText) findViewById(R.id.et_input_phone_number);
		// Shows the keyboard on the phone field one second after the views are bound.
		phoneInput.postDelayed(this::showPhoneKeyboard, 1000);
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the phone number also clears the entered code.
				if (TextUtils.isEmpty(s) && codeInput != null) {
					codeInput.setText("");
				}
			}
		});

		codeInput = (EditText) findViewById(R.id.et_input_identify_code);
		codeInput.setOnEditorActionListener(this::onCodeEditorAction);
		getCodeButton = (TextView) viewFinder.findTaggedView(rootView, R.id.tv_get_indentify_code, 1);
		getCodeButton.setOnClickListener(this);
		countDownView = (TextView) findViewById(R.id.tv_time_down);
		nextStepButton = (TextView) viewFinder.findTaggedView(rootView, R.id.tv_next_step, 2);
		SkinUtil.setBgDrawable(nextStepButton, ResourceUtil2.getDrawable(context, "user_button_bg_selector"), "mTv_next_step");
		nextStepButton.setOnClickListener(this);

		// A phone number passed in the intent is prefilled. With "editable" set to false, the
		// field is locked and its underline is hidden.
		String phoneNumber = getIntent().getStringExtra("phone_number");
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneInput.setText(phoneNumber);
			boolean editable = getIntent().getBooleanExtra("editable", true);
			if (!editable) {
				phoneInput.setEnabled(false);
				phoneInput.setFocusable(false);
				findViewById(R.id.phone_number_underline).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 让手机号码输入框获取焦点，弹起输入法
	 */
	private void showPhoneKeyboard() {
		showSoftInput(phoneInput);
	}

	/**
	 * The IME "Go" action on the code field submits the same way as the next-step button;
	 * returning true consumes the action, and any other action is left to the default handling.
	 */
	private boolean onCodeEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO) {
			submitCode();
			return true;
		}
		return false;
	}
}
