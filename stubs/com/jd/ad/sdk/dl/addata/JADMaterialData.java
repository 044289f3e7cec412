// Stand-in for the JD ad SDK (com.jd.ad.sdk.dl.addata.JADMaterialData): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.dl.addata;

import com.jd.ad.sdk.dl.model.JADCoupon;

import java.util.List;

public interface JADMaterialData {
    String getTitle();

    String getDescription();

    String getResource();

    List<String> getImageUrls();

    String getVideoUrl();

    int getVideoResolutionWidth();

    int getVideoResolutionHeight();

    int getMediaSpecSetType();

    int getEventInteractionType();

    JADCoupon getAdCoupon();
}
