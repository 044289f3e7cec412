/*
 * Wraps the TelroNo ad SDK behind the AvdsFactory interface. initSDK configures the SDK once per
 * factory object. It supplies the OAID from CommonData and an empty custom config, then turns on
 * the twist switch. getAD combines the platform id from getAdPlatId with a slot type to pick which
 * new adapter to build, and each adapter receives this factory.
 */
package com.android.app.content.avds.telrono;

import qumengads.TelroNoAdapterSlot2;
import qumengads.TelroNoAdapterSlot1;
import qumengads.TelroNoAdapterSlot4;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.AvdsFactory;
import com.galtenor.kxqp.util.CommonData;
import com.telrono.advlib.api.AiClkAdManager;
import com.telrono.advlib.core.QMConfig;
import com.telrono.advlib.core.QMCustomControl;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad factory for the TelroNo SDK. Every call to getInstance returns a new object, so the init flag
 * is per object.
 */
public class TelroNoFactory extends AvdsFactory {
    private static final String TAG = "TelroNoFactory";
    private TelroNoFactory(Context context) {
        super(context);
        this.version = "2";
    }

    /**
     * Loads the native library named here, catching Throwable so that an UnsatisfiedLinkError or
     * SecurityException becomes a false result instead of an exception for the caller.
     */
    public static boolean checkLibraryLoad() {
        try {
            System.loadLibrary("Inno");
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static TelroNoFactory getInstance(Context context) {
        return new TelroNoFactory(context);
    }

    @Override
    public void destory(){
        super.destory();
    }

    @Override
    public <T> T getAD(int adType){
        return getAD(adType, null);
    }

    /**
     * Set only after init and setTwistSwitch both return, so if either throws the flag stays false
     * and the next initSDK call tries again.
     */
    private boolean mHasInit;
    public void initSDK(Context context){
        Log.d(TAG, "initSDK: " + AiClkAdManager.getSdkVersion() + ", " + mHasInit);
        if (mHasInit) {
            return;
        }
        // The init listener only logs. The custom control reads the OAID from CommonData each time
        // the SDK asks and hands back a fresh empty map as custom config.
        AiClkAdManager.getInstance().init(new QMConfig.Builder().sdkInitListener(() -> Log.d(TAG, "onSdkInitCompleted: ")).customControl(new QMCustomControl() {
            @Override
            public String getOaid(){
                String oaid = CommonData.getOaid();
                Log.d(TAG, "buildConfig getDevOaid: " + oaid);
                return oaid;
            }
            @Override
            public Map<String, Object> getCustomConfig() {
                return new HashMap<>();
            }
        }).build(context));
        AiClkAdManager.getInstance().setTwistSwitch(true);
        mHasInit = true;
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
        // Forwards the choice to the SDK and returns true whatever the SDK does with it.
        AiClkAdManager.getInstance().setPersonalRecommend(on);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAD(int adType, Map<String, Object> params){
        // Platform and slot type together choose the adapter, and params is ignored. For example,
        // platform 143 with type 2 gives TelroNoAdapterSlot2, while platform 144 supports only
        // type 1, so 144 with type 2 falls through to null.
        int adPlatId = getAdPlatId();

        if (adPlatId == 143) {
            if (adType == 1) {
                return (T) new TelroNoAdapterSlot1(this);
            } else if (adType == 2) {
                return (T) new TelroNoAdapterSlot2(this);
            } else  if(adType == 4){
                return (T) new TelroNoAdapterSlot4(this);
            }
        } else if (adPlatId == 144) {
            if (adType == 1) {
                return (T) new TelroNoAdapterSlot1(this);
            }
        }
        // Reached for any other platform id or slot type, so callers must handle null.
        return null;
    }
}
