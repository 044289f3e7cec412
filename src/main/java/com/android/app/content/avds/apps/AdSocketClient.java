package com.android.app.content.avds.apps;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.abtest.AbTestManager;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdNewConfigUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.banner.BannerStatistic;
import com.android.app.content.avds.bean.AdLoadStatusBean;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.cache.AdCacheManager;
import com.android.app.content.avds.cache.AdHighCacheManager;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.util.AdNetClient;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.interstitial.InsertAdStatistic;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.config.BlackListConfig;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.GzipUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSocketClient {
    /** The setting that names the bidding server (host:port). */
    public static final String AD_SERVER_PROP = "dualaid.adserver";
    public static final String AD_SERVER_DEFAULT = "127.0.0.1:18081";
    private final List<ParallelAdBean> sdkParallelAdBeanList = new ArrayList<>();
    private final List<ParallelAdBean> apiParallelAdBeanList = new ArrayList<>();
    private String tag = "AdSocketClient";
    private Context applicationContext = null;
    private String serverIp = "adserver.example";
    private String ipv6ServerIp = "";
    private String ipv4ServerIp = "203.0.113.77";
    private int serverPort = 8080;
    private boolean connectServerSuccess = false;
    private String sessionId = "";
    private String adTag = "";
    private String pullType = "";
    public String strategyVersion = "v0";
    private int parallelNum = 0;
    private int poolNum = 15;
    private int poolTimeOut = 7500;
    public int v3Mul = 3;
    public int v3Add = 10000;
    public int v3MaxIdNum = 10;
    public int winRatio = 0;
    public int failRatio = 0;

    private String strategy = "";//新并行下发策略
    private String batchId = "";//新并行批次id
    private String probeId = "";//探测位id

    private String adType = "";//广告场景 adTypeName
    private String adPosition = "";//广告位置，用于区分同一个广告场景的位置不同
    private int adTypeValue = 0;

    private Handler messageHandler;
    private Handler readHandler;
    private Handler timerHandler;

    private Socket socket = null;
    private InputStream inputStream;

    private String connectFailedMsg;

    private AdSocketListener listener;

    private boolean disconnect = false;

    private long startTime;

    private AdConfigCache adConfigCache;
    private JSONObject newSessionBody;

    private boolean useCacheConfig;//是否使用了缓存配置

    private long adActionLoadTime = 0;//广告行为加载耗时记录点

    private AdLoadStatusBean adLoadStatusBean;//广告来源记录统计

    private ParallelAdBean apiHighestPriceBean;

    /**
     * 用于等待广告配置回传，sdk和api都处理完成后为2
     */
    private int adDoneCount = 0;
    private boolean hasHandleAdApiDone = false;
    private boolean hasHandleAdSdkDone = false;
    //has_new_session_done
    private boolean hasNewSessionDone = false;

    public boolean isUseCacheConfig() {
        return useCacheConfig;
    }

    //部分平台的广告才支持竞价回调
    private final List<Integer> biddingAdPlats = Arrays.asList(1061, 1161, 1059, 1159);
    private final List<ParallelAdBean> biddingCallbackBeanList = new ArrayList<>();

    public List<ParallelAdBean> getApiParallelAdBeanList() {
        return apiParallelAdBeanList;
    }

    public AdSocketClient() {
        adActionLoadTime = System.currentTimeMillis();
    }


    private String lastMsg = "";

    public String getLastMsg() {
        return lastMsg;
    }

    public int getWinRatio() {
        return winRatio;
    }

    public int getFailRatio() {
        return failRatio;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getSessionId() {
        return sessionId;
    }

    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    private int getAdTypeValue() {
        return adTypeValue;
    }

    public void setAdTypeValue(int adTypeValue) {
        this.adTypeValue = adTypeValue;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getPullType() {
        return pullType;
    }

    public int getParallelNum() {
        return parallelNum;
    }

    public int getPoolNum() {
        return poolNum;
    }

    public int getPoolTimeOut() {
        return poolTimeOut;
    }

    public String getStrategy() {
        return strategy;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getProbeId() {
        return probeId;
    }

    public List<ParallelAdBean> getBiddingCallbackBeanList() {
        return biddingCallbackBeanList;
    }


    private int minPrice = 0;

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }


    public boolean connect(Context context) {
        tag = tag + "_" + adType + "_" + adPosition;

        boolean connected = PhoneInfoUser.isNetworkConnected(context);
        if (!connected) {
            Log.e(tag, "connect: no network");
            return false;
        }
        boolean hasLoadFirstAd = SpM.getBoolean(context, "user_phone_info", "has_load_ad", false);
        if (!hasLoadFirstAd) {
            SpM.putBoolean(context, "user_phone_info", "has_load_ad", true);
        }
        if (isUseTestServer()) {
            serverIp = "adserver.example";
        } else {
            serverIp = "203.0.113.77";
        }
        String setting_tcpAddress = AdClientConfig.getTcpServerAddress(context);
        if (!TextUtils.isEmpty(setting_tcpAddress)) {
            String[] adIpPort = setting_tcpAddress.split(":");
            if (adIpPort != null && adIpPort.length >= 2) {
                serverIp = adIpPort[0];
                if (TextUtils.isDigitsOnly(adIpPort[1])) {
                    serverPort = Integer.parseInt(adIpPort[1]);
                }
                LogUtil.logDebug(tag, "from sp connect: " + serverIp + ", " + serverPort);
            }
        }
        applyAdServerSetting();
        if (isUseTestServer()) {
            try {
                LogUtil.logDebug(tag, "connect: start getAllByName");
                InetAddress[] allByName = InetAddress.getAllByName(serverIp);
                LogUtil.logDebug(tag, "connect: allByName = " + (allByName != null ? allByName.length : null));
                for (InetAddress inetAddress : allByName) {
                    LogUtil.logDebug(tag, "connect: inetAddress = " + inetAddress);
                    String hostAddress = inetAddress.getHostAddress();
                    if (hostAddress.contains(":")) {
                        //ipv6
                        ipv6ServerIp = inetAddress.getHostAddress();
                    } else {
                        ipv4ServerIp = inetAddress.getHostAddress();
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.logDebug(tag, "connect: ipv6ServerIp = " + ipv6ServerIp + ", ipv4ServerIp = " + ipv4ServerIp + ", serverIp = " + serverIp + ", port = " + serverPort);
        if (TextUtils.isEmpty(serverIp) || serverPort <= 0) {
            Log.e(tag, "connect: error serverIp: " + serverIp + ", serverPort: " + serverPort);
            BiReport.builder()
                    .putKey("da_ad_socket_ip", serverIp)
                    .putKey("da_ad_socket_port", serverPort)
                    .putKey("da_ad_socket_type", adType)
                    .putKey("da_ad_socket_position", adPosition)
                    .apply("da_ad_socket_error_ip");
            return false;
        }

        boolean isTryConnectSocketSuccess = tryConnectSocket();
        if (socket != null && isTryConnectSocketSuccess) {
            LogUtil.logDebug(tag, "\nconnect: success "
                    + "\nseverIp: " + serverIp
                    + "\nserverPort: " + serverPort
                    + "\nsocket: " + socket
                    + "\nlocalIp:" + getLocalIp(context)
                    + "\nad_type: " + adType
                    + "\nad_position: " + adPosition);
            applicationContext = context.getApplicationContext();
            String key = adType + "_" + EntryType.typeToCode(adPosition);
            adLoadStatusBean = AdControlManager.INSTANCE.getAdBean(key);
            Log.d(tag, "connect: adLoadStatusBean = " + adLoadStatusBean + ", tmpKey = " + key);
            BiReport.builder().putKey("da_ad_socket_connect_status", "connect_success")
                    .putKey("da_ad_socket_type", adType)
                    .putKey("da_ad_socket_position", adPosition)
                    .putKey("da_ad_socket_ip", serverIp)
                    .putKey("da_ad_socket_port", serverPort)
                    .apply("da_ad_socket_connect_result");
            createManagerHandler(context);
            //开启消息监听
            readHandler.post(this::startListening);
            return true;
        } else {
            Log.e(tag, "connect: failed " + serverIp + ", " + serverPort);
            boolean existCache = checkUseCacheConfig(context);
            BiReport report = BiReport.builder()
                    .putKey("da_ad_socket_connect_status", "connect_failed")
                    .putKey("da_ad_socket_type", adType)
                    .putKey("da_ad_socket_position", adPosition)
                    .putKey("da_ad_socket_ip", serverIp)
                    .putKey("da_ad_socket_port", serverPort)
                    .putKey("da_ad_socket_use_cache_config", existCache ? "有緩存" : "无缓存");
            if (!TextUtils.isEmpty(connectFailedMsg)) {
                report.putKey("da_ad_socket_connect_failed_msg", connectFailedMsg);
            }
            report.apply("da_ad_socket_connect_result");
            if (existCache) {
                LogUtil.logDebug(tag, "connect: 连接失败，使用缓存配置");
                handleAdSdkDone(true, false);
                handleAdApiDone(true, false);
                return true;
            }
        }
        return false;
    }

    private void startListening() {
        listenAndPrint(socket);
    }

    private boolean checkUseCacheConfig(Context context) {
        Log.d(tag, "checkUseCacheConfig: ");
        adConfigCache = new AdConfigCache(context);
        boolean hasSdkCacheConfig = adConfigCache.hasSdkCacheConfig(adType, adPosition);
        Log.d(tag, "checkUseCacheConfig: hasSdkCacheConfig = " + hasSdkCacheConfig);
        if (hasSdkCacheConfig) {
            JSONObject sessionJsonObject = adConfigCache.getSessionObject(adType, adPosition);
            JSONArray jsonArray = adConfigCache.getAdArray(adType, adPosition);
            if (sessionJsonObject != null && jsonArray != null && jsonArray.length() > 0) {
                Log.d(tag, "checkUseCacheConfig: 有缓存配置，使用缓存配置");
                useCacheConfig = true;
                parseSessionId(true, sessionJsonObject);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject adSettingJson = jsonArray.optJSONObject(i);
                    parseAdSetting(true, adSettingJson);
                }
                return true;
            }
        }
        return false;
    }


    private boolean tryConnectSocket() {
        boolean connectSuccess = true;
        try {
            tryConnectCount++;
            socket = new Socket();
            if (isUseTestServer()) {
                if (tryConnectCount == 1) {
                    if (!TextUtils.isEmpty(ipv6ServerIp)) {
                        serverIp = ipv6ServerIp;
                    } else if (!TextUtils.isEmpty(ipv4ServerIp)) {
                        serverIp = ipv4ServerIp;
                    }
                } else {
                    if (!TextUtils.isEmpty(ipv4ServerIp)) {
                        serverIp = ipv4ServerIp;
                    }
                }
            }
            applyAdServerSetting();
            LogUtil.logDebug(tag, "socketTryConnect: serverIp = " + serverIp + ", serverPort = " + serverPort + ", tryConnectCount = " + tryConnectCount);
            socket.connect(new InetSocketAddress(serverIp, serverPort), 150);
        } catch (Exception e) {
            e.printStackTrace();
            String s = e.getMessage();
            Log.e(tag, "connect: exception: " + s + ", tryConnectCount = " + tryConnectCount);
            if (isUseTestServer() && !TextUtils.isEmpty(ipv6ServerIp) && tryConnectCount == 1) {
                recordFailedMsg(e, s);
                //先上报打印内容
                BiReport.builder()
                        .putKey("da_ad_socket_connect_status", "connect_failed")
                        .putKey("da_ad_socket_type", adType)
                        .putKey("da_ad_socket_position", adPosition)
                        .putKey("da_ad_socket_ip", serverIp)
                        .putKey("da_ad_socket_port", serverPort)
                        .putKey("da_ad_socket_connect_failed_msg", connectFailedMsg)
                        .apply("da_ad_socket_connect_result");
            }
            if (tryConnectCount < 3) {
                return tryConnectSocket();
            } else {
                recordFailedMsg(e, s);
            }
            connectSuccess = false;
        }
        LogUtil.logDebug(tag, "socketTryConnect: tryConnectCount = " + tryConnectCount + ", connectSuccess = " + connectSuccess + ", connectFailedMsg = " + connectFailedMsg);
        return connectSuccess;
    }

    /**
     * The setting dualaid.adserver (host:port, by default the local stand-in on 127.0.0.1) names
     * the bidding server, so neither the address lookup nor the connection reaches the fixed
     * addresses above.
     */
    private void applyAdServerSetting() {
        String adServer = System.getProperty(AD_SERVER_PROP, AD_SERVER_DEFAULT);
        int colon = adServer.lastIndexOf(':');
        serverIp = adServer.substring(0, colon);
        serverPort = Integer.parseInt(adServer.substring(colon + 1));
    }

    private void recordFailedMsg(Exception e, String s) {
        try {
            if (s != null && s.contains("from /") && s.contains("after 1")) {
                int startIndex = s.indexOf("from /");
                int endIndex = s.indexOf("after 1");
                connectFailedMsg = s.substring(0, startIndex) + s.substring(endIndex);
                Log.e(tag, "getFailedMsg: startIndex = " + startIndex + ", endIndex = " + endIndex + ", " + connectFailedMsg);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private int readFully(InputStream input, byte[] buffer) {
        int offset = 0;
        if (input == null || buffer == null) return offset;

        try {
            while (offset < buffer.length && !disconnect) {
                int read = input.read(buffer, offset, buffer.length - offset);
                if (read > 0)
                    offset += read;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return offset;
    }

    private void listenAndPrint(Socket socketClient) {
        try {
            LogUtil.logDebug(tag, "listenAndPrint: " + socketClient + ", connectServerSuccess = " + connectServerSuccess);
            inputStream = socketClient.getInputStream();
            int count = 0;
            while (socketClient.isConnected()) {
                if (disconnect) {
                    break;
                }
                AdSocketMsgBean adSocketMsgBean = null;
                if (!connectServerSuccess) {
                    byte[] bytesStartData = new byte[2];
                    int len = readFully(inputStream, bytesStartData);
                    if (len > 0) {
                        String response = new String(bytesStartData, 0, len);
                        LogUtil.logDebug(tag, "listenAndPrint response : " + response);
                        //请注意,此处连接成功只代表tcp的连接,并没有登录，没有新会话，请勿传输业务数据！
                        if ("ok".equals(response)) {
                            connectServerSuccess = true;
                            if (listener != null) {
                                listener.onConnected();
                            }
                            sendMsgToSeverForSessionId();
                        }
                    } else {
                        Log.e(tag, "listenAndPrint len invalidate : " + len);
                    }
                } else {
                    try {
                        byte[] lenBuffer = new byte[8];
                        readFully(inputStream, lenBuffer);
                        long lenI = ByteLengthUtil.bytesToLong(lenBuffer);
                        if (lenI == 0) {
                            Log.e(tag, "listenAndPrint: lenI is zero ");
                            continue;
                        }

                        byte[] headerLenBuffer = new byte[8];
                        readFully(inputStream, headerLenBuffer);
                        long headerLen = ByteLengthUtil.bytesToLong(headerLenBuffer);
                        if (headerLen <= 0 || headerLen > 10485760L) {
                            String info = "headerLen is not valid " + headerLen;
                            handleError(info);
                            continue;
                        }

                        byte[] headerBuffer = new byte[(int) headerLen];
                        readFully(inputStream, headerBuffer);
                        long bodyDataLen = lenI - headerLen;
                        if (bodyDataLen < 0 || bodyDataLen > 10485760L) {
                            String info = "bodyDataLen is not valid " + bodyDataLen;
                            handleError(info);
                            continue;
                        }
                        byte[] bodyDataBuffer = null;
                        if (bodyDataLen > 0) {
                            bodyDataBuffer = new byte[(int) bodyDataLen];
                            readFully(inputStream, bodyDataBuffer);
                        }

                        adSocketMsgBean = AdSocketMsgBean.buildFromBytes(headerBuffer, bodyDataBuffer);
                    } catch (Exception e) {
                        String info = "listenAndPrint has exception " + e.getMessage();
                        handleError(info);
                    }

                    if (adSocketMsgBean == null) {
                        Log.e(tag, "listenAndPrint: adSocketMsgBean is not valid");
                        continue;
                    }
                    count++;
                    switch (adSocketMsgBean.op) {
                        case "new_session":
                        case "ad":
                            processMessage(adSocketMsgBean);
                            break;
                        default:
                            Message message = messageHandler.obtainMessage(101, count, 0, adSocketMsgBean);
                            messageHandler.sendMessage(message);
                            break;
                    }
                }
            }
            long totalTime = 0;
            long allLen = 0;
            long allunzipLen = 0;
            LogUtil.logDebug(tag, "listenAndPrint: while done , msgCount = " + count + ", allTime = " + totalTime + ", allLen = " + allLen + ", allunzipLen = " + allunzipLen);
            Log.d(tag, "listenAndPrint: while done");
            if (listener != null) {
                listener.onSocketClosed();
            }
        } catch (Exception e) {
            Log.e(tag, "listenAndPrint: has exception3 = " + e.getMessage());
        }
    }

    private void processMessage(AdSocketMsgBean adSocketMsgBean) {
        if (adSocketMsgBean == null) {
            return;
        }
        if (!"ad".equals(adSocketMsgBean.op)) {
            LogUtil.logDebug(tag, "processMessage op : " + adSocketMsgBean.op);
        }
        switch (adSocketMsgBean.op) {
            case "new_session":
                newSessionBody = adSocketMsgBean.getBodyDataJson();
                Log.d(tag, "processMessage currentNewSessionMsgBodyData : " + newSessionBody);
                adConfigCache = new AdConfigCache(applicationContext);
                adConfigCache.startNewSession(newSessionBody);

                parseSessionId(false, adSocketMsgBean.getBodyDataJson());
                break;
            case "ad":
                JSONObject jsonBody = adSocketMsgBean.getBodyDataJson();
                parseAdSetting(false, jsonBody);
                break;
            case "ad_sdk_done":
                parseSessionId(false, newSessionBody);
                handleAdSdkDone(false, false);
                if (adConfigCache != null) {
                    adConfigCache.commitSdkCache(adType, adPosition);
                }
                break;
            case "ad_api_done":
                if (apiParallelAdBeanList.size() > 0) {
                    parseSessionId(false, newSessionBody);
                }
                handleAdApiDone(false, false);
                break;
            case "cancel":
                break;
            default:
                Log.e(tag, "processMessage error op type");
                break;
        }
    }


    private void handleError(String info) {
        LogUtil.logError(tag, "error: " + info);
        if (isConnectedSuccess()) {
            disconnect();
        }
    }

    private void createManagerHandler(Context context) {
        HandlerThread handlerThread = new HandlerThread("ad-manager-handler");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        messageHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101:
                        if (msg.obj instanceof AdSocketMsgBean) {
                            AdSocketMsgBean adSocketMsgBean = (AdSocketMsgBean) msg.obj;
                            processMessage(adSocketMsgBean);
                        }
                        break;
                    default:
                        Log.e(tag, "handleMessage: error msg: " + msg.what);
                }
            }
        };

        HandlerThread readThread = new HandlerThread("ad-read-handler");
        readThread.start();
        looper = readThread.getLooper();
        readHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(tag, "handleMessage: readMsgHandler: " + msg.what);
            }
        };

        HandlerThread timerThread = new HandlerThread("ad-timer-handler");
        timerThread.start();
        looper = timerThread.getLooper();
        timerHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(tag, "handleMessage: timerHandler: msg.what = " + msg.what);
                switch (msg.what) {
                    case 10000:
                        handlePullAdTimeOut();
                        break;
                    default:
                        break;
                }
            }
        };
        int adPullOutTime = AdClientConfig.getTcpAdpullTimeout(context);
        timerHandler.sendEmptyMessageDelayed(10000, adPullOutTime);
        startTime = System.currentTimeMillis();
        Log.d(tag, "createManagerHandler: start Time > adPullOutTime = " + adPullOutTime);
    }

    private void handlePullAdTimeOut() {
        Log.d(tag, "handlePullAdTimeOut: TIME_MSG_PULL_AD 超时 = " + Math.abs(System.currentTimeMillis() - startTime)
                + ", sdkParallelAdBeanList size = " + sdkParallelAdBeanList.size());
        BiReport.builder()
                .putKey("da_ad_socket_type", adType)
                .putKey("da_ad_socket_position", adPosition)
                .putKey("da_ad_socket_msg_ok", connectServerSuccess ? "ok" : "no")
                .putKey("da_ad_socket_session_id", newSessionBody == null ? "无" : "有")
                .putKey("da_ad_socket_sdk", sdkParallelAdBeanList.size())
                .putKey("da_ad_socket_api", apiParallelAdBeanList.size())
                .apply("da_ad_socket_wait_msg_time_out");
        if (sdkParallelAdBeanList.size() == 0 && checkUseCacheConfig(applicationContext)) {
            handleAdSdkDone(true, true);
            handleAdApiDone(true, true);
        } else {
            parseSessionId(false, newSessionBody);
            handleAdSdkDone(false, true);
            handleAdApiDone(false, true);
        }
        if (listener != null) {
            listener.onPullTimeout();
        }
    }

    /*
     * 描述：处理广告逻辑
     */
    private synchronized void handleAdApiDone(boolean useCacheConfig, boolean timeout) {
        if (hasHandleAdApiDone) {
            Log.e(tag, "handleAdApiDone: return hasHandleAdApiDone");
            return;
        }
        hasHandleAdApiDone = true;
        adDoneCount++;
        LogUtil.logDebug(tag, "handleAdApiDone: ad api 配置" + (timeout ? "下发超时" : (useCacheConfig ? "无" : "下发完成")) + "  apiParallelAdBeanList size = " + apiParallelAdBeanList.size() + ", adDoneCount = " + adDoneCount);
        if (listener != null) {
            listener.onApiAdLoaded(useCacheConfig ? new ArrayList<>() : apiParallelAdBeanList);
        }
        //找出应该加载的api广告1个 比较所有api的价格
        if (apiParallelAdBeanList.size() > 0) {
            getApiHighestPriceParallelAdBean(applicationContext);
        }
        if (adDoneCount == 2) {
            if (timerHandler != null) {
                timerHandler.removeMessages(10000);
            }
            disconnect();
        }
    }

    private synchronized void handleAdSdkDone(boolean useCacheConfig, boolean timeout) {
        if (hasHandleAdSdkDone) {
            Log.e(tag, "handleAdSdkDone: return hasHandleAdSdkDone " + "useCacheConfig: " + useCacheConfig + ", outTime: " + timeout);
            return;
        }
        hasHandleAdSdkDone = true;
        adDoneCount++;
        LogUtil.logDebug(tag, "handleAdSdkDone: ad sdk 配置" + (timeout ? "下发超时" : (useCacheConfig ? "使用缓存" : "下发完成"))
                + " sdkParallelAdBeanList size = " + sdkParallelAdBeanList.size()
                + ", adDoneCount = " + adDoneCount);
        if (listener != null) {
            if (sdkParallelAdBeanList.size() > 0) {
                BiReport.builder()
                        .putKey("da_ad_socket_type", adType)
                        .putKey("da_ad_socket_position", adPosition)
                        .putKey("da_ad_socket_use_cache_config", useCacheConfig ? "缓存配置" : "实时配置")
                        .apply("da_ad_socket_load_sdk");
            } else {
                LogUtil.logDebug(tag, "handleAdSdkDone: ad_position = " + adPosition + ", ad_type_value = " + adTypeValue);
                BiReport.builder()
                        .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(EntryType.typeToCode(adPosition)))
                        .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdTypeValue()))
                        .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                        .putKey("da_ad_pull_status", "广告配置不存在")
                        .putKey("da_tag", adTag)
                        .putKey("da_strategy_type", strategyVersion)
                        .apply("da_ad_event_show");
            }
            if (listener != null) {
                listener.onSdkAdLoaded(sdkParallelAdBeanList);
            }
        }
        if (adDoneCount == 2) {
            timerHandler.removeMessages(10000);
            disconnect();
        }
    }

    private int tryConnectCount = 0;

    private synchronized void parseAdSetting(boolean useCache, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            String ad_ty = jsonObject.optString("ty");
            int id = jsonObject.optInt("id");
            String logic_plat = jsonObject.optString("logic_plat");
            int ad_plat = jsonObject.optInt("ad_plat");
            String ad_id = jsonObject.optString("ad_id");
            int price = jsonObject.optInt("price");
            int price_type = jsonObject.optInt("price_type");
            int out_time = jsonObject.optInt("out_time");
            int sid = jsonObject.optInt("sid");//并行组id
            int ok_per = jsonObject.optInt("ok_per");
            int is_now = jsonObject.optInt("is_now");
            String v4_x_val = jsonObject.optString("v4_x_val");
            int v4_x_diff = jsonObject.optInt("v4_x_diff");

            ParallelAdBean parallelAdBean = new ParallelAdBean();
            parallelAdBean.setTy(ad_ty);
            parallelAdBean.setBeanPosition(getAdPosition());
            parallelAdBean.setTag(adTag);
            parallelAdBean.setId(String.valueOf(id));
            parallelAdBean.setLogicPlat(logic_plat);
            parallelAdBean.setAdPlat(ad_plat);
            parallelAdBean.setAdId(ad_id);
            parallelAdBean.setOut_time(out_time);
            parallelAdBean.setOk_per(ok_per);
            parallelAdBean.setArrayIndex(sid);
            parallelAdBean.setIs_now(is_now);
            parallelAdBean.setV4_x_val(v4_x_val);
            parallelAdBean.setV4_x_diff(v4_x_diff);

            boolean cacheValidPlat = (!AbTestManager.isNotRestricted()) ||
                    !"insert".equals(getAdType())
                    || EntryType.typeToCode(adPosition) != 7
                    || AvdsFactory.isCacheableAdPlat(parallelAdBean.getAdPlat())
                    && (price >= minPrice || price == -1 || price_type == 2);
            if (!cacheValidPlat) {
                return;
            }

            if (TextUtils.equals(ad_ty, "sdk")) {
                parallelAdBean.setPrice(price);
                sdkParallelAdBeanList.add(parallelAdBean);
                if (!useCache && adConfigCache != null) {
                    adConfigCache.appendAdResult(jsonObject);
                }
            } else if (TextUtils.equals(ad_ty, "api")) {
                if (ad_plat >= 1000) {
                    JSONObject ad_api_fill = jsonObject.optJSONObject("ad_api_fill");
                    int code = ad_api_fill.optInt("code");
                    LogUtil.logVerbose(tag, "parseAdSetting: api code = " + code + ", ad_plat = " + ad_plat + ", ad_id = " + ad_id + ", price = " + price + ", price_type = " + price_type + ", body = " + jsonObject);
                    parallelAdBean.setCodeId(code);
                    if (code == 1) {
                        JSONObject adData = ad_api_fill.optJSONObject("data");
                        if (price_type == 2) {
                            parallelAdBean.setCompeteAd(true);
                        }
                        if (ad_plat >= 1030 && ad_plat <= 1050) {
                            JSONObject aiClientAdData = null;
                            if (adData != null) {
                                aiClientAdData = adData.optJSONObject("factoryData");
                            }
                            parallelAdBean.setAdData(aiClientAdData);
                            if (price == -1) {
                                int biddingPrice = aiClientAdData != null ? aiClientAdData.optInt("price") : -1;
                                Log.d(tag, "parseAdSetting: biddingPrice = " + biddingPrice);
                                if (biddingPrice > 0) {
                                    parallelAdBean.setPrice(biddingPrice);
                                }
                            } else {
                                parallelAdBean.setPrice(price);
                            }
                        } else {
                            parallelAdBean.setAdData(adData);
                            if (price == -1) {
                                int biddingPrice = adData != null ? adData.optInt("price") : -1;
                                Log.d(tag, "parseAdSetting: biddingPrice = " + biddingPrice);
                                if (biddingPrice > 0) {
                                    parallelAdBean.setPrice(biddingPrice);
                                }
                            } else {
                                if (adData != null) {
                                    adData.put("price", price);
                                }
                                parallelAdBean.setPrice(price);
                            }
                        }
                        if (parallelAdBean.getPrice() <= 0 || parallelAdBean.getAdData() == null
                                || (TextUtils.isEmpty(parallelAdBean.getAdData().optString("image"))
                                && TextUtils.isEmpty(parallelAdBean.getAdData().optString("video")))) {
                            parallelAdBean.setCodeId(0);
                            Log.e(tag, "parseAdSetting: load success, but error config = " + parallelAdBean.getPrice() + ", adPlat = " + ad_plat + ",  adId = " + ad_id + ", " + (parallelAdBean.getAdData() != null ? ("image: " + parallelAdBean.getAdData().optString("image") + ", video: " + parallelAdBean.getAdData().optString("video")) : "null"));
                        }
                        parallelAdBean.setApiLoadSuccessTime(System.currentTimeMillis());
                    }
                    apiParallelAdBeanList.add(parallelAdBean);

                    ThreadUtil.runOnWorkThread(() -> statisticForApiAdAsync(parallelAdBean));
                } else {
                    Log.e(tag, "parseAdSetting: error ad plat: " + jsonObject.toString());
                }
            } else {
                Log.e(tag, "parseAdSetting: error type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void statisticForApiAdAsync(ParallelAdBean parallelAdBean) {
        statisticForApiAd(parallelAdBean);
    }

    private void statisticForApiAd(ParallelAdBean parallelAdBean) {
        LogUtil.logDebug(tag, "statisticForApiAd: " + parallelAdBean);
        if (parallelAdBean == null) {
            Log.e(tag, "statisticForApiAd: parallelAdBean is null");
            return;
        }
        Map<String, Object> statisticMap = new HashMap<>();
        statisticMap.put("adPlat", parallelAdBean.getAdPlat());
        statisticMap.put("adId", parallelAdBean.getAdId());
        if (parallelAdBean.isCompeteAd()) {
            statisticMap.put("price_param", -1);
            statisticMap.put("price", parallelAdBean.getPrice());
        } else {
            statisticMap.put("price_param", parallelAdBean.getPrice());
        }
        statisticMap.put("tag", adTag);
        switch (adType) {
            case "insert":
                InsertAdStatistic statistic = AdControlManager.INSTANCE.getInsertStaticBean("insert_" + EntryType.typeToCode(adPosition));
                if (statistic != null) {
                    statistic.postStatistic(applicationContext, 1000, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                    if (adLoadStatusBean != null) {
                        adLoadStatusBean.addRequestCount();
                        adLoadStatusBean.addRequestAdId(parallelAdBean.getAdId());
                    }
                    if (parallelAdBean.getCodeId().intValue() == 1) {
                        statistic.postStatistic(applicationContext, 1001, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                    } else if (parallelAdBean.getCodeId().intValue() == 504) {
                        statistic.postStatistic(applicationContext, 1003, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                        if (adLoadStatusBean != null) {
                            adLoadStatusBean.addTimeoutCount();
                            adLoadStatusBean.addTimeoutAdId(parallelAdBean.getAdId());
                        }
                    } else {
                        statistic.postStatistic(applicationContext, 1002, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                    }
                }
                break;
            case "splash":
                SplashManager.getInstance().reportSplashEvent(applicationContext, 1000, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                if (adLoadStatusBean != null) {
                    adLoadStatusBean.addRequestCount();
                    adLoadStatusBean.addRequestAdId(parallelAdBean.getAdId());
                }
                if (parallelAdBean.getCodeId().intValue() == 1) {
                    SplashManager.getInstance().reportSplashEvent(applicationContext, 1001, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                } else if (parallelAdBean.getCodeId().intValue() == 504) {
                    SplashManager.getInstance().reportSplashEvent(applicationContext, 1003, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                    if (adLoadStatusBean != null) {
                        adLoadStatusBean.addTimeoutCount();
                        adLoadStatusBean.addTimeoutAdId(parallelAdBean.getAdId());
                    }
                } else {
                    SplashManager.getInstance().reportSplashEvent(applicationContext, 1002, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                }
                break;
            case "banner":
                BannerStatistic.handleBannerStatistic(applicationContext, 1000, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                if (adLoadStatusBean != null) {
                    adLoadStatusBean.addRequestCount();
                    adLoadStatusBean.addRequestAdId(parallelAdBean.getAdId());
                }
                if (parallelAdBean.getCodeId().intValue() == 1) {
                    BannerStatistic.handleBannerStatistic(applicationContext, 1001, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                } else if (parallelAdBean.getCodeId().intValue() == 504) {
                    BannerStatistic.handleBannerStatistic(applicationContext, 1003, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                    if (adLoadStatusBean != null) {
                        adLoadStatusBean.addTimeoutCount();
                        adLoadStatusBean.addTimeoutAdId(parallelAdBean.getAdId());
                    }
                } else {
                    BannerStatistic.handleBannerStatistic(applicationContext, 1002, statisticMap, EntryType.typeToCode(adPosition), parallelAdBean.getIs_now());
                }
                break;
            default:
                break;
        }
    }

    private synchronized void parseSessionId(boolean useCache, JSONObject bodyDataJson) {
        if (hasNewSessionDone) {
            Log.e(tag, "parseSessionId: new_session_done = " + hasNewSessionDone);
            return;
        }
        hasNewSessionDone = true;
        LogUtil.logDebug(tag, "parseSessionId: isCache = " + useCache + ", bodyDataJson = " + (bodyDataJson != null ? bodyDataJson.toString() : null) + ", new_session_done = " + hasNewSessionDone);
        if (bodyDataJson != null) {
            //获取session id
            String session_id = bodyDataJson.optString("session_id");
            if (!TextUtils.isEmpty(session_id)) {
                setSessionId(session_id);
            }
            String tagBean = bodyDataJson.optString("tag");
            if (!TextUtils.isEmpty(tagBean)) {
                adTag = tagBean;
                tag = tag + "_" + adTag;
            } else {
                Log.e(tag, "parseSessionId: error ad config, no adTag");
            }
            String pullTypeStr = bodyDataJson.optString("pull_type");
            String tyStr = bodyDataJson.optString("ty");
            pullType = pullTypeStr;
            strategyVersion = tyStr;
            strategy = bodyDataJson.optString("strategy");
            LogUtil.logDebug(tag, "parseSessionId: pull_type = " + pullTypeStr + ", ty = " + tyStr);
            parallelNum = bodyDataJson.optInt("parallel_num");
            poolNum = bodyDataJson.optInt("pool_num");
            poolTimeOut = bodyDataJson.optInt("pool_time_out");
            if (TextUtils.equals(tyStr, "v3")) {
                v3Mul = bodyDataJson.optInt("v3_mul");
                v3Add = bodyDataJson.optInt("v3_add");
                v3MaxIdNum = bodyDataJson.optInt("v3_max_id_num");
                LogUtil.logDebug(tag, "parseSessionId: v3_mul = " + v3Mul + ", v3_add = " + v3Add + ", v3_max_id_num = " + v3MaxIdNum);
            }
            if (TextUtils.equals("max", pullTypeStr)) {
                Log.d(tag, "parseSessionId: ad新并行策略: " + adTag + ", ty = " + tyStr);
                batchId = bodyDataJson.optString("batch_id");
                probeId = bodyDataJson.optString("probe_id");
                LogUtil.logDebug(tag, "parseSessionId: parallel_num = " + parallelNum + ", pool_num = " + poolNum + ", pool_time_out = " + poolTimeOut + ", strategy = " + strategy + ", batch_id = " + batchId + ", probe_id = " + probeId);
            } else if (TextUtils.equals("parallel", pullTypeStr)) {
                Log.d(tag, "parseSessionId: ad老并行策略: " + adTag + ", ty = " + tyStr);
            }
            winRatio = bodyDataJson.optInt("win_ratio");
            failRatio = bodyDataJson.optInt("fail_ratio");
            if (listener != null) {
                listener.onSessionParsed();
            }
        } else {
            handleError("parseSessionId no sessionId");
        }
    }

    /*发送new_session消息到服务器请求会话*/
    private void sendMsgToSeverForSessionId() {
        Log.d(tag, "sendMsgToSeverForSessionId: ");
        try {
            //header
            JSONObject headerNew = new JSONObject();
            headerNew.put("version", 3).put("op", "new_session");
            //body
            JSONObject bodyJson = buildBodyJson(applicationContext);
            int headLen = headerNew.toString().getBytes().length;
            LogUtil.logVerbose(tag, "sendMsgToSeverForSessionId: origin =  " + bodyJson);
            //加密
            String encryptedStr = AES.encryptString(bodyJson.toString());
            LogUtil.logVerbose(tag, "sendMsgToSeverForSessionId: start gzip ");
            long time = System.currentTimeMillis();
            //压缩
            byte[] dataBytes = GzipUtil.compressString(encryptedStr);
            LogUtil.logVerbose(tag, "sendMsgToSeverForSessionId: end gzip diffTime = " + (System.currentTimeMillis() - time));
            //组装
            byte[] lenBytes = ByteLengthUtil.intToBytes(headLen + dataBytes.length);
            byte[] headerLenBytes = ByteLengthUtil.intToBytes(headLen);
            byte[] headerJsonBytes = headerNew.toString().getBytes();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(lenBytes);
            byteArrayOutputStream.write(headerLenBytes);
            byteArrayOutputStream.write(headerJsonBytes);
            byteArrayOutputStream.write(dataBytes);
            byte[] sendData = byteArrayOutputStream.toByteArray();
            //发送
            sendToServer(socket, sendData);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "sendMsgToSeverForSessionId: has exception = " + e.getMessage());
        }
    }

    public synchronized ParallelAdBean getApiHighestPriceParallelAdBean(Context applicationContext) {
        if (apiHighestPriceBean != null) {
            return apiHighestPriceBean;
        }
        ParallelAdBean parallelAdBean = null;
        AvdsFactory avdsFactory = InitFactory.initAdFactory(applicationContext, 1030);
        LogUtil.logDebug(tag, "getApiHighestPriceParallelAdBean: avdsFactory = " + avdsFactory);
        if (avdsFactory == null) {
            Log.e(tag, "getApiHighestPriceParallelAdBean: not support zm s2s ad");
            return null;
        }
        List<ParallelAdBean> parallelAdBeansCopy = new ArrayList<>(apiParallelAdBeanList);
        List<ParallelAdBean> oneBeansCopy = new ArrayList<>();
        for (ParallelAdBean parallelAdBean1 : parallelAdBeansCopy) {
            if (parallelAdBean1.getCodeId() == 1) {
                oneBeansCopy.add(parallelAdBean1);
            }
        }
        if (oneBeansCopy.size() > 0) {
            Collections.sort(oneBeansCopy);
            parallelAdBean = oneBeansCopy.get(0);
            boolean cacheValidPlat = AbTestManager.isNotRestricted()
                    && "insert".equals(getAdType()) && EntryType.typeToCode(adPosition) == 7;
            if (cacheValidPlat) {
                for (int i = 0; i < oneBeansCopy.size(); i++) {
                    ParallelAdBean parallelAdBeanTemp = oneBeansCopy.get(i);
                    if (parallelAdBeanTemp != null && AvdsFactory.isCacheableAdPlat(parallelAdBeanTemp.getAdPlat())) {
                        AdHighCacheManager.insertIntoSortList(3, parallelAdBeanTemp);
                        if (AdHighCacheManager.size() > 10) {
                            AdHighCacheManager.removeFromCacheListAt(10);
                        }
                    }
                }
            } else if (isMjbManagerReady() || "insert".equals(getAdType())) {
                for (int i = 1; i < oneBeansCopy.size(); i++) {
                    ParallelAdBean parallelAdBeanTemp = oneBeansCopy.get(i);
                    if (parallelAdBeanTemp != null) {
                        int adPlat = parallelAdBeanTemp.getAdPlat();
                        if (AbTestManager.isJK1Enabled() && "insert".equals(getAdType())) {
                            insertAdBeanToCache(parallelAdBeanTemp, "已填充的非1价api广告");
                        } else if (isMjbManagerReady() && biddingAdPlats.contains(adPlat)) {
                            biddingCallbackBeanList.add(parallelAdBeanTemp);
                        }
                    }
                }
            }
        }
        LogUtil.logVerbose(tag, "getApiHighestPriceParallelAdBean: biddingCallbackBeanList=" + biddingCallbackBeanList);
        String interFlag = "insert".equals(getAdType()) ? ", msg_insert_cache" : "";
        LogUtil.logDebug(tag, interFlag + ", getApiHighestPriceParallelAdBean: " + parallelAdBean);
        apiHighestPriceBean = parallelAdBean;
        return apiHighestPriceBean;
    }

    public void insertAdBeanToCache(ParallelAdBean parallelAdBean, String msg) {
        LogUtil.logDebug(tag, "insertAdBeanToCache ");
        if (shouldInsertCache(getAdPosition())) {
            if (AvdsFactory.isCacheableAdPlat(parallelAdBean.getAdPlat())) {
                try {
                    LogUtil.logDebug(tag, ", msg_insert_cache, msg=" + msg + ", insertAdBeanToCache " + parallelAdBean);
                    AdCacheManager.insertIntoSortList(3, parallelAdBean);
                    if (AdCacheManager.size() > 10) {
                        //缓存广告池有限，超出上限时移除第10个之后的广告
                        ParallelAdBean removeBean = AdCacheManager.removeFromCacheListAt(10);
                        AdCacheManager.removeFromCacheMap(removeBean);
                        if (removeBean != null && "api".equals(removeBean.getTy())) {
                            //竞价平台 外部插入个数超出上限时，会被移除，需要进入竞价回调以通知竞败
                            if (biddingAdPlats.contains(removeBean.getAdPlat())) {
                                biddingCallbackBeanList.add(removeBean);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logDebug(tag, "insertAdBeanToCache, e: " + e.getMessage() + ", bean: " + parallelAdBean);
                }
            }
        }
    }

    public boolean shouldInsertCache(String adPosition) {
        return "insert".equals(getAdType()) &&
                (!TextUtils.equals(adPosition, "cache")
                        && !TextUtils.equals(adPosition, "short")
                        && !TextUtils.equals(adPosition, "switch"));
    }

    public List<List<ParallelAdBean>> groupByArrayIndex(List<ParallelAdBean> parallelAdBeanList) {
        List<List<ParallelAdBean>> list = new ArrayList<>();
        Log.d(tag, "getParalleAdConfigList: ad list start");
        Map<Integer, List<ParallelAdBean>> maps = new HashMap<>();
        for (ParallelAdBean adConfigBean : parallelAdBeanList) {
            if (!maps.containsKey(adConfigBean.getArrayIndex())) {
                List<ParallelAdBean> adBeans = new ArrayList<>();
                adBeans.add(adConfigBean);
                maps.put(adConfigBean.getArrayIndex(), adBeans);
            } else {
                List<ParallelAdBean> adBeans = maps.get(adConfigBean.getArrayIndex());
                adBeans.add(adConfigBean);
            }
        }
        for (Integer key : maps.keySet()) {
            list.add(maps.get(key));
        }
        String interFlag = "insert".equals(getAdType()) ? ", msg_insert_cache" : "";
        Log.d(tag, interFlag + ", getParalleAdConfigList: lists size = " + list.size());
        return list;
    }

    private JSONObject buildBodyJson(Context context) {
        JSONObject bodyJson = new JSONObject();
        try {
            AdConfigCache.clearAdShowTimesIfNeeded(context);
            bodyJson.put("session_id", getSessionId());
            bodyJson.put("ad_ty", getAdType());
            bodyJson.put("ad_pos", getAdPosition());
            bodyJson.put("pkgname", context.getPackageName());
            bodyJson.put("chid", DualaidApkInfoUser.getMainChId(context));
            bodyJson.put("subchid", DualaidApkInfoUser.getSubChId(context));
            bodyJson.put("vercode", DualaidApkInfoUser.getApkVersion(context));
            bodyJson.put("vername", DualaidApkInfoUser.getApkVersionName(context));
            bodyJson.put("screen_width", PhoneInfoUser.getScreenWidth(context));
            bodyJson.put("screen_height", PhoneInfoUser.getScreenHeight(context));
            bodyJson.put("model", PhoneInfoUser.getModel());
            bodyJson.put("product", PhoneInfoUser.getProduct());
            bodyJson.put("manufacturer", PhoneInfoUser.getManufacturer());
            bodyJson.put("brand", PhoneInfoUser.getBrand());
            bodyJson.put("androidid", PhoneInfoUser.getAndroidId(context));
            bodyJson.put("oaid", DualaidApkInfoUser.getOAID(context));
            bodyJson.put("ua", PhoneInfoUser.getUserAgent(context));
            bodyJson.put("app_list", AppListUtil.getInstalledAppIds(context));
            bodyJson.put("pkg_list", AppListUtil.getInstalledApps());
            bodyJson.put("os_ver_code", PhoneInfoUser.getOsVersionCode());
            bodyJson.put("os_ver_name", PhoneInfoUser.getOsVersionName());
            bodyJson.put("apiVer", 13);
            bodyJson.put("mac", NetworkParamUtil.getMac(context));
            bodyJson.put("networktype", NetworkParamUtil.getNetworkType(context));
            bodyJson.put("lang", PhoneInfoUser.getLanguage());
            bodyJson.put("density", PhoneInfoUser.getDensity(context));
            bodyJson.put("density_1", NetworkParamUtil.getScreenDensity(context));
            bodyJson.put("ip", PhoneInfoUser.getIp());
            bodyJson.put("app_store_vc", NetworkParamUtil.getOppoStoreVersion(context));
            bodyJson.put("an_ip", PhoneInfoUser.getAnIp());
            bodyJson.put("open_app_times", AdConfigUtil.getLast3DaysAppLaunchCount(context));
            bodyJson.put("first_ap_time", GlobalConfig.getFirstApTime(context));
            bodyJson.put("wx_login_success", AdConfigUtil.checkWxHasLoginSuccess(context));
            bodyJson.put("isEmulator", PhoneInfoUser.isEmulator(context) ? 1 : 0);
            bodyJson.put("ab_info", GlobalConfig.getAbInfo(context));
            bodyJson.put("ab_list", new JSONArray(AbTestManager.getAbKeyList()));
            double latitude = AdNewConfigUtil.INSTANCE.getLocationLatitude(context);
            double longitude = AdNewConfigUtil.INSTANCE.getLocationLongitude(context);
            if (latitude != 0) {
                bodyJson.put("latitude", latitude);
            }
            if (longitude != 0) {
                bodyJson.put("longitude", longitude);
            }

            AdConfigCache adResultConfigCache = new AdConfigCache(context);

            String last2Win = adResultConfigCache.getAdResult(getAdType(), getAdPosition());
            if (!TextUtils.isEmpty(last2Win)) {
                try {
                    bodyJson.put("last_win2", new JSONArray(last2Win));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                bodyJson.put("cpu_cores", Runtime.getRuntime().availableProcessors());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            String ipv4 = DualaidApkInfoUser.getCityipv4(context);
            if (!TextUtils.isEmpty(ipv4)) {
                bodyJson.put("ipv4", ipv4);
            }
            String adShowTimes = AdConfigCache.getAdShowTimes(context);
            if (!TextUtils.isEmpty(adShowTimes)) {
                bodyJson.put("ad_show_times", adShowTimes);
            }
            String supportPlat = AdConfigUtil.getSupportPlat(context);
            if (!TextUtils.isEmpty(supportPlat)) {
                JSONArray supportPlatArray = new JSONArray();
                JSONArray json = new JSONArray(supportPlat);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonobject = json.optJSONObject(i);
                    int adPlat = jsonobject.optInt("AdPlat");
                    int adImageTypeSupport = jsonobject.optInt(adType, 0);
                    if (adImageTypeSupport > 0) {
                        supportPlatArray.put(adPlat);
                    }
                }
                bodyJson.put("support_ad_plat", supportPlatArray);
            } else {
                Log.e(tag, "getBodyJson: supportPlat is empty");
            }
            bodyJson.put("support_bidding_plat", AdConfigUtil.getSupportBiddingPlat());
            JSONArray marketVersionArray = new JSONArray();
            for (String packageName : BlackListConfig.marketPackages) {
                int marketVersion = GameUtil.getVersionCode(context, packageName);
                if (marketVersion > 0) {
                    JSONObject marketJson = new JSONObject();
                    marketJson.put(packageName, marketVersion);
                    marketVersionArray.put(marketJson);
                }
            }
            if (marketVersionArray.length() > 0) {
                bodyJson.put("market_version", marketVersionArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bodyJson;
    }

    /*
     * 描述：socket状态判断
     */
    public boolean isConnectedSuccess() {
        boolean connected = socket != null && socket.isConnected() && connectServerSuccess;
        Log.d(tag, "isConnectedSuccess: " + connected + ", " + connectServerSuccess);
        return connected;
    }

    public void disconnect() {
        LogUtil.logDebug(tag, "disconnect: " + disconnect);
        disconnect = true;
        if (socket != null) {
            try {
                if (!socket.isClosed() && socket.getOutputStream() != null) {
                    socket.getOutputStream().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(tag, "disconnect: outputStream close exception: " + e.getMessage());
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(tag, "disconnect: inputStream close exception: " + e.getMessage());
                }
            }
            try {
                if (!socket.isClosed()) {
                    socket.close();
                    LogUtil.logDebug(tag, "disconnect: success " + serverIp + ", " + serverPort);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(tag, "disconnect: socket close exception: " + e.getMessage());
            }
            connectServerSuccess = false;
        }
    }

    private void sendToServer(Socket socket, byte[] sendData) {
        OutputStream os = null;
        try {
            os = socket.getOutputStream();
            os.write(sendData);
            LogUtil.logDebug(tag, "sendMsgToSever: end");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 发送广告竞败回调
     */
    public void sendLossNotification(Activity activity, ParallelAdBean parallelAdBean) {
        if (!isMjbManagerReady()) return;
        List<ParallelAdBean> biddingCallbackBeanList = getBiddingCallbackBeanList();
        LogUtil.logVerbose(tag, "sendLossNotification: " + failRatio + ", " + biddingCallbackBeanList.size());
        if (!biddingCallbackBeanList.isEmpty()) {
            //胜出广告的价格
            int winnerPrice = parallelAdBean.getPrice();
            for (ParallelAdBean bean : biddingCallbackBeanList) {
                Log.d(tag, "sendLossNotification: getAdPlat=" + bean.getAdPlat());
                if (AvdsFactory.isIQYPlat(bean.getAdPlat()) && failRatio > 0) {
                    reportIQYLoss(parallelAdBean, bean, Math.round(failRatio * winnerPrice / 100F));
                    continue;
                }
                List<String> contentList = AdConfigUtil.getBiddingLossUrl(bean);
                int lossReason = AvdsFactory.checkHWBiddingLoss(parallelAdBean.getAdPlat());
                for (String url : contentList) {
                    int randomChange = new Random().nextInt(20);
                    LogUtil.logDebug(tag, "sendLossNotification: origin url = " + url);
                    String replace = url.replace("ZM_AUCTION_PRICE", "" + (Math.round(winnerPrice * (1000F + randomChange) / 1000F) / 100F))
                            .replace("ZM_AUCTION_CP_ID", String.valueOf(lossReason))
                            .replace("ZM_AUCTION_LOSS", "102");
                    LogUtil.logDebug(tag, "sendLossNotification: replace = " + replace);
                    AdNetClient.getInstance().requestGet(activity, replace, new AdNetClient.AdNetCallback() {
                        @Override
                        public void onSuccess(String data) {
                            LogUtil.logDebug(tag, "sendLossNotification onSuccess: response = " + data);
                        }

                        @Override
                        public void onFailed(String msg) {
                            LogUtil.logDebug(tag, "onFailed: info = " + msg);
                        }
                    });
                }
            }
        }
    }

    private void reportIQYLoss(ParallelAdBean parallelAdBean, ParallelAdBean bean,
                               int winnerPrice) {
        JSONObject adData = bean.getAdData();
        Log.d(tag, "reportIQYLoss: adData = " + adData);
        if (adData != null) {
            String extInfo = adData.optString("ext_info");
            Log.d(tag, "reportIQYLoss: ext_info = " + extInfo);
            try {
                JSONObject extInfoJson = new JSONObject(extInfo);
                extInfoJson.put("ad_zone", bean.getAdId());
                extInfoJson.put("access_type", 1);
                extInfoJson.put("bid_status", 1);
                extInfoJson.put("winner_dsp", NetworkParamUtil.getAdPlatName(parallelAdBean.getAdPlat()));
                extInfoJson.put("winner_price", winnerPrice);
                extInfoJson.put("winner_price_type", 0);
                extInfoJson.put("lose_reason", 1);
                Log.d(tag, "sendLossNotification: ext_info = " + extInfoJson);
                AdNetClient.getInstance().requestPost("https://bidinfo-ssp.iqiyi.com/bid_info", extInfoJson.toString(),
                        new AdNetClient.AdNetCallback() {
                            @Override
                            public void onSuccess(String response) {
                                LogUtil.logDebug(tag, "sendLossNotification onSuccess: response = " + response);
                            }

                            @Override
                            public void onFailed(String info) {
                                LogUtil.logDebug(tag, "onFailed: info = " + info);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isMjbManagerReady() {
        return MJBManager.isReady() || MJBManager.isEnabled();
    }

    public void destroy() {
        Log.d(tag, "destroy: ");
        disconnect();
        setAdSocketListener(null);
        Handler[] handlers = new Handler[]{readHandler, messageHandler, timerHandler};
        for (Handler handler : handlers) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quitSafely();
            }
        }
    }

    public void setAdSocketListener(AdSocketListener listener) {
        this.listener = listener;
    }

    /*
     * 描述：获取广告加载消耗时间
     */
    @Deprecated
    public long getAdLoadElapsedTime() {
        return Math.abs(System.currentTimeMillis() - adActionLoadTime);
    }

    @Override
    public String toString() {
        return "AdSocketClient{" +
                "TAG='" + tag + '\'' +
                ", applicationContext=" + applicationContext +
                ", serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                ", connectServerSuccess=" + connectServerSuccess +
                ", session_id='" + sessionId + '\'' +
                ", ad_tag='" + adTag + '\'' +
                ", pull_type='" + pullType + '\'' +
                ", ty='" + strategyVersion + '\'' +
                ", parallel_num=" + parallelNum +
                ", pool_num=" + poolNum +
                ", pool_time_out=" + poolTimeOut +
                ", v3_mul=" + v3Mul +
                ", v3_add=" + v3Add +
                ", v3_max_id_num=" + v3MaxIdNum +
                ", strategy='" + strategy + '\'' +
                ", batch_id='" + batchId + '\'' +
                ", probe_id='" + probeId + '\'' +
                ", ad_type='" + adType + '\'' +
                ", ad_position='" + adPosition + '\'' +
                ", ad_type_value=" + adTypeValue +
                ", disconnect=" + disconnect +
                ", startTime=" + startTime +
                ", adConfigCache=" + adConfigCache +
                ", useCacheConfig=" + useCacheConfig +
                ", adActionLoadTime=" + adActionLoadTime +
                ", adDoneCount=" + adDoneCount +
                ", hasHandleAdApiDone=" + hasHandleAdApiDone +
                ", hasHandleAdSdkDone=" + hasHandleAdSdkDone +
                ", has_new_session_done=" + hasNewSessionDone +
                '}';
    }

    private String getLocalIp(Context context) {
        return null;
    }

    public static boolean isUseTestServer() {
        return true;
    }

    public interface AdSocketListener {
        void onConnected();

        void onSessionParsed();

        void onSdkAdLoaded(List<ParallelAdBean> parallelAdBeanList);

        void onApiAdLoaded(List<ParallelAdBean> parallelAdBeanList);

        void onPullTimeout();

        void onSocketClosed();
    }
}
