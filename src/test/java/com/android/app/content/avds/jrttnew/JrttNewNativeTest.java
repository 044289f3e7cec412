package com.android.app.content.avds.jrttnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.mibelor.dualaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Job 15 on the Pangle platform: the native template ad (type 1, the banner) of platform 31 loads
 * through the SDK stand-in (its kind, 104; loaded, 101) and hands back its frame (102) with the SDK's view in fl_native, then
 * reports the show (107).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JrttNewNativeTest {

    @Test
    public void nativeTemplateRendersIntoItsFrame() {
        List<Integer> events = new ArrayList<>();
        // A one-element array carries the frame out of the 102 callback.
        ViewGroup[] frame = {null};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AvdsFactory factory = InitFactory.initAdFactory(activity, 31);
        // This native type gets its params through getAD rather than through applyNativeAd.
        NativeAvd ad = factory.getAD(1, Map.of("adId", "csj-banner-main"));
        ad.applyNativeAd(activity, new AvdCallBackImp() {
            @Override
            public void onHandle(int type, Map<String, Object> map) {
                events.add(type);
                if (type == 102) {
                    frame[0] = (ViewGroup) map.get("ad_view");
                }
            }
        });
        // A single idle runs the whole load, and every event below has arrived after it.
        shadowOf(Looper.getMainLooper()).idle();

        // The order of the codes is part of what is checked, not just their presence.
        assertEquals(List.of(100, 106, 104, 101, 109, 102, 107), events);
        FrameLayout slot = frame[0].findViewById(R.id.fl_native);
        // The SDK's view is the slot's only child, and its text names the requested ad id.
        assertEquals(1, slot.getChildCount());
        assertTrue(((TextView) slot.getChildAt(0)).getText().toString().contains("csj-banner-main"));
    }
}
