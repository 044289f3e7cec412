package com.mibelor.dualaid.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.push.PushChannelHelper;
import com.android.socket.ZMSocketClient;
import com.galtenor.kxqp.util.PermissionUtil;
import com.mibelor.dualaid.GUB;
import com.mibelor.dualaid.KXApplication;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.server.LocalServer;

/** Job 17: the app's start (CP, after consent) starts push once the user id is ready; the token reaches the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopClient() {
        ZMSocketClient.stop();
    }

    @Test
    public void startAfterConsentRegistersThePushToken() throws Exception {
        KXApplication app = (KXApplication) RuntimeEnvironment.getApplication();
        PermissionUtil.setUserAgree(app, true);
        CP cp = new CP(app);
        cp.a(app, app.getPackageName());
        cp.onCreate(app);

        String uqid = GUB.getUqID(app);
        JSONObject registration = null;
        for (int i = 0; i < 300 && registration == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            String body = new String(new URL(LocalServer.baseUrl() + "push/registrations").openStream().readAllBytes(),
                    StandardCharsets.UTF_8);
            registration = new JSONObject(body).getJSONObject("data").optJSONObject(uqid);
        }
        assertTrue("no push registration for " + uqid, registration != null);
        assertEquals("huawei", registration.getString("manufacturer"));
        assertFalse(registration.getString("push_id").isEmpty());
        assertEquals("huawei", PushChannelHelper.getChannel());
    }
}
