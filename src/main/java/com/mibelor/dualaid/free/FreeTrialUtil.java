package com.mibelor.dualaid.free;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.common.SharedPrefManager;
import com.mibelor.dualaid.config.BackgroundConfig;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.core.EventTracker;
import com.mibelor.dualaid.shortcut.NetworkRequester;
import com.mibelor.dualaid.core.RidProvider;
import com.mibelor.dualaid.core.StateCallbacks.StateListener;
import com.mibelor.dualaid.core.AppRepository;
import com.mibelor.dualaid.shortcut.TicketBean;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.network.NetRequestUtil;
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
    private static FreeTrialUtil instance;
    private final Context appContext;
    private FeatureStore freeStore;

    private FreeTrialUtil(Context context) {
        this.appContext = context.getApplicationContext();
        freeStore = FeatureStore.getInstance(context);
    }

    public static native FreeTrialUtil getInstance(Context context);

    public native void startFreeTrial(StateListener listener);

    public native void refreshFreeTrial(StateListener listener);

    public native void cancelFreeTrial(StateListener listener);

    public native void checkVipStatus(StateListener listener);

    public native void applyTicket(TicketBean ticket, StateListener listener);

    public native void applyTicketByCode(String code, StateListener listener);

    public native void queryFreeTrial(StateListener listener);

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
        Map<String, Object> requestParams = new ParamBuilder()
                .put("sdkver", DualaidApkInfoUser.getOTAVersion(appContext))
                .put("vc", DualaidApkInfoUser.getApkVersion(appContext))
                .put("vn", DualaidApkInfoUser.getApkVersionName(appContext))
                .put("compver", DualaidApkInfoUser.getCompVersion(appContext))
                .put("mainver", DualaidApkInfoUser.getCurrentMainVersion(appContext))
                .put("chid", DualaidApkInfoUser.getApkMainCh(appContext))
                .put("subchid", DualaidApkInfoUser.getApkSubCh(appContext))
                .put("uid", AppRepository.getInstance(appContext).getUid())
                .put("aid", PU.getAid(appContext))
                .put("rid", RidProvider.getInstance().getRid(appContext))
                .put("issl", "0")
                .put("level", GlobalConfig.getLevel(appContext))
                .put("pkgName", appContext.getPackageName())
                .putAll(params)
                .build();
        // action: 1 = add, 2 = query (default), 3 = third request kind
        final int action = valueOrDefault(requestParams.get("action"), 2);
        final String type = valueOrDefault(requestParams.get("type"), "all");
        String url = BackgroundConfig.resolveUrl(CommonData.FREE_TRIAL_URL);
        Log.d("FreeTrialUtil", "tryFreeTrial: " + url);
        JSONObject jsonObj = ServiceStarter.toJson(requestParams);
        LogUtil.logInfo("FreeTrialUtil", "tryFreeTrial: " + jsonObj.toString());
        String jsonStr = AES.encryptString(jsonObj.toString());
        LogUtil.logInfo("FreeTrialUtil", "tryFreeTrial: " + jsonStr);
        if ((action == 1) && (TextUtils.equals(type, "free"))){
            Log.d("FreeTrialUtil", "tryFreeTrial: ACTION_ADD TYPE_VIP");
            EventTracker.getInstance().newEvent().setName("3天VIP试用请求次数")
                    .setValue(106000).setCount(5).build().send(appContext);
        }
        NetworkRequester.Callback callback = new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String response) {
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
                    JSONObject responseJson = new JSONObject(response);
                    int code = responseJson.optInt("code");
                    if (code == 1) {
                        JSONObject jsonData = responseJson.optJSONObject("data");
                        Log.d("FreeTrialUtil", "onSuccess: data = " + jsonData + ", action=" + action);
                        int retAction = jsonData.optInt("action");
                        if (retAction == action) {
                            if (action == 1) {
                                handleAddResult(jsonData, type, listener);
                            } else if (action == 2) {
                                SharedPrefManager.putLong(appContext, "alipay", "free_last_check_time", System.currentTimeMillis());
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
                notifyFailure(listener, "onFailed");
            }
        };

        Call<ResponseBody> postBody = NetRequestUtil.INSTANCE.getBusApi().postEncrypted(url, jsonStr);
        RetrofitUtil.INSTANCE.enqueueRetrofitCall(postBody, callback);
    }

    /** 检测免费试用是否是超时失效 */
    public void checkFreeTimeout(final String cause, final StateListener listener, final boolean onlyStateChange) {
        LogUtil.logInfo("FreeTrialUtil", "checkFreeTimeout: " + cause);
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                checkTimeout(onlyStateChange, cause, listener);
            }
        });
    }

    private native void sendTrialRequest(Map params, StateListener listener);

    private native void checkTimeout(boolean onlyStateChange, String cause, StateListener listener);

    private native void notifyFailure(StateListener listener, final String info);

    private native void handleQueryResult(JSONObject jsonData, StateListener listener);

    private native void handleAddResult(JSONObject jsonData, String type, StateListener listener) throws JSONException;

    private native void handleAdResult(JSONObject jsonData, final StateListener listener);

    public native <T> T valueOrDefault(Object value, T def);

    // ParamBuilder Start ---------------------------------------------------------

    class ParamBuilder {

        private Map<String, Object> params;

        public ParamBuilder() {
            this.params = new LinkedHashMap<>();
        }

        public ParamBuilder put(String key, Object value) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(value))) {
                params.put(key, value);
            }
            return this;
        }

        public ParamBuilder putAll(Map<String, Object> map) {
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
