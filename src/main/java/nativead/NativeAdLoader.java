package nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.common.AdLogger;
import app.model.AdTemplate;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.NativeDataRef;
import com.lormeno.priory.listener.IFLYBaseAdListener;
import com.lormeno.priory.param.AdParam;

import common.ManifestChecker;
import common.S2sTokenManager;

import model.AdResponse;

import request.AdRequester;
import request.RequestCallback;

/**
 * Requests one native ad of the own ad library for an ad unit and answers the listener on the
 * handler's thread (the main thread when none is given): the ad as a NativeDataRef, or the error
 * (the server's code when it has no ad).
 */
public class NativeAdLoader {
    private final Context context;
    private final AdParam adParam;
    private final IFLYBaseAdListener<NativeDataRef> listener;
    private final Handler handler;
    private String token;

    public NativeAdLoader(Context context, String adUnitId, IFLYBaseAdListener<NativeDataRef> listener, Handler handler) {
        this.context = context;
        this.adParam = new AdParam(adUnitId);
        this.listener = listener;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void setParameter(String key, Object value) {
        adParam.setParameter(key, value);
    }

    public void load() {
        // Clears any token from an earlier load(String), so this request goes without one.
        token = null;
        send();
    }

    public void load(String token) {
        // An invalid token fails with 70404 before any request, posted like every other failure.
        if (!S2sTokenManager.isTokenValid(token)) {
            fail(new AdError(70404));
            return;
        }
        this.token = token;
        send();
    }

    private void send() {
        // Checked on every send: a missing context or ad unit id fails with 71010.
        if (context == null || TextUtils.isEmpty(adParam.getAdUnitId())) {
            fail(new AdError(71010));
            return;
        }
        // Missing manifest permissions fail with 71004 before any request.
        if (!ManifestChecker.hasRequiredPermissions(context)) {
            fail(new AdError(71004));
            return;
        }
        try {
            AdRequester.requestWithToken(context, adParam, token, callback);
        } catch (AdError e) {
            fail(e);
        }
    }

    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(byte[] response) {
            try {
                AdResponse adResponse = new AdResponse(context);
                adResponse.parse(response, token != null);
                if (adResponse.code != AdResponse.CODE_OK || adResponse.adInfo == null) {
                    // Every failure path releases the token with resetToken; only a usable ad
                    // marks it used.
                    S2sTokenManager.resetToken(token);
                    fail(new AdError(adResponse.code, TextUtils.isEmpty(adResponse.msg) ? "no ad" : adResponse.msg));
                    return;
                }
                S2sTokenManager.markTokenUsed(token);
                AdTemplate template = new AdTemplate(context);
                template.parse(adResponse.getContent(), false);
                // Set after parse, so the key is always the ad unit id whatever the content holds.
                template.key = adParam.getAdUnitId();
                NativeDataRef ref = new NativeDataRef(context, template, adParam, listener);
                // Delivered on the handler's thread, not on the thread of the request callback.
                handler.post(() -> listener.onAdLoaded(ref));
            } catch (AdError e) {
                S2sTokenManager.resetToken(token);
                fail(e);
            } catch (Throwable t) {
                S2sTokenManager.resetToken(token);
                AdLogger.error("IFLY_AD_SDK", "native parse: " + t.getMessage());
                fail(new AdError(70500));
            }
        }

        @Override
        public void onError(int errCode) {
            S2sTokenManager.resetToken(token);
            // The requester's error code becomes the AdError code unchanged.
            fail(new AdError(errCode));
        }
    };

    private void fail(AdError error) {
        // Every failure, even one found synchronously in load, reaches the listener through the
        // handler, never inline.
        handler.post(() -> listener.onAdFailed(error));
    }
}
