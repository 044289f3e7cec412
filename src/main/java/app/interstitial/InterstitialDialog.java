package app.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.common.AdLogger;

import com.lormeno.priory.R;
import com.lormeno.priory.listener.IFLYRewardListener;

import callback.AdViewCallback;

import model.AdModel;
import app.reward2.RewardAdManager;
import app.reward2.RewardAdView;
import app.splash.SplashView;

/**
 * Full-screen translucent dialog hosting the ad view; dismissing it releases the view and clears
 * the ad registered under its unit id.
 */
public class InterstitialDialog extends Dialog {
    public FrameLayout container;
    public RewardAdView controller;
    public String adUnitId;
    public AdModel adListener;

    public InterstitialDialog(Context context, IFLYRewardListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.ifly_ad_interstitial);
        container = (FrameLayout) findViewById(R.id.content_frame);
        adListener = new AdModel(listener);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Landscape is decided from the current display size, e.g. 1920x1080 pixels gives true; a
        // square display counts as portrait.
        boolean isHor = height < width ? true : false;
        controller = new SplashView(context, container, adListener, isHor);
        controller.setCallback(new AdViewCallback() {
            @Override
            public void onFinish() {
                try {
                    // The view may report finish after the dialog is already detached, so a
                    // failing dismiss is only logged.
                    dismiss();
                } catch (Throwable e) {
                    AdLogger.log("IFLY_AD_SDK", "ad activity finish error" + e);
                }
            }

            @Override
            public void onStart() {

            }

        });
        findViewById(R.id.ll_out_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // the skip button is hidden in landscape
        if (isHor) {
            // In landscape the only way out is the view's finish callback, since the dialog is
            // also not cancelable.
            findViewById(R.id.ll_out_skip).setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before dismiss, otherwise clearAd receives a null unit id.
     */
    public void setAdUnitId(String id) {
        adUnitId = id;
        controller.setAdUnitId(adUnitId);
    }

    @Override
    public void dismiss() {
        if (controller != null) {
            controller.stop();
            controller.release();
        }
        if (adListener != null) {
            adListener = null;
        }
        // Runs on every dismiss, so the ad parameters and callback stored for this unit are gone
        // after the dialog closes, whatever closed it.
        RewardAdManager.getInstance().clearAd(adUnitId);
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Window win = getWindow();
            if (win != null) {
                WindowManager.LayoutParams winParams = win.getAttributes();
                // The window is forced to match parent in both dimensions so the layout fills the
                // screen regardless of the theme's default size.
                winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                winParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                win.setAttributes(winParams);
            }
        } catch (Throwable e) {
            AdLogger.e("IFLY_AD_SDK", "ad activity create set params error" + e);
        }
    }
}
