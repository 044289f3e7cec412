// Stand-in for the observer interface of the ByteDance AppLog analytics SDK (com.bytedance.applog):
// the callbacks through which the SDK hands back device ids and A/B configs. The AppLog stand-in
// calls onIdLoaded only.
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid,
            String oldSsid, String newSsid);

    void onRemoteConfigGet(boolean changed, JSONObject config);

    void onRemoteAbConfigGet(boolean changed, JSONObject abConfig);

    void onAbVidsChange(String vids, String extVids);
}
