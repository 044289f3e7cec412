// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeUnifiedADData): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.IBiddingLoss;
import com.qq.e.comm.pi.LADI;

import java.util.List;

public interface NativeUnifiedADData extends IBiddingLoss, LADI {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    List<String> getImgList();

    int getAdPatternType();

    boolean isAppAd();

    int getAppStatus();

    int getProgress();

    int getAppScore();

    double getAppPrice();

    long getDownloadCount();

    NativeUnifiedADAppMiitInfo getAppMiitInfo();

    boolean isValid();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews);

    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

    void setNativeAdEventListener(NativeADEventListener listener);

    void resume();

    void destroy();
}
