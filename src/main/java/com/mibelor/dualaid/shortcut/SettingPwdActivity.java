package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.mibelor.dualaid.R;

/**
 * Changes the app lock code that the lock keypad checks: the current code, then the new
 * four-digit code twice. The codes are kept per user in "lock_app" under "lockPass_" and the
 * user name, as the keypad keeps them.
 */
public class SettingPwdActivity extends BaseActivity {

    private SharedPreferences lockPrefs;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);
        lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        userName = getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("USER_NAME", "no_username");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_save_lock_pwd).setOnClickListener(v -> save());
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void save() {
        String saved = lockPrefs.getString("lockPass_" + userName, "");
        if (!TextUtils.equals(saved, text(R.id.et_old_lock_pwd))) {
            ToastUtil.show(this, R.string.user_pwd_be_error);
            return;
        }
        String newPwd = text(R.id.et_new_lock_pwd);
        if (!newPwd.matches("\\d{4}")) {
            ToastUtil.show(this, R.string.setting_pwd);
            return;
        }
        if (!TextUtils.equals(newPwd, text(R.id.et_confirm_lock_pwd))) {
            ToastUtil.show(this, R.string.setting_error);
            return;
        }
        lockPrefs.edit().putString("lockPass_" + userName, newPwd).commit();
        ToastUtil.show(this, R.string.user_pwd_success_reset);
        finish();
    }

    @Override
    public String getPageName() {
        return "密码锁-修改密码";
    }
}
