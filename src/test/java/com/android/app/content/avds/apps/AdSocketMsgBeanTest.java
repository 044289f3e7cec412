package com.android.app.content.avds.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.util.GzipUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * Job 13 (splash bidding): a message of the ad socket server is read back as the client writes
 * its own: 8-byte lengths, a JSON header naming the operation, an encrypted and gzipped body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSocketMsgBeanTest {

    @Test
    public void aServerMessageIsReadBack() throws Exception {
        // The header is plain UTF-8 JSON; op names the operation.
        byte[] header = new JSONObject().put("version", 3).put("op", "new_session").toString()
                .getBytes(StandardCharsets.UTF_8);
        // The body is encrypted first, then gzipped, so reading must gunzip before decrypting.
        byte[] body = GzipUtil.compressString(AES.encryptString(new JSONObject()
                .put("session_id", "s1").put("pull_type", "max").toString()));

        // intToBytes yields 8 bytes, and the length reads back through bytesToLong.
        byte[] frameLength = ByteLengthUtil.intToBytes(header.length + body.length);
        assertEquals(8, frameLength.length);
        assertEquals(header.length + body.length, ByteLengthUtil.bytesToLong(frameLength));

        // Header and body are passed already split; the length prefix is not part of either.
        AdSocketMsgBean msg = AdSocketMsgBean.buildFromBytes(header, body);
        assertEquals("new_session", msg.op);
        assertEquals("max", msg.getBodyDataJson().getString("pull_type"));
    }

    @Test
    public void aBodyThatIsNoMessageReadsAsNone() throws Exception {
        // A body that is not gzipped ciphertext must not throw. getBodyDataJson gives null
        // instead.
        AdSocketMsgBean msg = AdSocketMsgBean.buildFromBytes("{\"op\":\"ad\"}".getBytes(StandardCharsets.UTF_8),
                "plain".getBytes(StandardCharsets.UTF_8));
        assertNull(msg.getBodyDataJson());
    }
}
