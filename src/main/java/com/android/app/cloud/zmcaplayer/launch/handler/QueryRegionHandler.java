/*
 * Resolves the region an app is bound to before launch goes on. With a cached region and no IP
 * map, handle() calls next() at once and refreshes the region in the background. Otherwise it
 * waits for a fresh lookup. queryRegion runs off the calling thread: it pulls the region list,
 * pings it, reports the results and saves any valid region. The onlyQueryRegion flag decides
 * whether the result reaches the UI. When it is false, the outcome is posted to the main thread,
 * which either calls next() or hides loading, reports and toasts.
 */
package com.android.app.cloud.zmcaplayer.launch.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.app.cloud.data.AppRegion;
import com.android.app.cloud.data.PingResult;
import com.android.app.cloud.data.Region;
import com.android.app.cloud.repository.RegionRepository;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.zmcaplayer.launch.LaunchManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.List;

public class QueryRegionHandler extends LaunchHandler {

    public QueryRegionHandler(Context activity, LaunchManager manager) {
        super(activity, manager);
    }

    @Override
    public void handle() {
        // Only foreground launches show loading text; every toast below is guarded the same way.
        if (!launchManager.getAppInfo().isBackground()) {
            launchManager.showLoading("查询绑定地区...");
        }
        Region region = CloudUserInfoManager.getInstance().getRegionInfo(launchManager.getAppUid());
        Log.d("LaunchHandlerQueryRegion", "handle: region = " + region);
        // A present IP map forces the waiting path even when a region is cached, since that map is
        // handed to the ping step.
        if (region != null && launchManager.getAppInfo().getIpMap() == null) {
            //使用本地数据
            next();
            //并在后台查询地区
            queryRegionAsync(activity, true);
        } else {
            //没有缓存的region，或已有ip表
            queryRegionAsync(activity, false);
        }
    }

    /**
     * Pulling the list and pinging block, so the whole lookup runs on a background thread.
     */
    private void queryRegionAsync(Context context, boolean onlyQueryRegion) {
        ThreadUtil.runOnBackground(() -> queryRegion(onlyQueryRegion, context));
    }

    /**
     * t0 to t3 only feed logs: t0=1000, t1=1300, t2=1800, t3=1900 logs 300 ms pulling, 500 ms
     * pinging, 100 ms reporting and 900 ms total.
     */
    private void queryRegion(boolean onlyQueryRegion, Context context) {
        //拉取服务器配置的地区列表
        long t0 = System.currentTimeMillis();
        LogUtil.d("LaunchHandlerQueryRegion", "query region start time =" + t0 +
                " ms, onlyQueryRegion = " + onlyQueryRegion);
        RegionRepository repository = RegionRepository.getInstance();
        List<AppRegion> regions = repository.pullRegionList(context);
        long t1 = System.currentTimeMillis();
        LogUtil.d("LaunchHandlerQueryRegion", "1,after pull region list from server = " + (t1 - t0) + " ms");
        //ping各地区的ip
        repository.pingRegionsWithCallback(regions, launchManager.getAppInfo().getIpMap(), onlyQueryRegion, regions1 -> {
            Log.d("LaunchHandlerQueryRegion", "queryRegion: result = " + regions1);
            // The IP map is cleared after each ping, so it serves one lookup and a later handle()
            // can take the cached path.
            launchManager.getAppInfo().setIpMap(null);
            // A null or empty ping result is handled as finding no region.
            if (regions1 != null && regions1.size() > 0) {
                long t2 = System.currentTimeMillis();
                LogUtil.d("LaunchHandlerQueryRegion", "2,after ping ips = " + (t2 - t1) + " ms");
                //上报ping的结果，并返回匹配的地区
                PingResult pingResult = repository.reportRegionPingResult(regions1);
                long t3 = System.currentTimeMillis();
                LogUtil.d("LaunchHandlerQueryRegion", "3,after report ping result = "
                        + (t3 - t2) + " ms, reportResult = " + pingResult);
                LogUtil.d("LaunchHandlerQueryRegion", "total time for query engine = " + (t3 - t0) + " ms");
                // Only a valid result replaces the saved region, in both modes; otherwise the old
                // cache stays.
                if (PingResult.isValid(pingResult)) {
                    CloudUserInfoManager.getInstance().saveRegionInfo(pingResult.region, launchManager.getAppUid());
                }
                //查询完成的回调，如果是后台查询则忽略
                if (!onlyQueryRegion) {
                    // Skipped in background mode because next() already ran in handle(); toasts
                    // and loading changes need the main thread.
                    ThreadUtil.runOnMainThread(() -> onQueryResult(pingResult, context));
                }
            } else {
                //没有查询到地区
                if (!onlyQueryRegion) {
                    ThreadUtil.runOnMainThread(() -> onQueryNoRegion(context));
                }
            }
        });
    }

    private void onQueryResult(PingResult res, Context context) {
        // Failure branches hide loading but never call next(), so the launch stops here.
        if (!PingResult.isValid(res)) {
            Log.i("LaunchHandlerQueryRegion", "query region error");
            launchManager.hideLoading();
            if (res == null) {
                if (!launchManager.getAppInfo().isBackground()) {
                    Toast.makeText(context, "未查询到绑定地区，请重试", Toast.LENGTH_SHORT).show();
                }
                reportLaunchFailure("未查询到绑定地区，请重试");
            } else {
                // Codes -2 and -3 end silently, with loading hidden and no report or toast.
                if (res.code == -2 || res.code == -3) {
                    //这两个错误码不上报也不提示
                } else {
                    if (!TextUtils.isEmpty(res.msg)) {
                        reportLaunchFailure(res.msg);
                        if (!launchManager.getAppInfo().isBackground()) {
                            Toast.makeText(context, res.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        reportLaunchFailure("查询绑定地区出错，请重试");
                        if (!launchManager.getAppInfo().isBackground()) {
                            Toast.makeText(context, "查询绑定地区出错，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else {
            Log.i("LaunchHandlerQueryRegion", "query region " + res.region.toString());
            next();
        }
    }

    private void onQueryNoRegion(Context context) {
        launchManager.hideLoading();
        reportLaunchFailure("未查询到绑定地区，请重试");
        if (!launchManager.getAppInfo().isBackground()) {
            Toast.makeText(context, "未查询到绑定地区，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one da_launch_app event; text "x" becomes da_launch_status "no_ip_(x)".
     */
    private void reportLaunchFailure(String logs) {
        String pkgName = launchManager.getPackageName();
        int appUid = launchManager.getAppUid();
        BiReport.builder().putKey("da_pkg", pkgName)
                .putKey("da_uid", appUid)
                .putKey("da_launch_status", "no_ip_" + "(" + logs + ")")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .apply("da_launch_app");
    }
}
