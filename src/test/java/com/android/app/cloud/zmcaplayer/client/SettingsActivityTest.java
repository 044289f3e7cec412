package com.android.app.cloud.zmcaplayer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Switch;

import com.android.app.cloudPhone.server.R;
import com.mibelor.dualaid.swipe.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 18: the cloud player's settings screen saves each switch at once and the numbers on Save. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {

    @Test
    public void switchesSaveAtOnceAndRotationMustBeRightAngle() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen keeps the preferences of the context that GlobalConfig held when it loaded.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalConfig.getContext());

        Switch mockLocation = activity.findViewById(R.id.mock_location_switch);
        assertFalse(mockLocation.isChecked());
        // A switch is written on change, with no Save click.
        mockLocation.setChecked(true);
        assertTrue(prefs.getBoolean("pref_mock_location", false));

        EditText rotation = activity.findViewById(R.id.camera_rotation);
        EditText timeout = activity.findViewById(R.id.background_state_timeout_sec);
        // 45 is not a right angle. Save clears the field and keeps the stored orientation at 0.
        rotation.setText("45");
        activity.findViewById(R.id.settings_save).performClick();
        assertEquals("", rotation.getText().toString());
        assertEquals(0, prefs.getInt("pref_camera_orientation", 0));

        // 270 is accepted, and the timeout is saved on the same Save.
        rotation.setText("270");
        timeout.setText("30");
        activity.findViewById(R.id.settings_save).performClick();
        assertEquals(270, prefs.getInt("pref_camera_orientation", 0));
        // The default 600 differs from 30, so a pass proves the value was written.
        assertEquals(30, prefs.getInt("pref_background_state_timeout_sec", 600));
    }
}
