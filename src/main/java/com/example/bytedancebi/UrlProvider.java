package com.example.bytedancebi;

/** A screen that shows a web address; the reports carry it along with the page name. */
public interface UrlProvider {
    /**
     * The address the screen shows, reported along with its page name.
     */
    String getUrl();
}
