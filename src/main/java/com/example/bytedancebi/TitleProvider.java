package com.example.bytedancebi;

/** A page that has a title of its own. */
public interface TitleProvider {
    /**
     * The title this page gives itself for the reports.
     */
    String getTitle();
}
