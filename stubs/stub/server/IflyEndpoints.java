/*
 * The local replacement of the own ad library's ad server (com.lormeno.priory, the iFLY ads): it
 * answers an ad request (ifly/ad/request, a JSON body with "ad_unit_id") with the ad kept for the
 * unit, by default one plain image ad, or with "no ad" (code 70201) for a unit set to no fill or
 * while the system property dualaid.ads.fill is "nofill"; it counts the tracking calls
 * (ifly/ad/track?e=impr|click) that the ads report.
 */
package stub.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class IflyEndpoints {

    public static final String REQUEST = "/ifly/ad/request";
    public static final String TRACK = "/ifly/ad/track";

    /** ad unit to the ad JSON it is served ("" for no fill) */
    private static final Map<String, String> ADS = new ConcurrentHashMap<>();
    /** the tracking events reported, in order ("impr", "click") */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private IflyEndpoints() {
    }

    /** Serves the unit this ad JSON, or no fill for null. */
    public static void set(String adUnitId, String adJson) {
        ADS.put(adUnitId, adJson == null ? "" : adJson);
    }

    /** The plain image ad that every unit gets unless set otherwise. */
    public static String defaultAd(String adUnitId) {
        String base = LocalServer.baseUrl();
        return "{\"ad_id\":\"local-" + adUnitId + "\",\"ad_unit_id\":\"" + adUnitId + "\","
                + "\"title\":\"本地广告\",\"desc\":\"来自本地广告服务的广告\",\"cta_text\":\"查看详情\","
                + "\"image\":{\"url\":\"" + base + "static/ifly/ad.png\",\"width\":720,\"height\":1280},"
                + "\"icon_info\":{\"url\":\"" + base + "static/ifly/icon.png\",\"width\":96,\"height\":96},"
                + "\"icon_url\":\"" + base + "static/ifly/icon.png\","
                + "\"landing_url\":\"" + base + "static/ifly/landing.html\",\"price\":1.5,\"template_id\":6,"
                + "\"mode\":1,\"base_mask\":1,\"template_type\":0,"
                + "\"track_urls\":{\"impr_urls\":[\"" + base + "ifly/ad/track?e=impr\"],"
                + "\"click_urls\":[\"" + base + "ifly/ad/track?e=click\"]}}";
    }

    public static void register() {
        LocalServer.route(REQUEST, (p, params) -> {
            String unit = "";
            try {
                unit = new JSONObject(params.getOrDefault("body", "{}")).optString("ad_unit_id");
            } catch (Exception ignored) {
                // an unreadable request has no unit
            }
            String ad = ADS.containsKey(unit) ? ADS.get(unit) : defaultAd(unit);
            if (ad.isEmpty() || "nofill".equals(System.getProperty("dualaid.ads.fill"))) {
                return "{\"code\":70201,\"msg\":\"no ad\"}";
            }
            return "{\"code\":70200,\"request_id\":\"req-" + System.nanoTime() + "\",\"ads\":[" + ad + "]}";
        });
        LocalServer.route(TRACK, (p, params) -> {
            EVENTS.add(params.getOrDefault("e", ""));
            return "{\"code\":0}";
        });
    }
}
