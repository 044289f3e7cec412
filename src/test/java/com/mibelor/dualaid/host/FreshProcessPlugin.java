package com.mibelor.dualaid.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Each test is a new process of the app: Robolectric keeps the app's classes loaded from one test to
 * the next, so the holders that keep the process's application (and what they read through it) are
 * emptied before each test, and fall back to the test's own application.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            set(loader, "com.mibelor.dualaid.swipe.BaseGlobalConfig", "context", null);
            set(loader, "com.mibelor.dualaid.swipe.BaseGlobalConfig", "application", null);
            set(loader, "com.mibelor.dualaid.shortcut.ApkUpdateInfo", "instance", null);
            set(loader, "com.galtenor.kxqp.ui.InitialData", "self", null);
            ((Map<?, ?>) field(loader, "com.mibelor.dualaid.common.SpM", "spCache").get(null)).clear();
            Class<?> versionManager = loader.loadClass("com.mibelor.dualaid.VersionManager");
            Field context = versionManager.getDeclaredField("context");
            context.setAccessible(true);
            context.set(versionManager.getMethod("getInstance").invoke(null), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(ClassLoader loader, String type, String name) throws ReflectiveOperationException {
        Field field = loader.loadClass(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(ClassLoader loader, String type, String name, Object value) throws ReflectiveOperationException {
        field(loader, type, name).set(null, value);
    }
}
