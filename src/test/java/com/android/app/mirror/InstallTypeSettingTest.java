package com.android.app.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 19: the home install-type settings: showing cloud apps and which copy opens first are kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallTypeSettingTest {

    @Test
    public void cloudSwitchAndTypeAreSaved() {
        InstallTypeSettingActivity activity = Robolectric.buildActivity(InstallTypeSettingActivity.class).setup().get();
        View types = activity.findViewById(R.id.rg_show_type);
        // The type choice stays hidden until cloud apps are shown.
        assertEquals(View.GONE, types.getVisibility());

        ((Switch) activity.findViewById(R.id.cloud_show_switch)).setChecked(true);
        assertEquals(View.VISIBLE, types.getVisibility());
        // Checking the switch saves at once, with no separate save step.
        assertTrue(SpM.getBoolean(activity, "app_info", "wechat_dialog_for_cloud_", false));

        ((RadioButton) activity.findViewById(R.id.check_cloud_app)).performClick();
        // Read with default 0, so 1 proves the cloud button's click was stored.
        assertEquals(1, SpM.getInt(activity, "app_info", "first_launch_app_type", 0));
    }
}
