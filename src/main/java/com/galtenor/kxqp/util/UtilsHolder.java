/*
 * Declares an empty final class that has no fields or methods.
 */
package com.galtenor.kxqp.util;

public final class UtilsHolder {
}
