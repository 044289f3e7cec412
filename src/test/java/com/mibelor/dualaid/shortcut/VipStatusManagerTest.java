package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.interstitial.AppProxy;
import com.mibelor.dualaid.platform.PU;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import stub.server.EntryEndpoints;
import stub.server.LocalServer;

/**
 * Job 12 (free trial): the pay guide's and the clone's VIP dialog's trial button ask the trial
 * server to open the three-day trial once per device; the answered state is kept, so the trial is offered no more, and the user
 * gets no VIP from the client side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipStatusManagerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        EntryEndpoints.clear();
        app = RuntimeEnvironment.getApplication();
        // Each test starts with trial state 0 and no recorded entry requests, so the first ask in
        // a test answers 1.
        FSU.getInstance(app).setState(0);
    }

    private int openTrial() throws InterruptedException {
        AtomicInteger status = new AtomicInteger(-1);
        // The answer is stored through setVipStatus before it is handed to the test, so
        // canFreeTrial and getState read the stored state.
        VipStatusManager.getInstance().openTryThreeDayVip(app, s -> {
            VipStatusManager.getInstance().setVipStatus(s);
            status.set(s);
        });
        // -1 means no answer yet. Polls up to 200 × 50 ms, about 10 s.
        for (int i = 0; i < 200 && status.get() < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.get();
    }

    @Test
    public void theTrialOpensOncePerDeviceAndIsThenNoLongerOffered() throws Exception {
        assertTrue(FSU.getInstance(app).canFreeTrial());

        // The first ask on this device answers 1 and the next one 2; neither makes PU.isVip true.
        assertEquals(1, openTrial());
        assertFalse(FSU.getInstance(app).canFreeTrial());
        assertFalse(PU.isVip(app));

        assertEquals(2, openTrial());
        assertEquals(2, FSU.getInstance(app).getState());
    }

    /** The trial button of the clone's VIP dialog (AppProxy); the trial state that the server answered. */
    private int trialFromTheClonesVipDialog() throws InterruptedException {
        // The app's process start (CP) sets up the shared Retrofit client; a plain test application does not.
        RetrofitUtil.INSTANCE.init(null);
        Activity clone = Robolectric.buildActivity(StatusBarActivity.class).setup().get();
        Dialog dialog = new AppProxy().createDialog(clone, null);
        for (int i = 0; i < 200 && !dialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        dialog.findViewById(R.id.tv_vip_right_left).performClick();
        // State 0 means no answer stored yet. Polls up to 200 × 20 ms, about 4 s.
        for (int i = 0; i < 200 && FSU.getInstance(app).getState() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return FSU.getInstance(app).getState();
    }

    @Test
    public void theClonesVipDialogGetsTheTrialOnceADevice() throws Exception {
        assertEquals(1, trialFromTheClonesVipDialog());

        // The app's data cleared: the same device asks again.
        FSU.getInstance(app).setState(0);
        assertEquals(2, trialFromTheClonesVipDialog());
        assertFalse(PU.isVip(app));
    }

    @Test
    public void aNetworkErrorKeepsTheTrialOnOffer() {
        // An answer the reader cannot take as a status, here an HTML page, counts as a network
        // error; storing that leaves the trial on offer.
        assertEquals(VipStatusManager.STATUS_NETWORK_ERROR, VipStatusManager.readStatus("<html>"));
        VipStatusManager.getInstance().setVipStatus(VipStatusManager.STATUS_NETWORK_ERROR);
        assertTrue(FSU.getInstance(app).canFreeTrial());
    }
}
