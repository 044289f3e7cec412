package com.galtenor.kxqp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.mibelor.dualaid.common.prefs.CloudPhonePrefs;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stub.server.LocalServer;
import stub.server.NetEndpoints;

/**
 * The app-config fetches of the network layer: the server's client settings turn the cloud phone
 * on, and the ad frequency settings land in the ad preferences.
 * Moves to src/test/java once NetRequestUtil is in the build (it waits for InitFactory, which is
 * in one cycle with CP and InitialData). Run with a stand-in InitFactory it fails until the
 * DualaidApkInfoUser natives of NetRequestUtil.buildHeaderJson (getMainChId, getSubChId, ...)
 * have bodies: every request's header calls them.
 */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class NetRequestUtilTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        // Called again before every test, so each one starts with the answers kept.
        BaseGlobalConfig.a(context); // as the app's start does (the answers are kept through it)
    }

    /** Waits for an answer that OkHttp hands over on its own threads. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 × 100 ms = 10 s. The main looper is idled each round so answers posted to the
        // main thread land.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    @Test
    public void clientSettingsTurnTheCloudPhoneOn() throws Exception {
        NetEndpoints.setCloudPhoneOpen(1);
        // Off before the fetch, so the later "on" can only come from the fetch.
        assertTrue(!CloudPhonePrefs.isSupportCloud(context));

        NetRequestUtil.INSTANCE.pullComAutoPubCnt(context);

        waitFor(() -> CloudPhonePrefs.isSupportCloud(context));
        assertTrue(CloudPhonePrefs.isSupportCloud(context));
    }

    @Test
    public void adFrequencySettingsAreKept() throws Exception {
        NetEndpoints.setInterstitialMainTime(7);

        NetRequestUtil.INSTANCE.pullAdFrequencyConfig(context);

        android.content.SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        // -1 marks a key not yet written, since 0 could be a real setting.
        waitFor(() -> prefs.getInt("interstitial_1time", -1) != -1);
        assertEquals(7, prefs.getInt("interstitial_1time", -1));
        // This test does not set this value, so it is the server's own.
        assertEquals(5, prefs.getInt("sl_2minInterTime", -1));
    }
}
