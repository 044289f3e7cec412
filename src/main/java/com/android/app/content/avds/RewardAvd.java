/*
 * Base class for rewarded ads. The constructor binds a root factory and copies its base data, and
 * setters store the context and callbacks. The load and show hooks do nothing here and are left
 * for subclasses to override. Loading either reports to a single AvdRewardCallBack or runs as a
 * parallel request whose result goes to parallelCallBack.
 */
package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public abstract class RewardAvd extends BaseAvd {
  /**
   * Built from the runtime class, so each subclass logs under its own simple name.
   */
  public final String TAG = getClass().getSimpleName();
  protected Context context;
  protected AvdCallBack callback;
  public AvdsFactory rootFactory;
  protected AvdParallelCallBack parallelCallBack;
  /** 本次广告是否已发放奖励 */
  protected boolean isAdRewardValid;
  public RewardAvd(AvdsFactory avdsFactory) {
    setRootFactory(avdsFactory);
  }

  public void applyReward(Activity activity, AvdRewardCallBack avdRewardCallBack) {
  }

  public void applyReward(Activity activity, Prams prams, AvdRewardCallBack avdRewardCallBack) {
  }

  /**
   * 加载激励广告；params 里有 "pos"（广告位）时只预加载，之后由 {@link #showReward()} 展示
   */
  public void applyReward(Activity activity, AvdRewardCallBack avdRewardCallBack, Map<String, Object> params) {
  }

  /**
   * 展示已加载的激励广告（还没加载完时，加载完再展示）
   */
  public void showReward() {
  }

  /**
   * 并行请求：加载结果通过 parallelCallBack 返回
   */
  public void applyReward(Context context, AvdParallelCallBack callBack, Map<String, Object> params) {
    // Storing the callback here means this overload and setCallback(AvdParallelCallBack) share the
    // same field.
    this.parallelCallBack = callBack;
  }

  /**
   * 展示已加载的广告，没有可展示的广告时返回 false
   */
  public boolean showAd(Activity activity) {
    // Base default: nothing has been loaded, so nothing is shown.
    return false;
  }

  /**
   * 已加载的广告是否还能展示
   */
  public boolean isValid() {
    // Base default: with no loaded ad there is nothing that could still be shown.
    return false;
  }

  /**
   * Holds an ad position id as a string. Both setters return this, so calls can be chained.
   */
  public static class Prams {

    private String positionId;

    public Prams() {}

    public Prams(String positionId) {
      this.positionId = positionId;
    }

    public String getPositionId() {
      return this.positionId;
    }

    public Prams setPositionId(int positionId) {
      // The int overload converts to text, e.g. 42 is stored as "42".
      this.positionId = positionId + "";
      return this;
    }

    public Prams setPositionId(String positionId) {
      this.positionId = positionId;
      return this;
    }
  }

  public void setCallback(AvdCallBack callback) {
    this.callback = callback;
  }

  public void setCallback(AvdParallelCallBack callback) {
    this.parallelCallBack = callback;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setRootFactory(AvdsFactory rootFactory) {
    this.rootFactory = rootFactory;
    // This also runs from the constructor, so every instance starts with the factory's base data;
    // calling it later copies again from the new factory.
    cloneBaseData(rootFactory);
  }
}
