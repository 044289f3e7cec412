/*
 * Manages cloud regions: it reads the saved region address, fetches the region list, measures
 * latency to every region IP, and reports the measurements back to the server.
 * pingRegionsWithCallback gives each distinct IP its own ping task on ThreadUtil's pool, and each
 * task posts its samples to one HandlerThread. That thread alone merges the results and runs the
 * timeout, so completion and timeout never race, and a per-call AtomicBoolean lets the callback
 * run once per call. reportRegionPingResult takes that RegionPing list and maps the server reply
 * to a PingResult code.
 */
package com.android.app.cloud.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.app.cloud.config.CloudApiConstants;
import com.android.app.cloud.data.AppRegion;
import com.android.app.cloud.data.PingResult;
import com.android.app.cloud.data.Region;
import com.android.app.cloud.data.RegionAddress;
import com.android.app.cloud.data.RegionPing;
import com.android.app.cloud.data.RegionPing.IPPing;
import com.android.app.cloud.data.request.RequestRegionPingResult;
import com.android.app.cloud.net.PingUtil;
import com.android.app.cloud.manager.ApiClient;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import retrofit2.Response;

public class RegionRepository {
    private static volatile RegionRepository instance = null;
    /**
     * Shared by all calls but read only in log lines; it is reset to 0 whenever a non-null result
     * list is delivered.
     */
    private static volatile int pingIpCount = 0;

    private Application application;

    private int pingRounds;
    /**
     * Bound to the looper of the dedicated thread started in the constructor, which serializes
     * result merging and timeouts.
     */
    private final Handler handler;

    public static RegionRepository getInstance(){
        if (instance == null){
            synchronized (RegionRepository.class){
                if (instance == null){
                    instance = new RegionRepository();
                }
            }
        }
        return instance;
    }

