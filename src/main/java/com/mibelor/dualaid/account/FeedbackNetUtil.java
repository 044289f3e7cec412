/*
 * Submits user feedback to a server and, when the user attached images, uploads them and resends
 * the feedback with their names. submitFeedback appends installed-app and device details to the
 * text, then calls sendFeedback synchronously; a successful reply stores a feedbackId on the
 * shared FeedbackRequestInfo. Only when that id is present does it request an upload token. The
 * token callback runs uploadPics on an IO thread, which posts each compressed image as multipart
 * form data and calls sendFeedback a second time. Both sends therefore read and mutate the same
 * FeedbackRequestInfo object, and the second send depends on the first having set the id.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import device.DeviceInfo;

import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.config.BackgroundConfig;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.uuu.info.DAI;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.CdnData;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.model.FeedbackResult;
import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.model.UploadTokenInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadPoolHelper;
import com.galtenor.kxqp.util.RetrofitHelper;
import com.galtenor.kxqp.util.JsonParams;
import com.galtenor.kxqp.util.FeedbackCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import abtest.AbInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * @功能:反馈上传图片
 */
public class FeedbackNetUtil {
    /**
     * Shared instance, created lazily by getInstance on its first call; the constructor is private
     * so callers go through getInstance.
     */
    public static FeedbackNetUtil instance;
    private FeedbackNetUtil() {
    }
    public static FeedbackNetUtil getInstance() {
        if (instance == null) {
            instance = new FeedbackNetUtil();
        }
        return instance;
    }
    private static final String TAG = "FeedBackNetUtil";

    /**
     * 提交反馈 第一步
     * @param appContext
     * @param feedbackRequestInfo 提交内容
     */
    public void submitFeedback(Context appContext, FeedbackRequestInfo feedbackRequestInfo){
        // Yields "|pkg_name_vc|..." for every distinct downloaded app, or an empty string when
        // none were found or none could be described.
        String content = buildAppInfo(appContext);
        if (TextUtils.isEmpty(content)) {
            // With no app list, content becomes "|" so the device fields below still start after a
            // separator.
            content = content + "|";
        }
        String abtest = GlobalConfig.getAbTestType(appContext);
        // Example: "|p1_Game_12|platform=X_api_level=30_abtest=B_abInfo=I", where every value
        // comes from the calls shown.
        content = content + "platform="+DeviceInfo.getPlatform()+"_"
                +"api_level="+DeviceInfo.getApiLevel()+"_"
                +"abtest="+abtest + "_" +"abInfo="+ AbInfo.getAbInfo();
        // Only feedbackType 0 gets the diagnostic suffix; any other type keeps the user's text
        // unchanged.
        if (feedbackRequestInfo.getFeedbackType() == 0) {
            String newContent = feedbackRequestInfo.getContent() + content;
            feedbackRequestInfo.setContent(newContent);
        }
        // With images, the first send must succeed and return a feedbackId before uploading
        // starts; if the id is still empty, the images are never uploaded.
        if(feedbackRequestInfo.getLocalPathList() != null && !feedbackRequestInfo.getLocalPathList().isEmpty()){
            sendFeedback(appContext, feedbackRequestInfo);
            // sendFeedback has already returned at this point, because it blocks on its network
            // call, so the id check reflects the server's reply.
            if(!TextUtils.isEmpty(feedbackRequestInfo.getFeedbackId())){
                queryPicUploadToken(appContext, feedbackRequestInfo);
            }
        } else {
            sendFeedback(appContext, feedbackRequestInfo);
        }
    }

    /**
     * Generated once when the class loads and shared by the Content-Type header and every part
     * delimiter, so the header and body always agree.
     */
    public static final String boundary = UUID.randomUUID().toString();

    /**
     * Each map entry becomes one text/plain part that opens with "--boundary"; the closing
     * delimiter is written by postMultipart after the file parts.
     */
    public static StringBuilder buildTextParts(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> set = params.entrySet();
        for (Map.Entry<String, String> entry : set) {
            sb.append("--");
            sb.append(boundary);
            sb.append("\r\n");
            // Keys and values are inserted as-is, without escaping or encoding.
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n");
            sb.append("Content-Type: text/plain; charset=utf-8\r\n");
            sb.append("Content-Transfer-Encoding: 8bit\r\n");
            sb.append("\r\n");
            sb.append(entry.getValue());
            sb.append("\r\n");
        }
        return sb;
    }

