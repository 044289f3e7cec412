/*
 * Connects a unified native ad SDK to the NativeAvdChild ad framework. applyNativeAd reads the
 * request map, stores the context and callback, and calls loadAd, whose listener saves the
 * returned ad data and its price. renderAd then builds the view tree from a layout template, fills
 * in the text, loads the image or video, and binds views and event listeners to the ad data.
 * showAd passes the built container to the callback, but only after a render has succeeded. Every
 * lifecycle event is reported through AvdCallBackImp.onHandle with a numeric code and a map that
 * carries "ad_id".
 */
package ad.iflyinterstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.IflyAdCallbacks;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvdChild;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.CommonData;
import com.lormeno.priory.IFLYNativeAdUnified;
import com.lormeno.priory.IFLYNativeAdUnifiedData;
import com.lormeno.priory.bean.AdImage;
import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.download.DownLoadDialogCallback;
import com.lormeno.priory.listener.IFLYNativeAdEventListener;
import com.lormeno.priory.listener.IFLYNativeAdMediaListener;
import com.lormeno.priory.listener.IFLYNativeAdUnifiedListener;
import com.lormeno.priory.view.IFLYMediaView;
import com.lormeno.priory.view.IFLYNativeAdContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework first calls applyNativeAd, then renderAd, then showAd, and finally destroy; each
 * step relies on fields set by the step before it.
 */
public class IflyNativeAvd extends NativeAvdChild {

  /**
   * Set only by onAdLoaded through setAdData; while it is null, renderAd reports an error and
   * returns.
   */
  public IFLYNativeAdUnifiedData adData;
  /**
   * Built by inflateAdView on each render; it is the view passed to the callback and the view
   * registered with the shake manager.
   */
  public IFLYNativeAdContainer adContainer;
  public String adId;
  /**
   * Obtained only when applyNativeAd receives a non-null map; renderAd uses it whenever the shake
   * range holds three or more entries.
   */
  public AdShakeManager shakeManager;
  /**
   * The four bottom views can be null when the template lacks those ids, so every use of them is
   * guarded.
   */
  public TextView bottomButton;
  public RelativeLayout bottomContent;
  public TextView bottomTitle;
  public TextView bottomDesc;
  /**
   * The fl_native frame inside the template, which holds the media view and the image view.
   */
  public ViewGroup container;
  /**
   * The load price times 100, cut to an int; set in onAdLoaded.
   */
  public int ecpm;

  public IflyNativeAvd(AvdsFactory factory) {
    super(factory);
    this.isSupportNewCallBack = true;
    this.supportPreRender = true;
    // Falls back to the application context from the factory when the inherited context is null;
    // adId is still null when this log line runs.
    if (this.context == null) {
      this.context = rootFactory.getApplictionContext();
    }
    AvdLogUtil.logd("IflyNativeAvd", "context: " + context + ", " + adId);
  }

  @Override
  public boolean isValidOfNative() {
    // Always reports the native ad as not valid, whatever state the instance is in.
    return false;
  }

  @Override
  public void applyNativeAd(Context context, AvdCallBack callback) {

  }

