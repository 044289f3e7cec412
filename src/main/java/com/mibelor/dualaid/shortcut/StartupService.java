package com.mibelor.dualaid.shortcut;

/**
 * A module that takes over the launcher's start screen, found through the service router under
 * "startup".
 */
public interface StartupService {
    /**
     * The callback through which this module takes over the start screen.
     */
    ActionCallback getCallback();
}
