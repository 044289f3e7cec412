/*
 * Declares a single no-argument refresh callback for implementers to provide.
 */
package com.mibelor.dualaid.shortcut;

public interface RefreshListener {

    void refresh();
}
