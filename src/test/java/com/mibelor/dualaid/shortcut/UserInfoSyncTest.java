package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.galtenor.kxqp.util.RetrofitUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.AccountEndpoints;
import stub.server.LocalServer;

/**
 * The background service's user sync (UserInfoSync): a signed-in user's state is checked with
 * the server and the VIP level it answers is kept; a user who is not signed in sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoSyncTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
        // What the main process does at start (MainProcess).
        RetrofitUtil.INSTANCE.init(null);
    }

    @After
    public void resetServer() {
        AccountEndpoints.reset();
    }

    private static void signIn(Context context, String phone) {
        // USER_ID stored next to USER_NAME counts as signed in here. The not-signed-in test stores
        // the name alone and expects level 0.
        context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putInt("USER_ID", 7).putString("USER_NAME", phone).commit();
    }

    private static void waitFor(Context context, int vip) throws InterruptedException {
        // Up to 300 × 50 ms, about 15 s. A timeout does not fail; the caller's assertion does.
        for (int i = 0; i < 300 && VipChecker.getVipLevel(context) != vip; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signedInUserTakesTheVipLevelTheServerAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountEndpoints.addAccount("13800000001", "pw").vipEndSeconds = System.currentTimeMillis() / 1000 + 86400;
        signIn(context, "13800000001");

        UserInfoSync.syncUserInfo(context);
        waitFor(context, 1);

        assertEquals(1, VipChecker.getVipLevel(context));
    }

    @Test
    public void userNotSignedInIsNotSynced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountEndpoints.addAccount("13800000002", "pw").vipEndSeconds = System.currentTimeMillis() / 1000 + 86400;
        context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", "13800000002").commit();

        UserInfoSync.syncUserInfo(context);
        // Nothing is expected to change, so the level is read after one pass of the main looper,
        // not polled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, VipChecker.getVipLevel(context));
    }
}
