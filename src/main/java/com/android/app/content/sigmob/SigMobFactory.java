/*
 * Wraps the SigMob WindAds SDK behind the AvdsFactory interface. initSDK reads a comma-separated
 * id and key for platform 129 from AvdIdManager. It installs a privacy controller driven by
 * CommonData, then initialises and starts the shared WindAds instance. getAD builds a fresh
 * adapter for platform 129 or 140, and the slot type chooses which one. A new factory object comes
 * from each getInstance call, so the init flag is kept per object.
 */
package com.android.app.content.sigmob;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.galtenor.kxqp.util.CommonData;
import com.sigmob.windad.OnInitializationListener;
import com.sigmob.windad.OnStartListener;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindCustomController;

import sigmobads.SigMobSlot2AdapterA;
import sigmobads.SigMobSlot1Adapter;
import sigmobads.SigMobSlot2AdapterB;
import sigmobads.SigMobSlot4AdapterB;
import sigmobads.SigMobSlot4AdapterA;

import java.util.List;
import java.util.Map;

public class SigMobFactory extends AvdsFactory {
    private static final String TAG = "SigMobFactory";
    private SigMobFactory(Context context) {
        super(context);
        this.version = "1";
    }

    public static SigMobFactory getInstance(Context context) {
        return new SigMobFactory(context);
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
     * Set only once the stored app id splits into at least two parts.
     */
    private boolean mHasInit;
    public void initSDK(Context context){
        // Platform 129 is also one of the ids getAD accepts, and "" is the fallback when nothing
        // is stored.
        String appId = AvdIdManager.getAppId(context, 129, "");
        Log.d(TAG, " initSDK: appId=" + appId + ", " + WindAds.getVersion() + ", " + mHasInit);
        // Checked before the flag, so a missing id leaves mHasInit false and a later call can
        // still initialise once an id exists.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (mHasInit) {
            return;
        }
        // The -1 limit keeps trailing empty strings. "id,key" gives ["id","key"], while "id,"
        // gives ["id",""], which has length 2, so the flag is set and keySet is "". Any parts
        // after the second are ignored. The flag is set before the SDK calls, so an exception from
        // them will not lead to a retry.
        String[] temp = appId.split(",", -1);
        String idSet = "";
        String keySet = "";
        if (temp.length >= 2) {
            mHasInit = true;
            idSet = temp[0];
            keySet = temp[1];
        }

        WindAds ads = WindAds.sharedAds();
        WindAdOptions options = new WindAdOptions(idSet, keySet);
        // CommonData.canReadAppInfo is queried on every call and decides location, phone state,
        // app list and Android ID use. OAID and SIM operator use are always refused, yet
        // getDevOaid still returns CommonData's OAID. The SIM operator, package list and Android
        // ID getters return null.
        options.setCustomController(new WindCustomController() {
            @Override
            public boolean isCanUseLocation() {
                boolean canReadAppInfo = CommonData.canReadAppInfo();
                Log.d(TAG, "isCanUseLocation: " + canReadAppInfo);
                return canReadAppInfo;
            }

            @Override
            public boolean isCanUsePhoneState() {
                boolean canReadAppInfo = CommonData.canReadAppInfo();
                Log.d(TAG, "isCanUsePhoneState: " + canReadAppInfo);
                return canReadAppInfo;
            }

            @Override
            public boolean isCanUseOaid() {
                return false;
            }

            @Override
            public boolean isCanUseAppList() {
                boolean canReadAppInfo = CommonData.canReadAppInfo();
                Log.d(TAG, "alist: " + canReadAppInfo);
                return canReadAppInfo;
            }

            @Override
            public boolean isCanUseSimOperator() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                boolean canReadAppInfo = CommonData.canReadAppInfo();
                Log.d(TAG, "isCanUseAndroidId: " + canReadAppInfo);
                return canReadAppInfo;
            }

            @Override
            public String getDevSimOperatorCode() {
                return null;
            }

            @Override
            public String getDevSimOperatorName() {
                return null;
            }

            @Override
            public String getDevOaid() {
                String oaid = CommonData.getOaid();
                Log.d(TAG, "buildConfig getDevOaid: " + oaid);
                return oaid;
            }

            @Override
            public List<PackageInfo> getInstallPackageInfoList() {
                return null;
            }

            @Override
            public String getAndroidId() {
                return null;
            }
        });
        // Init is called before start. Both sets of listeners only log, so success or failure is
        // not reported back to the caller or reflected in mHasInit.
        ads.init(context, options, new OnInitializationListener() {

            @Override
            public void onInitializationSuccess() {
                Log.d(TAG, "onInitializationSuccess: ");
            }
            @Override
            public void onInitializationFail(String message) {
                Log.d(TAG, "onInitializationFail: " + message);
            }
        });

        ads.start(new OnStartListener() {
            @Override
            public void onStartSuccess() {
                Log.d(TAG, "onStartSuccess: ");
            }
            @Override
            public void onStartFail(String message) {
                Log.d(TAG, "onStartFail: " + message);
            }
        });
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
        // Applies the setting to the shared WindAds instance and always returns true.
        WindAds.sharedAds().setPersonalizedAdvertisingOn(on);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAD(int adType, Map<String, Object> params){
        // Platforms 129 and 140 share SigMobSlot1Adapter for type 1 but use the A and B variants
        // for types 2 and 4. For example, 140 with type 4 gives SigMobSlot4AdapterB, and params is
        // ignored.
        int adPlatId = getAdPlatId();

        if (adPlatId == 129) {
            if (adType == 1) {
                return (T) new SigMobSlot1Adapter(this);
            } else if (adType == 2) {
                return (T) new SigMobSlot2AdapterA(this);
            } else if (adType == 4) {
                return (T) new SigMobSlot4AdapterA(this);
            }
        }  else if (adPlatId == 140) {
            if (adType == 1) {
                return (T) new SigMobSlot1Adapter(this);
            } else if (adType == 2) {
                return (T) new SigMobSlot2AdapterB(this);
            }
            else if (adType == 4) {
                return (T) new SigMobSlot4AdapterB(this);
            }
        }
        // Returned for other platforms or slot types, so callers must check for null.
        return null;
    }
}
