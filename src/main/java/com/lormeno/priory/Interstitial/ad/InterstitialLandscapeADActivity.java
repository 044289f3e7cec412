/*
 * Landscape interstitial that swaps the parent's ad view for a SimpleSplashView, passing true as
 * its last argument when the display is wider than tall.
 */
package com.lormeno.priory.Interstitial.ad;

import app.splash.SimpleSplashView;

import com.lormeno.priory.templatead.ad.RewardLandscapeADActivity;

public class InterstitialLandscapeADActivity extends RewardLandscapeADActivity {

    @Override
    public void createAdView() {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        adController = new SimpleSplashView(this, adContainer, listenerWrapper, h < w);
    }
}
