package com.mibelor.dualaid.download.parser;

import android.content.Context;

import com.mibelor.dualaid.DownloadTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads back a download task of the app's own list (source 2) from the text it was recorded
 * under, DownloadTask.toString(); null when the text is not such a record.
 */
public class DownloadTaskParser {

    /**
     * Missing keys don't fail: text fields become "" and numbers 0, so only text that isn't a JSON
     * object gives null.
     */
    public DownloadTask parse(Context context, String data) {
        try {
            JSONObject json = new JSONObject(data);
            DownloadTask task = new DownloadTask();
            task.appId = json.optString("gid");
            task.name = json.optString("gname");
            task.desc = json.optString("gfup");
            task.packageName = json.optString("glib");
            task.downloadUrl = json.optString("gpath");
            task.bytes = json.optLong("gsize");
            task.icon = json.optString("ppath");
            task.versionCode = json.optInt("iver");
            task.versionName = json.optString("gvname");
            task.downloadStatus = json.optInt("status");
            task.pos = json.optInt("pos");
            // A record without "source" counts as the app's own list (2).
            task.source = json.optInt("source", 2);
            task.ownJson = data;
            task.data = json;
            return task;
        } catch (JSONException | NullPointerException e) {
            // Null text lands here too, and gives no task.
            return null;
        }
    }
}
