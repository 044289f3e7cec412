package com.lormeno.priory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.common.AdLogger;
import app.common.AdCache;
import common.ManifestChecker;
import common.S2sTokenManager;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.listener.IFLYBannerAdListener;
import com.lormeno.priory.param.AdParam;

import model.AdResponse;

import request.AdRequester;
import request.RequestCallback;

/**
 * Banner 广告加载器。
 */
public class IFLYBannerAdLoader {

    /** 执行上下文。 */
    public final Context context;
    /** 当前加载器持有的请求参数。 */
    public final AdParam adParam;
    /** Banner 广告加载监听器。 */
    public IFLYBannerAdListener adListener;
    /** 主线程回调 Handler。 */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** 标记当前是否来自 S2S 请求。 */
    public boolean isS2s;
    /** S2S token，仅 S2S 请求场景生效。 */
    public String s2sToken;
    /** 标记当前是否正在执行加载流程。 */
    public boolean isLoading;
    /** 标记当前加载器是否已经销毁。 */
    public boolean isDestroyed;

    /**
     * 创建 Banner 广告加载器。
     *
     * @param context 执行上下文。
     * @param adUnitId 广告位 id。
     * @param adListener Banner 广告加载监听器。
     */
    public IFLYBannerAdLoader(Context context, String adUnitId, IFLYBannerAdListener adListener) {
        // The request parameters are built here from the ad unit id, so adParam is never null for
        // the life of the loader.
        this.context = context;
        this.adParam = new AdParam(adUnitId);
        this.adListener = adListener;
    }

    /**
     * 使用 S2S token 发起广告请求。
     *
     * @param token S2S token。
     */
    public synchronized void loadAd(String token) {
        // The debug switch is re-read on every load, so a "debug_mode" set through setParameter
        // after construction still takes effect here.
        AdLogger.setDebug(adParam.getBooleanParam("debug_mode")); // 根据当前请求参数刷新日志调试开关
        AdLogger.debug("IFLY_AD_SDK", "banner s2s loadAd start, adUnitId=" + adParam.getAdUnitId()); // 打印 S2S 请求入口日志
        // This guard runs before any validation, so a destroyed or busy loader returns silently
        // and never posts a failure.
        if (isDestroyed || isLoading) { // 已销毁或正在加载时拒绝重复请求
            AdLogger.debug("IFLY_AD_SDK", "banner s2s loadAd ignored, destroyed=" + isDestroyed + ", loading=" + isLoading); // 打印当前状态并直接返回
            return;
        }

        // A missing context and an empty ad unit id both report the same code, 71010.
        if (context == null || TextUtils.isEmpty(adParam.getAdUnitId())) { // 广告参数不完整时直接回调失败
            postAdFailed(new AdError(71010)); // 返回广告参数错误
            return;
        }

        // An empty token reuses 71010, so callers cannot tell it apart from a missing ad unit id.
        if (TextUtils.isEmpty(token)) { // S2S 场景必须传入 token
            postAdFailed(new AdError(71010)); // 返回广告参数错误
            return;
        }

        if (!ManifestChecker.hasRequiredPermissions(context)) { // 未配置必要 Manifest 权限时拒绝请求
            postAdFailed(new AdError(71004));
            return;
        }

        // The token is checked before any loading state is set, so a rejected token leaves the
        // loader free to retry at once.
        if (!S2sTokenManager.isTokenValid(token)) { // token 校验失败时回调失败
            postAdFailed(new AdError(70404));
            return;
        }

        // isS2s and s2sToken must be set before the request, because the response callback reads
        // them through updateCacheState.
        isS2s = true; // 标记当前请求链路为 S2S
        s2sToken = token; // 保存本轮请求对应的 S2S token
        isLoading = true; // 标记当前已经进入加载状态
        try {
            AdRequester.requestWithToken(context, adParam, token, requestListener);
        } catch (AdError e) { // 参数或环境错误直接回调原始错误码
            isLoading = false; // 请求未发出成功时清除加载状态
            // Resetting the token here lets the same token be used again for a retry.
            S2sTokenManager.resetToken(token); // 请求异常时刷新 token 使用状态
            postAdFailed(e); // 回调失败结果
        } catch (Throwable t) { // 兜底异常按请求失败处理
            isLoading = false; // 请求未发出成功时清除加载状态
            S2sTokenManager.resetToken(token); // 请求异常时刷新 token 使用状态
            AdLogger.error("IFLY_AD_SDK", "banner s2s request:" + t.getMessage()); // 打印 S2S 请求异常日志
            postAdFailed(new AdError(71003)); // 返回请求错误
        }
    }

