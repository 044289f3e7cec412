package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.GetBackPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.AccountEndpoints;
import stub.server.LocalServer;

/** Jobs 11 and 8: the app lock keypad sets a code, unlocks with it, and the code can be recovered by phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLockTest {

    private static final String TARGET = "com.mibelor.dualaid.shortcut.PrivateSpaceActivity";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Accounts are reset on every test so one test's accounts and codes never reach the next.
        LocalServer.start();
        AccountEndpoints.reset();
    }

    /** The intent the main screen and the user centre send to open a page behind the lock. */
    private Intent lockIntent() {
        // This action must resolve to LockAppActivity within the app's own package; the first test
        // checks that resolution.
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(app.getPackageName());
        intent.putExtra("targetActivity", TARGET);
        return intent;
    }

    /**
     * Types digits on the lock keypad, then runs two seconds of main-looper time so work posted
     * after a full code has run before the caller checks.
     */
    private static void type(LockAppActivity lock, int... digits) {
        GridView keypad = lock.findViewById(R.id.gridview_num);
        for (int d : digits) {
            // Keypad positions: digits 1 to 9 sit at 0 to 8 and 0 sits at 10, e.g. 4 goes to 3 and
            // 0 to 10; position 9 is never typed.
            int position = d == 0 ? 10 : d - 1;
            keypad.performItemClick(null, position, position);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String savedCode() {
        // The lock code is kept under "lockPass_no_username"; an empty string here means no code
        // is set.
        return app.getSharedPreferences("lock_app", Context.MODE_PRIVATE).getString("lockPass_no_username", "");
    }

    @Test
    public void aCodeSetTwiceUnlocksThePageBehindTheLock() {
        ResolveInfo handler = app.getPackageManager().resolveActivity(lockIntent(), 0);
        assertNotNull(handler);
        assertEquals(LockAppActivity.class.getName(), handler.activityInfo.name);

        LockAppActivity setting = Robolectric.buildActivity(LockAppActivity.class, lockIntent()).setup().get();
        // With no code saved the forget link is hidden; once a code exists it shows (checked
        // below).
        assertEquals(View.GONE, setting.findViewById(R.id.forget_text).getVisibility());
        type(setting, 1, 9, 8, 4);
        // A code is saved only when the second entry repeats the first; the next test shows a
        // mismatch saves nothing.
        type(setting, 1, 9, 8, 4);
        assertEquals("1984", savedCode());
        assertTrue(setting.isFinishing());
        assertEquals(TARGET, shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        LockAppActivity unlock = Robolectric.buildActivity(LockAppActivity.class, lockIntent()).setup().get();
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.forget_text).getVisibility());
        // A wrong code keeps the lock open and starts nothing; the same page then still takes the
        // right one.
        type(unlock, 1, 2, 3, 4);
        assertFalse(unlock.isFinishing());
        assertNull(shadowOf(unlock).getNextStartedActivity());

        type(unlock, 1, 9, 8, 4);
        assertEquals(TARGET, shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void twoDifferentEntriesSetNoCode() {
        LockAppActivity setting = Robolectric.buildActivity(LockAppActivity.class, lockIntent()).setup().get();
        type(setting, 1, 2, 3, 4);
        type(setting, 4, 3, 2, 1);
        assertEquals("", savedCode());
        assertFalse(setting.isFinishing());
    }

    @Test
    public void aForgottenCodeIsClearedWithTheCodeSentToThePhone() throws Exception {
        AccountEndpoints.addAccount("13800000005", "abc12345");
        // The recovery page fills its phone field from this stored number.
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putString("user_phonenumber", "13800000005").commit();
        app.getSharedPreferences("lock_app", Context.MODE_PRIVATE).edit()
                .putString("lockPass_no_username", "1984").commit();

        LockAppActivity unlock = Robolectric.buildActivity(LockAppActivity.class, lockIntent()).setup().get();
        unlock.findViewById(R.id.forget_text).performClick();
        Intent forgot = shadowOf(unlock).getNextStartedActivity();
        assertEquals(GetBackPwdActivity.class.getName(), forgot.getComponent().getClassName());

        GetBackPwdActivity recover = Robolectric.buildActivity(GetBackPwdActivity.class, forgot).setup().get();
        assertEquals("13800000005", ((EditText) recover.findViewById(R.id.et_input_phone_number)).getText().toString());
        recover.findViewById(R.id.tv_get_indentify_code).performClick();
        // The code request is answered off the main thread; the page stores the code under
        // MSG_CODE_ plus the phone.
        await(() -> !app.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)
                .getString("MSG_CODE_13800000005", "").isEmpty());

        ((EditText) recover.findViewById(R.id.et_input_identify_code)).setText(AccountEndpoints.CODES.get("13800000005"));
        recover.findViewById(R.id.tv_next_step).performClick();
        // The right code clears the lock code and reopens the lock with the same target, so a new
        // code must be set.
        assertEquals("", savedCode());
        Intent reopened = shadowOf(recover).getNextStartedActivity();
        assertEquals(LockAppActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(TARGET, reopened.getStringExtra("targetActivity"));

        LockAppActivity setAgain = Robolectric.buildActivity(LockAppActivity.class, reopened).setup().get();
        type(setAgain, 2, 0, 2, 0);
        type(setAgain, 2, 0, 2, 0);
        assertEquals("2020", savedCode());
    }

    /**
     * Polls for up to five seconds, running the main looper every 10 ms. It returns without
     * failing on timeout, so the caller's asserts report it. The last idle runs callbacks posted
     * after the condition became true.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
