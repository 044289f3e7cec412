package com.lormeno.priory.conn;

import android.content.Context;

import model.AdCardInfo;

/** A loaded splash ad: its bidding price and the win and loss notices, as for a reward ad. */
public class SplashDataRef extends RewardDataRef {
    /**
     * Adds no state; price and notices come from RewardDataRef.
     */
    public SplashDataRef(Context context, AdCardInfo adData) {
        super(context, adData);
    }
}
