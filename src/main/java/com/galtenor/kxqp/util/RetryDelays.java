/*
 * Holds three fixed delays in falling order: 5000, 3000, then 2000.
 */
package com.galtenor.kxqp.util;

public class RetryDelays {
    public static final int[] delays = {
            5_000,
            3_000,
            2_000,
    };
}
