/*
 * Sends trial requests for the VIP features to the trial server and reports each answer to a
 * StateListener. Public request methods put an action and a type into a map and pass it to
 * tryFreeTrialAsync, which runs tryFreeTrial on a background thread. That method adds app, channel
 * and account fields, AES-encrypts the JSON and posts it with Retrofit. The reply is checked for
 * code 1 and an echoed action, then routed to a handler. The handlers store the "free" trial's
 * flag in the shared FSU store and post the result to the listener on the main thread.
 */
package com.mibelor.dualaid.free;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import android.os.Handler;
import android.os.Looper;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.config.BackgroundConfig;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.NetworkRequester;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.shortcut.FreeStateCallbacks.StateListener;
import com.mibelor.dualaid.shortcut.UserAccountManager;
import com.mibelor.dualaid.shortcut.TicketBean;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 功能：VIP相关的工具包装
 */
public class FreeTrialUtil {

    /** 3天试用期（秒） */
    public static final long TRIAL_PERIOD_SECONDS = TimeUnit.DAYS.toSeconds(3);
    /** 拦截请求返回json数据 */
    public static boolean mockResponse = false;
    /**
     * Created lazily under the class lock in getInstance; the context of the first call is the one
     * kept.
     */
    private static FreeTrialUtil instance;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread parsed
     * the reply.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The application context is kept rather than the caller's, so the process-wide singleton does
     * not hold on to an Activity.
     */
    private final Context appContext;
    /**
     * Holds the stored "free" trial flag; the handlers treat a stored 1 as running.
     */
    private FSU freeStore;

    private FreeTrialUtil(Context context) {
        this.appContext = context.getApplicationContext();
        freeStore = FSU.getInstance(context);
    }

