/*
 * Hosts a full-screen reward ad. onCreate prepares a translucent, cutout-aware window and builds a
 * root layout holding adContainer and innerContainer. It then reads the ad unit id and flags from
 * the Intent and fetches the listener registered for that unit from RewardAdManager. Next it lets
 * the overridable createAdView build the controller, wires its close and interval callbacks, and
 * calls load. Lifecycle callbacks forward pause, resume and destroy to the controller. finish
 * closes the controller, drops the listener references and clears the unit from the manager.
 */
package com.lormeno.priory.templatead.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.common.AdLogger;

import app.reward2.RewardAdManager;
import app.reward2.RewardAdView;

import com.lormeno.priory.listener.IFLYRewardListener;

import controller.AdController;
import controller.AdEventListener;

import model.AdModel;

public class AdActivity extends Activity {

    public FrameLayout adContainer;

    public ViewGroup innerContainer;

    /**
     * Stays null if onCreate finishes early or throws first, so every use below checks for null.
     */
    public AdController adController;

    /**
     * 监听器
     */
    public IFLYRewardListener rewardListener;

    /**
     * Built from rewardListener in onCreate and must exist before createAdView passes it to the
     * controller.
     */
    public AdModel listenerWrapper;

    public boolean mute = false;
    /**
     * When false, back presses are swallowed.
     */
    public boolean canBack = false;
    public String adUnitId;

    /**
     * Subclasses override this to pick another controller; the base version uses mute from the
     * "isMute" extra.
     */
    public void createAdView() {
        adController = new RewardAdView(this, adContainer, listenerWrapper, mute);
    }

    /**
     * Called on each resume; any failure is ignored.
     */
    public final void hideSystemUi() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } catch (Throwable ignore) {
        }
    }

    public final void initContainers() {
        LinearLayout rootContainer = new LinearLayout(this);
        rootContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        super.setContentView(rootContainer);

        // The controller receives this container as its host.
        adContainer = new FrameLayout(this);
        adContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        rootContainer.addView(adContainer);

        innerContainer = new FrameLayout(this);
        innerContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        adContainer.addView(innerContainer);
    }

    /**
     * Pauses first so playback stops while the interval dialog shows; does nothing without a
     * controller.
     */
    public final void showIntervalDialog() {
        AdLogger.info("IFLY_AD_SDK", "showIntervalDialog");
        if (adController != null) {
            adController.pause();
            adController.showInterval(true);
        }
    }

    @Override
    public void finish() {
        // The controller is closed before references are dropped and the unit is cleared; this
        // also runs on the early exit from onCreate, when no controller exists yet.
        if (adController != null) {
            adController.close();
        }
        if (rewardListener != null) {
            rewardListener = null;
        }
        if (listenerWrapper != null) {
            listenerWrapper = null;
        }
        RewardAdManager.getInstance().clearAd(adUnitId);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back only works when the Intent set canBack to true.
        if (canBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // layoutInDisplayCutoutMode exists from API 28; short-edges mode lets the ad draw into
            // the cutout.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams attr = getWindow().getAttributes();
                attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(attr);
            }

            initContainers();

            adUnitId = getIntent().getStringExtra("adunit_id");
            // Mute defaults to true when the extra is absent.
            mute = getIntent().getBooleanExtra("isMute", true);
            canBack = getIntent().getBooleanExtra("canBack", false);
            rewardListener = RewardAdManager.getInstance().getListener(adUnitId);

            // Without a registered listener the activity closes before any controller is created.
            if (rewardListener == null) {
                AdLogger.error("IFLY_AD_SDK", "ad activity create error listener not set");
                finish();
                return;
            }

            listenerWrapper = new AdModel(rewardListener);

            createAdView();

            // onClose finishes the activity and logs any error; onIntervalDialog pauses playback
            // and shows the interval dialog.
            adController.setListener(
                    new AdEventListener() {
                        @Override
                        public void onClose() {
                            try {
                                AdActivity.this.finish();
                            } catch (Throwable throwable) {
                                AdLogger.warn("IFLY_AD_SDK", "ad activity finish error" + throwable);
                            }
                        }

                        @Override
                        public void onIntervalDialog() {
                            triggerIntervalDialog(AdActivity.this);
                        }
                    });
            // Called only after the listener is attached.
            adController.load(adUnitId);
        } catch (Throwable throwable) {
            // Any setup error is only logged, so the activity can stay open with no controller.
            AdLogger.warn("IFLY_AD_SDK", "ad activity create error" + throwable);
        }
    }


    @Override
    public void onDestroy() {
        if (adController != null) {
            adController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adController != null) {
            adController.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so a subclass that calls super first can override these
        // flags.
        hideSystemUi();
        if (adController != null) {
            adController.resume();
        }
        super.onResume();
    }

    public static void triggerIntervalDialog(AdActivity activity) {
        activity.showIntervalDialog();
    }
}
