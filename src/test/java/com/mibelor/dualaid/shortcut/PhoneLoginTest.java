package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import stub.server.AccountEndpoints;
import stub.server.LocalServer;

/** Job 7: logging in on LoginActivity2 with a phone number and the code the account server sends to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneLoginTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalServer.start();
        AccountEndpoints.reset();
        // The app's process start (CP) sets up the shared Retrofit client; a plain test application does not.
        RetrofitUtil.INSTANCE.init(null);
    }

    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login page with the number typed, switched to code login and the terms accepted. */
    private LoginActivity2 openCodeLogin(String phone) {
        LoginActivity2 page = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        ((EditText) page.findViewById(R.id.et_input_account)).setText(phone);
        page.findViewById(R.id.tv_swtich).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_input_indentify_code).getVisibility());
        ((CheckBox) page.findViewById(R.id.check_box_protocol)).setChecked(true);
        return page;
    }

    @Test
    public void theCodeSentToTheNumberLogsTheUserIn() throws Exception {
        AccountEndpoints.addAccount("13800000011", "abc12345");
        LoginActivity2 page = openCodeLogin("13800000011");
        SharedPreferences codes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);

        page.findViewById(R.id.tv_get_indentify_code).performClick();
        await(() -> !codes.getString("MSG_CODE_13800000011", "").isEmpty());
        assertEquals(AccountEndpoints.CODES.get("13800000011"), codes.getString("MSG_CODE_13800000011", ""));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_time_down).getVisibility());

        ((EditText) page.findViewById(R.id.et_input_identify_code)).setText(AccountEndpoints.CODES.get("13800000011"));
        page.findViewById(R.id.tv_login).performClick();
        await(page::isFinishing);

        assertTrue(page.isFinishing());
        SharedPreferences user = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue(user.getBoolean(CommonData.USER_STATUS, false));
        assertEquals("13800000011", user.getString("USER_NAME", ""));
    }

    @Test
    public void aWrongCodeIsRefusedBeforeAnythingIsSent() throws Exception {
        AccountEndpoints.addAccount("13800000012", "abc12345");
        LoginActivity2 page = openCodeLogin("13800000012");
        page.findViewById(R.id.tv_get_indentify_code).performClick();
        SharedPreferences codes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        await(() -> !codes.getString("MSG_CODE_13800000012", "").isEmpty());

        String code = codes.getString("MSG_CODE_13800000012", "");
        ((EditText) page.findViewById(R.id.et_input_identify_code)).setText("000000".equals(code) ? "111111" : "000000");
        page.findViewById(R.id.tv_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(page.isFinishing());
        assertFalse(app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getBoolean(CommonData.USER_STATUS, false));
    }

    @Test
    public void anUnknownNumberIsTakenToTheRegisterPage() throws Exception {
        LoginActivity2 page = openCodeLogin("13800000013");
        page.findViewById(R.id.tv_get_indentify_code).performClick();
        await(() -> page.getExtraInfo().length() > 0);

        assertEquals("13800000013", page.getExtraInfo());
        assertTrue(AccountEndpoints.CODES.isEmpty());
        assertEquals(page.getString(R.string.user_login),
                ((android.widget.TextView) page.findViewById(R.id.login_register)).getText().toString());
    }

    @Test
    public void aNewNumberRegistersAndIsLoggedInWithItsPassword() throws Exception {
        LoginActivity2 page = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        page.findViewById(R.id.login_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View register = null;
        for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegisterFragment) {
                register = f.getView();
            }
        }
        SharedPreferences codes = app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        ((EditText) register.findViewById(R.id.et_input_account)).setText("13800000014");
        ((CheckBox) register.findViewById(R.id.check_box_protocol)).setChecked(true);
        register.findViewById(R.id.tv_get_indentify_code).performClick();
        await(() -> !codes.getString("MSG_CODE_13800000014", "").isEmpty());

        ((EditText) register.findViewById(R.id.et_input_identify_code)).setText(codes.getString("MSG_CODE_13800000014", ""));
        ((EditText) register.findViewById(R.id.et_input_password)).setText("abc12345");
        register.findViewById(R.id.tv_register).performClick();
        await(page::isFinishing);

        assertEquals("abc12345", AccountEndpoints.ACCOUNTS.get("13800000014").password);
        assertTrue(page.isFinishing());
        SharedPreferences user = app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertTrue(user.getBoolean(CommonData.USER_STATUS, false));
        assertEquals("13800000014", user.getString("USER_NAME", ""));
    }
}
