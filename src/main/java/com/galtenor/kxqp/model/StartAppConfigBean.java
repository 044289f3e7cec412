package com.galtenor.kxqp.model;

/**
 * The server's settings for starting cloned apps, with the tips shown for some of them.
 */
public class StartAppConfigBean {

    /**
     * The settings payload; TipBean is the tip shown for a cloned app.
     */
    public DataBean data;

    public static class DataBean {

        public static class TipBean {
        }
    }
}