    /**
     * 发起 banner 广告请求。
     */
    public synchronized void loadAd() {
        AdLogger.setDebug(adParam.getBooleanParam("debug_mode")); // 根据当前请求参数刷新日志调试开关
        AdLogger.debug("IFLY_AD_SDK", "banner loadAd start, adUnitId=" + adParam.getAdUnitId()); // 打印请求开始
        if (isDestroyed || isLoading) { // 已销毁或正在加载时拒绝重复请求
            AdLogger.debug("IFLY_AD_SDK", "banner loadAd ignored, destroyed=" + isDestroyed + ", loading=" + isLoading); // 打印当前状态
            return;
        }

        if (context == null || TextUtils.isEmpty(adParam.getAdUnitId())) { // 广告参数不完整时直接回调失败
            AdLogger.debug("IFLY_AD_SDK", "banner loadAd failed, context or adUnitId is invalid"); // 打印参数错误
            postAdFailed(new AdError(71010)); // 返回广告参数错误
            return;
        }

        if (!ManifestChecker.hasRequiredPermissions(context)) { // 未配置必要 Manifest 权限时拒绝请求
            AdLogger.debug("IFLY_AD_SDK", "banner loadAd failed, manifest permission not set"); // 打印权限配置错误
            postAdFailed(new AdError(71004)); // 返回权限配置错误
            return;
        }

        // isS2s is cleared so that callbacks for this load do not mark or reset the token from an
        // earlier S2S load.
        isS2s = false; // 非 S2S 请求链路，无需更新 S2S token 状态
        isLoading = true; // 标记当前已经进入加载状态
        try {
            AdRequester.request(context, adParam, requestListener);
        } catch (AdError e) { // 参数或环境错误直接回调原始错误码
            isLoading = false; // 请求未发出成功时清除加载状态
            postAdFailed(e); // 回调失败结果
        } catch (Throwable t) { // 兜底异常按请求失败处理
            isLoading = false; // 请求未发出成功时清除加载状态
            AdLogger.error("IFLY_AD_SDK", "banner request:" + t.getMessage()); // 打印请求异常日志
            postAdFailed(new AdError(71003)); // 返回请求错误
        }
    }

    /**
     * 设置广告扩展参数。
     *
     * @param key 参数键。
     * @param value 参数值。
     */
    public void setParameter(String key, Object value) {
        // adParam is final and set in the constructor, so this branch always runs.
        if (adParam != null) { // 只有参数对象已经创建时才保存扩展参数
            adParam.setParameter(key, value);
            // A non-Boolean "debug_mode" is still stored, but it only reaches the logger when the
            // next loadAd reads it.
            if ("debug_mode".equals(key) && value instanceof Boolean) { // debug_mode 需要同步到日志开关
                AdLogger.setDebug((Boolean) value);
            }
        }
    }

    /**
     * 销毁 Banner 广告加载器。
     */
    public synchronized void destroy() {
        AdLogger.debug("IFLY_AD_SDK", "banner loader destroy"); // 打印加载器销毁日志
        // Runnables that are already queued check isDestroyed, so callbacks posted before destroy
        // are dropped.
        isDestroyed = true; // 标记广告加载器已销毁
        isLoading = false; // 销毁后不允许继续保持加载状态
        adListener = null; // 清理加载监听器引用，避免回调持有外部对象
    }