    private RegionRepository(){
        pingRounds = 1;
        application = GlobalConfig.getApplication();
        HandlerThread handlerThread = new HandlerThread("RegionRepositoryHandlerThread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
    }

    //当前用户下，获取保存的区域的 id、ip、port
    public RegionAddress getRegion(){
        // Reads the region saved for the current user from the CLOUD_USER_INFO file shared with
        // the other repositories.
        SharedPreferences sharedPreferences = application.getSharedPreferences("CLOUD_USER_INFO", Context.MODE_PRIVATE);
        SpHelper spIdentifier = SpHelper.getInstance();
        RegionAddress region = new RegionAddress();
        region.id = spIdentifier.getInt(sharedPreferences,"KEY_REGION_ID");
        region.ip = spIdentifier.getString(sharedPreferences,"KEY_REGION_IP");
        region.port = spIdentifier.getString(sharedPreferences,"KEY_REGION_PORT");
        return region;
    }

    public String getRegionUrl() {
        // The constant fallback URL is used whenever RegionAddress.isValid rejects the saved
        // region.
        String regionBaseUrl = CloudApiConstants.REGION_FALLBACK_URL;
        RegionAddress region = getRegion();
        if (RegionAddress.isValid(region)) {
            // Joined as http://ip:port, with a scheme like the fallback, since callers append paths to it.
            regionBaseUrl = "http://" + region.ip + ":" + region.port;
        }
        return regionBaseUrl;
    }

    //获取区域列表
    public List<AppRegion> pullRegionList(Context context){
        // Returns the server's region list, or null when the request throws or the reply has no
        // body.
        Response<ResponseData<List<AppRegion>>> responseData = null;
        try{
            JSONObject requestParam = new JSONObject();
            // Parameter building has its own catch, so a failure in one field still sends the
            // request with the fields added before it.
            try {
                requestParam.put("c_rid", CloudUserInfoManager.getInstance().getCloudRid());
                requestParam.put("c_uuid", DualaidApkInfoUser.getDeviceUuid(context));
                requestParam.put("oaid", DualaidApkInfoUser.getOAID(context));
                requestParam.put("aid", PhoneInfoUser.getPhoneAid(context));
                requestParam.put("pkg", context.getPackageName());
                // The region info stored for uid 0 supplies the last ping IP and region id; both
                // keys are left out when there is none.
                Region region = CloudUserInfoManager.getInstance().getRegionInfo(0);
                if (region != null) {
                    requestParam.put("pingip", region != null ? region.pingIP : "");
                    requestParam.put("pingregid", region != null ? String.valueOf(region.regionId) : "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //使用非回调的方法进行请求，并处理 responseData
            ApiClient apiClient = ApiClient.getInstance();
            String baseUrl = CloudApiConstants.getBaseUrl();
            // This call passes 3000 for both values given to createCloudService, a tenth of the
            // 30000 the other requests use.
            responseData = apiClient.createCloudService(application, 3000, 3000, baseUrl)
                    .pullRegionList(requestParam.toString())
                    .execute();
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.v("RegionRepository","pullRegionListFromServer: "+(responseData == null ? "is responseData == null" : "is responseData != null "));
        // The HTTP status is not checked; any parsed body is accepted and its data returned as it
        // is.
        if (responseData != null && responseData.body() != null) {
            Log.v("RegionRepository", "pullRegionListFromServer: size = " + responseData.body().data.size());
            return responseData.body().data;
        }
        return null;
    }

    //请求区域列表用于pingIp，获取 ping 延时
    public interface PingCallback {
        void onPing(List<RegionPing> regionPings);
    }

    /**
     * Synchronized on the repository, so only the setup of one call runs at a time; pinging and
     * callbacks go on after it returns. A null or empty list calls back with null at once on the
     * calling thread. tmpTime maps IPs to an offset added to each of their samples.
     */
    public synchronized void pingRegionsWithCallback(final List<AppRegion> regions, final Map<String, Integer> tmpTime, final boolean onlyQueryRegion, final PingCallback callback) {
        if (regions == null || regions.size() == 0) {
            callback.onPing(null);
            return;
        }

        Log.d("RegionRepository", "pingRegionsWithCallback: regions = " + regions.size() + ", onlyQueryRegion = " + onlyQueryRegion);
        //1. 构建 ipRegionMap
        final Map<String, AppRegion> ipRegionMap = new HashMap<>();
        // An IP listed by several regions is kept once and maps to the last region listing it, so
        // size counts distinct IPs.
        for (AppRegion region : regions) {
            for (String ip : region.ipList) {
                ipRegionMap.put(ip, region);
            }
        }

        //ping ip, 然后回调
        int pingIpIndex = 0;
        // Created fresh for each call, so a late result or timeout from an earlier call cannot
        // block this call's callback.
        AtomicBoolean hasCallBacked = new AtomicBoolean(false);
        final int size = ipRegionMap.size();
        final Map<String, List<Integer>> delayMap = new HashMap<>();
        LogUtil.d("RegionRepository", "pingRegionsWithCallback ipList size = " + size);

        //每个区域 ip 单独 ping
        for (Map.Entry<String, AppRegion> entry : ipRegionMap.entrySet()) {
            int fpingIpIndex = ++pingIpIndex;
            // Each IP runs on ThreadUtil's pool; the 1-based index is used only for logging.
            ThreadUtil.execute(() -> pingIp(entry, delayMap, tmpTime, fpingIpIndex, size,hasCallBacked,callback,ipRegionMap));
        }
        //5 秒后按超时处理
        if (!onlyQueryRegion) {
            // After 5000 ms the handler delivers whatever has finished, unless the full set was
            // already delivered.
            handler.postDelayed(() -> onPingTimeout(hasCallBacked,size,delayMap,callback,ipRegionMap), 5000L);
        }
    }

    //ping区域ip，ping 10 次后把延迟列表交给 handler
    private void pingIp(Map.Entry<String, AppRegion> entry,Map<String, List<Integer>> delayMap,Map<String, Integer> tmpTime,int currentIndex,int size,AtomicBoolean hasCallBacked, PingCallback callback,
    final Map<String, AppRegion> ipRegionMap) {
        long startTime = System.currentTimeMillis();
        String ip = entry.getKey();
        List<Integer> delayList = delayMap.get(ip); //获取ip地址对应的延迟列表
        int tmpDelayTime = 0;
        // An offset applies only when tmpTime has this IP with a non-zero value.
        if (tmpTime != null && tmpTime.containsKey(ip)) {
            tmpDelayTime = tmpTime.get(ip);
        }
        Log.d("RegionRepository", "pingRegionsWithCallback: ip = " + ip + ", tmpTime = " + tmpDelayTime + ", index = " + currentIndex + ", size = " + size + ", delayList = " + (delayList == null ? 0 :  delayList.size()));
        if (delayList == null) {
            delayList = new ArrayList<>();
        }

        // The ten samples per IP are taken one after another, so one IP's total time is the sum of
        // ten PingUtil.ping calls.
        for (int index = 0 ; index < 10 ; index++) {
            //1. ping 耗时
            double pingTime = PingUtil.ping(ip);
            if (tmpDelayTime != 0) {
                // The rounded sample is shifted by the offset and clamped at 0, e.g. a sample of
                // 12.4 with offset -20 gives 12 - 20 = -8, stored as 0; without an offset the
                // rounded value is stored unclamped.
                int round = (int) Math.round(pingTime) + tmpDelayTime;
                round = round >= 0 ? round : 0;
                delayList.add(round);
            } else {
                delayList.add((int) Math.round(pingTime));
            }
        }

        LogUtil.d("RegionRepository", "pingRegionsWithCallback ping ip :" + ip + ", 10 times result = "
                + (System.currentTimeMillis() - startTime) + " ms" + ", mPingIpCount = " + pingIpCount + ",  size = "
                + size);

        List<Integer> finalDelayList1 = delayList;
        // Merging is posted to the handler instead of done here, so delayMap writes and the
        // completion check all run on one thread.
        handler.post(() -> onIpPingFinished(hasCallBacked, delayMap, ip, finalDelayList1, size, callback, ipRegionMap));
    }

    // pingIp 完成后的回调
    private void onIpPingFinished(AtomicBoolean hasCallBacked, Map<String, List<Integer>> delayMap, String ip, List<Integer> delayList, final int size, final PingCallback callback,final Map<String, AppRegion> ipRegionMap) {

        // Results that arrive after the callback, whether it came from completion or from the
        // timeout, are dropped.
        if (hasCallBacked.get()) {
            Log.e("RegionRepository", "pingRegionsWithCallback: has timeout");
            return;
        }
        //全部 ip 完成后回调
        pingIpCount++;
        delayMap.put(ip, delayList);
        Log.d("RegionRepository", "pingRegionsWithCallback: "
                + "managerHandler => mPingIpCount = " + pingIpCount + ", size = " + size + ", delayMap size = " + delayMap.size());
        // The callback fires once, when this round's results cover every distinct IP; the reset
        // makes the counter ready for the next round.
        if (delayMap.size() == size) {
            hasCallBacked.set(true);
            callback.onPing(buildRegionPings(ipRegionMap, delayMap));
            pingIpCount = 0;
        }
    }

    //ping 回调超时（5秒内没有全部 ping 完时，回调已有的结果）
    private void onPingTimeout(AtomicBoolean hasCallBacked,int size,Map<String, List<Integer>> delayMap, final PingCallback callback,final Map<String, AppRegion> ipRegionMap) {
        // Runs on the handler thread 5000 ms after the pings start; the flag check makes it do
        // nothing once every IP has reported.
        if (hasCallBacked.get()) {
            Log.e("RegionRepository", "pingRegionsWithCallback: has callBacked");
            return;
        }
        hasCallBacked.set(true);
        Log.e("RegionRepository", "pingRegionsWithCallback: timeout, mPingIpCount = " + pingIpCount + ", " +
                "size = " + size + ", delayMap size = " + delayMap.size());
        // An empty delay map here means no IP finished, so null is reported instead of an empty list.
        if (!delayMap.isEmpty()) {
            // Only IPs that finished within the window appear, so some regions may be missing from
            // the list.
            callback.onPing(buildRegionPings(ipRegionMap, delayMap));
            pingIpCount = 0;
        } else {
            callback.onPing(null);
        }
    }

    /**
     * 构建 RegionPing 集合
     * @param ipRegionMap ip region的映射
     * @param ipPingDelayMap ip ping的延迟时间
     * @return 区域id和ip
     *
     * 具体的区域，其 ip 被ping 通后，延时会不同
     * 组装得到区域、ipList 的结构
     */
    private List<RegionPing> buildRegionPings(Map<String, AppRegion> ipRegionMap, Map<String, List<Integer>> ipPingDelayMap) {
        //1. 获取 sparseArray
        SparseArray<List<IPPing>> ipPingSparseArray = new SparseArray<>();
        // Groups the IP samples by region id, skipping any IP that has no entry in ipRegionMap.
        for (Map.Entry<String, List<Integer>> ipPingDelayEntry : ipPingDelayMap.entrySet()) {
            String ip = ipPingDelayEntry.getKey();
            IPPing ipPing = new IPPing(ip);
            ipPing.pingDelay = ipPingDelayEntry.getValue();
            AppRegion appRegion = ipRegionMap.get(ip);
            if (appRegion != null) {
                List<IPPing> ipPings = ipPingSparseArray.get(appRegion.regionId);
                if (ipPings == null) {
                    ipPings = new ArrayList<>();
                }
                ipPings.add(ipPing);
                // append stores the same list object again under its key, so a region's list grows
                // across entries. SparseArray keeps keys sorted, so the result is ordered by
                // ascending region id: e.g. IPs a and b in region 3 and c in region 1 give [1:[c],
                // 3:[a and b]].
                ipPingSparseArray.append(appRegion.regionId, ipPings);
            }
        }

        //2. 构建：
        List<RegionPing> regionPings = new ArrayList<>();
        // Each region appears once with all its measured IPs; a region none of whose IPs finished
        // is absent.
        for (int i = 0; i < ipPingSparseArray.size(); i++) {
            int regionId = ipPingSparseArray.keyAt(i);
            List<IPPing> ipPingList = ipPingSparseArray.get(regionId);
            RegionPing regionPing = new RegionPing(regionId);
            regionPing.pingList = ipPingList;
            regionPings.add(regionPing);
        }
        return regionPings;
    }

    /**
     * Returns null for a null or empty list without contacting the server; otherwise it always
     * returns a PingResult.
     */
    public PingResult reportRegionPingResult(List<RegionPing> regionPings) {
        LogUtil.log("RegionRepository", "reportRegionPingResult: regionPings = " + regionPings);
        if (regionPings == null || regionPings.size() == 0) {
            return null;
        }
        Log.d("RegionRepository", "reportRegionPingResult: regionPings size = " + regionPings.size());
        Response<ResponseData<Region>> responseData = null;
        try {
            int cloudRid = CloudUserInfoManager.getInstance().getCloudRid();
            ApiClient apiClient = ApiClient.getInstance();
            String baseUrl = CloudApiConstants.getBaseUrl();
            // Blocks the calling thread for the request; any exception leaves responseData null
            // and the result code at -1.
            responseData = apiClient.createCloudService(application, 30000, 30000, baseUrl)
                    .reportRegionPingResult(new RequestRegionPingResult(
                            DualaidApkInfoUser.getDeviceUuid(application), regionPings, DualaidApkInfoUser.getOAID(application), PhoneInfoUser.getPhoneAid(application), cloudRid, application.getPackageName()
                    ))
                    .execute();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Starts at -1 with no region. A valid region gives 0 and is checked first, so it wins
        // over any server code. Otherwise server code 3 gives -2, server code 4 gives -3, and
        // anything else, including a failed HTTP status, stays -1; e.g. a successful reply with
        // code 4 and no valid region yields -3 plus the server message.
        PingResult reportResult = new PingResult(-1, null);
        ResponseData<Region> data = null;
        if (responseData != null && responseData.isSuccessful()) {
            data = responseData.body();
            // The server message is kept for any successful HTTP reply with a non-empty msg,
            // whatever outcome code follows.
            if (data != null && !TextUtils.isEmpty(data.msg)) {
                reportResult.msg = data.msg;
            }
        }
        if (responseData == null) {
            reportResult.code = -1;
            reportResult.region = null;
        } else if (data != null && Region.isValid(data.data)) {
            reportResult.code = 0;
            reportResult.region = data.data;
            // An analytics event with the chosen IP and its average ping is sent only when the IP
            // is non-empty and the average is above 0.
            if (!TextUtils.isEmpty(data.data.pingIP) && data.data.ping_avg > 0) {
                BiReport.builder().putKey("da_cloud_ip", data.data.pingIP).putKey("da_cloud_ping_time", data.data.ping_avg).apply("da_cloud_region");
            }
        } else if (data != null && data.code == 3) {
            reportResult.code = -2;
            reportResult.region = null;
        } else if (data != null && data.code == 4) {
            reportResult.code = -3;
            reportResult.region = null;
        }
        Log.d("RegionRepository", "reportRegionPingResult: reportResult = " + reportResult);
        return reportResult;
    }

}
