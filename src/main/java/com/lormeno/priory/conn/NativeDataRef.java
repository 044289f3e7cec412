package com.lormeno.priory.conn;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.exposure.ExposureHelper;
import app.model.AdTemplate;

import com.lormeno.priory.bean.AdImage;
import com.lormeno.priory.download.DialogListener;
import com.lormeno.priory.param.AdParam;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.AdCardInfo;

/**
 * A loaded native ad: its texts, images and app details, the request's parameters, its bidding
 * notices, and the exposure and click reports (through ExposureHelper).
 */
public class NativeDataRef extends RewardDataRef {
    /**
     * Not final because destroy clears it. Every getter then answers as for an ad with no data.
     */
    private AdTemplate template;
    private final AdParam params;
    private final ExposureHelper exposureHelper;

    public NativeDataRef(Context context, AdTemplate template, AdParam params, DialogListener dialogListener) {
        // template must not be null here, since its cardInfo is read before anything else.
        super(context, template.cardInfo);
        this.template = template;
        this.params = params;
        this.exposureHelper = new ExposureHelper(context, template, params, dialogListener);
    }

    public AdCardInfo getAdData() {
        return template != null ? template.cardInfo : null;
    }

    public AdParam getParams() {
        return params;
    }

    public boolean onExposure(View view) {
        // After destroy, no exposure is reported and false comes back.
        return template != null && exposureHelper.onExposure(view);
    }

    public boolean onClick(View view, int pressType, float downX, float downY, float upX, float upY, int[] acc) {
        // Same rule as onExposure: false once destroyed.
        return template != null && exposureHelper.onClick(view, pressType, downX, downY, upX, upY, acc);
    }

    /**
     * Only the template is dropped. The exposure helper stays, but the template checks stop its
     * reports.
     */
    public void destroy() {
        template = null;
    }

    /**
     * Turns a null field into "", so the text getters never return null.
     */
    private String text(String value) {
        return value == null ? "" : value;
    }

    public String getTitle() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.title);
    }

    public String getDesc() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.desc);
    }

    public String getCtatext() {
        AdCardInfo info = getAdData();
        // An empty or missing call-to-action text falls back to a fixed label.
        return info == null || TextUtils.isEmpty(info.ctaText) ? "查看详情" : info.ctaText;
    }

    public String getAdSourceMark() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.adSourceMark);
    }

    public String getBrand() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.brand);
    }

    public String getContent() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.content);
    }

    /**
     * An image needs a non-empty "url". A missing width or height reads as 0.
     */
    private static AdImage image(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("url"))) {
            return null;
        }
        return new AdImage(json.optString("url"), json.optInt("width"), json.optInt("height"));
    }

    public AdImage getAdIcon() {
        AdCardInfo info = getAdData();
        if (info == null) {
            return null;
        }
        AdImage icon = image(info.iconInfo);
        // The iconInfo JSON wins. A bare iconUrl is used only without it, as an image sized 0 by
        // 0.
        return icon != null || TextUtils.isEmpty(info.iconUrl) ? icon : new AdImage(info.iconUrl, 0, 0);
    }

    /** The main image: the ad's image, else its first group image. */
    public AdImage getAdImg() {
        AdCardInfo info = getAdData();
        if (info == null) {
            return null;
        }
        // With no imageJson and only image2 set, for example, the main image is image2.
        AdImage img = image(info.imageJson);
        if (img != null) {
            return img;
        }
        List<AdImage> list = getAdImgList();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The group images image1 to image3 that are set. */
    public List<AdImage> getAdImgList() {
        List<AdImage> list = new ArrayList<>();
        AdCardInfo info = getAdData();
        if (info != null) {
            // Null or empty entries are skipped, so the list keeps the set ones in order, without
            // gaps.
            for (String url : new String[]{info.image1, info.image2, info.image3}) {
                if (!TextUtils.isEmpty(url)) {
                    list.add(new AdImage(url, 0, 0));
                }
            }
        }
        return list;
    }

    /**
     * "" when there is no image at all.
     */
    public String getImgUrl() {
        AdImage img = getAdImg();
        return img == null ? "" : img.getUrl();
    }

    public String getIconUrl() {
        AdImage icon = getAdIcon();
        return icon == null ? "" : icon.getUrl();
    }

    public String getAppName() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.appName);
    }

    public double getAppSize() {
        AdCardInfo info = getAdData();
        // 0 once destroyed or when the ad has no data.
        return info == null ? 0 : info.appSize;
    }

    public String getAppVer() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.versionName);
    }

    public String getDevelopName() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.developer);
    }

    public String getFunctionDescUrl() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.functionUrl);
    }

    public String getPermissionInfoUrl() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.permissionUrl);
    }

    public String getPrivacyUrl() {
        AdCardInfo info = getAdData();
        return info == null ? "" : text(info.privacyUrl);
    }
}
