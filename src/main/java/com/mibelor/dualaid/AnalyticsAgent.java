package com.mibelor.dualaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtenor.kxqp.util.HttpUtil;
import com.mibelor.dualaid.util.ThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's statistics agent: it keeps the basic install info, the report settings and the common
 * fields that every report carries, and sends the basic data (the basic info with the common
 * fields) to the basic data URL once per process, right after the code that set it up has run.
 * Behaviour reports go to the behaviour URLs through {@link #reportBehave}.
 */
public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";

    private static AnalyticsAgent instance;

    private static int productId;
    private static long newUserValidTime;
    private static long checkPeriod;
    private static int checkCount;
    private static boolean logEnabled;
    private static boolean saveToFile;
    private static boolean debugMode;
    private static String uploadDomain;
    private static String basicDataUrl;
    private static String advCtrlInfoUrl;
    private static String ctrlUrl;
    private static String behaveUrl;
    private static String behaveNewUrl;

    /** The basic info: product key, channel (or title), package or sdk version, version or first-start flag. */
    private static String appKey;
    private static String channel;
    private static String version;
    private static int code;
    /**
     * Set on the first initBasicInfo call and never reset, so the basic data is sent at most once
     * per process.
     */
    private static boolean basicDataScheduled;

    private final Context context;
    private final JSONObject commonInfo = new JSONObject();

    private AnalyticsAgent(Context context) {
        Context app = context.getApplicationContext();
        // Uses the application context so the singleton keeps no activity alive; falls back to the
        // given context only if that is null.
        this.context = app != null ? app : context;
    }

    /**
     * Later calls return the first instance and do not use their context.
     */
    public static synchronized AnalyticsAgent getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsAgent(context);
        }
        return instance;
    }

    /**
     * Keeps the basic info; the basic data goes out once per process, after the set-up code that
     * runs now on this thread has added its common fields and URLs.
     */
    public static void initBasicInfo(String key, String channelOrTitle, String versionOrPackage, int codeOrFlag) {
        appKey = key;
        channel = channelOrTitle;
        version = versionOrPackage;
        code = codeOrFlag;
        // Repeat calls only replace the values; the pending send reads whatever is set when it
        // runs.
        if (basicDataScheduled) {
            return;
        }
        basicDataScheduled = true;
        // Posted instead of run now, so set-up code after this call on the same thread adds its
        // fields and URLs first. A thread without a looper posts to main.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                // With no instance or no URL at this point, no basic data goes out this process;
                // nothing retries it.
                if (instance == null || basicDataUrl == null) {
                    log("no basic data url, nothing reported");
                    return;
                }
                final String url = basicDataUrl;
                // Built on the looper thread; only the blocking post goes to the pool.
                final String body = instance.basicData().toString();
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        log("basic data -> " + url + ": " + HttpUtil.post(url, body));
                    }
                });
            }
        });
    }

    public static void setProductId(int id) {
        productId = id;
    }

    public static void setNewUserValidTime(long time) {
        newUserValidTime = time;
    }

    public static void setCheckPeriod(long period, int count) {
        checkPeriod = period;
        checkCount = count;
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public static void saveToFile(boolean save) {
        saveToFile = save;
    }

    public static void setDebugMode() {
        debugMode = true;
    }

    public static void updateUploadDomainNameOfAll(String domain) {
        uploadDomain = domain;
    }

    public static void setBasicDataUrl(String url) {
        basicDataUrl = url;
    }

    public static void setAdvCtrlInfoUrl(String url) {
        advCtrlInfoUrl = url;
    }

    public static void setCtrlUrl(String url) {
        ctrlUrl = url;
    }

    public static void setBehaveUrl(String url) {
        behaveUrl = url;
    }

    public static void setBehaveNewUrl(String url) {
        behaveNewUrl = url;
    }

    /** A field that every report carries from now on. */
    public void putExtra_common_info(String key, Object value) {
        // JSONObject rejects a null key and NaN or infinite numbers; such fields are logged and
        // left out.
        try {
            commonInfo.put(key, value);
        } catch (JSONException e) {
            log("putExtra_common_info: " + key + " " + e);
        }
    }

    /**
     * Sends one behaviour record with the common fields to the behaviour URLs (the new one first);
     * blocking, call it off the main thread. False when no URL is set or the server did not take it.
     */
    public boolean reportBehave(JSONObject record) {
        // Only one URL is used: the new one when set, otherwise the old one.
        String url = behaveNewUrl != null ? behaveNewUrl : behaveUrl;
        if (url == null) {
            return false;
        }
        try {
            // A copy, so productId and data never land in the shared common fields.
            JSONObject body = new JSONObject(commonInfo.toString());
            body.put("productId", productId);
            body.put("data", record);
            // Any non-null response counts as taken; its content is not checked.
            return HttpUtil.post(url, body.toString()) != null;
        } catch (JSONException e) {
            log("reportBehave: " + e);
            return false;
        }
    }

    private JSONObject basicData() {
        JSONObject body = new JSONObject();
        try {
            body.put("productId", productId);
            body.put("appKey", appKey);
            body.put("channel", channel);
            body.put("version", version);
            body.put("code", code);
            body.put("newUserValidTime", newUserValidTime);
            body.put("debug", debugMode ? 1 : 0);
            body.put("common", new JSONObject(commonInfo.toString()));
        } catch (JSONException e) {
            // A failed put keeps the fields added before it, and that body is still sent.
            log("basicData: " + e);
        }
        return body;
    }

    private static void log(String message) {
        // Debug mode logs even when enableLog was never called.
        if (logEnabled || debugMode) {
            Log.d(TAG, message);
        }
    }
}
