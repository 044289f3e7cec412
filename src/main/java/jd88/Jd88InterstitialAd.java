package jd88;

import com.android.app.content.avds.AvdsFactory;

import ad.jd.JdInterstitialAd;

/**
 * JD interstitial of platform 88 (JingdongFactory): the JD interstitial, which reports under the
 * factory's platform id.
 */
public class Jd88InterstitialAd extends JdInterstitialAd {

    /**
     * Nothing is added; the platform id comes from rootFactory.
     */
    public Jd88InterstitialAd(AvdsFactory rootFactory) {
        super(rootFactory);
    }
}
