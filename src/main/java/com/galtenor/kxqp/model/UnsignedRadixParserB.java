/*
 * Same unsigned parse as UnsignedRadixParser; "11" in radix 2 yields 3.
 */
package com.galtenor.kxqp.model;

public final class UnsignedRadixParserB {
    public static long parseUnsigned(String string, int radix) {
        return Long.parseUnsignedLong(string, 0, string.length(), radix);
    }
}
