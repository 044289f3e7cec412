package request;

import android.content.Context;
import android.text.TextUtils;

import app.common.AdLogger;

import com.galtenor.kxqp.util.CommonData;
import com.lormeno.priory.IFLYAdSDK;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.param.AdParam;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends an ad request of the own ad library to the ad server (ifly/ad/request on the app's server,
 * CommonData.SERVER) off the caller's thread: a JSON body with the ad unit, the request's
 * parameters and, for server-to-server bidding, the token. The answer's bytes go to the callback;
 * a failed call gives 71003, a refused one the HTTP status.
 */
public final class AdRequester {
    public static final String PATH = "ifly/ad/request";

    /**
     * One client and one cached pool serve every request; the pool reuses idle threads and adds
     * one per concurrent call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private AdRequester() {
    }

    public static void request(Context context, AdParam adParam, RequestCallback callback) throws AdError {
        requestWithToken(context, adParam, null, callback);
    }

    public static void requestWithToken(Context context, AdParam adParam, String token, RequestCallback callback) throws AdError {
        // Checked on the caller's thread, so a missing unit id throws 71010 before anything is
        // queued, and the callback is never called.
        if (context == null || adParam == null || TextUtils.isEmpty(adParam.getAdUnitId())) {
            throw new AdError(71010, "ad unit id is empty");
        }
        final String body;
        try {
            JSONObject json = new JSONObject();
            json.put("ad_unit_id", adParam.getAdUnitId());
            JSONObject params = new JSONObject();
            for (Map.Entry<String, Object> entry : adParam.getParameters().entrySet()) {
                // Every value is sent as a string: 3 becomes "3", and null becomes "null".
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            json.put("params", params);
            // A null or empty token leaves the key out.
            if (!TextUtils.isEmpty(token)) {
                json.put("token", token);
            }
            json.put("package", context.getPackageName());
            json.put("personalized_off", IFLYAdSDK.getPersonalizedState());
            // Built before queueing, so a JSON failure throws 71010 here rather than in the
            // worker.
            body = json.toString();
        } catch (Exception e) {
            throw new AdError(71010, "bad ad parameters: " + e.getMessage());
        }
        EXECUTOR.execute(() -> {
            Request request = new Request.Builder().url(CommonData.SERVER + PATH)
                    .post(RequestBody.create(body, JSON)).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                // A non-2xx answer or a missing body passes the HTTP status as the error code.
                if (!response.isSuccessful() || response.body() == null) {
                    callback.onError(response.code());
                    return;
                }
                // Runs on a pool thread; a callback that touches views must move to the main
                // thread itself.
                callback.onSuccess(response.body().bytes());
            } catch (Exception e) {
                AdLogger.error("IFLY_AD_SDK", "ad request failed: " + e.getMessage());
                // Network or read failures all map to 71003.
                callback.onError(71003);
            }
        });
    }
}
