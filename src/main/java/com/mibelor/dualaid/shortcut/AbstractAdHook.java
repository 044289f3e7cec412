/*
 * Defines overridable hooks for ad-related events: context, activity and application lifecycle,
 * dialogs, binders, string and JSON lookups, VIP and video prompts, event reports and network
 * interceptors. Every method here does nothing or returns false or null. A subclass overrides only
 * the hooks it needs, and callers get the neutral default for the rest.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.app.content.avds.AvdCallBackImp;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.DialogHelper;

import okhttp3.Interceptor;

import org.json.JSONObject;

public abstract class AbstractAdHook {

    /**
     * The default is false, so callers treat the user as not ad-free unless a subclass overrides
     * this.
     */
    public boolean isAdFree(Context context) {
        return false;
    }

    public void onContextAttached(Context context) {

    }

    public void onContextResumed(Context context) {

    }

    public void onActivityAttached(Activity activity) {

    }

    public void handleActivityEvent(Activity activity, String key, int value, boolean flag) {

    }

    public void onActivityPaused(Activity activity) {

    }

    public void onContextDestroyed(Context context) {

    }

    public void onContextPaused(Context context) {

    }

    /**
     * Returns false unless overridden, so by default no activity passes this check.
     */
    public boolean isActivityAllowed(Activity activity) {
        return false;
    }

    /**
     * Returns null unless overridden, so a caller must cope with getting no dialog. The callback
     * is then never used.
     */
    public Dialog createDialog(Context context, AdHookCallback callback) {
        return null;
    }

    public void onViewAttached(Context context, View view) {

    }

    public void onApplicationCreate(Application application) {

    }

    public void onApplicationDestroy(Application application) {

    }

    /**
     * No binder is built by default, and the two ints and the runnable are ignored.
     */
    public IBinder createBinder(int i, int i1, Runnable runnable) {
        return null;
    }

    public Fragment getFragment() {
        return null;
    }

    public String getStringByInt(String keyA, int keyB) {
        return null;
    }

    public String getStringByString(String keyA, String keyB) {
        return null;
    }

    /**
     * Yields null unless overridden, whatever path is given.
     */
    public JSONObject loadJson(Context context, String jsonPath) {
        return null;
    }

    public void onIntentReceived(Context context, Intent intent) {

    }

    public void showVipRightDialog(Context context, VipRightDialogInfo vipRightDialogInfo, DialogHelper.PayCallback payCallback) {

    }

    public void onEventReport(Context context, String type, String eventInfo) {

    }

    public void showAdVideo(Context context, String adType, String videoUrl, AvdCallBackImp callback) {

    }

    public void addInterceptor(Interceptor interceptor) {

    }

    public void onRelease() {

    }

    /**
     * Called when an app is installed, updated or removed (ReportReceiver), so a hook can reload
     * what depends on the installed apps; nothing by default.
     */
    public void reload() {

    }

    /**
     * Handed to createDialog. An implementation signals success through onComplete, or failure
     * with a message through onFailure.
     */
    public interface AdHookCallback {
        void onComplete();

        void onFailure(String errorMessage);
    }
}
