package com.galtenor.kxqp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galtenor.kxqp.sdk.staticslio.StaticSdk;
import com.galtenor.kxqp.sdk.staticslio.StatisticsBuilder;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.KxqpEndpoints;
import stub.server.LocalServer;

/**
 * Job 25 (analytics): the statistics set-up sends the basic data with its common fields to the
 * statistics server, and a record built with StatisticsBuilder goes to the behaviour URL.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticSdkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void clear() {
        // The server's report list outlives a single test. Clearing it keeps each test's search,
        // and the size check below, to its own reports.
        KxqpEndpoints.STATS_REPORTS.clear();
    }

    /**
     * Polls up to about 10 s (100 rounds of 100 ms). Each entry is the path, a space, then the
     * body, and the body of the first match is returned.
     */
    private static String waitForReport(String path) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (String report : KxqpEndpoints.STATS_REPORTS) {
                if (report.startsWith(path + " ")) {
                    return report.substring(path.length() + 1);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no report to " + path + " in " + KxqpEndpoints.STATS_REPORTS);
    }

    @Test
    public void initReportsTheBasicDataAndBuiltRecordsGoToTheBehaviourUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StaticSdk sdk = StaticSdk.getInstance(app);
        sdk.init("key1", "Dual", app.getPackageName(), 7);
        sdk.configureUrls(false);
        // Runs whatever init and configureUrls posted to the main looper, so that the basic-data
        // report can go out.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject basic = new JSONObject(waitForReport("/static/newuserdata.php"));
        // productId is not among init's arguments. The code of 7 is init's last argument.
        assertEquals(5000, basic.getInt("productId"));
        assertEquals("key1", basic.getString("appKey"));
        assertEquals(7, basic.getInt("code"));
        assertEquals("0", basic.getJSONObject("common").getString("rid"));
        assertTrue(basic.getJSONObject("common").has("uqid"));

        StatisticsBuilder.create().init().setName("open").setType(3).setValid().upload(app);
        JSONObject record = new JSONObject(waitForReport("/static/daBehaveCount.php")).getJSONObject("data");
        assertEquals("open", record.getString("name"));
        assertEquals(3, record.getInt("type"));
        assertEquals(1, record.getInt("valid"));
    }

    @Test
    public void aBuilderWithoutInitSendsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StaticSdk.getInstance(app).configureUrls(false);
        // This builder skipped init(), so its upload sends nothing. The size of 1 below shows that
        // only "after" reached the server.
        StatisticsBuilder.create().setName("open").upload(app);
        StatisticsBuilder.create().init().setName("after").upload(app);
        String first = waitForReport("/static/daBehaveCount.php");
        assertEquals("after", new JSONObject(first).getJSONObject("data").getString("name"));
        assertEquals(1, KxqpEndpoints.STATS_REPORTS.size());
    }
}
