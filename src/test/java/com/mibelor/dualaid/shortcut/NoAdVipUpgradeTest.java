package com.mibelor.dualaid.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.galtenor.kxqp.util.RetrofitUtil;
import com.mibelor.dualaid.platform.PU;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.LocalServer;
import stub.server.PayEndpoints;

/**
 * Job 12 (no-ad member upgrades to VIP): the upgrade is offered only when the pay server offers
 * one; without an offer the caller hears the upgrade failed and the user stays without VIP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoAdVipUpgradeTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // The app's process start (MainProcess) sets up the request client.
        RetrofitUtil.INSTANCE.init(null);
    }

    @Test
    public void withoutAnOfferTheUpgradeFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        NoAdVipUpgradeUtil.getInstance().checkAndShowUpgradeDialog(activity, 4, new NoAdVipUpgradeUtil.UpgradeCallback() {
            @Override
            public void onUpgradeSuccess() {
                heard.add("success");
            }

            @Override
            public void onUpgradeFailed() {
                heard.add("failed");
            }
        });
        for (int i = 0; i < 200 && heard.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[failed]", heard.toString());
        assertFalse(PU.isVip(activity));
    }

    @Test
    public void aFailedRequestWithoutACallbackClosesTheLoadingDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> asked = new CopyOnWriteArrayList<>();
        LocalServer.route("/pay/noAdVipUpgrade", (path, params) -> {
            asked.add(path);
            throw new IllegalStateException("server busy");
        });
        try {
            NoAdVipUpgradeUtil.getInstance().checkAndShowUpgradeDialog(activity, 4, null);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertNotNull(loading);
            for (int i = 0; i < 200 && (asked.isEmpty() || loading.isShowing()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, asked.size());
            assertFalse(loading.isShowing());
        } finally {
            PayEndpoints.register();
        }
    }
}
