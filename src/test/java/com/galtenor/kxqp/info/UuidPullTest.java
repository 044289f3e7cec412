package com.galtenor.kxqp.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.LocalServer;
import stub.server.ProcessEndpoints;

/**
 * Job 25 (start-up reports): the main process asks the uuid server for this install's id and keeps
 * it, so that the app's requests carry it.
 */
@RunWith(RobolectricTestRunner.class)
public class UuidPullTest {

    @Test
    public void theServersUuidIsKept() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();

        // The pull is asynchronous. This polls for up to 100 × 50 ms = 5 s; the id reads as empty
        // until it is stored.
        DualaidApkInfoUser.pullUUIdFromServer(app);
        String uuid = "";
        for (int i = 0; i < 100 && TextUtils.isEmpty(uuid); i++) {
            Thread.sleep(50);
            uuid = DualaidApkInfoUser.getUUId(app);
        }

        assertFalse(uuid.isEmpty());
        // The device is known to the server by its Android id, or by the id made for it when the
        // Android id is blank.
        String aid = PhoneInfoUser.getAndroidId(app);
        // An id of only zeros and spaces, such as "0000000000000000", counts as blank here, and
        // the cached made id is used instead.
        if (TextUtils.isEmpty(aid) || aid.replace("0", "").trim().isEmpty()) {
            aid = app.getSharedPreferences("uuid_cache_file", Context.MODE_PRIVATE).getString("uuid_cache_aid_key", "");
        }
        // The server's uuid is derived from that id, so a wrong id gives a different uuid.
        assertEquals(ProcessEndpoints.uuidOf(aid), uuid);
    }
}
