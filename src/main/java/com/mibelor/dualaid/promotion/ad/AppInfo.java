/*
 * Describes one promoted app as a DownloadTask that is read from and written back to a flat JSON
 * object. parse delegates to parseFromJson, which maps JSON keys onto inherited and own fields. It
 * keeps the raw string in ownJson and the parsed object in data. toString writes the same keys, so
 * its output can be fed back into parseFromJson.
 */
package com.mibelor.dualaid.promotion.ad;

import android.content.Context;

import com.mibelor.dualaid.DownloadTask;

import org.json.JSONObject;

public class AppInfo extends DownloadTask {

    public String appType;
    public String adsType;
    public String paidType;
    public String securityStatus;
    public String downloadStartUrl;
    public String downloadFinishUrl;
    public String imprUrl;
    public String installFinishUrl;

    public AppInfo() {
        super();
    }

    /**
     * Returns this same object after filling it in, or null when the JSON cannot be parsed.
     */
    @Override
    public DownloadTask parse(Context context, String ownJson) {
        return this.parseFromJson(context, ownJson);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // Two display fields use JSON keys that differ from their field names: name is written
            // as "title" and desc as "tagline", matching what parseFromJson reads.
            json.put("title", name);
            json.put("tagline", desc);
            json.put("packageName", packageName);
            json.put("icon", icon);
            json.put("appType", appType);
            json.put("downloadUrl", downloadUrl);
            json.put("versionCode", versionCode);
            json.put("versionName", versionName);
            json.put("securityStatus", securityStatus);
            json.put("adsType", adsType);
            json.put("paidType", paidType);
            json.put("bytes", bytes);
            json.put("imprUrl", this.imprUrl);
            json.put("downloadStartUrl", downloadStartUrl);
            json.put("downloadFinishUrl", downloadFinishUrl);
            json.put("installFinishUrl", installFinishUrl);
            json.put("downloadStatus", downloadStatus);
            json.put("ownJson", ownJson);
            json.put("data", data);
            json.put("source", source);
            json.put("pos", pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public AppInfo parseFromJson(Context context, String ownJson) {
        try {
            // Only this constructor can throw here, so invalid JSON returns null with no field
            // changed. The opt calls fill absent keys with empty strings or zero.
            JSONObject json = new JSONObject(ownJson);
            this.name = json.optString("title");
            this.desc = json.optString("tagline");
            this.packageName = json.optString("packageName");
            this.icon = json.optString("icon");
            this.appType = json.optString("appType");
            this.downloadUrl = json.optString("downloadUrl");
            this.versionCode = json.optInt("versionCode");
            this.versionName = json.optString("versionName");
            this.securityStatus = json.optString("securityStatus");
            this.adsType = json.optString("adsType");
            this.paidType = json.optString("paidType");
            this.bytes = json.optLong("bytes");
            // If "imprUrl" is absent, the value falls back to the "imprUrlv" key, and then to an
            // empty string.
            this.imprUrl = json.optString("imprUrl", json.optString("imprUrlv"));
            this.downloadStartUrl = json.optString("downloadStartUrl");
            this.downloadFinishUrl = json.optString("downloadFinishUrl");
            this.installFinishUrl = json.optString("installFinishUrl");
            this.downloadStatus = json.optInt("downloadStatus");
            this.ownJson = ownJson;
            this.data = json;
            // A missing "source" key gives 2 rather than zero.
            this.source = json.optInt("source", 2);
            this.pos = json.optInt("pos");
            return this;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
