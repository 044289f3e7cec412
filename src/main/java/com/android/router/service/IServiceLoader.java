package com.android.router.service;

import android.app.Application;

/**
 * A module's start hook, found with java.util.ServiceLoader and run in the main process once the
 * app is set up.
 */
public interface IServiceLoader {
    /**
     * Implementations are listed for ServiceLoader and need a public no-argument constructor.
     */
    void init(Application application);
}
