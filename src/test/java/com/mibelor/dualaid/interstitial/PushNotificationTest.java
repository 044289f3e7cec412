package com.mibelor.dualaid.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.spush.PushMessageHandler;
import com.mibelor.dualaid.shortcut.AliWebViewActivity;
import com.mibelor.dualaid.shortcut.PushClientImpl;
import com.mibelor.dualaid.shortcut.WebActivity;
import com.mibelor.dualaid.shortcut.interstitial.PushCallbackImpl;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.server.KxqpEndpoints;
import stub.server.LocalServer;

/**
 * Job 17 (push): a pulled push message is shown as a notification by the handler of its type,
 * and its tap opens what the message leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Pulls the queued messages as the service's push client does and shows them. */
    private Notification pull(String message, int id) {
        KxqpEndpoints.addPushMessage(message);
        PushClientImpl client = new PushClientImpl();
        client.setCallback(new PushCallbackImpl().create(app, new Handler(Looper.getMainLooper())));
        client.init(app, new PushMessageHandler());
        client.handleIntent(new Intent(), "push");
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void anOfficialPushOpensItsPageWithTheChannels() throws Exception {
        String url = LocalServer.baseUrl() + "page";
        Notification notification = pull("{\"id\":7,\"type\":2,\"title\":\"News\",\"content\":\"Read it\","
                + "\"clickType\":\"1\",\"url\":\"" + url + "\"}", 7);
        assertNotNull(notification);
        assertEquals("News", shadowOf(notification).getContentTitle().toString());

        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("click_url").startsWith(url + "?chid="));
        assertTrue(opened.getStringExtra("click_url").contains("&subchid="));
        assertEquals(7, opened.getIntExtra("index", 0));
    }

    @Test
    public void aVipReminderNamesTheTimeLeft() {
        Notification notification = pull("{\"id\":8,\"type\":1,\"title\":\"VIP\",\"content\":\"Ends soon\","
                + "\"remainTime\":\"3 days\"}", 8);
        assertNotNull(notification);
        String text = shadowOf(notification).getContentText().toString();
        assertTrue(text, text.startsWith("Ends soon") && text.contains("3 days"));
    }

    @Test
    public void aNewVersionOffMobileDataOnlyLeadsToTheVersionPage() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Notification notification = pull("{\"id\":9,\"type\":3,\"title\":\"Update\",\"content\":\"New version\","
                + "\"verCode\":999999999,\"md5\":\"ABC\",\"url\":\"" + LocalServer.baseUrl() + "app.apk\"}", 9);
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AliWebViewActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("check_version", false));
    }

    @Test
    public void aNewVersionOnWifiIsDownloadedAndOffersItsInstaller() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String apk = "the new version";
        LocalServer.route("/push-test/new.apk", (path, params) -> apk);
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(apk.getBytes(StandardCharsets.UTF_8))));
        pull("{\"id\":11,\"type\":3,\"title\":\"Update\",\"content\":\"Install it\",\"verCode\":999999999,"
                + "\"md5\":\"" + md5 + "\",\"url\":\"" + LocalServer.baseUrl() + "push-test/new.apk\"}", 11);
        // The download runs on the app's worker pool; wait for its notification however busy it is.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 60_000;
        while (shadowOf(nm).getNotification(11) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = shadowOf(nm).getNotification(11);
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("application/vnd.android.package-archive", tap.getType());
        assertTrue(tap.getData().toString().endsWith(md5 + ".apk"));
    }

    @Test
    public void anUpdateThatIsNotNewerIsNotShown() {
        Notification notification = pull("{\"id\":10,\"type\":3,\"title\":\"Update\",\"content\":\"Old\","
                + "\"verCode\":1,\"md5\":\"ABC\",\"url\":\"" + LocalServer.baseUrl() + "app.apk\"}", 10);
        assertEquals(null, notification);
    }
}
