package com.galtenor.kxqp.splash.bean;

/**
 * The strategy names of the parallel ad pull.
 */
public class ParallelStrategyBean {

    /**
     * Ads of a logic platform compete on price (otherwise the first filled ad of the group wins).
     */
    public static final String TAG_STRATEGY_PRICE = "price";
}
