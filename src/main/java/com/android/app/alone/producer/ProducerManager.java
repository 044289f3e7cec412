package com.android.app.alone.producer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one Producer per package name, so that the mirror screens share the one that is packing.
 */
public class ProducerManager {

    private static final ProducerManager INSTANCE = new ProducerManager();

    private final Map<String, Producer> producers = new ConcurrentHashMap<>();

    public static ProducerManager getInstance() {
        return INSTANCE;
    }

    /** The package's producer; its source APK is found from the package name. */
    public Producer getProducer(String packageName) {
        // computeIfAbsent is atomic here, so screens that ask at the same time share one Producer.
        // Entries are never removed, and a null package name throws.
        return producers.computeIfAbsent(packageName, pkg -> new Producer(null, pkg));
    }
}
