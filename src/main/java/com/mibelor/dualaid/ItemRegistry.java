package com.mibelor.dualaid;

/**
 * Contract with one method to add an item and one to remove it.
 */
public interface ItemRegistry {
        void add(Object item);

        void remove(Object item);
    }