  @Override
  public void applyNativeAd(Context context, AvdCallBack callback, Map<String, Object> map) {
    AvdLogUtil.logd("IflyNativeAvd",
        "applyNativeAd " + callback + ",context=" + context);
    // A null context or callback ends the request with code -1, and no load starts.
    if (context == null || callback == null) {
      AvdLogUtil.loge("IflyNativeAvd", "context or callback is null");
      reportError(-1, "context or callback is null");
    } else {
      if (map != null) {
        // String.valueOf lets the "adId" entry be a number or a string; a missing entry keeps the
        // previous adId.
        Object id = map.get("adId");
        if (id != null) {
          this.adId = String.valueOf(id);
        }
        Object shakeRange = map.get("shake_range");
        if (shakeRange != null) {
          // "shake_range" must be an int[]; any other type throws ClassCastException here.
          this.mShakeRange = (int[]) shakeRange;
        }
        this.shakeManager = AdShakeManager.getInstance(context);
      }
      this.setContext(context);
      this.setCallback(callback);
      // Code 100 with ad_id goes out before the SDK request starts.
      if (callback instanceof AvdCallBackImp) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("ad_id", adId);
        ((AvdCallBackImp) callback).onHandle(100, requestMap);
      }
      AvdLogUtil
          .logd("IflyNativeAvd", "applyNativeAd: qyNativeId = " + adId + ", "
              + Arrays.toString(mShakeRange));
      loadAd();
    }
  }

  /**
   * These static accessors let the anonymous listeners below read and write fields through
   * IflyNativeAvd.this; each setter returns the value it was given.
   */
  public static IFLYNativeAdUnifiedData getAdData(IflyNativeAvd iflyNativeAvd) {
    return iflyNativeAvd.adData;
  }

  public static IFLYNativeAdUnifiedData setAdData(IflyNativeAvd iflyNativeAvd,
      IFLYNativeAdUnifiedData nativeAdData) {
    iflyNativeAvd.adData = nativeAdData;
    return nativeAdData;
  }

  public static String getAdId(IflyNativeAvd iflyNativeAvd) {
    return iflyNativeAvd.adId;
  }

  public static int getEcpm(IflyNativeAvd iflyNativeAvd) {
    return iflyNativeAvd.ecpm;
  }

  public static int setEcpm(IflyNativeAvd iflyNativeAvd, int ecpm) {
    iflyNativeAvd.ecpm = ecpm;
    return ecpm;
  }

  /**
   * Used as the shake callback: it sends a click to the ad container through ObtainData.
   */
  private void performContainerClick() {
    ObtainData.performClick(container);
  }

  /**
   * A null or empty message becomes "empty error info". Code 105 carries ad_id, ERROR_MSG and
   * ERROR_CODE, and is sent only when the callback is an AvdCallBackImp; in every other case the
   * error is only logged.
   */
  public void reportError(int code, String msg) {
    AvdLogUtil.logd("IflyNativeAvd", "onError: " + msg + ", " + code);
    if (TextUtils.isEmpty(msg)) {
      msg = "empty error info";
    }
    if (this.callback instanceof AvdCallBackImp) {
      Map<String, Object> errorMap = new HashMap<>();
      errorMap.put("ad_id", adId);
      errorMap.put("ERROR_MSG", msg);
      errorMap.put("ERROR_CODE", code);
      ((AvdCallBackImp) this.callback).onHandle(105, errorMap);
    }
  }

  @Override
  public void destroy() {
    AvdLogUtil.logd("IflyNativeAvd", "destroy:");
    // The container is unregistered from the shake manager before it is destroyed.
    if (shakeManager != null) {
      shakeManager.unRegister(adContainer);
    }
    if (null != this.adContainer) {
      adContainer.destroy();
    }
    if (null != adData) {
      adData.destroy();
    }
  }

  public void loadAd() {
    // Cleared so that showAd reports nothing until the new data has been rendered.
    mRenderSuccess = false;
    IFLYNativeAdUnified unifiedNativeAd = new IFLYNativeAdUnified(context, adId,
        new IFLYNativeAdUnifiedListener() {
          @Override
          public void onAdLoaded(IFLYNativeAdUnifiedData iflyNativeAdUnifiedData) {
            AvdLogUtil.logd("IflyNativeAvd", "onAdLoaded: " + iflyNativeAdUnifiedData);
            setAdData(IflyNativeAvd.this, iflyNativeAdUnifiedData);
            setLoadSuccessTime();
            if (callback instanceof AvdCallBackImp) {
              Map<String, Object> map = new HashMap<>();
              map.put("ad_id", getAdId(IflyNativeAvd.this));
              // Example: a price of 1.234 gives 123.4, which is cut to 123; a price of 0.004 gives
              // 0, and the "price" entry is then left out because only positive values are added.
              int ePCM = (int) (iflyNativeAdUnifiedData.getPrice() * 100);
              setEcpm(IflyNativeAvd.this, ePCM);
              AvdLogUtil.logd("IflyNativeAvd", "onNativeAdLoad: ecpm = " + getEcpm(IflyNativeAvd.this));
              if (getEcpm(IflyNativeAvd.this) > 0) {
                map.put("price", getEcpm(IflyNativeAvd.this));
              }
              ((AvdCallBackImp) callback).onHandle(101, map);
            }

            // Code 109 follows code 101 in the same load callback, and both carry ad_id.
            if (callback instanceof AvdCallBackImp) {
              Map<String, Object> preloadMap = new HashMap<>();
              preloadMap.put("ad_id", getAdId(IflyNativeAvd.this));
              ((AvdCallBackImp) callback).onHandle(109, preloadMap);
            }
          }

          @Override
          public void onAdFailed(AdError adError) {
            // SDK load failures pass their code and message on through reportError.
            reportError(adError.getErrorCode(), adError.getMessage());
          }

          @Override
          public void onConfirm() {
            AvdLogUtil.logd("IflyNativeAvd", "onConfirm: ");
          }

          @Override
          public void onCancel() {
            AvdLogUtil.logd("IflyNativeAvd", "onCancel: ");
          }

          @Override
          public void onDownloading() {
            AvdLogUtil.logd("IflyNativeAvd", "onDownloading: ");
          }

          @Override
          public boolean onShowDownloadDialog(DownloadDialogInfo downloadDialogInfo,
              DownLoadDialogCallback downLoadDialogCallback) {
            // Returns false for every download dialog request; the confirm, cancel and downloading
            // hooks above only write to the log.
            return false;
          }
        });
    // All parameters are set before loadData; the bid floor is fixed at 0.01 and the oaid comes
    // from CommonData.
    unifiedNativeAd.setParameter("oaid", CommonData.getOaid());
    unifiedNativeAd.setParameter("settle_type", 1);
    unifiedNativeAd.setParameter("bid_floor", 0.01d);
    unifiedNativeAd.loadData();
  }

  public final void inflateAdView() {
    IFLYNativeAdContainer rootContainer = new IFLYNativeAdContainer(this.context);
    // When inflate is given a root, it attaches the layout to that root and returns the root, so
    // the cast yields rootContainer.
    adContainer = (IFLYNativeAdContainer) LayoutInflater.from(this.context)
        .inflate(ObtainData.idOfLayout("bd_nativead_templet", this.context), rootContainer);
    container = (ViewGroup) adContainer.findViewById(ObtainData.idOfId("fl_native", this.context));
    // Clears the template's own children of fl_native, so the only children left are the media
    // view and image view added by renderAd.
    container.removeAllViews();

    bottomButton = adContainer.findViewById(ObtainData.idOfId("adv_but_bottom", this.context));
    bottomContent = adContainer
        .findViewById(ObtainData.idOfId("rl_bottom_content", this.context));
    bottomTitle = adContainer.findViewById(ObtainData.idOfId("adv_title_bottom", this.context));
    bottomDesc = adContainer.findViewById(ObtainData.idOfId("adv_dec_bottom", this.context));

    // The ad_but label is optional in the template.
    TextView button = (TextView) adContainer.findViewById(ObtainData.idOfId("ad_but", this.context));
    if (button != null) {
      // 设置 广告标志
      button.setText("讯飞广告");
    }
  }

  @Override
  public void renderAd(Activity activity) {
    AvdLogUtil.logd("IflyNativeAvd", "renderAd: " + adData);
    if (adData == null) {
      reportError(-1, "ads is null");
      return;
    }
    inflateAdView();
    ad_body = adData.getDesc();
    ad_title = adData.getTitle();
    // The ad counts as an app ad when it has a developer name. Example: an empty developer name
    // makes isApp false, so no privacy info is rendered and the button key is "ad_click_see".
    isApp = !TextUtils.isEmpty(adData.getDevelopName());

    if (isApp) {
      //PrivacyInfo
      PrivacyInfo privacyInfo = new PrivacyInfo();
      privacyInfo.setAppName(adData.getAppName());
      privacyInfo.setVersion(adData.getAppVer());
      privacyInfo.setPrivacy(adData.getPrivacyUrl());
      privacyInfo.setDeveloper(adData.getDevelopName());
      privacyInfo.setPermission(adData.getPermissionInfoUrl());
      privacyInfo.setFunction(adData.getFunctionDescUrl());
      renderPrivacyInfo(adContainer, privacyInfo);
    }
    int visibility = View.VISIBLE;
    if (bottomContent != null) {
      bottomContent.setVisibility(visibility);
    }
    if (bottomTitle != null) {
      bottomTitle.setText(ad_title);
    }
    if (bottomDesc != null) {
      bottomDesc.setText(ad_body);
    }
    if (bottomButton != null) {
      String key = isApp ? "ad_click_download" : "ad_click_see";
      int idString = ObtainData.idOfString(key, this.context);
      bottomButton.setText(idString);
    }

    int type = adData.getAdPatternType();
    AvdLogUtil
        .logd("IflyNativeAvd",
            "onFeedAdLoad: ad_title = " + ad_title + ", desc=" + ad_body + ", " + adData
                .getContent() + ", " + type + ", " + adData.getPictureHeight() + ", "
                + adData.getPictureWidth());
    // views handed to bindAdToView
    List<View> views = new ArrayList<>();
    if (bottomContent != null) {
      views.add(bottomContent);
    }
    views.add(adContainer);
    // btnViews is only written to the log; it is never passed to bindAdToView.
    List<View> btnViews = new ArrayList<>();
    if (bottomButton != null) {
      btnViews.add(bottomButton);
    }
    ImageView imageView = new ImageView(this.context);
    // A final alias so the image load and video callbacks can reach the view.
    final ImageView finalImageView = imageView;
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    String imgUrl = adData.getImgUrl();
    if (TextUtils.isEmpty(imgUrl)) {
      // When the main image URL is empty, the first entry of the image list is used instead.
      imgUrl = adData.getAdImgList().get(0).getUrl();
    }
    AvdLogUtil.logd("IflyNativeAvd", "renderAd: " + imgUrl + ", " + adData.isValid());
    // Example: a 720x1280 picture counts as portrait, so it gets a blurred background and
    // FIT_CENTER scaling; a square picture falls to the FIT_XY branch.
    boolean isPortrait = adData.getPictureHeight() > adData.getPictureWidth();
    if (isPortrait) {
      GlideReflectingUtil.loadAsBlurBackground(this.context, imgUrl, container);
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    } else {
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    // The image loads asynchronously and the bitmap is set on completion; a failed load is only
    // logged, and the image view stays empty.
    GlideReflectingUtil.setImageDrawable(this.context, imgUrl, imageView,
        new ImageLoadingListener() {
          @Override
          public void onLoadingComplete(Bitmap bitmap1) {
            AvdLogUtil.logd("IflyNativeAvd", "onLoadingComplete: ");
            finalImageView.setImageBitmap(bitmap1);
          }

          @Override
          public void onLoadingFailed() {
            AvdLogUtil.logd("IflyNativeAvd", "onLoadingFailed: ");
          }
        });
    views.add(imageView);

    // pattern type 4: video ad
    if (type == 4) {
      // The media view is added before the image view, so the image is drawn on top of it until
      // onVideoLoaded hides the image.
      IFLYMediaView mediaView = new IFLYMediaView(this.context);
      container.addView(mediaView, lp);
      adData.bindMediaView(mediaView, new IFLYNativeAdMediaListener() {
        @Override
        public void onVideoInit() {
          AvdLogUtil.logd("IflyNativeAvd", "onVideoInit: ");
        }

        @Override
        public void onVideoLoading() {

        }

        @Override
        public void onVideoReady() {
          AvdLogUtil.logd("IflyNativeAvd", "onVideoReady: ");
        }

        @Override
        public void onVideoLoaded(int i) {
          AvdLogUtil.logd("IflyNativeAvd", "onVideoLoaded: " + i);
          finalImageView.setVisibility(View.GONE);
        }

        @Override
        public void onVideoStart() {
          AvdLogUtil.logd("IflyNativeAvd", "onVideoStart: ");
          // Playback is muted every time the video starts.
          getAdData(IflyNativeAvd.this).setVideoMute(true);
        }

        @Override
        public void onVideoPause() {
          AvdLogUtil.logd("IflyNativeAvd", "onVideoPause: ");
        }

        @Override
        public void onVideoResume() {
          AvdLogUtil.logd("IflyNativeAvd", "onVideoResume: ");
        }

        @Override
        public void onVideoCompleted() {
          AvdLogUtil.logd("IflyNativeAvd", "onVideoCompleted: ");
        }

        @Override
        public void onVideoStop() {
          AvdLogUtil.logd("IflyNativeAvd", "onVideoStop: ");
        }

        @Override
        public void onVideoError(AdError adError) {
          AvdLogUtil.logd("IflyNativeAvd", "onVideoError: " + adError.getMessage());
        }

        @Override
        public void onVideoClicked() {
          AvdLogUtil.logd("IflyNativeAvd", "onVideoClicked: ");
        }
      });
      // Playback starts only after the media listener has been bound.
      adData.startVideo();
    }
    container.addView(imageView, lp);

    // Shake-to-click needs at least three range values; a shorter array skips registration.
    if (this.mShakeRange != null && this.mShakeRange.length >= 3) {
      this.shakeManager
          .register(this.mShakeRange, this.adContainer, () -> performContainerClick());
    }
    // Exposure state is reset before the fresh container is bound to the ad data.
    adContainer.resetExposure();
    AvdLogUtil.logd("IflyNativeAvd",
        "renderAd: mNativeAdContainer=" + adContainer + ", views=" + views
            + ", btnViews=" + btnViews);
    adData.bindAdToView(context, adContainer, null, views, null);
    // Exposure sends code 107; both click overloads send code 103 with ad_id.
    adData.setNativeAdEventListener(new IFLYNativeAdEventListener() {
      @Override
      public void onADExposed() {
        AvdLogUtil.logd("IflyNativeAvd", "onADExposed: ");
        if (callback instanceof AvdCallBackImp) {
          Map<String, Object> map = new HashMap<>();
          map.put("ad_id", getAdId(IflyNativeAvd.this));
          ((AvdCallBackImp) callback)
              .onHandle(107, map);
        }
      }

      @Override
      public void onADStatusChanged() {
        AvdLogUtil.logd("IflyNativeAvd", "onADStatusChanged: ");
      }

      @Override
      public void onADClicked(View view) {
        AvdLogUtil.logd("IflyNativeAvd", "onADClicked: " + view);
        if (callback instanceof AvdCallBackImp) {
          Map<String, Object> map = new HashMap<>();
          map.put("ad_id", getAdId(IflyNativeAvd.this));
          ((AvdCallBackImp) callback)
              .onHandle(103, map);
        }
      }

      @Override
      public void onADClicked() {
        AvdLogUtil.logd("IflyNativeAvd", "onAdClicked: ");
        if (callback instanceof AvdCallBackImp) {
          Map<String, Object> map = new HashMap<>();
          map.put("ad_id", getAdId(IflyNativeAvd.this));
          ((AvdCallBackImp) callback)
              .onHandle(103, map);
        }
      }

      @Override
      public void onADError(AdError adError) {
        reportError(adError.getErrorCode(), adError.getMessage());
      }

      @Override
      public void onADClosed() {
        // this here is the anonymous listener, not the IflyNativeAvd instance, and it is what gets
        // passed on to IflyAdCallbacks.
        IflyAdCallbacks.onADClosed(this);
      }

      @Override
      public void onADRenderFail(AdError adError) {
        IflyAdCallbacks.onADRenderFail(this, adError);
      }
    });
    // Reached only after a full render; the early return for null data leaves the flag false.
    mRenderSuccess = true;
  }

  @Override
  public void setPlaceId(int i) {

  }

  @Override
  public void showAd() {
    AvdLogUtil.logd("IflyNativeAvd", "showAd: mRenderSuccess=" + mRenderSuccess);
    if (mRenderSuccess) {
      if (this.callback instanceof AvdCallBackImp) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_view", adContainer);
        map.put("ad_id", this.adId);
        map.put("ad_title", this.ad_title);
        ((AvdCallBackImp) this.callback)
            .onHandle(102, map);
      }
    }
  }

  @Override
  public void onResume() {
    AvdLogUtil.logd("IflyNativeAvd", "onResume: ");
  }

  @Override
  public void onPause() {
    AvdLogUtil.logd("IflyNativeAvd", "onPause: ");
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void sendLossNotification(int price, int reason, String adnId) {
    AvdLogUtil.logd("IflyNativeAvd",
        "sendLossNotification: price = " + price + ", reason = " + reason
            + ", adnId = " + adnId + ", mVNativeAd = " + adData);

  }

  @Override
  public void registerForViewInteraction(View view, List<View> list) {

  }

  @Override
  public void unRegisterForViewInteraction(View view, List<View> list) {

  }
}
