package com.mibelor.dualaid;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of an app list file (a glist element of app_list*.config, the XML that InitialData
 * parses): its attributes by name, in the order they are written.
 */
public class AppListItem {
    /**
     * Insertion order: replacing a value keeps its place, but removing and setting it again moves
     * it to the end.
     */
    public final Map<String, String> attributes = new LinkedHashMap<>();

    /** Sets one attribute; a null value leaves the attribute out of the file. */
    public AppListItem put(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
        return this;
    }

    public String get(String name) {
        return attributes.get(name);
    }
}
