package app.reward;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.app.content.avds.RewardAvd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Job 16 (reward ad): with the bidding server closed the reward load answers "no ad" once. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdHandlerTest {

    @After
    public void tearDown() {
        // Clears the server address so later tests use the default.
        System.clearProperty("dualaid.adserver");
    }

    @Test
    public void loadWithBiddingServerClosedAnswersNoAd() throws Exception {
        int closedPort;
        // Port 0 picks a free port. Closing the socket leaves it unbound, so connections to it are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("dualaid.adserver", "127.0.0.1:" + closedPort);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<RewardAvd> loaded = new AtomicReference<>();

        RewardAdHandler.loadRewardAd(activity, ad -> {
            loaded.set(ad);
            answered.set(true);
        });
        for (int i = 0; i < 200 && !answered.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // The callback must fire even on failure, with a null ad, and no reward ad may count as
        // valid afterwards.
        assertTrue(answered.get());
        assertNull(loaded.get());
        assertFalse(RewardAdHandler.INSTANCE.isRewardAdValid());
    }
}
