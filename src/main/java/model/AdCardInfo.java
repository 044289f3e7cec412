package model;

import org.json.JSONObject;

/**
 * One ad of the app's own ad library as the ad server describes it: its texts, links, media
 * (as the server's JSON objects), tracking URLs and how it is shown and clicked.
 */
public class AdCardInfo {
    public String title;
    public String desc;
    public String downloadTitle;
    public String extraDesc;
    public String iconUrl;
    public String downloadUrl;
    public String versionName;
    public String developer;
    public String privacyUrl;
    public String permissionUrl;
    public String functionUrl;
    /** Bidding notice URL with __TYPE__ and __REASON__ placeholders. */
    public String noticeUrl;
    /** The page a click opens when the ad is no download. */
    public String landingUrl;
    public String ctaText;
    public String brand;
    public String content;
    public String adSourceMark;
    public String adSourceIcon;
    public String appName;
    /** The three image URLs of a group-image ad (empty when absent). */
    public String image1;
    public String image2;
    public String image3;

    public JSONObject icon;
    public JSONObject iconInfo;
    public JSONObject imageData;
    public JSONObject imageJson;
    public JSONObject videoJson;
    public JSONObject videoInfo;
    /** Event name to the array of URLs called for it. */
    public JSONObject trackUrls;
    public JSONObject sensorConfig;
    /** The shake settings of the ad (acc threshold and the like). */
    public JSONObject shakeConfig;
    public JSONObject extraJson;

    public int adType;
    public int interactionType;
    public int mode;
    public int baseMask;
    public int templateType;
    public int templateId;
    public int requiredTaps;
    public double price;
    /** The size of the ad's app, in MB. */
    public double appSize;
    /** How long the ad may be kept before it is shown, in hours (0: the default). */
    public int preloadTime;
}
