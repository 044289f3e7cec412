/*
 * Interstitial ad built on JdInterstitialAd that sets its own log tag. It overrides
 * createJadNative to request material sized to the whole screen, with a 6 second skip time and
 * event interaction type 0.
 */
package ad.jd;

import android.util.DisplayMetrics;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.util.AvdLogUtil;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.nativead.JADNative;

public class JDSplashRenderInsert extends JdInterstitialAd
{
    public JDSplashRenderInsert(AvdsFactory factory) 
    {
        super(factory);
        TAG = "JDSplashRenderInsert";
    }

    @Override
    public void createJadNative()
    {
        // Converts both display dimensions from pixels to dp with ObtainData.px2dip, so the
        // requested image size matches the screen in dp. The slot uses the inherited context and
        // adId, so both must be set before this method is called.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthDp = ObtainData.px2dip(context, displayMetrics.widthPixels);
        int heightDp = ObtainData.px2dip(context, displayMetrics.heightPixels);
        AvdLogUtil.logd(TAG, "toServer: " + widthDp + ", " + heightDp);
        JADSlot jADSlot = new JADSlot
                .Builder()
                .setSlotID(adId)
                .setImageSize(widthDp, heightDp)
                .setAdType(1)
                .setSkipTime(6)
                .setEventInteractionType(0)
                .build();
        jadNative = new JADNative(jADSlot);
    }
}
