package com.android.app.content.avds.apps;

/**
 * The ad socket frames each message with 8-byte big-endian lengths (whole message, then header).
 */
public class ByteLengthUtil {

    /**
     * Despite the name, it writes all 8 bytes of a long, most significant first: 258 gives 00 00
     * 00 00 00 00 01 02.
     */
    public static byte[] intToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return bytes;
    }

    /**
     * Arrays longer than 8 bytes keep only the last 8, because the earlier bytes shift out of the
     * long.
     */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