    /**
     * Sends a multipart POST of text fields followed by files and returns the response body, or
     * null if any step throws.
     */
    public static String postMultipart(String url, Map<String, String> params, Map<String, File> files) {
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();

            conn.setRequestMethod("POST");
            // Both read and connect time out after 8000 ms; a timeout goes to the catch below and
            // yields null.
            conn.setReadTimeout(8 * 1000);
            conn.setConnectTimeout(8 * 1000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            //设置文件类型:
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // Getting the output stream opens the connection, so the headers above must already be
            // set.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            //构建文本类型参数实体数据
            String txtEntity = buildTextParts(params).toString();
            // writeBytes writes only the low eight bits of each char.
            dos.writeBytes(txtEntity);
            dos.flush();

            //构建文件类型参数实体数据
            Set<Map.Entry<String, File>> fileEntitySet = files.entrySet();
            // Every file part uses the form field name "file"; the map key becomes the filename
            // the server sees.
            for (Map.Entry<String, File> fileEntity : fileEntitySet) {
                StringBuilder fileEntitySb = new StringBuilder();

                fileEntitySb.append("--");
                fileEntitySb.append(boundary);
                fileEntitySb.append("\r\n");
                fileEntitySb.append("Content-Disposition: form-data; name=\"file\"; filename=\"");
                fileEntitySb.append(fileEntity.getKey());
                fileEntitySb.append("\"\r\n");
                fileEntitySb.append("Content-Type: application/octet-stream\r\n");
                fileEntitySb.append("Content-Transfer-Encoding: binary\r\n");
                fileEntitySb.append("\r\n");

                dos.writeBytes(fileEntitySb.toString());
                dos.flush();

                // The file is copied in 1024-byte chunks; a missing file throws here and the whole
                // request returns null.
                InputStream is = new FileInputStream(fileEntity.getValue());
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    dos.write(buffer, 0, len);
                }
                is.close();

                dos.writeBytes("\r\n");
            }

            // Closing delimiter "--boundary--" ends the multipart body.
            dos.writeBytes("--" + boundary + "--\r\n");
            dos.flush();

            dos.close();

            // Reading the input stream sends the request and waits for the reply; non-2xx statuses
            // throw and return null.
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder echo = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                echo.append(line);
            }
            // Lines are joined without separators, so a multi-line reply arrives as one line for
            // the JSON parser.
            return echo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "postRequest:" + e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 上传图片，并获取上传内容信息
     */
    private void uploadPics(FeedbackRequestInfo feedbackRequestInfo, UploadTokenInfo uploadTokenInfo,
                                  Context context){
        // Runs on an IO thread from uploadPicsAsync; it performs blocking network calls one image
        // at a time.
        ArrayList<String> list = feedbackRequestInfo.getLocalPathList();
        LogUtil.info(TAG, "uploadPic: imagePath = " + list);
        // The same params map is reused for every image: token stays fixed and "key" is replaced
        // on each pass.
        Map<String, String> params = new HashMap<>();
        params.put("token", uploadTokenInfo.token);
        String aid = PhoneInfoUser.getAid(context);
        StringBuilder picNames = new StringBuilder();
        // A new files map per pass means each request carries exactly one image.
        for (int wp = 0; wp < list.size(); wp++) {
            Map<String, File> files = new HashMap<>();
            // Example: aid "A1", image 2 gives "A1_<millis>_2.jpg"; the index keeps names distinct
            // even when the millisecond repeats.
            String picName = aid + "_" + System.currentTimeMillis() + "_" + wp + ".jpg";
            String path = uploadTokenInfo.path + picName;
            // The storage key is the server-provided path prefix plus the generated name.
            params.put("key", path);
            // Compression is bounded by the size from the token reply; a null result skips this
            // image entirely.
            File pic = AvatarUtils.compressImage(context, list.get(wp), uploadTokenInfo.size);
            LogUtil.info(TAG, "run: pic = " + pic);
            if (pic != null) {
                files.put(pic.getName(), pic);
                // Gson returns null for a null response string, so a failed post reaches the
                // cdnData null check and leaves picNames unchanged.
                String resultJson = postMultipart(uploadTokenInfo.upload, params, files);
                Gson gson = new Gson();
                CdnData cdnData = gson.fromJson(resultJson, CdnData.class);
                LogUtil.info(TAG, "uploadPic: cdnData = " + cdnData);
                if (cdnData != null) {
                    // Type 1 records the server's domain plus the returned key; other types keep
                    // the locally generated file name.
                    if(feedbackRequestInfo.getFeedbackType() == 1){
                        picName = uploadTokenInfo.domain + cdnData.key;
                    }
                    // "|" is added after every index except the last, so three images give
                    // "n0|n1|n2".
                    if(wp != list.size() - 1){
                        picNames.append(picName).append("|");
                    }else{
                        picNames.append(picName);
                    }
                    // picNames is written after each success, so images uploaded before a later
                    // failure are still sent.
                    feedbackRequestInfo.setPicNames(picNames.toString());
                }
            }
        }
        // Second submission, now carrying the existing feedbackId and the picture names; it runs
        // even when no image uploaded.
        sendFeedback(context, feedbackRequestInfo);
    }


