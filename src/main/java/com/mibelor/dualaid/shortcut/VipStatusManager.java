package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.util.Log;

import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.platform.PU;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three-day free trial (the "free" trial of the trial server): asks the trial server to open it
 * and keeps the state that the server answers (FSU's trial state).
 */
public class VipStatusManager {

    private static final String TAG = "VipStatusManager";

    /** The trial server could not be reached or gave no answer that can be read. */
    public static final int STATUS_NETWORK_ERROR = 3;

    /** Hears the trial state: 1 running, 2 used up, 3 network error. */
    public interface StatusCallback {
        void onStatus(int status);
    }

    /**
     * volatile keeps the double-checked lazy creation in getInstance from handing out a half-built
     * object.
     */
    private static volatile VipStatusManager instance;

    /**
     * Set by the first trial request. Until then setVipStatus stores nothing.
     */
    private Context appContext;

    public static VipStatusManager getInstance() {
        if (instance == null) {
            synchronized (VipStatusManager.class) {
                if (instance == null) {
                    instance = new VipStatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the trial server to open the three-day trial; the callback hears the state it answers,
     * on the main thread.
     */
    public void openTryThreeDayVip(Context context, StatusCallback callback) {
        // Only the application context is kept, because it is used later in setVipStatus.
        appContext = context.getApplicationContext();
        JSONObject request = new JSONObject();
        try {
            request.put("action", 1);
            request.put("type", "free");
            request.put("aid", PU.getAid(context));
            request.put("pkgName", context.getPackageName());
        } catch (JSONException e) {
            Log.e(TAG, "openTryThreeDayVip: " + e);
        }
        HttpClient.getInstance().post(CommonData.FREE_TRIAL_URL, request.toString(),
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onStatus(readStatus(response));
                    }

                    @Override
                    public void onFailed(String error) {
                        Log.w(TAG, "openTryThreeDayVip: " + error);
                        // A failed request reaches the callback as 3, the same as an answer that
                        // cannot be read.
                        callback.onStatus(STATUS_NETWORK_ERROR);
                    }
                });
    }

    /** The "free" trial's flag in the trial server's answer, or 3 when it has none. */
    static int readStatus(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            // Any answer whose code is not 1 is treated as a network error, whatever its data
            // holds.
            if (answer.optInt("code") != 1) {
                return STATUS_NETWORK_ERROR;
            }
            JSONObject data = answer.optJSONObject("data");
            JSONObject trial = data == null ? null : data.optJSONObject("trial");
            JSONObject free = trial == null ? null : trial.optJSONObject("free");
            // The path is data.trial.free.flag. A missing object or a flag that is missing or not
            // a number gives 3.
            return free == null ? STATUS_NETWORK_ERROR : free.optInt("flag", STATUS_NETWORK_ERROR);
        } catch (JSONException e) {
            return STATUS_NETWORK_ERROR;
        }
    }

    /** Keeps the trial state that the trial server answered last (a network error answered none). */
    public void setVipStatus(int status) {
        // A network error is never stored, so the last trial state the server gave survives a
        // failed request.
        if (appContext != null && status != STATUS_NETWORK_ERROR) {
            FSU.getInstance(appContext).setState(status);
        }
    }
}
