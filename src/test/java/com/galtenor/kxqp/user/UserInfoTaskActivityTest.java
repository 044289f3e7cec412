package com.galtenor.kxqp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.server.AccountEndpoints;
import stub.server.LocalServer;

/**
 * Job 9 (profile): the profile task picks sex, city and job, sends the profile to the user
 * server and keeps it once the server took it; an incomplete profile is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTaskActivityTest {
    private static final String PHONE = "13800000043";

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
        // the saving dialog's spinner turns for ever: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        AccountEndpoints.addAccount(PHONE, "secret1");
        // The birthday is preset because the task only asks for sex, city and job, yet the server
        // must still receive the birthday (checked below).
        RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putBoolean(CommonData.USER_STATUS, true).putString("USER_NAME", PHONE)
                .putString(CommonData.USER_BIRTHDAY, "1995年1月1日").commit();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // idleFor moves the clock forward by 50 ms. With the choreographer paused, this is
            // what lets timed posts and frames run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(UserInfoTaskActivity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Confirms the latest picker dialog with its default choice. Its confirm button id comes from
     * the other R class.
     */
    private static void confirmPicker() {
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(com.mibelor.dualaid.R.id.tv_sure).performClick();
    }

    @Test
    public void theCompletedProfileIsSentAndKept() throws Exception {
        UserInfoTaskActivity activity = Robolectric.buildActivity(UserInfoTaskActivity.class).setup().get();
        activity.findViewById(R.id.rl_user_sex).performClick();
        // tv_man should store sex 1, as the server and preference checks below expect.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_man).performClick();
        activity.findViewById(R.id.rl_user_city).performClick();
        confirmPicker();
        activity.findViewById(R.id.rl_user_job).performClick();
        confirmPicker();
        assertEquals("Male", text(activity, R.id.tv_user_sex));
        // The city label shows the province and the city joined together, but only the city is
        // kept in preferences.
        assertEquals("北京北京", text(activity, R.id.tv_user_city));
        assertEquals("学生", text(activity, R.id.tv_user_job));
        activity.findViewById(R.id.tv_commit).performClick();

        // Waits for the server first, because the activity finishes only after the server has
        // taken the profile.
        waitFor(() -> AccountEndpoints.ACCOUNTS.get(PHONE).sex == 1);
        waitFor(activity::isFinishing);
        assertEquals(1, AccountEndpoints.ACCOUNTS.get(PHONE).sex);
        assertEquals("1995年1月1日", AccountEndpoints.ACCOUNTS.get(PHONE).birthday);
        SharedPreferences prefs = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt(CommonData.USER_SEX, 0));
        assertEquals("北京", prefs.getString(CommonData.USER_CITY, ""));
        assertEquals("学生", prefs.getString(CommonData.USER_JOB, ""));
    }

    @Test
    public void anIncompleteProfileIsNotSent() throws Exception {
        UserInfoTaskActivity activity = Robolectric.buildActivity(UserInfoTaskActivity.class).setup().get();
        activity.findViewById(R.id.rl_user_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_man).performClick();
        activity.findViewById(R.id.tv_commit).performClick();
        // With nothing sent there is no condition to wait for, so the test uses a fixed 300 ms and
        // one idle. The server's sex must then still be 0 (unset).
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, AccountEndpoints.ACCOUNTS.get(PHONE).sex);
        assertTrue(!activity.isFinishing());
    }
}
