package com.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.android.push.core.DeeplinkInfo;
import com.android.push.core.PushCallback;
import com.android.push.core.PushInitResult;
import com.android.socket.ZMSocketClient;
import com.android.zmpush.PushSdk;
import com.google.gson.Gson;
import com.hihonor.push.sdk.HonorPushClient;
import com.mibelor.dualaid.GUB;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.LocalServer;

/** Job 17: push starts, the maker token reaches the push server over the long connection, pushes are shown. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class PushChannelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The push start state is static and can be left behind by the process tests, so it is
        // reset before this class runs.
        LocalServer.start();
        com.mibelor.dualaid.process.PushStartTest.resetPushStart();
    }

    @AfterClass
    public static void stopClient() {
        // The long connection outlives single tests; it is stopped once the class is done.
        ZMSocketClient.stop();
    }

    @Test
    public void pushSdkRegistersTokenAndShowsPushedNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // preInit runs before init, as at app start.
        PushSdk.preInit(app);
        PushSdk.init(app);
        // The server lists registrations by this id.
        String uqid = GUB.getUqID(app);

        String registrations = "";
        // Registration goes over the long connection on its own thread. This polls for up to 300 ×
        // 100 ms = 30 s.
        for (int i = 0; i < 300 && !registrations.contains(uqid); i++) {
            Thread.sleep(100);
            registrations = post("push/registrations", "{}");
        }
        // On failure the message is the last registrations answer, to show what the server had.
        assertTrue(registrations, registrations.contains(uqid));
        assertEquals("huawei", PushChannelHelper.getChannel());

        // The message id 7 is the notification id looked up below.
        String sent = post("push/send", "{\"id\":7,\"title\":\"Hello\",\"desc\":\"World\",\"deeplink\":\"dualaid://page.da/main\"}");
        // "sent":1 means exactly one connected client got the message.
        assertTrue(sent, sent.contains("\"sent\":1"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(7) == null; i++) {
            Thread.sleep(100);
        }
        Notification shown = shadowOf(manager).getNotification(7);
        assertNotNull(shown);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void initRegistersHonorChannelWhenAppCarriesItsId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The package info can carry no meta-data at all; a Bundle is made so putString has one to
        // write to.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // Set before PushManager.init, which is where the id is expected to be read.
        info.metaData.putString("com.hihonor.push.app_id", "104412345");
        PushManager.init(app);
        for (int i = 0; i < 100 && !HonorPushClient.getInstance().isInitialized(); i++) {
            Thread.sleep(50);
        }
        assertTrue(HonorPushClient.getInstance().isInitialized());
    }

    @Test
    public void tappedNotificationReachesCallback() {
        AtomicReference<DeeplinkInfo> received = new AtomicReference<>();
        // The callback must be in place first: the activity is only created, and the result is
        // checked right after, so delivery has to happen during onCreate.
        PushManager.setCallback(new PushCallback() {
            @Override
            public void onRegisterResult(Context context, PushInitResult result) {
            }

            @Override
            public void onDeeplinkReceived(Activity activity, DeeplinkInfo deeplinkInfo) {
                received.set(deeplinkInfo);
            }
        });
        DeeplinkInfo info = new DeeplinkInfo();
        info.setId(3);
        info.setDeeplink("https://example.org/a");
        info.setClickType("outer");
        // The info goes as JSON in the zmpush query parameter. Uri.encode escapes its quotes,
        // colons and slashes so it survives as one parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("zmpush://com.mibelor.dualaid/message?zmpush="
                + Uri.encode(new Gson().toJson(info))));
        Robolectric.buildActivity(DeeplinkActivity.class, intent).create();
        assertNotNull(received.get());
        assertEquals(3, received.get().getId());
        assertEquals("outer", received.get().getClickType());
    }

    /**
     * Posts JSON to the local server and returns the answer body. HttpURLConnection throws from
     * getInputStream on an error status, so a failed call fails the test.
     */
    private static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
