package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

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
 * Job 12 (earn VIP with ads): the award page shows the rewards the award server holds for the
 * user, and collecting them turns them into VIP days of the account. (No native-ad platform for
 * the page's banner loads here, so the page also starts closing; its views still answer.)
 */
@RunWith(RobolectricTestRunner.class)
public class AdAwardActivityTest {
    /**
     * Kept as a string because it keys the server's maps. It is parsed to an int for the sign-in
     * preferences.
     */
    private static final String UID = "42";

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
        Application app = RuntimeEnvironment.getApplication();
        // The server's account and award maps are static, so each test registers the account again
        // and empties the awards.
        AccountEndpoints.addAccount(UID, "secret1");
        KxqpEndpoints.AWARDS.clear();
        // Marks the user as signed in with id 42, so the page asks the server for that user's
        // rewards.
        app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
                .putBoolean(CommonData.USER_STATUS, true).putInt("USER_ID", Integer.parseInt(UID)).commit();
    }

    /**
     * Polls up to about 10 s (200 rounds of 50 ms). Each round idles the main looper, so server
     * replies posted there get handled.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(AdAwardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void collectingThePendingRewardsLengthensTheAccountsVip() throws Exception {
        // Slot 0 holds 2 before collecting and must drop to 0 afterwards.
        KxqpEndpoints.AWARDS.put(UID, new int[]{2, 2, 0});
        AdAwardActivity activity = Robolectric.buildActivity(AdAwardActivity.class).setup().get();
        String canGet = activity.getString(R.string.can_get_vip);
        waitFor(() -> canGet.equals(text(activity, R.id.tv_pending_vip)));

        activity.findViewById(R.id.tv_get_vip).performClick();
        waitFor(() -> text(activity, R.id.tv_received_vip).equals(activity.getString(R.string.recevied_vip_days, 2)));
        assertEquals(0, KxqpEndpoints.AWARDS.get(UID)[0]);
        // vipEndSeconds is in seconds, so it is multiplied by 1000 to compare with the clock. It
        // must reach more than one day (86400000 ms) ahead.
        assertTrue(AccountEndpoints.ACCOUNTS.get(UID).vipEndSeconds * 1000L > System.currentTimeMillis() + 86400000L);
    }

    @Test
    public void withNothingPendingTheButtonCollectsNothing() throws Exception {
        KxqpEndpoints.AWARDS.put(UID, new int[]{0, 1, 0});
        AdAwardActivity activity = Robolectric.buildActivity(AdAwardActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.tv_pending_vip).contains("4"));

        activity.findViewById(R.id.tv_get_vip).performClick();
        // With nothing to collect there is no change to wait for. A fixed 300 ms pause and an idle
        // give any request time to land.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // An end of 0 means no VIP was ever granted.
        assertEquals(0, AccountEndpoints.ACCOUNTS.get(UID).vipEndSeconds);
        assertEquals(0, KxqpEndpoints.AWARDS.get(UID)[2]);
    }
}
