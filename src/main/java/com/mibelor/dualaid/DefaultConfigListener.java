/*
 * ConfigListener subclass that adds no members of its own.
 */
package com.mibelor.dualaid;

public class DefaultConfigListener extends ConfigListener {
}
