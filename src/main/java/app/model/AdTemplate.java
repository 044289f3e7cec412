package app.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import model.AdCardInfo;

/**
 * One ad of the own ad library as the ad server sends it (a JSON object, kept in AdCache under
 * its ad unit), read into an AdCardInfo. The JSON names are AdCardInfo's fields in snake case.
 */
public class AdTemplate {
    public final Context context;
    /** The ad unit the ad was requested for (its AdCache and AdTracker key). */
    public String key;
    /** The ad's own id. */
    public String adId;
    public AdCardInfo cardInfo;

    public AdTemplate(Context context) {
        this.context = context;
    }

    /**
     * Reads the ad JSON; with fromServer the text is the server's whole answer and its first ad is
     * taken. Throws when the text holds no ad.
     */
    public void parse(String json, boolean fromServer) throws Exception {
        JSONObject object = new JSONObject(json);
        if (fromServer) {
            JSONArray ads = object.optJSONArray("ads");
            if (ads == null || ads.length() == 0) {
                throw new IllegalStateException("no ad in the answer");
            }
            object = ads.getJSONObject(0);
        }
        key = object.optString("ad_unit_id", key);
        adId = object.optString("ad_id");
        cardInfo = parseCard(object);
    }

    public static AdCardInfo parseCard(JSONObject o) {
        AdCardInfo info = new AdCardInfo();
        info.title = o.optString("title");
        info.desc = o.optString("desc");
        info.downloadTitle = o.optString("download_title", info.title);
        info.extraDesc = o.optString("extra_desc");
        info.iconUrl = o.optString("icon_url");
        info.downloadUrl = o.optString("download_url");
        info.landingUrl = o.optString("landing_url");
        info.versionName = o.optString("version_name");
        info.developer = o.optString("developer");
        info.privacyUrl = o.optString("privacy_url");
        info.permissionUrl = o.optString("permission_url");
        info.functionUrl = o.optString("function_url");
        info.noticeUrl = o.optString("notice_url");
        info.ctaText = o.optString("cta_text");
        info.brand = o.optString("brand");
        info.content = o.optString("content");
        info.adSourceMark = o.optString("ad_source_mark");
        info.adSourceIcon = o.optString("ad_source_icon");
        info.appName = o.optString("app_name");
        info.appSize = o.optDouble("app_size", 0);
        info.image1 = o.optString("image1");
        info.image2 = o.optString("image2");
        info.image3 = o.optString("image3");
        info.icon = o.optJSONObject("icon");
        info.iconInfo = o.optJSONObject("icon_info");
        info.imageData = o.optJSONObject("image_data");
        info.imageJson = o.optJSONObject("image");
        info.videoJson = o.optJSONObject("video");
        info.videoInfo = info.videoJson;
        info.trackUrls = o.optJSONObject("track_urls");
        info.sensorConfig = o.optJSONObject("sensor_config");
        info.shakeConfig = o.optJSONObject("shake_config");
        info.extraJson = o.optJSONObject("extra");
        info.adType = o.optInt("ad_type");
        info.interactionType = o.optInt("interaction_type");
        info.mode = o.optInt("mode");
        info.baseMask = o.optInt("base_mask");
        info.templateType = o.optInt("template_type");
        info.templateId = o.optInt("template_id");
        info.requiredTaps = o.optInt("required_taps");
        info.price = o.optDouble("price", 0);
        info.preloadTime = o.optInt("preload_time");
        return info;
    }
}
