package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mibelor.dualaid.R;

/**
 * 横幅里非广告的一页（如使用指南）：图片、标题、底部按钮和角标
 */
public class BannerViewHolder {
    public final View rootView;
    public final ImageView imageView;
    public final View badgeView;

    public BannerViewHolder(Context context) {
        // Inflated without a parent, so the root's layout params come from the container it is
        // added to later.
        rootView = LayoutInflater.from(context).inflate(R.layout.banner_view_holder, null);
        imageView = rootView.findViewById(R.id.banner_image);
        badgeView = rootView.findViewById(R.id.banner_badge);
    }
}
