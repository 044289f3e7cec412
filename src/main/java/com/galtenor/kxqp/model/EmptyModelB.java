/*
 * A final class with no fields, constructors or methods declared.
 */
package com.galtenor.kxqp.model;

public final class EmptyModelB {
}
