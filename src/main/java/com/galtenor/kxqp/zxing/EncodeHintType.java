package com.galtenor.kxqp.zxing;

/**
 * These are a set of hints that you may pass to Writers to specify their behavior.
 */
public enum EncodeHintType {

    /**
     * Specifies the required error correction level for QR Codes.
     */
    ERROR_CORRECTION,

    /**
     * Specifies the character encoding to use for encoding.
     */
    CHARACTER_SET,


    /**
     * Specifies what degree of datamatrix shape to try to maintain.
     */
    DATA_MATRIX_SHAPE,


    /**
     * Specifies a minimum barcode size.
     */
    MIN_SIZE,


    /**
     * Specifies a maximum barcode size.
     */
    MAX_SIZE,


    /**
     * Specifies margin, in pixels, to use when generating the barcode.
     */
    MARGIN,

    /**
     * Specifies whether to use compact mode for PDF417.
     */
    PDF417_COMPACT,

    /**
     * Specifies what compaction mode to use for PDF417.
     */
    PDF417_COMPACTION,

    /**
     * Specifies the minimum and maximum number of rows and columns for PDF417.
     */
    PDF417_DIMENSIONS,

    /**
     * specifies the required number of layers for an Aztec code
     */
    AZTEC_LAYERS,
}
