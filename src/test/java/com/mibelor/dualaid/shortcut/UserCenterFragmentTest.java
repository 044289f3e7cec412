package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.ui.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import stub.server.AccountEndpoints;
import stub.server.LocalServer;

/**
 * Job 9: the user centre shows the signed-in account (its masked phone number) and the membership
 * that the server reported; a user who is not signed in sees the login prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCenterFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
        RetrofitUtil.INSTANCE.init(null);
    }

    @After
    public void resetServer() {
        // Accounts added by one test must not be there for the next.
        AccountEndpoints.reset();
    }

    /** The main screen's "mine" tab, tapped. */
    private static View openUserCenter() {
        // A fresh MainActivity on each call, so the screen reflects the preferences and VIP state
        // saved just before. Throws if no visible UserCenterFragment is found after the tap.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.usercenter_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserCenterFragment && fragment.isVisible()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("the user centre is not shown");
    }

    @Test
    public void signedInMemberSeesAccountAndMembership() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The end time is in seconds: now / 1000 + 86400 is one day ahead.
        AccountEndpoints.addAccount("13800000001", "pw").vipEndSeconds = System.currentTimeMillis() / 1000 + 86400;
        // commit() writes synchronously, so the sync below already reads the signed-in user.
        context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putInt("USER_ID", 7).putString("USER_NAME", "13800000001")
                .putBoolean(CommonData.USER_STATUS, true)
                .putString(CommonData.USER_PHONENUMBER, "13800000001").commit();
        UserInfoSync.syncUserInfo(context);
        // Up to 300 × 50 ms, about 15 s, for the server's level to be stored. The loop does not
        // fail on a timeout; the assertions below do.
        for (int i = 0; i < 300 && VipChecker.getVipLevel(context) != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = openUserCenter();

        // Masking keeps the first three and last four digits: "13800000001" becomes "138****0001".
        assertEquals("138****0001", ((TextView) root.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.customer_service_in_user).getVisibility());
        // The icon's tag is 9 for this signed-in member and 10 for the user who is not signed in
        // (next test).
        assertEquals(9, root.findViewById(R.id.iv_icon).getTag());
    }

    @Test
    public void userNotSignedInSeesTheLoginPrompt() {
        Context context = RuntimeEnvironment.getApplication();

        View root = openUserCenter();

        assertEquals(context.getString(R.string.user_unlogin),
                ((TextView) root.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(10, root.findViewById(R.id.iv_icon).getTag());
        assertEquals(View.GONE, root.findViewById(R.id.iv_vip_icon).getVisibility());
    }

    /** "My vip" goes through the page router and lands on the VIP page. */
    @Test
    public void myVipRowOpensTheVipPage() {
        Application app = RuntimeEnvironment.getApplication();
        View root = openUserCenter();
        // Clears activities started while the screen was built, so the next one read is the one
        // the tap started.
        shadowOf(app).clearNextStartedActivities();

        root.findViewById(R.id.rl_my_vip).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        // The intent comes from the page router, so it is resolved through the package manager
        // instead of reading its component.
        ResolveInfo page = app.getPackageManager().resolveActivity(started, 0);
        assertEquals(PayVipActivity.class.getName(), page.activityInfo.name);
    }

    /** The page that "app lock" opens for the signed-in user. */
    private static String appLockPage() {
        Application app = RuntimeEnvironment.getApplication();
        View root = openUserCenter();
        shadowOf(app).clearNextStartedActivities();
        root.findViewById(R.id.rl_lock_manager).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        return app.getPackageManager().resolveActivity(started, 0).activityInfo.name;
    }

    /**
     * Polls for up to 5 s, then idles once more so main-thread work posted when the condition
     * turned true runs before the caller asserts. A timeout does not throw.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login page that "mine" opens, signed in with the number's password (password abc12345). */
    public static LoginActivity2 logIn(String phone) throws InterruptedException {
        LoginActivity2 page = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        ((EditText) page.findViewById(R.id.et_input_account)).setText(phone);
        ((EditText) page.findViewById(R.id.et_input_password)).setText("abc12345");
        ((CheckBox) page.findViewById(R.id.check_box_protocol)).setChecked(true);
        // The account, the password and the ticked protocol box are all set before the tap.
        // Returns once the page is finishing.
        page.findViewById(R.id.tv_login).performClick();
        await(page::isFinishing);
        return page;
    }

    /** The login page's register tab: a new number gets its code, registers and is signed in. */
    private static void register(String phone) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        LoginActivity2 page = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        page.findViewById(R.id.login_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = null;
        // If no RegisterFragment is attached, form stays null and the next lines throw.
        for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegisterFragment) {
                form = f.getView();
            }
        }
        SharedPreferences codes = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        ((EditText) form.findViewById(R.id.et_input_account)).setText(phone);
        ((CheckBox) form.findViewById(R.id.check_box_protocol)).setChecked(true);
        form.findViewById(R.id.tv_get_indentify_code).performClick();
        // The code for a number is saved under "MSG_CODE_" + phone; it is typed in only once it is
        // there.
        await(() -> !codes.getString("MSG_CODE_" + phone, "").isEmpty());
        ((EditText) form.findViewById(R.id.et_input_identify_code)).setText(codes.getString("MSG_CODE_" + phone, ""));
        ((EditText) form.findViewById(R.id.et_input_password)).setText("abc12345");
        form.findViewById(R.id.tv_register).performClick();
        await(page::isFinishing);
    }

    /** Two new users register in turn; "mine" shows the number of the one signed in, who has the server's id. */
    @Test
    public void twoNewUsersRegisterAndMineShowsEachOnesNumber() throws Exception {
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        for (String phone : new String[] {"13800000041", "13800000042"}) {
            register(phone);
            View root = openUserCenter();
            // For "13800000041" this gives "138****0041".
            assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                    ((TextView) root.findViewById(R.id.tv_user_name)).getText().toString());
            // The stored USER_ID is the id the stub server gave this number.
            assertEquals(AccountEndpoints.ACCOUNTS.get(phone).rid, user.getInt("USER_ID", 0));
        }
        // The second registered account has the server's id 2 and is the one still signed in.
        assertEquals(2, user.getInt("USER_ID", 0));
    }

    /** A member with VIP on the server is VIP once logged in and opens the app lock; others get the VIP page. */
    @Test
    public void aMemberOnTheServerOpensTheAppLockAfterLoggingIn() throws Exception {
        AccountEndpoints.addAccount("13800000043", "abc12345");
        AccountEndpoints.addAccount("13800000044", "abc12345").vipEndSeconds = System.currentTimeMillis() / 1000 + 86400;

        // The order matters. The account without VIP signs in first and gets the VIP page; then
        // signing in as the member must switch to the lock screen, so the VIP state follows the
        // current login.
        logIn("13800000043");
        assertEquals(PayVipActivity.class.getName(), appLockPage());

        logIn("13800000044");
        assertEquals(LockAppActivity.class.getName(), appLockPage());
    }
}
