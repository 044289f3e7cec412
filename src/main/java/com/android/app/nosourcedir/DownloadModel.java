/*
 * Holds the storage and network side of the download flow. The preferences file apk_download_info
 * maps package names to saved APK paths. The app_info file holds the mobile-data preference and
 * per-package third-party info under keys of the form third_info_ plus the package name.
 * requestDownloadList and reportDownloadToThird post JSON synchronously to the configured server,
 * so they must run off the UI thread.
 */
package com.android.app.nosourcedir;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cpu.CpuUtil;
import com.android.app.nosourcedir.bean.DownloadBean;
import com.mibelor.dualaid.shortcut.NetworkRequester;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 下载请求及SharedPreferences存储
 */
public class DownloadModel {
    private Context context;

    public DownloadModel(Context context) {
        this.context = context;
    }

    /**
     * Overwrites any earlier path for the package. apply writes to disk asynchronously.
     */
    public void saveDownloadInfo(String packageName, String apkPath) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("apk_download_info", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(packageName, apkPath).apply();
    }

    /**
     * Empty values are never stored, so popThirdInfo only ever finds non-empty info or nothing.
     */
    public void saveThirdInfo(String packageName, String thirdInfo) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(thirdInfo)) {
            return;
        }
        String key = String.format("third_info_%s", packageName);
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, thirdInfo).apply();
    }

    /**
     * Reads and removes the value in one call, so each saved value is returned at most once.
     * Returns null when nothing is stored.
     */
    public String popThirdInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String key = String.format("third_info_%s", packageName);
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        String thirdInfo = sharedPreferences.getString(key, null);
        if (!TextUtils.isEmpty(thirdInfo)) {
            sharedPreferences.edit().remove(key).apply();
        }
        return thirdInfo;
    }

    /**
     * Only ever set to true; no method here clears it.
     */
    public void setMobileNetworkAlwaysDownload() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("mobile_network_always_download", true).apply();
    }

    public boolean isMobileNetworkAlwaysDownload() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("mobile_network_always_download", false);
    }

    /**
     * Returns null for an empty response, a missing data object or list, any parse failure, or a
     * null result from Gson. Otherwise the list keeps only entries whose verify passes, which may
     * leave it empty.
     */
    public List<DownloadBean> requestDownloadList(String packageName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", packageName);
            jsonObject.put("cpu", CpuUtil.getCpuAbi());
            // The package name is sent with the CPU ABI and versionCode 0. A JSON error would
            // leave fields out, but the request is still posted.
            jsonObject.put("versionCode", 0);
        } catch (Exception e) {
            //ignore
        }
        String downloadApi = CommonData.userIconServerHostUrlSsl + "apiservice/app/download";
        String response = NetworkRequester.postSync(downloadApi, jsonObject.toString());
        LogUtil.logInfo("DownloadModel", "requestDownloadInfo response : " + response);
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        List<DownloadBean> list = null;
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONObject dataJson = responseJson.getJSONObject("data");
            if (dataJson == null) {
                return null;
            }
            JSONArray resultListJson = dataJson.getJSONArray("list");
            list = new Gson().fromJson(resultListJson.toString(), new TypeToken<List<DownloadBean>>() {
            }.getType());
        } catch (Exception e) {
            Log.d("DownloadModel", "failed in requestDownloadInfo : " + e.getMessage());
        }
        if (list == null) {
            return null;
        }
        // Walks backward so that removing an entry does not shift entries not yet checked. For
        // example, removing index 2 of 4 leaves indexes 0 and 1 where they were.
        for (int index = list.size() - 1; index >= 0; index--) {
            DownloadBean mDownloadBean = list.get(index);
            boolean result = mDownloadBean.verify();
            if (!result) {
                list.remove(index);
            }
        }
        return list;
    }

    /**
     * Skips the request when either value is empty. The response is only logged, so failures never
     * reach the caller.
     */
    public void reportDownloadToThird(String thirdInfo, String eventType) {
        if (TextUtils.isEmpty(thirdInfo) || TextUtils.isEmpty(eventType)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("thirdInfo", thirdInfo);
            jsonObject.put("action", eventType);
        } catch (Exception e) {
            //ignore
        }
        String reportApi = CommonData.userIconServerHostUrlSsl + "apiservice/app/third/info/report";
        String response = NetworkRequester.postSync(reportApi, jsonObject.toString());
        Log.d("DownloadModel", "reportDownload2Third response : " + response);
    }
}
