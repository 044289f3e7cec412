package com.galtenor.kxqp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.galtenor.kxqp.network.interceptor.DomainFetcher;
import com.galtenor.kxqp.network.interceptor.DomainInterceptor;
import com.galtenor.kxqp.util.RetrofitUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

import okhttp3.Dns;
import okhttp3.ResponseBody;
import retrofit2.Response;
import stub.server.LocalServer;

/**
 * The network layer's domain switch: with the domain interceptor installed the way the app's
 * start installs it, a request to a server domain that has a backup domain goes to the backup.
 */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DomainInterceptorTest {

    /** Resolves only the loopback address; any other host is unknown (no lookup leaves the machine). */
    private static final Dns LOOPBACK_ONLY = hostname -> {
        // Only this exact string resolves; even "localhost" is unknown.
        if ("127.0.0.1".equals(hostname)) {
            return Collections.singletonList(InetAddress.getByName("127.0.0.1"));
        }
        // The message is the host name, which the second test checks.
        throw new UnknownHostException(hostname);
    };

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Installed before any Retrofit instance is built here, as the app's start does.
        RetrofitUtil.INSTANCE.setDomainInterceptor(DomainInterceptor.Companion.getInstance());
    }

    @After
    public void tearDown() {
        // Cleared so later tests run without the interceptor.
        RetrofitUtil.INSTANCE.setDomainInterceptor(null);
    }

    private static NetworkApi api(String baseUrl) {
        // LOOPBACK_ONLY is the resolver, so a host the switch leaves unrewritten fails instead of
        // being looked up.
        return RetrofitUtil.INSTANCE.getRetrofitInstance(baseUrl, null, LOOPBACK_ONLY).create(NetworkApi.class);
    }

    @Test
    public void requestGoesToTheBackupDomainOfItsOrigin() throws Exception {
        // "127.dualaid-test.invalid" has the origin domain "dualaid-test.invalid"; its backup makes
        // the host 127.0.0.1, the local server.
        DomainFetcher.getDomainFetcher("dualaid-test.invalid").updateBackupDomain("0.0.1");

        // Only the host is rewritten; the local server's port is kept in the url.
        Response<ResponseBody> response =
                api("http://127.dualaid-test.invalid:" + LocalServer.port() + "/").getAppAutoPubCount().execute();

        assertEquals(200, response.code());
        // This text is part of the local server's answer, so it shows the request reached it.
        assertTrue(response.body().string().contains("cloud_phone_open"));
    }

    @Test
    public void unknownHostWithoutNetworkReachesTheCaller() throws Exception {
        // Without a network the backup-domain service is not asked; the failure is passed on.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the backup-domain service is not asked.
        shadowOf(manager).setActiveNetworkInfo(null);
        try {
            api("http://127.dualaid-none.invalid:" + LocalServer.port() + "/").getAppAutoPubCount().execute();
            fail("the unknown host must reach the caller");
        } catch (UnknownHostException expected) {
            // The message holds the host as given, so the request went out unrewritten.
            assertEquals("127.dualaid-none.invalid", expected.getMessage());
        }
    }
}