    /**
     * 查询图片上传token
     * 所有图片上传共用同一个token
     */
    public void queryPicUploadToken(final Context context, final FeedbackRequestInfo feedbackRequestInfo){
        // Asks for the single token, path prefix, upload URL, domain and size limit shared by
        // every image of this feedback.
        LogUtil.info(TAG, "queryPicUploadToken: ");
        String aid = PhoneInfoUser.getAid(context);
        String pkgName = context.getPackageName();
        String model = DeviceInfo.getModel();
        String screen = DeviceInfo.getScreen(context);
        int vc = DAI.getApkVersion(context);
        int compVer = DAI.getCompVersion(context);
        int mainVer = DAI.getMainVersion(context);
        int otaVer = DAI.getOTAVersion(context);
        int chid = DAI.getApkMainCh(context);
        int subchid = DAI.getApkSubCh(context);
        JSONObject requestParams = null;
        try {
            requestParams = new JSONObject();
            requestParams.put("aid", aid);
            requestParams.put("pkgName", pkgName);
            requestParams.put("model", model);
            requestParams.put("screen", screen);
            requestParams.put("vc", vc);
            requestParams.put("compVer", compVer);
            requestParams.put("mainVer", mainVer);
            requestParams.put("otaVer", otaVer);
            requestParams.put("chid", chid);
            requestParams.put("subchid", subchid);
            // rid is sent only when non-empty, the same rule sendFeedback applies.
            String rid = AccountCache.getInstance().getRid(context);
            if (!TextUtils.isEmpty(rid)) {
                requestParams.put("rid", rid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = CommonData.GET_IMAGE_UPLOAD_INFO_URL;
        // The request body is the JSON encrypted with the shared AES key, and the reply is
        // decrypted with the same key.
        String requestParamsStr = PU.encrypt(requestParams.toString(), CommonData.AESKey);
        HttpClient.getInstance().post(url, requestParamsStr, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                String json = PU.decrypt(data, CommonData.AESKey, "utf-8");
                LogUtil.info(TAG, "queryPicUploadToken onSuccess: " + json);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ApiResponse<UploadTokenInfo>>() {
                    }.getType();
                    ApiResponse<UploadTokenInfo> responseData = gson.fromJson(json, type);
                    LogUtil.info(TAG, "queryPicUploadToken: responseData = " + responseData);
                    if (responseData != null) {
                        // Only code 1 starts the upload; any other code, a parse failure or
                        // onFailed leaves the feedback stored without pictures.
                        if (responseData.code == 1) {
                            final UploadTokenInfo uploadTokenInfo = responseData.data;
                            uploadPicsAsync(context, uploadTokenInfo, feedbackRequestInfo);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "queryPicUploadToken onSuccess Exception ", e);
                }
            }

            @Override
            public void onFailed(String error) {
                // Nothing retries, so the first, picture-less submission is the only record on the
                // server.
                LogUtil.info(TAG, "queryPicUploadToken onFailed: " + error);
            }
        });
    }


    public void uploadPicsAsync(final Context context,
                                           final UploadTokenInfo uploadTokenInfo,
                                           final FeedbackRequestInfo feedbackRequestInfo){
        // Moves uploadPics off the callback's thread because it does blocking compression and
        // network calls.
        ThreadPoolHelper.executeIo(() -> {
            uploadPics(feedbackRequestInfo, uploadTokenInfo, context);
        });
    }

    /**
     * 提交反馈 第二步
     * @param feedbackRequestInfo 提交内容
     */
    public void sendFeedback(final Context appContext,
                                    final FeedbackRequestInfo feedbackRequestInfo) {
        final String TAG = "FeedBackNetUtil";
        LogUtil.info(TAG, "sendFeedback entered");
        try {
            GameUtil gUtil = GameUtil.getInstance();

            // Default endpoint; feedbackType 1 replaces it below.
            String urlString = BackgroundConfig.buildUrl(CommonData.USERFEEDBACK_URL);

            LogUtil.info(TAG, "sendFeedback:  logUrl = " + urlString);
            JsonParams params = new JsonParams(new JSONObject());
            params.put("pkg", appContext.getPackageName());
            params.put("chid", gUtil.getApkMainCh());
            params.put("subchid", gUtil.getApkSubCh());

            params.put("vc", DualaidApkInfoUser.getApkVersion(appContext));
            params.put("vn", DualaidApkInfoUser.getApkVersionName(appContext));
            params.put("compver", VersionManager.getInstance().getLegacyCompVersion());
            params.put("mainver", DAI.getCurrentMainVersion(appContext));
            params.put("aid", PhoneInfoUser.getAid(appContext));
            // Build fields are static strings, and a failure here only drops these four keys.
            try {
                params.put("brand", Build.BRAND);
                params.put("manufacturer", Build.MANUFACTURER);
                params.put("model", Build.MODEL);
                params.put("product", Build.PRODUCT);
            } catch (Exception e) {
            }

            // uid is added only when non-null and rid only when non-empty, so the server must
            // accept requests without them.
            String uid = VersionManager.getInstance().getUserId();
            if (uid != null) {
                params.put("uid", uid);
            }

            String rid = AccountCache.getInstance().getRid(appContext);
            if (!TextUtils.isEmpty(rid)) {
                params.put("rid", rid);
            }

            // The same fields go out on both sends, so the second send repeats the text along with
            // picNames and feedbackId.
            params.put("type", feedbackRequestInfo.getType());
            params.put("mobile", feedbackRequestInfo.getPhoneNum());
            params.put("qq", feedbackRequestInfo.getQqNum());
            params.put("fmsg", feedbackRequestInfo.getContent());
            params.put("appName", feedbackRequestInfo.getAppName());
            params.put("picNames", feedbackRequestInfo.getPicNames());
            params.put("feedbackId", feedbackRequestInfo.getFeedbackId());
            // Type 1 uses its own endpoint and adds membership info, an upload time and a local
            // history entry.
            if(feedbackRequestInfo.getFeedbackType() == 1){
                urlString = CommonData.REDUCTION_FEEDBACK_URL;
                params.put("vipType", BiManager.INSTANCE.getVipType());
                // Membership end time is chosen in priority order: vip, then svip, then the stored
                // free-trial end time, defaulting to "0".
                String vipDeadTime = "0";
                if(VipChecker.isVip(appContext, false)){
                    vipDeadTime = String.valueOf(VipChecker.getVipEndTime(appContext));
                }else if(VipChecker.isSvip(appContext, false)){
                    vipDeadTime = String.valueOf(VipChecker.getSvipEndTime(appContext));
                }else if(PU.isAlipayVip(appContext)){//alipay判断
                    vipDeadTime = String.valueOf(SpM.getLong(appContext, "alipay", "free_one_trial_endTime", 0L));
                }
                params.put("vipEnd", vipDeadTime);

                // uploadTime is stored on the shared object, so the cached entry below carries it.
                long timeMillis = System.currentTimeMillis();
                String uploadTime = PU.formatTime(timeMillis);
                feedbackRequestInfo.setUploadTime(uploadTime);
                // The id is empty only on the first send, so the entry is cached once and not
                // again after the picture upload.
                if(TextUtils.isEmpty(feedbackRequestInfo.getFeedbackId())){
                    FeedbackCache feedbackCache = FeedbackCache.INSTANCE;
                    List<FeedbackRequestInfo> list = feedbackCache.getFeedbackList(appContext);
                    // Inserting at index 0 keeps the cached list newest-first; the entry is saved
                    // before the request, even if it later fails.
                    list.add(0, feedbackRequestInfo);
                    feedbackCache.saveFeedbackList(appContext, list);
                }
            }

            JSONObject postData = params.build();
            LogUtil.info(TAG, "sendFeedback: " + postData);
            // The whole JSON body is encrypted with AES.encrypt rather than the PU/AESKey pair
            // used for the token request.
            String s = AES.encrypt(postData.toString());
            LogUtil.info(TAG, "sendFeedback: " + s);
            // Blocks the calling thread with 15000 ms connect and read timeouts.
            String result = RetrofitHelper.postUrlWithTimeout(urlString, s, 15000, 15000);
            LogUtil.info(TAG, "sendFeedback: result = " + result);
            Gson gson = new Gson();
            Type type = new TypeToken<ApiResponse<FeedbackResult>>(){}.getType();
            ApiResponse<FeedbackResult> apiResponse = gson.fromJson(result, type);

            if (apiResponse != null) {
                LogUtil.info(TAG, "sendFeedback responseData:" + apiResponse);
                // A feedbackId is kept only when code is 1, data is present and the id is
                // non-empty; submitFeedback uses it to decide whether to upload images.
                if (apiResponse.code == 1 && apiResponse.data != null && !TextUtils.isEmpty(apiResponse.data.feedbackId)) {
                    feedbackRequestInfo.setFeedbackId(apiResponse.data.feedbackId);
                } else {
                    LogUtil.info(TAG, "sendFeedback error");
                }
            } else {
                LogUtil.info(TAG, "sendFeedback error");
            }
        } catch (Exception e) {
            LogUtil.info(TAG, "sendFeedback e=" + e);
            e.printStackTrace();
        }
    }

    /**
     *  获取app 信息
     */
    public final String buildAppInfo(Context appContext){
        StringBuilder appString = new StringBuilder();
        // The loop runs space + 1 times, covering indexes 0 through space inclusive.
        int space = PlatSdk
                .getSpaceCount(appContext);
        ArrayList<com.mibelor.dualaid.shortcut.AppInfo> appInfolist = new ArrayList<>();
        // Example: space 2 collects apps from indexes 0, 1 and 2.
        for (int ft = 0; ft < space + 1; ft++) {//包含分身和分区的所有游戏
            appInfolist.addAll(InitialData.getInstance(appContext).getDownloadedAppsForUid(-1, ft));
        }
        ArrayList<String> gamePackage = new ArrayList<String>();
        // Removes duplicate package names and keeps the first-seen order; the same app installed
        // in several spaces appears once.
        for (int i = 0; i < appInfolist.size(); i++) {
            com.mibelor.dualaid.shortcut.AppInfo app = appInfolist.get(i);
             if (!gamePackage.contains(app.getAppPackageName())) {
                gamePackage.add(app.getAppPackageName());
            }
        }
        for (int i = 0; i < gamePackage.size(); i++) {
            try {
                // The leading "|" is added only when at least one package exists, so an empty list
                // returns "".
                if(i == 0){
                    appString.append("|");
                }
                int versionCode = GameUtil
                        .getVersionCode(appContext, gamePackage.get(i));
                String appName = GameUtil
                        .getAppName(appContext, gamePackage.get(i));
                // Example: packages p1 (Name1, vc 5) and p2 (Name2, vc 7) give
                // "|p1_Name1_5|p2_Name2_7|".
                appString.append(gamePackage.get(i)).append("_")
                        .append(appName)
                        .append("_").append(versionCode);
                appString.append("|");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.info("FeedBackNetUtil", "exception = " + e.getMessage());
            }
        }

        // The result always ends with "|" when non-empty, and submitFeedback appends the device
        // fields directly after it.
        return appString.toString();
    }

}
