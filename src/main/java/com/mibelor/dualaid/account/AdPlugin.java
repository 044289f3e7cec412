/*
 * Defines an ad plugin base whose lifecycle, ad-request and event hooks all default to doing
 * nothing, so a subclass overrides only the hooks it needs. Callback2 reports an ad result in one
 * of three ways: success with an ad id, an error message, or a close.
 */
package com.mibelor.dualaid.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.app.content.avds.AvdCallBackImp;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.DialogHelper;

public abstract class AdPlugin {

    public interface Callback2{
        void onSuccess(String adId);
        void onError(String error);
        void onClose();
    }

    public void onInitialize(Application application){}

    public void onLaunch(Context context){}

    public void onAttachContext(Context context){

    }

    public void onContextResume(Context context){

    }

    public void onContextPause(Context context){

    }

    public void onApplicationCreate(Application context){

    }

    public void onActivityCreated(Activity activity){

    }

    public void onActivityDestroyed(Activity activity){

    }

    public void onNewIntent(Context context, Intent intent) {

    }

    public void requestAd(final Context context, VipRightDialogInfo dialogInfo, final DialogHelper.RequestCallback callback){

    }

    public void onUpdate(){

    }

    public void reportAdEvent(Context context, String event, String data, AvdCallBackImp callBack){

    }

    /**
     * Returning false by default means a plugin claims no activity until a subclass overrides
     * this.
     */
    public boolean canHandleActivity(Activity activity){
        return false;
    }

    public void release(){

    }
}
