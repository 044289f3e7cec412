package com.mibelor.dualaid.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.FreeStateCallbacks;
import com.mibelor.dualaid.shortcut.FreeVipDialogUtil;
import com.mibelor.dualaid.shortcut.TicketBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.EntryEndpoints;
import stub.server.LocalServer;

/**
 * Job 12 (free trial): the three-day trial is opened at the trial server, which grants it once a
 * device; asked again, the server refuses and the app answers "not granted" and grants no VIP. A
 * watched reward video asks the server for its no-ad time. A coupon's trial, once granted, goes on
 * to open the server's "coupon" trial when the coupon has a code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeTrialTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        // Each test starts from an empty trial server.
        EntryEndpoints.clear();
        // The app's process start (MainProcess) sets up the request client.
        RetrofitUtil.INSTANCE.init(null);
    }

    /** Runs the main looper, for up to 10 s, until done holds (the answers come on it). */
    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // Tries up to 200 × 50 ms = 10 s. It does not fail on timeout; callers check the result.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The result code of one trial request. It fails unless exactly one answer has come when the
     * wait ends.
     */
    private static int openTrial(Context context) throws InterruptedException {
        List<Integer> results = new ArrayList<>();
        FreeVipDialogUtil.getInstance().openTryThreeDayVip(context, results::add);
        awaitMain(() -> !results.isEmpty());
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void aSecondTrialIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // 1: granted, and the local state takes the same value.
        assertEquals(1, openTrial(context));
        assertEquals(1, FSU.getInstance(context).getState());

        // 2: refused, because the server grants the trial once a device.
        assertEquals(2, openTrial(context));
        assertEquals(2, FSU.getInstance(context).getState());
        assertFalse(FSU.getInstance(context).canFreeTrial());
        assertFalse(PU.isVip(context));
        // The opened flag stays set after the refusal.
        assertTrue(SpM.getBoolean(context, "open_freePay", "hasOpenFreePay", false));
    }

    @Test
    public void aWatchedRewardVideoAsksTheServerForItsNoAdTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> results = new ArrayList<>();
        FTI.getInstance().startNoAdFreeTrial(context, results::add);
        awaitMain(() -> !results.isEmpty());
        // Exactly one answer, true. The no-ad time does not make the user VIP.
        assertEquals(Collections.singletonList(true), results);
        assertFalse(PU.isVip(context));
    }

    @Test
    public void aGrantedCouponTrialOpensTheCouponTrial() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        FreeStateCallbacks.StateAdapter listener = new FreeStateCallbacks.StateAdapter() {
            @Override
            public void onStop() {
                heard.add("answered");
            }

            @Override
            public void onStateChanged(boolean prev, boolean current) {
                heard.add(prev + ">" + current);
            }
        };
        // Called as if the coupon's trial had just gone from off to on.
        new TryCouponCallback(FTI.getInstance(), listener, context,
                new TicketBean(7, "t7", "ABC123", 4, true)).onStateChanged(false, true);
        awaitMain(() -> heard.size() >= 3);
        // In order: the forwarded change, the server's answer, then the coupon trial's own change.
        assertEquals("[false>true, answered, false>true]", heard.toString());
    }
}
