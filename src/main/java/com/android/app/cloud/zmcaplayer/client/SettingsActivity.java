/*
 * Settings screen for connection, rendering and video options, all kept in the default
 * SharedPreferences. Each switch writes its own boolean key the moment it is toggled. The camera
 * rotation and background timeout fields are checked and written only when the save button is
 * pressed. onResume reloads every widget from storage. The static helpers let other code read and
 * write display values and a connection flag in the same preferences, with no activity instance
 * needed.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.cloudPhone.server.R;
import com.mibelor.dualaid.swipe.GlobalConfig;

public class SettingsActivity extends AppCompatActivity
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Fallback for the remote net proxy switch while its key has never been stored. It is read
     * only in loadSettings, so changing it has no effect once the key exists.
     */
    public static boolean defaultNetProxy = true;

    /**
     * Built when the class loads, so GlobalConfig.getContext() must already return a context by
     * then. The instance methods and the static helpers all share this one preferences object.
     */
    private static SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(GlobalConfig.getContext());
    /**
     * One editor shared by every static setter. Each setter applies right after its single put, so
     * no pending change carries over to the next call.
     */
    private static SharedPreferences.Editor prefsEditor = prefs.edit();

    private Switch homePackageSwitch;
    private Switch mockLocationSwitch;
    private Switch fixedTokenSwitch;
    private Switch showConnectionStatusSwitch;
    private EditText cameraRotationInput;
    private Button saveButton;
    private Switch remoteRenderSwitch;
    private Switch remoteImeSwitch;
    private Switch remoteNetProxySwitch;
    private Switch transportUdpSwitch;
    private Switch fixedScreenOrientationSwitch;
    private Switch enableUiAutomationSwitch;
    private EditText backgroundStateTimeoutInput;
    private Switch videoCbrModeSwitch;
    private Switch renderStreamKcpNackModeSwitch;
    private Switch enableLowDelayModeSwitch;
    private Switch forceDisableRemoteVideoDecodeSwitch;
    private Switch forceRemoteVideoDecodeAsyncSwitch;
    private Switch forceDisableRemoteVideoEncodeSwitch;
    private Switch forceDisableDataCacheSwitch;
    private Switch forceDisableGlBufferDataCacheSwitch;
    private Switch forceDisableTextureCompressSwitch;
    private Switch enableSkiaOpsSwitch;
    private Switch enableChromiumSkiaOpsSwitch;
    private Switch enableInterFrameCompressionSwitch;
    private Switch enableRemoteHwuiDebugSwitch;
    private Switch enableRemoteListviewOpsSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every switch gets this activity as its checked-change listener, so a toggle goes
        // straight to onCheckedChanged. The two text fields get no listener and are read only in
        // saveSettings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        homePackageSwitch = (Switch) findViewById(R.id.home_package_mm_switch);
        homePackageSwitch.setOnCheckedChangeListener(this);
        mockLocationSwitch = (Switch) findViewById(R.id.mock_location_switch);
        mockLocationSwitch.setOnCheckedChangeListener(this);
        fixedTokenSwitch = (Switch) findViewById(R.id.fixed_token_switch);
        fixedTokenSwitch.setOnCheckedChangeListener(this);
        showConnectionStatusSwitch = (Switch) findViewById(R.id.show_connection_status_switch);
        showConnectionStatusSwitch.setOnCheckedChangeListener(this);
        cameraRotationInput = (EditText) findViewById(R.id.camera_rotation);
        saveButton = (Button) findViewById(R.id.settings_save);
        // Only the save button is wired for clicks, and onClick checks its id.
        saveButton.setOnClickListener(this);
        remoteRenderSwitch = (Switch) findViewById(R.id.remote_render_switch);
        remoteRenderSwitch.setOnCheckedChangeListener(this);
        remoteImeSwitch = (Switch) findViewById(R.id.remote_ime_switch);
        remoteImeSwitch.setOnCheckedChangeListener(this);
        remoteNetProxySwitch = (Switch) findViewById(R.id.remote_net_proxy_switch);
        remoteNetProxySwitch.setOnCheckedChangeListener(this);

        transportUdpSwitch = (Switch)findViewById(R.id.transport_udp_switch);
        transportUdpSwitch.setOnCheckedChangeListener(this);

        fixedScreenOrientationSwitch = (Switch) findViewById(R.id.fixed_screen_orientation_switch);
        fixedScreenOrientationSwitch.setOnCheckedChangeListener(this);

        enableUiAutomationSwitch = (Switch) findViewById(R.id.enable_ui_automation_switch);
        enableUiAutomationSwitch.setOnCheckedChangeListener(this);

        // Like the rotation field, the timeout is stored only through the save button.
        backgroundStateTimeoutInput = (EditText) findViewById(R.id.background_state_timeout_sec);

        // The video, cache and rendering switches below follow the same pattern: each is bound to
        // exactly one key in onCheckedChanged and loadSettings.
        videoCbrModeSwitch = (Switch)findViewById(R.id.video_cbr_mode_switch);
        videoCbrModeSwitch.setOnCheckedChangeListener(this);
        renderStreamKcpNackModeSwitch = (Switch)findViewById(R.id.render_stream_kcp_nack_mode_switch);
        renderStreamKcpNackModeSwitch.setOnCheckedChangeListener(this);
        enableLowDelayModeSwitch = (Switch)findViewById(R.id.enable_low_delay_mode_switch);
        enableLowDelayModeSwitch.setOnCheckedChangeListener(this);
        forceDisableRemoteVideoDecodeSwitch = (Switch)findViewById(R.id.force_disable_remote_video_decode_switch);
        forceDisableRemoteVideoDecodeSwitch.setOnCheckedChangeListener(this);
        forceRemoteVideoDecodeAsyncSwitch = (Switch)findViewById(R.id.force_remote_video_decode_async_switch);
        forceRemoteVideoDecodeAsyncSwitch.setOnCheckedChangeListener(this);
        forceDisableRemoteVideoEncodeSwitch = (Switch)findViewById(R.id.force_disable_remote_video_encode_switch);
        forceDisableRemoteVideoEncodeSwitch.setOnCheckedChangeListener(this);
        forceDisableDataCacheSwitch = (Switch)findViewById(R.id.force_disable_data_cache_switch);
        forceDisableDataCacheSwitch.setOnCheckedChangeListener(this);
        forceDisableGlBufferDataCacheSwitch = (Switch)findViewById(R.id.force_disable_gl_buffer_data_cache_switch);
        forceDisableGlBufferDataCacheSwitch.setOnCheckedChangeListener(this);
        forceDisableTextureCompressSwitch = (Switch)findViewById(R.id.force_disable_texture_compress_switch);
        forceDisableTextureCompressSwitch.setOnCheckedChangeListener(this);

        enableSkiaOpsSwitch = (Switch)findViewById(R.id.enable_skia_ops_switch);
        enableSkiaOpsSwitch.setOnCheckedChangeListener(this);
        enableChromiumSkiaOpsSwitch = (Switch)findViewById(R.id.enable_chromium_skia_ops_switch);
        enableChromiumSkiaOpsSwitch.setOnCheckedChangeListener(this);

        enableInterFrameCompressionSwitch = (Switch) findViewById(R.id.enable_inter_frame_compression_switch);
        enableInterFrameCompressionSwitch.setOnCheckedChangeListener(this);

        enableRemoteHwuiDebugSwitch = (Switch) findViewById(R.id.enable_remote_hwui_debug_switch);
        enableRemoteHwuiDebugSwitch.setOnCheckedChangeListener(this);

        enableRemoteListviewOpsSwitch = (Switch) findViewById(R.id.enable_remote_listview_ops);
        enableRemoteListviewOpsSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the widgets from storage every time the
        // screen comes back to the front.
        loadSettings();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings_save) {
            saveSettings();
        }
    }

    private void saveSettings() {
        String cameraRotation = cameraRotationInput.getText().toString();
        // An empty field shows a prompt and returns without clearing the field or saving anything.
        if (TextUtils.isEmpty(cameraRotation)) {
            Toast.makeText(this, "input camera orientation", Toast.LENGTH_SHORT).show();
            return;
        }
        // The value stays -1 when parsing fails, for example on "abc" or on a number too large for
        // an int such as "99999999999". The check below then rejects -1.
        int cameraRotationInt = -1;
        try {
            cameraRotationInt = Integer.parseInt(cameraRotation);
        } catch (NumberFormatException e) {
        }
        // Only the four right angles pass. "90" goes on to be saved, while "45" clears the field
        // and nothing is stored.
        if (cameraRotationInt != 0 && cameraRotationInt != 90
                && cameraRotationInt != 180 && cameraRotationInt != 270) {
            Toast.makeText(this, "camera orientation must be 0/90/180/270",
                    Toast.LENGTH_SHORT).show();
            cameraRotationInput.setText("");
            return;
        }
        String backgroundStateTimeoutSec = backgroundStateTimeoutInput.getText().toString();
        if (TextUtils.isEmpty(backgroundStateTimeoutSec)) {
            Toast.makeText(this, "input background state timeout in seconds", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Same pattern as the rotation: text that cannot be parsed leaves -1, which the check
        // below rejects.
        int backgroundStateTimeout = -1;
        try {
            backgroundStateTimeout = Integer.parseInt(backgroundStateTimeoutSec);
        } catch (NumberFormatException e) {
        }
        // Zero is accepted. "-5" or "abc" clears the field. Both fields are checked before any
        // write, so a bad timeout also blocks saving a valid rotation.
        if (backgroundStateTimeout < 0) {
            Toast.makeText(this, "background state timeout in seconds must >= 0",
                    Toast.LENGTH_SHORT).show();
            backgroundStateTimeoutInput.setText("");
            return;
        }

        // Both values go through one editor and one apply, so they are stored together or not at
        // all.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("pref_camera_orientation", cameraRotationInt);
        ed.putInt("pref_background_state_timeout_sec", backgroundStateTimeout);
        ed.apply();
        Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Matches the sender by identity against each field, so a switch missing from this chain
        // changes nothing. Each branch writes its key at once with apply, which updates memory
        // right away and writes to disk later.
        if (buttonView == homePackageSwitch) {
            // Unchecked stores an empty string rather than removing the key. Checked stores one
            // fixed package name, and loadSettings shows the switch as on only for that exact
            // value.
            String home = "";
            if (isChecked) {
                home = "com.tencent.mm"; // Wechat
            }
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("pref_home_package", home);
            ed.apply();
        } else if (buttonView == mockLocationSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_mock_location", isChecked);
            ed.apply();
        } else if (buttonView == fixedTokenSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_fixed_token", isChecked);
            ed.apply();
        } else if (buttonView == showConnectionStatusSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_show_connection_status", isChecked);
            ed.apply();
        } else if (buttonView == remoteRenderSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_remote_render", isChecked);
            ed.apply();
        } else if (buttonView == remoteImeSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_remote_ime", isChecked);
            ed.apply();
        } else if (buttonView == remoteNetProxySwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_remote_net_proxy", isChecked);
            ed.apply();
        } else if (buttonView == transportUdpSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            // The key name differs from the switch name. loadSettings reads the same key, so
            // renaming one means renaming both.
            ed.putBoolean("pref_transport_type_udp", isChecked);
            ed.apply();
        } else if (buttonView == fixedScreenOrientationSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_fixed_screen_orientation", isChecked);
            ed.apply();
        } else if (buttonView == enableUiAutomationSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_enable_ui_automation", isChecked);
            ed.apply();
        } else if (buttonView == videoCbrModeSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_video_cbr_mode", isChecked);
            ed.apply();
        } else if (buttonView == renderStreamKcpNackModeSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_render_stream_kcp_nack_mode", isChecked);
            ed.apply();
        } else if (buttonView == enableLowDelayModeSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_enable_low_delay_mode", isChecked);
            ed.apply();
        } else if (buttonView == forceDisableRemoteVideoDecodeSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_force_disable_remote_video_decode", isChecked);
            ed.apply();
        } else if (buttonView == forceRemoteVideoDecodeAsyncSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_force_remote_video_decode_async", isChecked);
            ed.apply();
        } else if (buttonView == forceDisableRemoteVideoEncodeSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_force_disable_remote_video_encode", isChecked);
            ed.apply();
        } else if (buttonView == forceDisableDataCacheSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_force_disable_data_cache", isChecked);
            ed.apply();
        } else if (buttonView == forceDisableGlBufferDataCacheSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_force_disable_gl_buffer_data_cache", isChecked);
            ed.apply();
        } else if (buttonView == forceDisableTextureCompressSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_force_disable_texture_compress", isChecked);
            ed.apply();
        } else if (buttonView == enableSkiaOpsSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_enable_skia_ops", isChecked);
            ed.apply();
        } else if (buttonView == enableChromiumSkiaOpsSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_enable_chromium_skia_ops", isChecked);
            ed.apply();
        } else if (buttonView == enableInterFrameCompressionSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            // The key adds render_stream to the switch's name. Keep it in step with the key read
            // in loadSettings, or the switch will stop reflecting what was saved.
            ed.putBoolean("pref_enable_render_stream_inter_frame_compression", isChecked);
            ed.apply();
        } else if (buttonView == enableRemoteHwuiDebugSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_enable_remote_hwui_debug", isChecked);
            ed.apply();
        } else if (buttonView == enableRemoteListviewOpsSwitch) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("pref_enable_remote_listview_ops", isChecked);
            ed.apply();
        }
    }

    /**
     * Sets every widget from storage, each with its own default. setChecked calls onCheckedChanged
     * whenever a switch's state actually changes. So on a first load, an absent key with a true
     * default, such as pref_remote_render, is written back as true if the switch started
     * unchecked.
     */
    private void loadSettings() {
        String home = prefs.getString("pref_home_package", "");
        // Any stored value other than the fixed package, including the empty default, shows the
        // switch as off.
        homePackageSwitch.setChecked(home.equals("com.tencent.mm"));

        mockLocationSwitch.setChecked(prefs.getBoolean("pref_mock_location", false));
        fixedTokenSwitch.setChecked(prefs.getBoolean("pref_fixed_token", false));
        // Defaults differ by key: this one, the remote render, input, transport and several
        // rendering options default to true. The debug, low-delay and force-disable options
        // default to false.
        showConnectionStatusSwitch.setChecked(
                prefs.getBoolean("pref_show_connection_status", true));
        cameraRotationInput.setText(Integer.toString(
                prefs.getInt("pref_camera_orientation", 0)));
        remoteRenderSwitch.setChecked(prefs.getBoolean("pref_remote_render", true));
        remoteImeSwitch.setChecked(prefs.getBoolean("pref_remote_ime", true));
        remoteNetProxySwitch.setChecked(
                prefs.getBoolean("pref_remote_net_proxy", defaultNetProxy));
        transportUdpSwitch.setChecked(prefs.getBoolean("pref_transport_type_udp", true));
        fixedScreenOrientationSwitch.setChecked(
                prefs.getBoolean("pref_fixed_screen_orientation", true));
        enableUiAutomationSwitch.setChecked(
                prefs.getBoolean("pref_enable_ui_automation", false));

        backgroundStateTimeoutInput.setText(
                Integer.toString(prefs.getInt("pref_background_state_timeout_sec", 600)));
        videoCbrModeSwitch.setChecked(
                prefs.getBoolean("pref_video_cbr_mode", true));
        renderStreamKcpNackModeSwitch.setChecked(
                prefs.getBoolean("pref_render_stream_kcp_nack_mode", true));
        enableLowDelayModeSwitch.setChecked(
                prefs.getBoolean("pref_enable_low_delay_mode", false));
        forceDisableRemoteVideoDecodeSwitch.setChecked(
                prefs.getBoolean("pref_force_disable_remote_video_decode", false));
        forceRemoteVideoDecodeAsyncSwitch.setChecked(
                prefs.getBoolean("pref_force_remote_video_decode_async", false));
        forceDisableRemoteVideoEncodeSwitch.setChecked(
                prefs.getBoolean("pref_force_disable_remote_video_encode", false));
        forceDisableDataCacheSwitch.setChecked(
                prefs.getBoolean("pref_force_disable_data_cache", false));
        forceDisableGlBufferDataCacheSwitch.setChecked(
                prefs.getBoolean("pref_force_disable_gl_buffer_data_cache", false));
        forceDisableTextureCompressSwitch.setChecked(
                prefs.getBoolean("pref_force_disable_texture_compress", false));
        // Both drawing-op switches default to on, so a first load can write true for them through
        // onCheckedChanged.
        enableSkiaOpsSwitch.setChecked(prefs.getBoolean("pref_enable_skia_ops", true));
        enableChromiumSkiaOpsSwitch.setChecked(
                prefs.getBoolean("pref_enable_chromium_skia_ops", true));
        enableInterFrameCompressionSwitch.setChecked(
                prefs.getBoolean("pref_enable_render_stream_inter_frame_compression",
                        true));
        enableRemoteHwuiDebugSwitch.setChecked(
                prefs.getBoolean("pref_enable_remote_hwui_debug", false));
        // Defaults to on, unlike the hwui debug switch above it, which defaults to off.
        enableRemoteListviewOpsSwitch.setChecked(
                prefs.getBoolean("pref_enable_remote_listview_ops", true));
    }

    public static void setConnectSuccess() {
        // Sets the flag to true and nothing here ever sets it back to false. hasConnectSuccess
        // reads false until this has been called once.
        prefsEditor.putBoolean("pref_has_connect_success", true).apply();
    }

    public static boolean hasConnectSuccess() {
        return prefs.getBoolean("pref_has_connect_success", false);
    }

    public static void setDisplayRotation(int rotation) {
        // Stored as given, with no range check. getDisplayRotation returns 0 until a value has
        // been stored.
        prefsEditor.putInt("pref_displayRotation", rotation).apply();
    }

    public static int getDisplayRotation() {
        return prefs.getInt("pref_displayRotation", 0);
    }

    public static void setDisplayDensityDpi(int displayDensityDpi) {
        // The value is logged before it is stored. A result of 0 from getDisplayDensityDpi means
        // nothing has been stored yet.
        Log.d("SettingsActivity", "setPrefDisplayDensityDpi: " + displayDensityDpi);
        prefsEditor.putInt("pref_displayDensityDpi", displayDensityDpi).apply();
    }

    public static int getDisplayDensityDpi() {
        return prefs.getInt("pref_displayDensityDpi", 0);
    }

    public static void setScreenOrientation(int screenOrientation) {
        // Logged, then stored under pref_screen_orientation.
        Log.d("SettingsActivity", "setPrefScreenOrientation: " + screenOrientation);
        prefsEditor.putInt("pref_screen_orientation", screenOrientation).apply();
    }

    public static void setWidthHeight(String wh) {
        Log.d("SettingsActivity", "setPrefWH: " + wh);
        // The combined width and height string is stored as given, without parsing. getWidthHeight
        // returns an empty string until a value has been stored.
        prefsEditor.putString("pref_w_h", wh).apply();
    }

    public static String getWidthHeight() {
        return prefs.getString("pref_w_h", "");
    }
}
