package com.mibelor.dualaid;

import android.content.Context;

import org.json.JSONObject;

/**
 * An app to download (and then add): where it comes from, its version and its download state.
 * Subclasses read it from their own JSON (parse).
 */
public class DownloadTask {
    public String appId;
    public String name;
    public String desc;
    public String packageName;
    public String icon;
    public String downloadUrl;
    public int versionCode;
    public String versionName;
    public String version;
    public String path;
    public long bytes;
    /** 0 none, 1 downloading, 5 paused, ... */
    public int downloadStatus;
    public String ownJson;
    public JSONObject data;
    public int source;
    public int pos;
    public int gameType;
    public boolean shared;
    public boolean managed;
    /** The letter the list is sorted and indexed by ("#" for the rest). */
    public String sortLetters = "#";

    public DownloadTask() {
    }

    /** Reads the task from its JSON; this base keeps no JSON of its own. */
    public DownloadTask parse(Context context, String ownJson) {
        this.ownJson = ownJson;
        return this;
    }

    public String getSortKey() {
        // A null letter sorts as "#", together with the other names.
        return sortLetters == null ? "#" : sortLetters;
    }

    public void setIndexLetter(String letter) {
        this.sortLetters = letter;
    }

    /**
     * The task as the text it is recorded under (ReportReceiver keeps it until its download ends or
     * its app is installed): JSON with the keys of the app's lists (gid, gname, glib, gpath, ...).
     */
    @Override
    public String toString() {
        // JSONObject.put drops the key for a null value, so fields that are null are left out of
        // the text.
        JSONObject json = new JSONObject();
        try {
            json.put("gid", appId);
            json.put("gname", name);
            json.put("gfup", desc);
            json.put("glib", packageName);
            json.put("gpath", downloadUrl);
            json.put("gsize", bytes);
            json.put("ppath", icon);
            json.put("iver", versionCode);
            json.put("gvname", versionName);
            json.put("status", downloadStatus);
            json.put("pos", pos);
            json.put("source", source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The file name the apk of task is saved under. */
    public static String getDownloadFilename(DownloadTask task) {
        // Example: packageName "com.example.app" with versionCode 12 gives
        // "com.example.app_12.apk". With no packageName the appId is used, and a null appId gives
        // "null_12.apk".
        String base = task.packageName != null ? task.packageName : String.valueOf(task.appId);
        return base + "_" + task.versionCode + ".apk";
    }
}
