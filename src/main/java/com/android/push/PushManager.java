package com.android.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.push.core.DeeplinkInfo;
import com.android.push.core.PushCallback;
import com.android.push.core.PushInitResult;
import com.huawei.hms.aaid.HmsInstanceId;

import ad.HonorPushChannel;
import channel.vivo.VivoPushChannel;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import zc.PushChannel;
import zc.PushType;

/**
 * Registers the app with the phone maker's push service (Huawei push, the one the app carries, and
 * the Honor and vivo channels where the device has them) and passes the token, and every tapped
 * push message, to the app's callback.
 */
public final class PushManager {

    private static final String TAG = "PushManager";
    /**
     * Named as the maker in every result from init, and stored as the channel once a token
     * arrives.
     */
    static final String MANUFACTURER = "huawei";

    private static PushCallback callback;

    private PushManager() {
    }

    public static void setCallback(PushCallback cb) {
        callback = cb;
    }

    public static PushCallback getCallback() {
        return callback;
    }

    /** Asks for the token off the main thread; the result goes to the callback. */
    public static void init(Application application) {
        new Thread(() -> {
            PushInitResult result;
            try {
                // appId is "" when the manifest has no such meta-data entry.
                String token = HmsInstanceId.getInstance(application).getToken(appId(application), "HCM");
                // An empty token is reported with the error "empty token". A non-empty one has a
                // null error.
                result = new PushInitResult(MANUFACTURER, token, TextUtils.isEmpty(token) ? "empty token" : null);
            } catch (Exception e) {
                Log.e(TAG, "init: " + e);
                // Any exception gives an empty token and its message as the error text ("null"
                // when it has none).
                result = new PushInitResult(MANUFACTURER, "", String.valueOf(e.getMessage()));
            }
            // The channel is only set on a non-empty token, so a failed registration leaves it "".
            if (!TextUtils.isEmpty(result.token)) {
                PushChannelHelper.setChannel(MANUFACTURER);
            }
            PushCallback cb = callback;
            if (cb != null) {
                cb.onRegisterResult(application, result);
            }
            // The other channels are tried after the Huawei result is reported, whether it
            // succeeded or not.
            registerChannels(application);
        }, "PushManager").start();
    }

    /** The other makers' channels: each registers itself when the app uses it and the device has it. */
    private static void registerChannels(Application application) {
        PushChannel[] channels = {new HonorPushChannel(), new VivoPushChannel()};
        for (PushChannel channel : channels) {
            try {
                if (channel.isAvailable(application) && channel.isSupported(application)) {
                    // runBlocking makes this thread wait for each register, so the channels
                    // register one after another.
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> channel.register(application, PushType.MANUFACTURER, continuation));
                }
            } catch (Exception e) {
                // A failing channel is logged, and the next one is still tried.
                Log.e(TAG, "register " + channel.getPlatform() + ": " + e);
            }
        }
    }

    /** A push message was tapped and opened in the activity. */
    static void onDeeplink(Activity activity, DeeplinkInfo info) {
        PushCallback cb = callback;
        // A message that parsed to null, such as the JSON "null", is dropped.
        if (cb != null && info != null) {
            cb.onDeeplinkReceived(activity, info);
        }
    }

    private static String appId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get("com.huawei.hms.client.appid");
            // A meta-data value that is not a string is turned into its text form.
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
