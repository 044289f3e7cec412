package com.mibelor.dualaid.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.UserCenterFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.AccountEndpoints;

/** Job 8: the old password opens the new-password step; a forgotten one is reset with a code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangePasswordTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountTestSupport.startServer();
        // commit() stores the number and the old password before the page reads them.
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putString(CommonData.USER_PHONENUMBER, "13800000003")
                .putString("USER_P002", "abc12345")
                .commit();
    }

    @Test
    public void onlyTheStoredOldPasswordOpensTheNewPasswordStep() {
        ChangePasswordActivity page = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        // A wrong old password shows the error toast and keeps step 2 hidden.
        page.oldPwdInput.setText("wrong123");
        page.sendButton.performClick();
        assertEquals(app.getString(R.string.user_pwd_be_error), AccountTestSupport.latestToast());
        assertEquals(View.GONE, page.step2Layout.getVisibility());

        page.oldPwdInput.setText("abc12345");
        page.sendButton.performClick();
        assertEquals(View.VISIBLE, page.step2Layout.getVisibility());

        page.newPwdInput.setText("newpass123");
        // The confirmation differs in its last character only.
        page.confirmPwdInput.setText("newpass124");
        page.confirmButton.performClick();
        assertEquals(app.getString(R.string.two_unlike), AccountTestSupport.latestToast());
    }

    /** After a log-in on the page that "mine" opens, the new password goes to the server for the signed-in number. */
    @Test
    public void afterALogInTheNewPasswordReachesTheServer() throws Exception {
        AccountEndpoints.addAccount("13800000051", "abc12345");
        RetrofitUtil.INSTANCE.init(null);
        UserCenterFragmentTest.logIn("13800000051");

        ChangePasswordActivity page = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        page.oldPwdInput.setText("abc12345");
        page.sendButton.performClick();
        page.newPwdInput.setText("newpass123");
        page.confirmPwdInput.setText("newpass123");
        page.confirmButton.performClick();

        // The change reaches the server on a background call, so this waits up to 5 s.
        AccountTestSupport.awaitTrue(() -> "newpass123".equals(AccountEndpoints.ACCOUNTS.get("13800000051").password));
        assertEquals("newpass123", AccountEndpoints.ACCOUNTS.get("13800000051").password);
    }

    @Test
    public void theCodeSentToTheNumberOpensTheResetStep() throws Exception {
        AccountEndpoints.addAccount("13800000003", "abc12345");
        PhoneNumberActivity page = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        EditText phone = page.findViewById(R.id.et_input_phone_number);
        EditText code = page.findViewById(R.id.et_input_identify_code);

        phone.setText("13800000003");
        page.findViewById(R.id.tv_get_indentify_code).performClick();
        // Waits for both the server to hold the code and the page to keep a copy of it locally.
        AccountTestSupport.awaitTrue(() -> AccountEndpoints.CODES.containsKey("13800000003")
                && !app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)
                        .getString("MSG_CODE_13800000003", "").isEmpty());

        // Picks a code that differs from the one sent for sure: 111111 if the server sent 000000,
        // otherwise 000000.
        code.setText("000000".equals(AccountEndpoints.CODES.get("13800000003")) ? "111111" : "000000");
        page.findViewById(R.id.tv_next_step).performClick();
        assertEquals(app.getString(R.string.user_get_code_error), AccountTestSupport.latestToast());
        assertEquals(View.GONE, page.findViewById(R.id.second_step).getVisibility());

        code.setText(AccountEndpoints.CODES.get("13800000003"));
        page.findViewById(R.id.tv_next_step).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.second_step).getVisibility());

        ((EditText) page.findViewById(R.id.et_set_new_pwd)).setText("newpass123");
        ((EditText) page.findViewById(R.id.et_sure_new_pwd)).setText("newpass123");
        page.findViewById(R.id.tv_finish).performClick();
        AccountTestSupport.awaitTrue(page::isFinishing);
        // The new password is changed on the server and kept locally.
        assertEquals("newpass123", AccountEndpoints.ACCOUNTS.get("13800000003").password);
        assertEquals("newpass123", app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("USER_P002", ""));
    }

    @Test
    public void aCodeOlderThanHalfAnHourIsRefused() {
        // Sent 31 minutes ago, one minute past the half-hour limit: 31 x 60 x 1000 = 1,860,000 ms.
        // The code itself matches, so only its age can refuse it.
        app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE).edit()
                .putString("MSG_CODE_13800000003", "123456")
                .putLong("MSG_TIME_13800000003", System.currentTimeMillis() - 31 * 60 * 1000L)
                .commit();
        PhoneNumberActivity page = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_input_phone_number)).setText("13800000003");
        ((EditText) page.findViewById(R.id.et_input_identify_code)).setText("123456");

        page.findViewById(R.id.tv_next_step).performClick();
        assertEquals(app.getString(R.string.user_get_code_has_died), AccountTestSupport.latestToast());
        assertEquals(View.GONE, page.findViewById(R.id.second_step).getVisibility());
    }
}
