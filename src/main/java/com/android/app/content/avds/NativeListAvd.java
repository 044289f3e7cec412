/*
 * Base class for native ads that come back as a list. A subclass loads the list through
 * applyNativeAd(Context, AvdListCallBack). The caller then picks one element with setIndex, and
 * the element is prepared with initElement and registered for view interaction. The no-argument
 * applyNativeAd reads the context and callback fields, so both should be set before it is called.
 * On load error, loading passes to the type-3 ad from the next factory in the chain.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.List;

public abstract class NativeListAvd extends NativeAvd {
  /**
   * -1 means no element has been chosen yet.
   */
  protected int index = -1;
  protected AvdListCallBack callback;
  protected int count;
  public int ad_type = -1;
  public String apkName;

  public NativeListAvd(AvdsFactory avdsFactory) {
    super(avdsFactory);
  }

  @Override
  public void applyNativeAd() {
    if (context == null) {
      Log.v(TAG, "Error:context don't have value");
    } else if (callback == null) {
      Log.v(TAG, "adListener don't have value");
    }
    // Both checks above only log, so this call is made even when context or callback is null.
    applyNativeAd(context, callback);
  }

  /**
   * The single-ad callback overload does nothing here; list ads load only through the
   * AvdListCallBack overload.
   */
  @Override
  public void applyNativeAd(Context context, AvdCallBack callBack) {
  }

  public abstract void applyNativeAd(Context context, AvdListCallBack callBack);

  public abstract void initElement(int index);

  public abstract void registerForViewInteraction(View view, List<View> list, int type);

  public abstract void unRegisterForViewInteraction(View view, List<View> list, int type);

  @Override
  public void defaultErrorHandle(AvdCallBack callback, Context context) {
    if (rootFactory != null && rootFactory.getNextFactory() != null) {
      // The type-3 ad from the next factory is cast to NativeListAvd. A null result ends the
      // fallback without any call or log.
      NativeListAvd ad = (NativeListAvd) rootFactory.getNextFactory().getAD(3);
      if (ad != null) {
        ad.applyNativeAd(context, callback);
      }
    }
  }

  public int getCount() {
    return this.count;
  }

  public int getIndex() {
    return index;
  }

  public void remove(int position) {
  }

  public void setCallback(AvdListCallBack callback) {
    this.callback = callback;
  }

  public void setIndex(int index) {
    // An index at or past count is logged but still stored; with count 5, setIndex(5) logs the
    // error and index becomes 5.
    if (this.count <= index) {
      Log.e(TAG, "index must less than count!!");
    }
    this.index = index;
  }
}
