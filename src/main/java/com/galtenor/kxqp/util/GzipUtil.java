package com.galtenor.kxqp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of the ad socket's message bodies (UTF-8 text).
 */
public class GzipUtil {

    public static byte[] compressString(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip trailer is written when the stream closes, so the bytes are read only after the
        // try block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    public static String uncompressToString(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Data that is not gzip makes this throw an IOException (a ZipException).
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        // The text is decoded once at the end, so a multi-byte character split across two buffers
        // stays intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
