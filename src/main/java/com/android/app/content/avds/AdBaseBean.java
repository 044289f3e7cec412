/*
 * Holds one ad or download entry read from JSON and writes it back out as JSON. parse fills both
 * the string fields declared here and the fields inherited from DownloadTask, such as name,
 * packageName, downloadUrl, bytes, icon and pos. It keeps the raw text and the parsed object, and
 * returns the same instance. toString builds a new JSON object from those fields.
 */
package com.android.app.content.avds;

import android.content.Context;

import com.mibelor.dualaid.DownloadTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBaseBean extends DownloadTask {

    public String flag;
    public String gid;
    public String gcid;
    public String ppath1;
    public String gfup;
    public String gtype;
    public String gtime;
    public String tm;
    public String patch;
    public String omd5;
    public String nmd5;
    public String dmd5;
    public String notifyTitle;
    public String notifyMsg;
    public String adt;
    public String adp;
    public String promsg;
    public String proic;
    public String probabity;
    public String getTime;
    public String con;
    public String ownres;

    @Override
    public String toString() {
        // JSONObject.put with a null value removes the key, so null fields are left out. If an
        // error is thrown, it is printed and whatever was built so far is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("gid", gid);
            json.put("gname ", name);
            json.put("gfup", desc);
            json.put("glib", packageName);
            json.put("gpath", downloadUrl);
            json.put("gsize", bytes);
            json.put("ppath", icon);
            json.put("ppath1", ppath1);
            json.put("gtype", gtype);

            json.put("gtime", gtime);
            json.put("gcid", gcid);
            json.put("patch", patch);
            json.put("omd5", omd5);
            json.put("rmd5", nmd5);
            json.put("dmd5", dmd5);
            json.put("flag", flag);

            json.put("notifytitle", notifyTitle);
            json.put("notifymsg", notifyMsg);
            json.put("tm", tm);
            json.put("adt", adt);
            json.put("adp", adp);
            json.put("getime", getTime);
            json.put("promsg", promsg);
            json.put("proic", proic);
            json.put("probabity", probabity);
            json.put("ownres", ownres);
            json.put("con", con);

            // pos and source are not declared here and come from DownloadTask.
            json.put("pos", pos);
            json.put("source", source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public DownloadTask parse(Context context, String itemJSon) {
        JSONObject itemJSONObject;
        try {
            // Invalid JSON is printed and skipped: all fields keep their old values, ownJson and
            // data stay unset, and the instance is still returned.
            itemJSONObject = new JSONObject(itemJSon);
            // A missing key gives an empty string from optString and 0 from optLong or optInt, so
            // an absent key never fails the parse.
            this.gid = itemJSONObject.optString("gid");
            this.gfup = itemJSONObject.optString("gfup");
            this.name = itemJSONObject.optString("gname");
            this.packageName = itemJSONObject.optString("glib");
            this.downloadUrl = itemJSONObject.optString("gpath");
            this.bytes = itemJSONObject.optLong("gsize");
            this.icon = itemJSONObject.optString("ppath");
            this.ppath1 = itemJSONObject.optString("ppath1");
            this.gtype = itemJSONObject.optString("gtype");

            this.gtime = itemJSONObject.optString("gtime");
            this.gcid = itemJSONObject.optString("gcid");
            this.patch = itemJSONObject.optString("patch");
            this.omd5 = itemJSONObject.optString("omd5");
            this.nmd5 = itemJSONObject.optString("nmd5");
            this.dmd5 = itemJSONObject.optString("dmd5");
            this.flag = itemJSONObject.optString("flag");

            this.notifyTitle = itemJSONObject.optString("notifytitle");
            this.notifyMsg = itemJSONObject.optString("notifymsg");
            this.tm = itemJSONObject.optString("tm");
            this.adt = itemJSONObject.optString("adt");
            this.adp = itemJSONObject.optString("adp");
            this.getTime = itemJSONObject.optString("getime");
            this.promsg = itemJSONObject.optString("promsg");
            this.proic = itemJSONObject.optString("proic");
            this.probabity = itemJSONObject.optString("probabity");
            this.ownres = itemJSONObject.optString("ownres");

            // pos is read as an int, so a key like "pos":"2" is coerced by optInt and a
            // non-numeric value gives 0.
            this.pos = itemJSONObject.optInt("pos");
            this.con = itemJSONObject.optString("con");

            // Every entry parsed here gets source 3; no source key is read from the JSON.
            this.source = 3;
            // The raw text and the parsed object are stored only after every field read has
            // succeeded.
            this.ownJson = itemJSon;
            this.data = itemJSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns this, so the caller gets back the instance it called parse on, filled or not.
        return this;
    }
}
