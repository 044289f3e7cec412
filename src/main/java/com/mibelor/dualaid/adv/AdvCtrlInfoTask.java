/*
 * Fetches ad-control entries from a server on a background thread and hands them to a listener as
 * a map keyed by stat id and app id. Each execute call starts a thread that calls onStart. When
 * networkOk has been set true, the thread POSTs the JSON from buildRequestBody, parses the reply
 * with parseCtrlInfo and reports the map through onResult; otherwise it reports null with
 * connectOK false. Scheduling goes through BaseTask's setup, setInterval and setDelay. connectedOk
 * and the last request URL and body are written from that worker thread.
 */
package com.mibelor.dualaid.adv;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.AppSettings;
import com.mibelor.dualaid.shortcut.ContentItem;
import com.mibelor.dualaid.shortcut.ErrorLogger;
import com.mibelor.dualaid.sxn27ddi.ParamEncoder;
import com.galtenor.kxqp.util.CommonData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvCtrlInfoTask extends BaseTask {

    /**
     * Sent as the ver query parameter, giving a query of "?ver=3&type=0".
     */
    public final int requestVersion = 3;
    /**
     * Rewritten on every run: false when the network flag is off or the reply is judged invalid,
     * true otherwise.
     */
    private boolean connectedOk = false;
    private String lastRequestUrl = "";
    private String lastRequestBody = "";
    private int lastResponseCode = -1;
    private Context appContext;

    public interface AdvCtrlListener {

        void onStart();

        void onResult(Map<String, ContentItem> statIdMap, boolean connectOK);
    }

    // Both go to the app's own server (the dualaid.server setting) rather than fixed stats hosts.
    public static String RELEASE_URL = CommonData.SERVER + "multiadctrol.php";
    public static String DEBUG_URL = CommonData.SERVER + "multiadctrol.php";

    /**
     * Must be set true by the caller before a run, otherwise every run reports a null map without
     * making any request.
     */
    public boolean networkOk = false;
    private AdvCtrlListener listener;

    public AdvCtrlInfoTask(Context context, long delay, long interval) {
        setup(context, "ctrl_adv_info_task");
        appContext = context;
        setInterval(interval);
        // setDelay receives an absolute wall-clock time, now plus delay milliseconds, rather than
        // the delay itself.
        setDelay(System.currentTimeMillis() + delay);
        if (ErrorLogger.isEnabled()) {
            ErrorLogger.log("AdvCtrlInfoTask", "Adv ctrlInfo task constructed!:" + describe());
        }
    }

    public void setListener(AdvCtrlListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute() {
        if (ErrorLogger.isEnabled()) {
            ErrorLogger.log("AdvCtrlInfoTask", "Execute advCtrlInfoTask!");
        }
        // A new thread is started per execute, so listener callbacks arrive off the caller's
        // thread and overlapping runs are not prevented here.
        new Thread("ctrl_adv_info_thread") {
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }

                if (networkOk) {
                    String advCtrlInfo = requestCtrlInfo();
                    ErrorLogger.log("AdvCtrlInfoTask", "advCtrlInfo:" + advCtrlInfo);
                    Map<String, ContentItem> statIdMap = null;
                    // requestCtrlInfo returns null on a non-200 response or on any exception, and
                    // isInvalid decides whether the result counts as a failed connection.
                    if (ErrorLogger.isInvalid(advCtrlInfo)) {
                        connectedOk = false;
                    } else {
                        connectedOk = true;
                        if (ErrorLogger.isEnabled()) {
                            ErrorLogger.log("AdvCtrlInfoTask", "httpConnectedOK" + "  advCtrlInfo:" + advCtrlInfo);
                        }
                        statIdMap = parseCtrlInfo(advCtrlInfo);
                    }
                    if (listener != null) {
                        // The map can be empty while connectedOk is true, when the reply parsed to
                        // no usable entries.
                        listener.onResult(statIdMap, connectedOk);
                    }
                } else {
                    if (ErrorLogger.isEnabled()) {
                        ErrorLogger.log("AdvCtrlInfoTask", "Get ctrl info network is not ok and quit");
                    }
                    connectedOk = false;
                    if (listener != null) {
                        listener.onResult(null, connectedOk);
                    }
                }
            }
        }.start();
    }

    /**
     * Any JSONException or NumberFormatException ends the loop and returns the entries added so
     * far, so one bad entry drops itself and every entry after it.
     */
    public static Map<String, ContentItem> parseCtrlInfo(String json) {
        Map<String, ContentItem> ctrlInfo = new HashMap<String, ContentItem>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("ctrl_info");
            if (AppSettings.sDebugMode) {
                ErrorLogger.log("AdvCtrlInfoTask", "adv simulated switch info:" + jsonArray.toString());
            } else {
                ErrorLogger.log("AdvCtrlInfoTask", "adv switch info:" + jsonArray.toString());
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.opt(i);
                // valid_time arrives in seconds and is turned into milliseconds; 0 stays 0 and
                // means no expiry.
                long validTime = obj.getLong("valid_time") * 1000;
                String statId = obj.getString("stat_id");
                String uploadCycle = obj.getString("upload_cycle");
                String behav = obj.getString("behav");
                String appId = obj.getString("appid");
                // reset appId when statId >= 2000
                if (Integer.parseInt(statId) >= 2000) {
                    appId = "0";
                }
                if (!TextUtils.isEmpty(statId) && isValidTime(validTime)) {
                    long uploadCycleM = Long.valueOf(uploadCycle);
                    // upload_cycle is in seconds: values under 24 become a fixed 30000 ms, larger
                    // ones are multiplied by 1000, so "10" gives 30000 and "3600" gives 3600000.
                    if (uploadCycleM < 24) {
                        uploadCycleM = 30000L;
                    } else {
                        uploadCycleM *= 1000;
                    }
                    if (!ErrorLogger.isInvalid(statId)) {
                        // appId and behav are parsed here, so a non-numeric value throws
                        // NumberFormatException into the outer catch.
                        ContentItem item = new ContentItem(Integer.valueOf(appId), Integer.valueOf(statId), Integer.valueOf(behav), uploadCycleM, validTime);
                        putCtrlInfo(ctrlInfo, item);
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return ctrlInfo;
    }

    /**
     * Whether the valid time has not passed yet.
     *
     * @param validTime expiry time in milliseconds, 0 means no expiry
     * @return valid or not
     */
    private static boolean isValidTime(long validTime) {
        // With validTime 0 the result is true; with a time already past it is false.
        return validTime == 0 || validTime > System.currentTimeMillis() ? true : false;
    }

    /**
     * Entries are keyed as "statId,appId", so stat 2005 with its app id reset to 0 becomes
     * "2005,0", and a later entry with the same key replaces the earlier one.
     */
    private static void putCtrlInfo(Map<String, ContentItem> map, ContentItem item) {
        ContentItem lastItem = map.get(String.valueOf(item.getStatId() + "," + item.getAppId()));

        // Repeats the expiry check from parseCtrlInfo, logging and skipping an entry whose valid
        // time has passed.
        if (item != null && item.getValidTime() != 0 && item.getValidTime() < System.currentTimeMillis()) {
            if (ErrorLogger.isEnabled()) {
                ErrorLogger.log("AdvCtrlInfoTask", "StatId:" + item.getStatId() + ", expired validtime:" + item.getValidTime() + ", AppId:" + item.getAppId());
            }
            return;
        }

        map.put(String.valueOf(item.getStatId() + "," + item.getAppId()), item);
    }

    private String requestCtrlInfo() {
        String urlstr = "";
        if (AppSettings.sDebugMode) {
            urlstr = DEBUG_URL;
            if (ErrorLogger.isEnabled()) {
                ErrorLogger.log("AdvCtrlInfoTask", "debug build:" + DEBUG_URL);
            }
        } else {
            urlstr = RELEASE_URL;
            if (ErrorLogger.isEnabled()) {
                ErrorLogger.log("AdvCtrlInfoTask", "release build:" + RELEASE_URL);
            }
        }
        StringBuilder sb = new StringBuilder();
        String httpResult = null;
        try {
            // The query parameters are appended to whichever base URL the debug flag selected.
            URL url = new URL(urlstr + "?ver=" + requestVersion + "&type=0");
            lastRequestUrl = url.toURI().toString();
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-type", "application/json");
            con.setRequestMethod("POST");
            con.setReadTimeout(60000);
            con.setConnectTimeout(60000);
            con.connect();
            // The body is built after connect and kept in lastRequestBody alongside
            // lastRequestUrl.
            lastRequestBody = buildRequestBody();
            OutputStream os = con.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(lastRequestBody.getBytes());
            os.flush();
            os.close();
            // Only a 200 response is read, and its lines are joined without separators, which JSON
            // parsing does not need.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String temp;
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                httpResult = sb.toString();
                Log.d("AdvCtrlInfoTask", "result = " + httpResult);
            } else {
                Log.d("AdvCtrlInfoTask", "getResponseCode = " + con.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AdvCtrlInfoTask", "exception = " + e.getMessage());
        }
        return httpResult;
    }

    /**
     * Returns a JSON array holding a single object with the encoded android id, the isnew flag,
     * and the values ErrorLogger.getMetaValue returns for MainChId, SubChId and VersionCode.
     */
    private String buildRequestBody() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            if (AppSettings.sAndroidId != null) {
                jo.put("android_id", ParamEncoder.encode(AppSettings.sAndroidId));
            } else {
                // org.json removes a key when put is given null, so with no android id the field
                // is left out of the object.
                jo.put("android_id", AppSettings.sAndroidId);
            }
            jo.put("isnew", AppSettings.isNewCtrol);
            jo.put("m_ch", ErrorLogger.getMetaValue(appContext, "MainChId"));
            jo.put("s_ch", ErrorLogger.getMetaValue(appContext, "SubChId"));
            jo.put("ver_c", ErrorLogger.getMetaValue(appContext, "VersionCode"));
            jsonArray.put(jo);
        } catch (Exception e) {
            if (ErrorLogger.isEnabled()) {
                ErrorLogger.log("AdvCtrlInfoTask", "getCtrInfo error:" + e);
            }
        }
        return jsonArray.toString();
    }
}
