package com.android.app.cloud.zmcaplayer.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.zmcaplayer.client.CloudConnectManager;
import com.android.app.cloud.zmcaplayer.client.VideoActivity;
import com.android.app.cloud.zmcaplayer.model.config.LaunchConfigParams;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stub.server.AppmodsEndpoints;
import stub.server.LocalServer;

/** Launching a cloud app: the launch steps run through to the cloud phone's screen with the engine's address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchManagerTest {

    @Before
    public void setUp() throws Exception {
        // The launch steps fetch from this server, so it must be up before the launch starts.
        LocalServer.start();
        BaseGlobalConfig.a(RuntimeEnvironment.getApplication()); // as the app's start does
    }

    @Test
    public void paidSpaceOpensVideoScreenOnTheEngine() throws Exception {
        // The cloud space the launch finds; its 777 comes back below as the dirId string "777".
        AppmodsEndpoints.addCloudSpace(1, 777, 30);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfoBean app = new AppInfoBean(2, false, 0);
        app.setPackageName("com.tencent.mm");
        app.appName = "WeChat";

        new LaunchManager(activity).launchApp(app);

        // The launch steps run asynchronously. Poll up to 200 rounds of 50 ms (about 10 seconds),
        // running queued main-looper work each round before looking for a started activity.
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        LaunchConfigParams params =
                (LaunchConfigParams) started.getSerializableExtra(CloudConnectManager.EXTRA_CONFIG_PARAMS);
        assertEquals("127.0.0.1", params.ip);
        // The port is the engine's port as the server reports it, not one set in this test.
        assertEquals(AppmodsEndpoints.CLOUD_ENGINE_PORT, params.port);
        assertEquals("777", params.dirId);
        assertEquals(1, params.launchMode);
    }
}
