package com.mibelor.dualaid.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.AccountEndpoints;

/** The register page: a new number gets a code, registers with it, and the login page takes the number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegisterTest {

    @Test
    public void aNewNumberRegistersWithItsCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountTestSupport.startServer();
        LoginHost host = Robolectric.buildActivity(LoginHost.class).setup().get();
        // Index 1 shows the register page. Idle the main looper so the fragment is attached before
        // it is fetched.
        host.showFragment(1);
        shadowOf(Looper.getMainLooper()).idle();
        RegisterFragment page = host.getRegisterFragment();
        page.accountInput.setText("13800000007");
        // The sent code is kept in the MSG_INDENTIFY_CODE prefs under MSG_CODE_ plus the number,
        // and the test reads it back from there.
        page.getCodeButton.performClick();

        SharedPreferences codes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        AccountTestSupport.awaitTrue(() -> codes.contains("MSG_CODE_13800000007"));
        page.identifyCodeInput.setText(codes.getString("MSG_CODE_13800000007", ""));
        page.passwordInput.setText("abc12345");
        page.protocolCheckBox.setChecked(true);
        page.registerButton.performClick();

        String done = app.getString(R.string.account_register_success);
        AccountTestSupport.awaitTrue(() -> done.equals(AccountTestSupport.latestToast()));
        assertEquals(done, AccountTestSupport.latestToast());
        assertTrue(AccountEndpoints.ACCOUNTS.containsKey("13800000007"));
        // After the sign-up the login page's account field must hold the new number.
        assertEquals("13800000007", host.getAccountFragment().accountInput.getText().toString());
    }

    @Test
    public void aWrongCodeIsRefusedBeforeAnythingIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountTestSupport.startServer();
        LoginHost host = Robolectric.buildActivity(LoginHost.class).setup().get();
        host.showFragment(1);
        shadowOf(Looper.getMainLooper()).idle();
        RegisterFragment page = host.getRegisterFragment();
        page.accountInput.setText("13800000008");
        // No code was requested for this number, so "123456" matches nothing kept and must be
        // refused.
        page.identifyCodeInput.setText("123456");
        page.passwordInput.setText("abc12345");
        page.protocolCheckBox.setChecked(true);
        page.registerButton.performClick();

        // Checked at once, with no wait: the refusal comes on the click, before any request.
        assertEquals(app.getString(R.string.account_register_code_error), AccountTestSupport.latestToast());
        assertFalse(AccountEndpoints.ACCOUNTS.containsKey("13800000008"));
    }
}
