package jd90;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;

import java.util.Map;

import ad.jd.JdNativeAvd;

/**
 * JD native ad of platform 90 (JingdongFactory): the JD native ad, counted under its own platform.
 */
public class Jd90NativeAd extends JdNativeAvd {

    public Jd90NativeAd(AvdsFactory factory, Map<String, Object> map) {
        super(factory, map);
        // Saved first, because the new statistics object would lose the banner id the parent
        // constructor set.
        String bannerId = tongjiData.bannerId;
        tongjiData = new Avds_TongjiData(1, 90);
        tongjiData.bannerId = bannerId;
    }
}
