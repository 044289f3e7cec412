package com.android.ip.iptool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

/**
 * Finds the city IP address that the server sees for this device. The caller makes the request
 * (through its own HTTP client, see {@link CityIpListener#request}); IpTool names the service and
 * reads the address out of its answer.
 */
public class IpTool {

    private static final String TAG = "IpTool";

    /** The city-IP service of the app server. */
    public static String getCityIpUrl() {
        // This is the app server's SSL host with the path "ip/city" appended. The host is taken as
        // it stands, so it must end with "/".
        return CommonData.userIconServerHostUrlSsl + "ip/city";
    }

    /**
     * Asks the service at url (null: the app server's) and hands the address that it names to
     * listener.onCityIP; an answer without an address gives an empty one, a failed request none.
     */
    public static void fetchCityIp(Context context, String url, final CityIpListener listener) {
        // Without a listener there is no one to make the request or receive the answer, so nothing
        // is sent.
        if (listener == null) {
            return;
        }
        // Both null and "" fall back to the app server's service.
        String requestUrl = TextUtils.isEmpty(url) ? getCityIpUrl() : url;
        listener.request(requestUrl, new CityIpListener.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                listener.onCityIP(parseCityIp(response));
            }

            @Override
            public void onFailed(String errorMsg) {
                Log.d(TAG, "fetchCityIp onFailed: " + errorMsg);
            }
        });
    }

    /** The "ip" of the answer's data ({"code":1,"data":{"ip":..}}), or "" when there is none. */
    static String parseCityIp(String response) {
        if (TextUtils.isEmpty(response)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // The address is read from the "data" object when there is one, otherwise from a
            // top-level "ip". optString gives "" when the key is absent, so the result is never
            // null.
            return data == null ? json.optString("ip") : data.optString("ip");
        } catch (Exception e) {
            Log.d(TAG, "parseCityIp: " + e);
            return "";
        }
    }

    public interface CityIpListener {

        /** Requests url and answers through callBack. */
        void request(String url, ResultCallback callBack);

        void onCityIP(String cityIP);

        interface ResultCallback {
            void onSuccess(String response);

            void onFailed(String errorMsg);
        }
    }
}
