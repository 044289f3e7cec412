package com.example.bytedancebi;

/**
 * A screen that names itself for the BI reports ("da_activity").
 */
public interface PageNameProvider {
    /**
     * The name reported as da_activity for this screen.
     */
    String getPageName();
}
