/*
 * Interstitial ad that takes all its behaviour from JdInterstitialAd and only sets its own log
 * tag.
 */
package ad.jd;

import com.android.app.content.avds.AvdsFactory;

/**
 * 京东自渲染
 */
public class JDInsertRender extends JdInterstitialAd
{
    public JDInsertRender(AvdsFactory factory) 
    {
        super(factory);
        TAG = "JDInsertRender";
    }
}
