package com.mibelor.dualaid.free;

import android.content.Context;
import android.util.Log;

import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.account.RewardCallback;
import com.mibelor.dualaid.platform.PU;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reward of a watched reward video: asks the trial server for the "ad" trial (action 3) and
 * tells whether it was granted.
 */
public class FTU {

    private static final String TAG = "FTU";
    /**
     * One instance per process. The first caller's context decides it, and later contexts are
     * ignored.
     */
    private static FTU instance;

    private final Context context;

    private FTU(Context context) {
        // The application context, so an activity passed in is not held by the singleton.
        this.context = context.getApplicationContext();
    }

    public static synchronized FTU getInstance(Context context) {
        if (instance == null) {
            instance = new FTU(context);
        }
        return instance;
    }

    /**
     * The callback hears onSuccessWithState(true, granted) when the server answered, onError when
     * it could not be reached.
     */
    public void receiveReward(RewardCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("action", 3);
            request.put("type", "ad");
            request.put("aid", PU.getAid(context));
            request.put("pkgName", context.getPackageName());
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with the fields that
            // were set.
            Log.e(TAG, "receiveReward: " + e);
        }
        HttpClient.getInstance().post(CommonData.FREE_TRIAL_URL, request.toString(), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject ad = null;
                try {
                    JSONObject answer = new JSONObject(response);
                    // Only code 1 counts as an answer. The grant sits at data.trial.ad.
                    JSONObject data = answer.optInt("code") == 1 ? answer.optJSONObject("data") : null;
                    JSONObject trial = data == null ? null : data.optJSONObject("trial");
                    ad = trial == null ? null : trial.optJSONObject("ad");
                } catch (JSONException e) {
                    Log.w(TAG, "receiveReward: " + e);
                }
                // A reply that isn't JSON, has another code, or lacks data.trial.ad gets the same
                // onError as an unreachable server.
                if (ad == null) {
                    callback.onError();
                    return;
                }
                // onSuccess comes first, then the state. The reward counts as granted only when
                // ad.flag is 1.
                callback.onSuccess();
                callback.onSuccessWithState(true, ad.optInt("flag") == 1);
            }

            @Override
            public void onFailed(String error) {
                Log.w(TAG, "receiveReward: " + error);
                callback.onError();
            }
        });
    }
}
