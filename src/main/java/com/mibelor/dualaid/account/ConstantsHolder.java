/*
 * Declares an empty final class with no fields, methods or constants.
 */
package com.mibelor.dualaid.account;

public final class ConstantsHolder {
}
