package com.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.android.push.core.DeeplinkInfo;
import com.android.push.core.PushCallback;
import com.android.push.core.PushInitResult;
import com.android.push.core.PushMessage;
import com.android.socket.SocketMessage;
import com.android.socket.ZMSocketClient;
import com.google.gson.Gson;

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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.AppmodsEndpoints;
import stub.server.LocalServer;

/** Job 17: the maker token reaches the push server over the long connection, and pushes come back. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class PushChannelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopClient() {
        ZMSocketClient.stop();
    }

    @Test
    public void tokenIsRegisteredAndNotificationArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlockingQueue<PushInitResult> results = new LinkedBlockingQueue<>();
        BlockingQueue<SocketMessage> messages = new LinkedBlockingQueue<>();
        PushManager.setCallback(new PushCallback() {
            @Override
            public void onRegisterResult(Context context, PushInitResult result) {
                results.add(result);
            }

            @Override
            public void onDeeplinkReceived(Activity activity, DeeplinkInfo deeplinkInfo) {
            }
        });
        PushManager.init(app);
        PushInitResult result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        assertFalse(result.token.isEmpty());
        assertEquals("huawei", PushChannelHelper.getChannel());

        ZMSocketClient.setServer("127.0.0.1", AppmodsEndpoints.PUSH_PORT);
        ZMSocketClient.setCallback(new ZMSocketClient.Callback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onMessage(SocketMessage message) {
                messages.add(message);
            }

            @Override
            public void onError(String reason) {
            }
        });
        ZMSocketClient.start(app);
        ZMSocketClient.send(new SocketMessage("notification",
                PushMessage.buildRegisterJson("device-1", app.getPackageName(), result, null)));

        SocketMessage ack = messages.poll(10, TimeUnit.SECONDS);
        assertNotNull(ack);
        assertEquals("register", ack.type);
        assertTrue(ack.data.contains(result.token));

        String sent = post("push/send", "{\"id\":7,\"title\":\"Hello\",\"desc\":\"World\",\"deeplink\":\"dualaid://page.da/main\"}");
        assertTrue(sent, sent.contains("\"sent\":1"));
        SocketMessage push = messages.poll(10, TimeUnit.SECONDS);
        assertNotNull(push);
        assertEquals("notification", push.type);
        assertTrue(push.data.contains("Hello"));
    }

    @Test
    public void tappedNotificationReachesCallback() {
        AtomicReference<DeeplinkInfo> received = new AtomicReference<>();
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
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("zmpush://com.mibelor.dualaid/message?zmpush="
                + Uri.encode(new Gson().toJson(info))));
        Robolectric.buildActivity(DeeplinkActivity.class, intent).create();
        assertNotNull(received.get());
        assertEquals(3, received.get().getId());
        assertEquals("outer", received.get().getClickType());
    }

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
