package com.galtenor.kxqp.model;

/**
 * The server's answer to an app search: the tip shown for an app and what is known of an app that
 * is cloned already.
 */
public class SearchModel {

    public Data data;

    /**
     * Holds the tip and existing-clone types of the answer.
     */
    public static class Data {

        public static class TipBean {
        }

        public static class ExistInfo {
        }
    }
}
