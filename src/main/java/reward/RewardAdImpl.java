package reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.reward2.RewardAdManager;

import base.BaseAd;

import com.lormeno.priory.listener.IFLYRewardListener;
import com.lormeno.priory.templatead.ad.RewardLandscapeADActivity;
import com.lormeno.priory.templatead.ad.RewardPortraitADActivity;

/**
 * A reward ad of the own ad library: loaded as every full-screen ad (BaseAd); show opens the
 * reward screen (landscape or portrait, as the ad was made) for the unit, with the listener
 * registered in RewardAdManager.
 */
public class RewardAdImpl extends BaseAd {
    private final Class<? extends Activity> activityClass;

    public RewardAdImpl(Context context, String adUnitId, IFLYRewardListener listener) {
        this(context, adUnitId, listener, false);
    }

    public RewardAdImpl(Context context, String adUnitId, IFLYRewardListener listener, boolean isLandscape) {
        super(context, adUnitId, listener);
        // Portrait unless landscape is asked for.
        this.activityClass = isLandscape ? RewardLandscapeADActivity.class : RewardPortraitADActivity.class;
    }

    public boolean isValid() {
        return isAdValid();
    }

    public void show(Activity activity) {
        showAd(activity);
    }

    @Override
    public void showAd(Activity activity) {
        this.activity = activity;
        RewardAdManager manager = RewardAdManager.getInstance();
        // The reward screen receives only the unit id, so the listener and parameters are stored
        // under that id before it starts.
        manager.addCallback(adConfig.adUnitId, getRewardListener());
        manager.putAdParam(adConfig.adUnitId, adParam);
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("adunit_id", adConfig.adUnitId);
        activity.startActivity(intent);
        // Marked shown once the start is requested, not once the screen appears.
        shown = true;
    }
}
