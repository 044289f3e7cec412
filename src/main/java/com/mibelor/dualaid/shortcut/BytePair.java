/*
 * Immutable holder for two byte arrays; the references are fixed, but the arrays are shared with
 * the caller, not copied.
 */
package com.mibelor.dualaid.shortcut;

final class BytePair {
    private final byte[] first;
    private final byte[] second;

    BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst() {
        return first;
    }

    public byte[] getSecond() {
        return second;
    }
}
