/*
 * Subclass of LazySignActivity that adds no members and changes no behavior.
 */
package com.mibelor.dualaid.account;

public class ProxyActivity extends LazySignActivity {
}
