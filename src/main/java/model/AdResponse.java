package model;

import android.content.Context;

import app.model.AdTemplate;

import com.lormeno.priory.config.AdError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The ad server's answer to one ad request: its code (70200 when it brings an ad), request id and
 * first ad, read into an AdCardInfo; getContent() gives that ad's JSON as AdCache keeps it.
 */
public class AdResponse {
    /** The code of an answer that brings an ad. */
    public static final int CODE_OK = 70200;

    public final Context context;
    public int code;
    public String msg;
    public String requestId;
    public AdCardInfo adInfo;
    private String content;

    public AdResponse(Context context) {
        this.context = context;
    }

    /** Reads the answer; throws AdError 70500 when it is no JSON. */
    public void parse(byte[] data, boolean s2s) throws AdError {
        // Any failure, including the card parse, becomes AdError 70500 with the cause's message.
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // A missing code counts as 70500, the same as an unreadable answer.
            code = json.optInt("code", 70500);
            msg = json.optString("msg");
            requestId = json.optString("request_id");
            JSONArray ads = json.optJSONArray("ads");
            // Only the first ad is read; with another code or an empty ads array, content and
            // adInfo stay null.
            if (code == CODE_OK && ads != null && ads.length() > 0) {
                JSONObject ad = ads.getJSONObject(0);
                content = ad.toString();
                adInfo = AdTemplate.parseCard(ad);
            }
        } catch (Exception e) {
            throw new AdError(70500, "bad ad answer: " + e.getMessage());
        }
    }

    public String getContent() {
        return content;
    }
}
