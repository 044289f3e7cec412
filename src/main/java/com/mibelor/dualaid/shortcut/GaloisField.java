package com.mibelor.dualaid.shortcut;

/**
 * Arithmetic in GF(2^8) as QR codes use it: the field of size 256 built from a primitive
 * polynomial, with exp/log tables, and the generator base of the Reed-Solomon code.
 */
public final class GaloisField {

    /** QR codes: x^8 + x^4 + x^3 + x^2 + 1, generator base 0. */
    public static final GaloisField QR_CODE_FIELD_256 = new GaloisField(0x011D, 256, 0);

    private final int[] expTable;
    private final int[] logTable;
    private final int size;
    private final int generatorBase;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.size = size;
        this.generatorBase = generatorBase;
        expTable = new int[size];
        logTable = new int[size];
        // Each step multiplies by alpha (x). Once x reaches size it is reduced by the primitive.
        // For example, 0x80·2 = 0x100, and 0x100 ^ 0x11D = 0x1D.
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }
        // Stops at size − 2 because expTable[size − 1] is 1 again and would overwrite log(1) = 0.
        // log(0) stays unset.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
    }

    /** Addition and subtraction are both XOR. */
    static int add(int a, int b) {
        return a ^ b;
    }

    /** alpha^a. */
    public int exp(int a) {
        // Exponents wrap modulo size − 1, so exp(255) = exp(0) = 1. A negative a fails on the
        // array index.
        return expTable[a % (size - 1)];
    }

    public int log(int a) {
        if (a == 0) {
            throw new ArithmeticException("log(0)");
        }
        return logTable[a];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException("inverse(0)");
        }
        // alpha^(255 − log a). For example, inverse(1) = expTable[255] = 1.
        return expTable[size - 1 - logTable[a]];
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Adding logs multiplies. The sum stays below 510 and is reduced modulo 255.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    public int getSize() {
        return size;
    }

    public int getGeneratorBase() {
        return generatorBase;
    }
}
