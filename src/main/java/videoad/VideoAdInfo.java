package videoad;

import org.json.JSONObject;

import model.AdCardInfo;

/** The video of an ad: its URL, length in seconds and size in pixels. */
public class VideoAdInfo {
    public String url;
    public int duration;
    public int width;
    public int height;

    public VideoAdInfo(AdCardInfo adData) {
        // A null ad or a missing video JSON leaves url null and the numbers 0. A duration of 0
        // lets AdTracker fill it from the player.
        JSONObject video = adData != null ? adData.videoJson : null;
        if (video != null) {
            url = video.optString("url");
            duration = video.optInt("duration");
            width = video.optInt("width");
            height = video.optInt("height");
        }
    }
}
