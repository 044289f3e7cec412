/*
 * Wraps the TopOn ATSDK behind the AvdsFactory interface. The static initSDK reads a
 * comma-separated app id and key for platform 112 and sets network debug logging and personalised
 * status. It then initialises and starts the SDK. getAD creates a new adapter for platform 112,
 * 113 or 125, and the slot type decides which one.
 */
package com.android.app.content.topon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.anythink.core.api.ATSDK;
import com.galtenor.kxqp.util.CommonData;

import toponads.ToponSlot2AdapterA;
import toponads.ToponSlot1Adapter;
import toponads.ToponSlot2AdapterB;
import toponads.ToponSlot4AdapterB;
import toponads.ToponSlot9Adapter;
import toponads.ToponSlot4AdapterA;

import java.util.Map;

public class ToponFactory extends AvdsFactory {
    private static final String TAG = "ToponFactory";
    private ToponFactory(Context context) {
        super(context);
        this.version = "23";
    }

    public static ToponFactory getInstance(Context context) {
        return new ToponFactory(context);
    }

    /**
     * Static and without any init flag, so every call with a valid id runs ATSDK.init and start
     * again.
     */
    public static void initSDK(Context context){
        String appId = AvdIdManager.getAppId(context, 112, "");
        String[] temp;
        String keySet = null;
        String idSet = null;

        // "id,key" gives idSet "id" and keySet "key". A value with no comma leaves both null,
        // while "id," gives an empty but non-null keySet that passes the check below.
        if (!TextUtils.isEmpty(appId)){
            temp = appId.split(",", -1);
            if (temp.length >= 2) {
                idSet = temp[0];
                keySet = temp[1];
            }
        }

        // The empty branch means the method continues only when both parts were found.
        if(idSet != null && keySet != null){
        }else{
            Log.d(TAG, "initSDK: appId empty");
            return;
        }

        Log.d(TAG, "initSDK: appId=" + idSet + ", " + ATSDK.getSDKVersionName() + ", " + CommonData.DEBUG_AD_INIT);
        // Debug network logging follows CommonData.DEBUG_AD_INIT.
        ATSDK.setNetworkLogDebug(CommonData.DEBUG_AD_INIT);

        // Personalised status is fixed to 1 here before init, and setPersonalStatus does not
        // change it later.
        ATSDK.setPersonalizedAdStatus(1);
        ATSDK.init(context, idSet, keySet);
        ATSDK.start();
    }

    @Override
    public void destory(){
        super.destory();
    }

    @Override
    public <T> T getAD(int adType){
        return getAD(adType, null);
    }

    @Override
    public void initSdk(Context context){
        initSDK(context);
    }

    @Override
    public void resumAd(){
        super.resumAd();
    }

    @Override
    public boolean setPersonalStatus(boolean on) {
        // Returns true without calling the SDK.
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAD(int adType, Map<String, Object> params){
        // Platform 112 uses the A variants and alone supports type 9, while 113 and 125 share the
        // B variants. For example, 125 with type 9 falls through to null. Params is ignored.
        int adPlatId = getAdPlatId();

        if (adPlatId == 112) {
            if (adType == 1) {
                return (T) new ToponSlot1Adapter(this);
            } else if (adType == 2) {
                return (T) new ToponSlot2AdapterA(this);
            } else if (adType == 4) {
                return (T) new ToponSlot4AdapterA(this);
            } else if (adType == 9) {
                return (T) new ToponSlot9Adapter(this);
            }
        } else if (adPlatId == 113 || adPlatId == 125) {
            if (adType == 1) {
                return (T) new ToponSlot1Adapter(this);
            } else if (adType == 2) {
                return (T) new ToponSlot2AdapterB(this);
            } else if (adType == 4) {
                return (T) new ToponSlot4AdapterB(this);
            }
        }
        return null;
    }
}
