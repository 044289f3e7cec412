package com.galtenor.kxqp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.server.AccountEndpoints;
import stub.server.KxqpEndpoints;
import stub.server.LocalServer;

/**
 * Job 7 (account): a signed-in user binds an e-mail address with the code the server sends to it;
 * a wrong code binds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BoundEmailActivityTest {
    /**
     * The phone number serves as the account's user name in USERINFO.
     */
    private static final String PHONE = "13800000042";
    private static final String EMAIL = "me@example.com";

    /**
     * One server serves the whole class and is stopped after its last test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void signIn() {
        AccountEndpoints.addAccount(PHONE, "secret1");
        // Clearing the codes makes askForCode wait for a freshly sent code, not one left over from
        // the other test.
        KxqpEndpoints.EMAIL_CODES.clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putBoolean(CommonData.USER_STATUS, true).putString("USER_NAME", PHONE).commit();
    }

    /**
     * Polls up to 200 × 50 ms while running main-looper work, then asserts that the condition
     * holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Enters the address and asks for a code, then waits until the server has issued it and the
     * activity has stored it under "MSG_CODE_" plus the address. Both must be true before the code
     * can be checked.
     */
    private static BoundEmailActivity askForCode() throws InterruptedException {
        BoundEmailActivity activity = Robolectric.buildActivity(BoundEmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_input_email)).setText(EMAIL);
        activity.findViewById(R.id.tv_get_identify_code).performClick();
        waitFor(() -> KxqpEndpoints.EMAIL_CODES.containsKey(EMAIL)
                && !activity.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)
                .getString("MSG_CODE_" + EMAIL, "").isEmpty());
        return activity;
    }

    @Test
    public void theCodeSentToTheAddressBindsItToTheAccount() throws Exception {
        BoundEmailActivity activity = askForCode();
        ((EditText) activity.findViewById(R.id.et_input_identify_code)).setText(KxqpEndpoints.EMAIL_CODES.get(EMAIL));
        activity.findViewById(R.id.tv_sure).performClick();

        waitFor(activity::isFinishing);
        assertEquals(EMAIL, AccountEndpoints.ACCOUNTS.get(PHONE).email);
        assertEquals(EMAIL, activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
                .getString(CommonData.USER_EMAIL, ""));
    }

    @Test
    public void aWrongCodeBindsNothing() throws Exception {
        BoundEmailActivity activity = askForCode();
        String code = KxqpEndpoints.EMAIL_CODES.get(EMAIL);
        ((EditText) activity.findViewById(R.id.et_input_identify_code)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.tv_sure).performClick();

        // Checked right after the click with no waiting, so the rejection must show synchronously.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_code_wrong).getVisibility());
        // An empty email means the account never bound one.
        assertEquals("", AccountEndpoints.ACCOUNTS.get(PHONE).email);
    }
}
