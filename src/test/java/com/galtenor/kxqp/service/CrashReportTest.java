package com.galtenor.kxqp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.KxqpEndpoints;
import stub.server.LocalServer;

/**
 * Job 25 (background services): the crash report service sends a crash of the app, and one that
 * the cloning platform reports for a cloned app, to the crash report server.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /**
     * Waits up to about 10 s until count reports have arrived, then returns the newest. The list
     * is not cleared between the two sends, so a count of 2 means the second report.
     */
    private static JSONObject waitForReport(int count) throws Exception {
        for (int i = 0; i < 100 && KxqpEndpoints.CRASH_REPORTS.size() < count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, KxqpEndpoints.CRASH_REPORTS.size());
        return new JSONObject(KxqpEndpoints.CRASH_REPORTS.get(count - 1));
    }

    @Test
    public void crashesOfTheAppAndOfAClonedAppReachTheServer() throws Exception {
        // The crash list lives in the shared server and outlives a test, so it is emptied first.
        KxqpEndpoints.CRASH_REPORTS.clear();
        Application app = RuntimeEnvironment.getApplication();

        // The exception travels as a serializable extra. The stack text checked below has to be
        // built from it.
        Intent crash = new Intent(app.getPackageName() + ".action.appcrash")
                .putExtra("exception", new IllegalStateException("boom"))
                .putExtra("pkg", "com.example.cloned");
        Robolectric.buildService(CrashReportProcessService.class, crash).create().startCommand(0, 1);
        JSONObject first = waitForReport(1);
        assertEquals("com.example.cloned", first.getString("pkg"));
        assertTrue(first.getString("stack").contains("IllegalStateException: boom"));

        // The platform's action is a fixed string. The app-crash action, by contrast, is prefixed
        // with the package name.
        Intent platform = new Intent("com.galtenor.kxqp.platform.action.CRASH_REPORT")
                .putExtra("pkg", "com.example.other").putExtra("message", "ANR").putExtra("stack", "at x.y");
        // A fresh service with start id 2, so the second report is counted separately from the
        // first.
        Robolectric.buildService(CrashReportProcessService.class, platform).create().startCommand(0, 2);
        JSONObject second = waitForReport(2);
        assertEquals("com.example.other", second.getString("pkg"));
        assertEquals("ANR", second.getString("message"));
    }
}