    /**
     * After the first call, the context argument is ignored.
     */
    public static synchronized FreeTrialUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FreeTrialUtil(context);
        }
        return instance;
    }

    /** Asks the trial server to open the three-day trial ("free"). */
    public void startFreeTrial(StateListener listener) {
        // tryFreeTrial merges these entries last with putAll, so action and type replace any
        // same-named field.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("action", 1);
        params.put("type", "free");
        tryFreeTrialAsync(params, listener);
    }

    /** Asks the trial server to open the trial that a coupon gives ("coupon"). */
    public void startCouponTrial(StateListener listener) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("action", 1);
        params.put("type", "coupon");
        tryFreeTrialAsync(params, listener);
    }

    /** Asks the trial server for the no-ad time ("ad") that a watched reward video adds. */
    public void refreshFreeTrial(StateListener listener) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("action", 3);
        params.put("type", "ad");
        tryFreeTrialAsync(params, listener);
    }

    public native void cancelFreeTrial(StateListener listener);

    public native void checkVipStatus(StateListener listener);

    public native void applyTicket(TicketBean ticket, StateListener listener);

    public native void applyTicketByCode(String code, StateListener listener);

    /** Asks the trial server for the state of every trial. */
    public void queryFreeTrial(StateListener listener) {
        // Only the query action records free_last_check_time when it succeeds.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("action", 2);
        params.put("type", "all");
        tryFreeTrialAsync(params, listener);
    }

    /** 尝试应用免费试用服务 */
    private void tryFreeTrialAsync(final Map<String, Object> params, final StateListener listener) {
        LogUtil.logInfo("FreeTrialUtil", "tryFreeTrialAsyn: ");
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                tryFreeTrial(params, listener);
            }
        });
    }

    private void tryFreeTrial(final Map<String, Object> params, final StateListener listener) {
        LogUtil.logInfo("FreeTrialUtil", "tryFreeTrial: ");
        // put skips a key whose value prints as empty text, so a channel given as "" is left out
        // of the request.
        Map<String, Object> requestParams = new ParamBuilder()
                .put("sdkver", DualaidApkInfoUser.getOTAVersion(appContext))
                .put("vc", DualaidApkInfoUser.getApkVersion(appContext))
                .put("vn", DualaidApkInfoUser.getApkVersionName(appContext))
                .put("compver", DualaidApkInfoUser.getCompVersion(appContext))
                .put("mainver", DualaidApkInfoUser.getCurrentMainVersion(appContext))
                .put("chid", DualaidApkInfoUser.getApkMainCh(appContext))
                .put("subchid", DualaidApkInfoUser.getApkSubCh(appContext))
                .put("uid", UserAccountManager.getInstance().getUid(appContext))
                .put("aid", PU.getAid(appContext))
                .put("rid", SpHelper.getInstance().getRid(appContext))
                .put("issl", "0")
                .put("level", GlobalConfig.getLevel(appContext))
                .put("pkgName", appContext.getPackageName())
                .putAll(params)
                .build();
        // action: 1 = add, 2 = query (default), 3 = third request kind
        final int action = valueOrDefault(requestParams.get("action"), 2);
        // A missing type falls back to "all"; an action stored as the text "3" would still parse
        // to 3.
        final String type = valueOrDefault(requestParams.get("type"), "all");
        String url = BackgroundConfig.resolveUrl(CommonData.FREE_TRIAL_URL);
        Log.d("FreeTrialUtil", "tryFreeTrial: " + url);
        JSONObject jsonObj = ServiceStarter.toJson(requestParams);
        LogUtil.logInfo("FreeTrialUtil", "tryFreeTrial: " + jsonObj.toString());
        // The encrypted text is what gets posted; only the plain JSON above is logged.
        String jsonStr = AES.encryptString(jsonObj.toString());
        LogUtil.logInfo("FreeTrialUtil", "tryFreeTrial: " + jsonStr);
        // Only startFreeTrial matches here, so coupon, ad and query requests send no event.
        if ((action == 1) && (TextUtils.equals(type, "free"))){
            Log.d("FreeTrialUtil", "tryFreeTrial: ACTION_ADD TYPE_VIP");
            EventTracker.getInstance().newEvent().setName("3天VIP试用请求次数")
                    .setValue(106000).setCount(5).build().send(appContext);
        }
        NetworkRequester.Callback callback = new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String response) {
                // When the flag is set, the server's text is discarded and a fixed reply for the
                // action is used instead; for action 1 the key is renamed to the requested type so
                // that handleAddResult finds it.
                if (mockResponse) {
                    if (action == 1) {
                        response = "{    'code':1,    'msg':'success',    'data':{        'action':1,        'time':1586484171,        'trial':{            'freeFlag':{                'flag':1,                'endTime':1587903317            }        }    }}"
                                .replace("freeFlag", type);
                    } else if (action == 2) {
                        response = "{  'code': 1,  'msg': 'success',  'data': {    'action': 2,    'time': 1586484171,    'trial': {      'free': {        'flag': 2,        'endTime': 1587903317      },      'multi': {        'flag': 2,        'endTime': 1587903317      },      'ad': {        'flag': 2,        'endTime': 1587903317      },      'coupon': {         'flag': 2,        'endTime': 1587903317        },      'adVip': {         'flag': 2,        'endTime': 1587903317        }      }    }  }";
                    } else if (action == 3) {
                        response = "{    'code':1,    'msg':'success',    'data':{        'action':3,        'time':1586484171,        'trial':{            'free':{                'flag':1,                'endTime':1587903317,            }        }    }}";
                    }
                }
                LogUtil.logInfo("FreeTrialUtil", "tryFreeTrial onSuccess: response = " + response);
                try {
                    // The fixed replies use single quotes, which Android's org.json parser
                    // accepts.
                    JSONObject responseJson = new JSONObject(response);
                    int code = responseJson.optInt("code");
                    // Any code other than 1 becomes a failure carrying the code and the server's
                    // msg.
                    if (code == 1) {
                        JSONObject jsonData = responseJson.optJSONObject("data");
                        Log.d("FreeTrialUtil", "onSuccess: data = " + jsonData + ", action=" + action);
                        // A reply without "data" throws a NullPointerException here, which the
                        // generic catch below turns into an "Exception" failure.
                        int retAction = jsonData.optInt("action");
                        // A reply for a different action than the one requested is treated as a
                        // failure and changes no stored state.
                        if (retAction == action) {
                            if (action == 1) {
                                handleAddResult(jsonData, type, listener);
                            } else if (action == 2) {
                                // Stored in milliseconds before the handler runs, so it is written
                                // even if the reply has no "free" entry.
                                SpM.putLong(appContext, "alipay", "free_last_check_time", System.currentTimeMillis());
                                handleQueryResult(jsonData, listener);
                            } else if (action == 3) {
                                handleAdResult(jsonData,listener);
                            } else {
                                notifyFailure(listener, "unknown action");
                            }
                        } else {
                            notifyFailure(listener, "not request action");
                        }
                    } else {
                        notifyFailure(listener, "code = " + code + " msg = " + responseJson.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailure(listener, "JSONException");
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(listener, "Exception");
                }
            }

            @Override
            public void onFailed(String info) {
                LogUtil.logInfo("FreeTrialUtil", "onFailed: info = " + info);
                // A transport failure reaches the listener through the same error path as a bad
                // reply.
                notifyFailure(listener, "onFailed");
            }
        };

        Call<ResponseBody> postBody = RetrofitUtil.INSTANCE.create().postUrl(url, jsonStr);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(postBody, callback);
    }

    /** 检测免费试用是否是超时失效 */
    public void checkFreeTimeout(final String cause, final StateListener listener, final boolean onlyStateChange) {
        LogUtil.logInfo("FreeTrialUtil", "checkFreeTimeout: " + cause);
        // The timeout check runs on a background thread; the arguments are passed to checkTimeout
        // in a different order than they are received.
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                checkTimeout(onlyStateChange, cause, listener);
            }
        });
    }

    private native void sendTrialRequest(Map params, StateListener listener);

    private native void checkTimeout(boolean onlyStateChange, String cause, StateListener listener);

    /** The request failed: the listener hears its error call (onStart) on the main thread. */
    private void notifyFailure(final StateListener listener, final String info) {
        LogUtil.logInfo("FreeTrialUtil", "notifyFailure: " + info);
        // With no listener, only the log line is written.
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
    }

    /**
     * The listener hears the answer on the main thread: its success call (onStop), then the trial
     * state before and after the request.
     */
    private void notifyState(final StateListener listener, final boolean prev, final boolean current) {
        // The handlers have already updated freeStore before this point, so the state is saved
        // even when there is no listener.
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStop();
                listener.onStateChanged(prev, current);
            }
        });
    }

    /** Keeps the "free" trial's state that the server answered (1 running, 2 used up). */
    private void handleQueryResult(JSONObject jsonData, StateListener listener) {
        // Read before setState so that the listener sees the change: with a stored 1 and a server
        // flag of 2, it gets (true, false).
        boolean prev = freeStore.getState() == 1;
        JSONObject trial = jsonData.optJSONObject("trial");
        JSONObject free = trial == null ? null : trial.optJSONObject("free");
        // With no "free" entry the stored state is kept, and prev equals current.
        if (free != null) {
            freeStore.setState(free.optInt("flag"));
        }
        notifyState(listener, prev, freeStore.getState() == 1);
    }

    /**
     * The answer to opening the trial of the type: flag 1 is granted, anything else (2: used up)
     * is not. The "free" trial's state is kept.
     */
    private void handleAddResult(JSONObject jsonData, String type, StateListener listener) throws JSONException {
        // Unlike the other handlers, a missing "trial" throws here and ends as a JSONException
        // failure.
        JSONObject trial = jsonData.getJSONObject("trial");
        JSONObject result = trial.optJSONObject(type);
        if (result == null) {
            notifyFailure(listener, "no " + type + " in answer");
            return;
        }
        int flag = result.optInt("flag");
        // Only the "free" flag is stored, so for a coupon granted with flag 1 the listener gets
        // (false, true).
        boolean prev = TextUtils.equals(type, "free") && freeStore.getState() == 1;
        if (TextUtils.equals(type, "free")) {
            freeStore.setState(flag);
        }
        notifyState(listener, prev, flag == 1);
    }

    /** The answer to a reward video's request: flag 1 of "ad" is granted, anything else is not. */
    private void handleAdResult(JSONObject jsonData, final StateListener listener) {
        JSONObject trial = jsonData.optJSONObject("trial");
        JSONObject ad = trial == null ? null : trial.optJSONObject("ad");
        if (ad == null) {
            notifyFailure(listener, "no ad in answer");
            return;
        }
        // prev is always false because no "ad" state is stored.
        notifyState(listener, false, ad.optInt("flag") == 1);
    }

    /** The value as the default's type; the default when the value is missing or of another kind. */
    @SuppressWarnings("unchecked")
    public <T> T valueOrDefault(Object value, T def) {
        // A null default is returned as null, whatever the value is.
        if (value == null || def == null) {
            return def;
        }
        // A value that is not an Integer is parsed from its text: the Long 3 gives 3, but 1.0 or
        // "x" throw and give the default.
        if (def instanceof Integer && !(value instanceof Integer)) {
            try {
                return (T) Integer.valueOf(String.valueOf(value));
            } catch (NumberFormatException e) {
                return def;
            }
        }
        // Apart from the Integer case, a value of another type, such as an Integer for a String
        // default, gives the default.
        if (def.getClass().isInstance(value)) {
            return (T) value;
        }
        return def;
    }

    // ParamBuilder Start ---------------------------------------------------------

    class ParamBuilder {

        /**
         * build returns this same map rather than a copy, so calling put after build also changes
         * the built map.
         */
        private Map<String, Object> params;

        public ParamBuilder() {
            this.params = new LinkedHashMap<>();
        }

        public ParamBuilder put(String key, Object value) {
            // Both the key and the value's text form must be non-empty.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(value))) {
                params.put(key, value);
            }
            return this;
        }

        public ParamBuilder putAll(Map<String, Object> map) {
            // No filtering here: every entry is copied and replaces an existing key.
            for (String key : map.keySet()) {
                params.put(key, map.get(key));
            }
            return this;
        }

        public Map<String, Object> build() {
            return this.params;
        }
    }
    // ParamBuilder End -----------------------------------------------------------
}