    /**
     * This callback may run on the requester's thread; every outcome reaches the listener through
     * the main-thread Handler.
     */
    public final RequestCallback requestListener = new RequestCallback() {
        @Override
        public void onSuccess(byte[] response) {
            try {
                AdLogger.debug("IFLY_AD_SDK", "banner request result received"); // 打印请求结果接收日志
                AdResponse adResponse = new AdResponse(context); // 创建广告响应对象用于解析请求结果
                adResponse.parse(response, false);
                AdError validateError = validateResponse(adResponse); // 校验请求结果是否能创建 banner 对象
                if (validateError != null) { // 响应无广告或不支持时按失败处理
                    updateCacheState(false); // 无可用广告时刷新 S2S token 使用状态
                    finishWithError(validateError); // 回调广告失败
                    return; // 不继续创建无效广告对象
                }
                // The token is marked used before the ad object is built. If building it throws,
                // the catch blocks reset the token again.
                updateCacheState(true); // 成功获取广告后标记 S2S token 已使用
                // S2S responses are never written to the ad cache.
                if (!isS2s) { // 仅标准请求写入广告缓存
                    saveCache(adResponse); // 保存广告缓存
                }
                AdLogger.debug("IFLY_AD_SDK", "banner loaded, imageUrl=" + adResponse.adInfo.imageJson.optString("url")); // 打印广告加载完成日志
                postAdLoaded(new IFLYBannerTemplateAd(context, adResponse, adParam)); // 返回 banner 广告对象
            } catch (AdError e) { // 广告解析错误直接回调原始错误
                updateCacheState(false); // 解析失败视为当前广告不可用，刷新 S2S token 使用状态
                finishWithError(e); // 回调广告失败
            } catch (Throwable t) { // 其他异常作为 banner 解析错误上抛
                updateCacheState(false); // 解析异常视为当前广告不可用，刷新 S2S token 使用状态
                AdLogger.error("IFLY_AD_SDK", "banner parse:" + t.getMessage()); // 打印广告解析异常日志
                finishWithError(new AdError(70500)); // 回调广告失败
            }
        }

        @Override
        public void onError(int errCode) {
            AdLogger.debug("IFLY_AD_SDK", "banner request error, code=" + errCode); // 打印请求错误码
            updateCacheState(false); // 请求失败时刷新 S2S token 使用状态
            finishWithError(new AdError(errCode)); // 回调广告请求失败
        }
    };

    /**
     * 校验广告响应是否可用。
     *
     * @param response 广告响应对象。
     * @return 广告可用时返回 null，失败时返回对应错误。
     */
    public final AdError validateResponse(AdResponse response) {
        // The checks run in order: response present, server code 70200, image URL present, not a
        // GIF.
        if (response == null) { // 缺少响应对象时无法校验广告结果
            AdLogger.debug("IFLY_AD_SDK", "banner response invalid, response is null"); // 打印响应为空日志
            return new AdError(70500); // 返回 banner 解析错误
        }

        if (response.code != 70200) { // 服务端没有返回可用广告时不创建广告对象
            AdLogger.debug("IFLY_AD_SDK", "banner response failed, code=" + response.code); // 打印响应失败日志
            return new AdError(response.code); // 返回响应中的原始错误码
        }

        // optString returns an empty string for a missing key, so an absent "url" counts as empty.
        if (response.adInfo == null || response.adInfo.imageJson == null || TextUtils.isEmpty(response.adInfo.imageJson.optString("url"))) { // banner 必须有图片地址
            AdLogger.debug("IFLY_AD_SDK", "banner response invalid, image url is empty"); // 打印图片地址缺失日志
            return new AdError(71011, "banner image url is empty"); // 返回图片地址为空错误
        }

        String imageUrl = response.adInfo.imageJson.optString("url"); // 当前 banner 图片资源地址
        if (isGifUrl(imageUrl)) { // 当前 banner 不支持 GIF 图片
            AdLogger.debug("IFLY_AD_SDK", "banner response invalid, gif is not supported"); // 打印 GIF 不支持日志
            return new AdError(71007, "gif banner is not supported"); // 返回 GIF 不支持错误
        }
        return null; // 响应可用于创建 banner 广告对象
    }

