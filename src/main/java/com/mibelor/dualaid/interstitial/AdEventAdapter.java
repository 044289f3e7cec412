/*
 * Empty, overridable handlers for ad show, failure and close at a given position.
 */
package com.mibelor.dualaid.interstitial;

public abstract class AdEventAdapter {
    public void onAdShow(int position){

    }

    public  void onAdFailed(int position){

    }

    public void onAdClose(int position){

    }
}
