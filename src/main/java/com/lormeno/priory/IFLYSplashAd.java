package com.lormeno.priory;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.NativeDataRef;
import com.lormeno.priory.conn.SplashDataRef;
import com.lormeno.priory.download.DownLoadDialogCallback;
import com.lormeno.priory.listener.IFLYBaseAdListener;
import com.lormeno.priory.listener.IFLYSplashListener;

import nativead.NativeAdLoader;

/**
 * A splash ad of the own ad library: loads one ad for the unit and shows its image in the given
 * container with a skip button that counts down ("count_down" seconds, 5 unless set); the listener
 * hears of the exposure, a click, the skip and the end of the time.
 */
public class IFLYSplashAd {
    private final Context context;
    private final IFLYSplashListener listener;
    private final NativeAdLoader loader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeDataRef dataRef;
    private int countDown = 5;
    private boolean finished;

    public IFLYSplashAd(Context context, String adUnitId, final IFLYSplashListener listener) {
        this.context = context;
        this.listener = listener;
        this.loader = new NativeAdLoader(context, adUnitId, new IFLYBaseAdListener<NativeDataRef>() {
            @Override
            public void onAdLoaded(NativeDataRef ad) {
                dataRef = ad;
                listener.onAdLoaded(new SplashDataRef(IFLYSplashAd.this.context, ad.getAdData()));
            }

            @Override
            public void onAdFailed(AdError error) {
                listener.onAdFailed(error);
            }

            @Override
            public boolean onShowDownloadDialog(DownloadDialogInfo info, DownLoadDialogCallback callback) {
                return listener.onShowDownloadDialog(info, callback);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onConfirm() {
                listener.onConfirm();
            }

            @Override
            public void onDownloading() {
                listener.onDownloading();
            }
        }, null);
    }

    public void setParameter(String key, Object val) {
        if ("count_down".equals(key) && val instanceof Integer) {
            countDown = (Integer) val;
        }
        loader.setParameter(key, val);
    }

    public void loadAd() {
        loader.load();
    }

    /** Shows the loaded ad in the container; without one, nothing is shown. */
    public void showAd(ViewGroup container) {
        if (dataRef == null || container == null) {
            return;
        }
        FrameLayout root = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(context).load(dataRef.getImgUrl()).into(image);
        final TextView skip = new TextView(context);
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x80000000);
        skip.setPadding(24, 8, 24, 8);
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(0, 48, 32, 0);
        root.addView(skip, skipParams);
        container.removeAllViews();
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        image.setOnClickListener(v -> {
            if (dataRef != null && dataRef.onClick(v, 1, 0, 0, 0, 0, new int[3])) {
                listener.onAdClick(false);
            }
        });
        skip.setOnClickListener(v -> {
            if (!finished) {
                finished = true;
                handler.removeCallbacksAndMessages(null);
                listener.onAdSkip();
            }
        });
        if (dataRef.onExposure(root)) {
            listener.onAdExposure();
        }
        tick(skip, countDown);
    }

    private void tick(final TextView skip, final int left) {
        if (finished) {
            return;
        }
        if (left <= 0) {
            finished = true;
            listener.onAdTimeOver();
            return;
        }
        skip.setText("跳过 " + left);
        handler.postDelayed(() -> tick(skip, left - 1), 1000);
    }

    public void destroy() {
        finished = true;
        handler.removeCallbacksAndMessages(null);
        if (dataRef != null) {
            dataRef.destroy();
            dataRef = null;
        }
    }
}
