package com.android.app.content.avds.apps;

import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.util.GzipUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * One message from the ad socket server: a JSON header naming the operation ("new_session", "ad",
 * "ad_sdk_done", ...) and a body that is AES-encrypted and gzipped JSON, as the client sends it.
 */
public class AdSocketMsgBean {

    public String op;
    public JSONObject header;
    private byte[] bodyData;
    private JSONObject bodyDataJson;

    public static AdSocketMsgBean buildFromBytes(byte[] headerBytes, byte[] bodyBytes) throws Exception {
        AdSocketMsgBean bean = new AdSocketMsgBean();
        bean.header = new JSONObject(new String(headerBytes, StandardCharsets.UTF_8));
        // A missing "op" gives an empty string, not null.
        bean.op = bean.header.optString("op");
        bean.bodyData = bodyBytes;
        return bean;
    }

    /**
     * The body as JSON; null when the message has none or it cannot be read.
     */
    public JSONObject getBodyDataJson() {
        // Parsed lazily and only once. If parsing fails it stays null and is tried again on the
        // next call.
        if (bodyDataJson == null && bodyData != null && bodyData.length > 0) {
            try {
                // Order matters: the body is unzipped first, then the resulting string is
                // decrypted, then parsed.
                bodyDataJson = new JSONObject(AES.decryptString(GzipUtil.uncompressToString(bodyData)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bodyDataJson;
    }

    @Override
    public String toString() {
        // The body is left out, so logging a message never decrypts it.
        return "AdSocketMsgBean{op=" + op + ", header=" + header + '}';
    }
}
