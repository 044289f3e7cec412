package com.mibelor.dualaid;

/**
 * Told when an item (a crash report ...) is added or removed.
 */
public interface ItemListener {
    void add(Object item);

    void remove(Object item);
}
