package com.mibelor.dualaid.shortcut;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the version check's JSON answer (versionCode, verName, url, md5, content, size).
 */
public class VersionParser {

    /**
     * One shared parser; it keeps no state between calls.
     */
    private static final VersionParser INSTANCE = new VersionParser();

    public static VersionParser getInstance() {
        return INSTANCE;
    }

    /** Null when the answer is no JSON object. */
    public VersionInfo parse(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        try {
            // The bytes are decoded as UTF-8 only once all of them are read, so a character split
            // across two reads stays whole.
            UpdateResult r = UpdateResult.fromJson(new JSONObject(out.toString("UTF-8")));
            return new VersionInfo(r.getVersionCode(), r.getVerName(), r.getUrl(), r.getMd5(), r.getContent(), r.getSize());
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
