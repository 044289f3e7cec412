package jd90;

import com.android.app.content.avds.AvdsFactory;

import ad.jd.JdInterstitialAd;

/**
 * JD interstitial of platform 90 (JingdongFactory): the JD interstitial, which reports under the
 * factory's platform id.
 */
public class Jd90InterstitialAd extends JdInterstitialAd {

    /**
     * Nothing is added; the platform id comes from rootFactory.
     */
    public Jd90InterstitialAd(AvdsFactory rootFactory) {
        super(rootFactory);
    }
}
