package com.mibelor.dualaid.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.nuser.NUserHelper;
import com.android.push.PushChannelHelper;
import com.android.socket.ZMSocketClient;
import com.android.zmpush.ManufacturerPushTask;
import com.android.zmpush.SocketKeepAliveTask;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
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

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.server.LocalServer;

/** Job 17: the app's start (CP, after consent) starts push once the user id is ready; the token reaches the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
        // Reset once per class so that an earlier class's app start cannot already have started
        // push.
        resetPushStart();
    }

    /**
     * The user-id check and push start once a process; the tests share one JVM, so an earlier test's
     * app start (with consent) must not stand for this one's.
     */
    public static void resetPushStart() throws Exception {
        // The socket client is stopped before the flags are cleared, so the next start opens a new
        // connection.
        ZMSocketClient.stop();
        setStatic(ManufacturerPushTask.class, "preInited");
        setStatic(ManufacturerPushTask.class, "initialized");
        setStatic(SocketKeepAliveTask.class, "initialized");
        setStatic(NUserHelper.class, "initialized");
        setStatic(NUserHelper.class, "checking");
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // setBoolean only fits boolean fields. Any other field type throws
        // IllegalArgumentException.
        field.setBoolean(null, false);
    }

    @AfterClass
    public static void stopClient() {
        ZMSocketClient.stop();
    }

    @Test
    public void startAfterConsentRegistersThePushToken() throws Exception {
        KXApplication app = (KXApplication) RuntimeEnvironment.getApplication();
        // Consent is given first, because push starts only after consent.
        PermissionUtil.setUserAgree(app, true);
        CP cp = new CP(app);
        cp.a(app, app.getPackageName());
        cp.onCreate(app);

        String uqid = GUB.getUqID(app);
        JSONObject registration = null;
        // The loop polls up to 300 times, 100 ms apart, about 30 s. It idles the main looper each
        // time so the start's posted steps run.
        for (int i = 0; i < 300 && registration == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            String body = new String(new URL(LocalServer.baseUrl() + "push/registrations").openStream().readAllBytes(),
                    StandardCharsets.UTF_8);
            // Registrations are keyed by user id under "data". optJSONObject gives null until this
            // id has registered.
            registration = new JSONObject(body).getJSONObject("data").optJSONObject(uqid);
        }
        assertTrue("no push registration for " + uqid, registration != null);
        assertEquals("huawei", registration.getString("manufacturer"));
        assertFalse(registration.getString("push_id").isEmpty());
        // The channel the push server received must match the one the helper picked.
        assertEquals("huawei", PushChannelHelper.getChannel());
        // The start registers the push extras (ExtraInfoProvider): the registration names the app's channel and version.
        assertEquals(DualaidApkInfoUser.getMainChId(app), registration.getInt("chid"));
        assertEquals(DualaidApkInfoUser.getApkVersion(app), registration.getInt("vc"));
    }
}
