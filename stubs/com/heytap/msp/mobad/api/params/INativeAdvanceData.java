// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api.params.INativeAdvanceData): the vendor's SDK is not to be had; only the members this app calls.
package com.heytap.msp.mobad.api.params;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.ad.IBidding;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;

import java.util.List;
import java.util.Map;

public interface INativeAdvanceData extends IBidding {
    String getTitle();

    String getDesc();

    String getClickBnText();

    int getCreativeType();

    String getExtra();

    int getECPM();

    boolean isAdValid();

    boolean canIUse(String feature);

    List<INativeAdFile> getIconFiles();

    List<INativeAdFile> getImgFiles();

    INativeAdFile getLogoFile();

    INativeAdvanceComplianceInfo getComplianceInfo();

    void setInteractListener(INativeAdvanceInteractListener listener);

    void bindToView(Context context, NativeAdvanceContainer container, Map<String, Object> params, List<View> clickViews, List<View> downloadViews);

    void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener);

    void bindToComplianceView(Context context, List<View> privacyViews, INativeComplianceListener privacyListener,
                              List<View> permissionViews, INativeComplianceListener permissionListener,
                              List<View> functionViews, INativeComplianceListener functionListener);

    void release();
}
