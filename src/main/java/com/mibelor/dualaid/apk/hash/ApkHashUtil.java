package com.mibelor.dualaid.apk.hash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** The MD5 of an APK file, as lower-case hex. */
public final class ApkHashUtil {

    private ApkHashUtil() {
    }

    public static String computeMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer MD5, so this is not expected; it is rethrown so
            // callers catch one type.
            throw new IOException(e);
        }
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two hex digits a byte, so a zero byte gives "00" and the result is always 32
            // characters.
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }
}