    /**
     * 回调广告加载失败。
     *
     * @param error 广告错误信息。
     */
    public final void finishWithError(AdError error) {
        isLoading = false; // 请求链路结束后清除加载中状态
        AdLogger.debug("IFLY_AD_SDK", "banner finish failed, code=" + error.getErrorCode() + ", desc=" + error.getErrorDescription()); // 打印最终失败错误
        postAdFailed(error); // 切回主线程回调广告失败
    }

    /**
     * 切回主线程回调广告加载失败。
     *
     * @param error 广告错误信息。
     */
    public final void postAdFailed(final AdError error) {
        // This does not touch isLoading; callers that end a load clear it themselves, as
        // finishWithError does.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed || adListener == null) { // 加载器销毁后不再回调外部
                    return;
                }
                try {
                    adListener.onAdFailed(error); // 主线程回调广告加载失败
                } catch (Throwable t) { // 外部回调抛错不影响 SDK 内部状态
                    AdLogger.error("IFLY_AD_SDK", "banner ad failed callback error: " + t.getMessage()); // 打印广告失败回调异常
                }
            }
        });
    }

    /**
     * 切回主线程回调广告加载成功。
     *
     * @param ad Banner 广告对象。
     */
    public final void postAdLoaded(final IFLYBannerTemplateAd ad) {
        // isLoading is cleared before posting, so calling loadAd from inside onAdLoaded is
        // accepted.
        isLoading = false; // 请求成功到达回调前先清除加载中状态
        AdLogger.debug("IFLY_AD_SDK", "banner notify onAdLoaded"); // 打印切回主线程回调加载成功
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed || adListener == null) { // 加载器销毁后不再回调外部
                    return;
                }
                try {
                    adListener.onAdLoaded(ad); // 主线程回调广告加载成功
                } catch (Throwable t) { // 外部回调抛错不影响 SDK 内部状态
                    AdLogger.error("IFLY_AD_SDK", "banner ad ready callback error: " + t.getMessage()); // 打印广告加载回调异常
                }
            }
        });
    }

    /**
     * 将广告处理结果回写到 S2S token 状态中。
     *
     * @param success 广告处理是否成功。
     */
    public final void updateCacheState(boolean success) {
        if (!isS2s) { // 非 S2S 请求不需要维护 token 使用状态
            return;
        }
        if (success) { // 广告处理成功后标记 token 已使用
            S2sTokenManager.markTokenUsed(s2sToken);
        } else { // 广告处理失败后刷新 token 可重试状态
            S2sTokenManager.resetToken(s2sToken);
        }
    }

    /**
     * 保存 Banner 广告缓存。
     *
     * @param response 广告响应对象。
     */
    public final void saveCache(AdResponse response) {
        if (response == null || response.adInfo == null) { // 广告素材为空时没有可缓存内容
            return;
        }
        try {
            int hour = response.adInfo.preloadTime; // 广告素材中的缓存有效期，单位小时
            // For example, 3 hours gives 10800000 ms. A zero or negative value falls back to
            // 7200000 ms, which is 2 hours.
            int preloadTime = hour * 3600 * 1000; // 缓存有效期转换为毫秒
            if (preloadTime <= 0) { // 服务端未返回有效期时使用默认 2 小时
                preloadTime = 7200000;
            }
            AdCache.getInstance(context).saveAd(adParam.getAdUnitId(), response.getContent(), response.requestId, preloadTime, false);
            AdLogger.debug("IFLY_AD_SDK", "banner cache saved, preloadTime=" + hour + ", validTime=" + preloadTime); // 打印 banner 缓存保存结果
        } catch (Throwable t) { // 缓存保存失败不影响当前广告展示
            AdLogger.debug("IFLY_AD_SDK", "banner cache save error:" + t.getMessage()); // 打印缓存保存异常
        }
    }

    public final boolean isGifUrl(String imageUrl) {
        // "A.GIF?x=1" and "b.gif" both match, but ".gif" in the middle of a path without "?" after
        // it does not.
        String lowerUrl = imageUrl.toLowerCase(); // 忽略大小写识别 GIF 后缀
        return lowerUrl.endsWith(".gif") || lowerUrl.contains(".gif?"); // 识别直接 GIF 或带查询参数的 GIF 地址
    }
}
