package com.galtenor.kxqp.zxing;

/**
 * <p>This enum encapsulates the four error correction levels
 * defined by the QR code standard.</p>
 */
public enum ErrorCorrectionLevel {

    /**
     * L = ~7% correction
     */
    L(0x01),
    /**
     * M = ~15% correction
     */
    M(0x00),
    /**
     * Q = ~25% correction
     */
    Q(0x03),
    /**
     * H = ~30% correction
     */
    H(0x02);

    /**
     * Indexed by the two-bit value, so the array order differs from the declaration order: bits 0
     * maps to M, 1 to L, 2 to H, 3 to Q.
     */
    private static final ErrorCorrectionLevel[] FOR_BITS = {M, L, H, Q};
    private final int bits;

    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    /**
     * @return int containing the two bits encoding a QR Code's error correction level
     */
    public int getBits() {
        return bits;
    }

    /**
     * @param bits int containing the two bits encoding error correction level
     * @return {@link ErrorCorrectionLevel} representing the encoded error correction level
     */
    public static ErrorCorrectionLevel forBits(int bits) {
        // Only 0 to 3 are valid; anything else, including negative input, throws.
        if (bits < 0 || bits >= FOR_BITS.length) {
            throw new IllegalArgumentException();
        }
        return FOR_BITS[bits];
    }

}
