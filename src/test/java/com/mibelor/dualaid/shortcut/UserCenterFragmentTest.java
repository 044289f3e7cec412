package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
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
        AccountEndpoints.reset();
    }

    /** The main screen's "mine" tab, tapped. */
    private static View openUserCenter() {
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
        AccountEndpoints.addAccount("13800000001", "pw").vipEndSeconds = System.currentTimeMillis() / 1000 + 86400;
        context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putInt("USER_ID", 7).putString("USER_NAME", "13800000001")
                .putBoolean(CommonData.USER_STATUS, true)
                .putString(CommonData.USER_PHONENUMBER, "13800000001").commit();
        UserInfoSync.syncUserInfo(context);
        for (int i = 0; i < 300 && VipChecker.getVipLevel(context) != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = openUserCenter();

        assertEquals("138****0001", ((TextView) root.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.customer_service_in_user).getVisibility());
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
        shadowOf(app).clearNextStartedActivities();

        root.findViewById(R.id.rl_my_vip).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        ResolveInfo page = app.getPackageManager().resolveActivity(started, 0);
        assertEquals(PayVipActivity.class.getName(), page.activityInfo.name);
    }

    /** A member's "app lock" row opens the lock screen, not the VIP page. */
    @Test
    public void memberOpensTheAppLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VipChecker.setVip(app, 1);
        View root = openUserCenter();
        shadowOf(app).clearNextStartedActivities();

        root.findViewById(R.id.rl_lock_manager).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        ResolveInfo page = app.getPackageManager().resolveActivity(started, 0);
        assertEquals(LockAppActivity.class.getName(), page.activityInfo.name);
    }
}
