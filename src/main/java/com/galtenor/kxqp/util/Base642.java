/*
 * Encodes bytes as standard Base64 using the alphabet A–Z, a–z, 0–9, '+' and '/'. The static block
 * fills the two lookup tables once, and every encode call reads encodeTable. encodeBase64 calls
 * encodeBase64Chunked without chunking. The chunked form inserts a CRLF after every 76 output
 * characters and one more at the end. Input that is not a multiple of three bytes ends with one or
 * two '=' padding characters.
 */
package com.galtenor.kxqp.util;

public class Base642 {

    /**
     * -128 is the mask 0x80, used to test whether a byte's sign bit is set.
     */
    private static final int SIGN = -128;

    private static final byte PAD = '=';

    public static final byte[] lineSeparator = "\r\n".getBytes();

    /** mapping table from Base64 characters to 6-bit nibbles */
    public static byte[] decodeTable = new byte[0xff];

    /** mapping table from 6-bit nibbles to Base64 characters */
    public static byte[] encodeTable = new byte[64];

    static {
        // in decodeTable, mark all entries as invalid
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        // in decodeTable, normal decode mapping
        for (int i = 'Z'; i >= 'A'; i--) {
            // Capital letters map to 0–25; for example 'C' gives 2.
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            // Small letters map to 26–51; for example 'c' gives 28.
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            // Digits map to 52–61; for example '5' gives 57.
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        // in encodeTable, normal encode mapping
        for (int i = 0; i <= 25; i++) {
            // encodeTable is the inverse of decodeTable, so encodeTable[2] is 'C'.
            encodeTable[i] = (byte) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (byte) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (byte) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Base64 encode the given data.
     *
     * @param binaryData Array containing binary data to encode.
     * @return Base64-encoded data.
     */
    public static byte[] encodeBase64(byte[] binaryData) {
        return encodeBase64Chunked(binaryData,false);
    }

    public static byte[] encodeBase64Chunked(byte[] binaryData, boolean isChunked) {
        // For example, 5 bytes are 40 bits, which is one full triplet with 16 bits left over. That
        // makes 2 quartets, or 8 output characters.
        int lengthDataBits = binaryData.length * 8;
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
        int chunckedCharCount = 0;
        int numberLines = 0;
        if (isChunked) {

            // the number of line separators
            numberLines = lineSeparator.length == 0 ? 0 : (int) Math.ceil((float) (numberQuartet * 4) / 76);
            // For example, 57 bytes give 19 quartets, which is 76 characters. That is one line, so
            // 2 separator bytes are added and the array holds 78 bytes.
            chunckedCharCount = numberLines * lineSeparator.length;
        }

        byte[] encodedData = null;
        encodedData = new byte[(numberQuartet * 4 + chunckedCharCount)];

        byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;

        int encodedIndex = 0;
        int dataIndex = 0;
        int i = 0;
        // The first separator goes right after the 76th character.
        int nextSeparatorIndex = 76;
        int separatorCount = 0;

        for (i = 0; i < numberTriplets; i++) {
            dataIndex = i * 3;
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            b3 = binaryData[dataIndex + 2];

            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            // Java shifts a byte with sign extension, so for negative bytes the XOR clears the
            // copied sign bits. For example, 0x80 (-128) >> 2 is 0xFFFFFFE0, and XOR 0xc0 leaves
            // 0x20, which is 32.
            byte val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = ((b2 & SIGN) == 0) ? (byte) (b2 >> 4)
                    : (byte) ((b2) >> 4 ^ 0xf0);
            byte val3 = ((b3 & SIGN) == 0) ? (byte) (b3 >> 6)
                    : (byte) ((b3) >> 6 ^ 0xfc);

            encodedData[encodedIndex] = encodeTable[val1];
            // Joins the low 2 bits of b1 with the high 4 bits of b2.
            encodedData[encodedIndex + 1] = encodeTable[val2 | (k << 4)];
            // Joins the low 4 bits of b2 with the high 2 bits of b3.
            encodedData[encodedIndex + 2] = encodeTable[(l << 2) | val3];
            // The low 6 bits of b3 make the fourth character.
            encodedData[encodedIndex + 3] = encodeTable[b3 & 0x3f];

            encodedIndex += 4;

            // If we are chunking, let's put a chunk line separator on the
            // output
            if (isChunked) {

                if (encodedIndex == nextSeparatorIndex) {
                    System.arraycopy(lineSeparator, 0, encodedData, encodedIndex,
                            lineSeparator.length);
                    separatorCount++;
                    // The next position counts the separators already written. After the first one
                    // it is 76*2 + 2 = 154.
                    nextSeparatorIndex = (76 * (separatorCount + 1)) + (separatorCount * lineSeparator.length);
                    encodedIndex += lineSeparator.length;
                }
            }

        }

        // form integral number of 6-bit groups
        dataIndex = i * 3;

        // One byte left over gives two characters and "==". For example, 'M' (0x4D) gives "TQ==".
        if (fewerThan24bits == 8) {
            b1 = binaryData[dataIndex];
            k = (byte) (b1 & 0x03);
            byte val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);

            encodedData[encodedIndex] = encodeTable[val1];
            encodedData[encodedIndex + 1] = encodeTable[k << 4];
            encodedData[encodedIndex + 2] = PAD;
            encodedData[encodedIndex + 3] = PAD;
        } else if (fewerThan24bits == 16) {
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            byte val1 = ((b1 & SIGN) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = ((b2 & SIGN) == 0) ? (byte) (b2 >> 4)
                    : (byte) ((b2) >> 4 ^ 0xf0);

            encodedData[encodedIndex] = encodeTable[val1];
            encodedData[encodedIndex + 1] = encodeTable[val2 | (k << 4)];
            encodedData[encodedIndex + 2] = encodeTable[l << 2];
            encodedData[encodedIndex + 3] = PAD;
        }

        if (isChunked) {
            // we also add a separator to the end of the final chunk.
            if(separatorCount < numberLines){
                System.arraycopy(lineSeparator, 0, encodedData,
                encodedData.length - lineSeparator.length , lineSeparator.length);
            }
        }

        return encodedData;
    }

}
