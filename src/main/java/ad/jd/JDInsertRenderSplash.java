/*
 * Splash ad built on JdRenderSplashAvd that sets its own log tag. It overrides initJadNative to
 * request native material sized for a portrait image slightly narrower than the screen.
 */
package ad.jd;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.util.resource.ResourceUtil;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.nativead.JADNative;

/**
 * 京东自渲染
 */
public class JDInsertRenderSplash extends JdRenderSplashAvd
{
    public JDInsertRenderSplash(AvdsFactory factory) 
    {
        super(factory);
        logTag = "JDInsertRenderSplash";
    }

    @Override
    public void initJadNative()
    {
        // image width in dp, height derived from a 3:4 aspect ratio
        int width = ResourceUtil.px2dip(context, ResourceUtil.getScreenWidth(context)) - 50;
        // A screen 410 dp wide gives a request of 360 by 480. The height stays a float, so a width
        // of 361 gives a height of 481.33.
        JADSlot jADSlot = new JADSlot
              .Builder()
              .setSlotID(adId)
              .setImageSize(width, width / 0.75f)
              .setAdType(4)
              .build();
        jadNative =new JADNative(jADSlot);
        AvdLogUtil.logd(logTag, "getJADNativeInstance: " + jadNative);
    }
}
