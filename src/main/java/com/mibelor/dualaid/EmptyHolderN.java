/*
 * Final class with no members, so it holds no state or behavior.
 */
package com.mibelor.dualaid;

public final class EmptyHolderN {
}
