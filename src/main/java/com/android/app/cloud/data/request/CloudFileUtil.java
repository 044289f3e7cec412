/*
 * Builds the encrypted request material for the cloud file service: multipart upload parts,
 * videoPlay.php links for files in a folder, and the request object for a batch delete. Every
 * builder except buildUploadParts reads the device UUID from DualaidApkInfoUser and the token, rid
 * and directory id from the CloudUserInfoManager singleton. Each one joins the folder path and an
 * item name as path + "/" + name. The link builders serialize a PlayRequest with Gson, encrypt the
 * JSON with AES.encryptForUrl and append it after "?" on the region base URL from
 * RegionRepository. No state is kept between calls.
 */
package com.android.app.cloud.data.request;

import android.content.Context;
import android.util.Log;

import com.android.app.cloud.data.CloudFile;
import com.android.app.cloud.repository.RegionRepository;
import com.android.app.cloud.repository.VipManager;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.photo_picker.album.MediaMeta;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.network.NetworkHeaderProvider;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileUtil {

    private static String TAG = "CloudFileUtil";

    /**
     * Returns two form parts. The first, "p", holds the shared header JSON with file_path and
     * spaceId added, encrypted as a whole with AES.encryptString. The second, "file", holds the
     * bytes at mediaMeta.path sent with its MIME type. The path argument only goes into the
     * encrypted JSON; the uploaded part's file name is the local file's own name.
     */
    public static List<MultipartBody.Part> buildUploadParts(String path, Context context, MediaMeta mediaMeta) {
        JSONObject baseBean = NetworkHeaderProvider.getInstance().getHeader();
        try {
            // A JSONException is printed and swallowed, so the upload still goes ahead with
            // whatever fields were put before the failure.
            baseBean.put("file_path", path);
            baseBean.put("spaceId", VipManager.getInstance().getVipInfo().spaceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Encryption must come after both puts, because the header object is not read again
        // afterwards.
        final String encryptString = AES.encryptString(baseBean.toString());
        builder.addFormDataPart("p", encryptString);
        File file = new File(mediaMeta.path);
        RequestBody imgBody = RequestBody.create(MediaType.parse(mediaMeta.mimeType), file);
        builder.addFormDataPart("file", file.getName(), imgBody);
        // Only the parts are returned so the caller can hand them to a multipart upload call; the
        // FORM type set on the builder is not carried with them.
        return builder.build().parts();
    }

    /**
     * Builds the link for one item. For path "/a" and item name "b.mp4" the request path is
     * "/a/b.mp4" and the PlayRequest's last argument is 0. The link is the region URL, then
     * "/videoPlay.php?", then the encrypted JSON, and the encrypted query is logged.
     */
    public static String getCloudResUrl(String path, Context context, CloudFile item, int userId) {
        String uuid = DualaidApkInfoUser.getDeviceUuid(context);
        String token = CloudUserInfoManager.getInstance().getToken(userId);
        int rid = CloudUserInfoManager.getInstance().getCloudRid();
        int id = CloudUserInfoManager.getInstance().getDirId(userId);
        PlayRequest request = new PlayRequest(token, rid, uuid, id, path + "/" + item.name, 0);
        String reqString = new Gson().toJson(request);
        final String aesString = AES.encryptForUrl(reqString);
        LogUtil.logInfo(TAG, "getCloudResUrl: aes = " + aesString);
        String playUrl = RegionRepository.getInstance().getRegionUrl() + "/videoPlay.php?" + aesString;
        return playUrl;
    }

    /**
     * Sets url (the thumbnail link) on every entry whose type is "file" and leaves folders unchanged. An empty
     * or null list does nothing.
     */
    public static void putSmallPicUrlInResult(List<CloudFile> result, Context context, String mPath, int userId) {
        if (result != null && result.size() > 0) {
            Log.d(TAG, "putSmallPicUrlInResult: result = " + result.size() + ", mPath = " + mPath);
            Gson gson = new Gson();
            // The identity values are read once before the loop and reused for every entry.
            String uuid = DualaidApkInfoUser.getDeviceUuid(context);
            String token = CloudUserInfoManager.getInstance().getToken(userId);
            int rid = CloudUserInfoManager.getInstance().getCloudRid();
            int id = CloudUserInfoManager.getInstance().getDirId(userId);
            for (CloudFile item : result) {
                if ("file".equals(item.type)) {
                    // This is the same request as getCloudResUrl except the last PlayRequest
                    // argument is 1 instead of 0, so an entry's url differs from its play link
                    // only in that field.
                    PlayRequest request = new PlayRequest(token, rid, uuid, id, mPath + "/" + item.name, 1);
                    String reqString = gson.toJson(request);
                    final String aesString = AES.encryptForUrl(reqString);
                    Log.d(TAG, "putSmallPicUrlInResult: aesStr=" + aesString + ", item=" + item.name);
                    String smallPicUrl = RegionRepository.getInstance().getRegionUrl() + "/videoPlay.php?" + aesString;
                    item.url = smallPicUrl;
                    Log.d(TAG, "putSmallPicUrlInResult: smallPicUrl = " + item.url);
                }
            }
        }
    }

    /**
     * Appends one link per "file" entry to the caller's urls list, in the order of selectedItems.
     * Folders are skipped, so urls can end up shorter than the selection. Nothing is cleared
     * first, so earlier entries stay, and urls must not be null once any file is selected.
     */
    public static void fillVideoPlayUrls(List<CloudFile> selectedItems, Context context, List<String> urls, String path, int userId) {
        if (selectedItems != null && selectedItems.size() > 0) {
            Gson gson = new Gson();
            String uuid = DualaidApkInfoUser.getDeviceUuid(context);
            String token = CloudUserInfoManager.getInstance().getToken(userId);
            int rid = CloudUserInfoManager.getInstance().getCloudRid();
            int id = CloudUserInfoManager.getInstance().getDirId(userId);
            for (CloudFile item : selectedItems) {
                if ("file".equals(item.type)) {
                    PlayRequest request = new PlayRequest(token, rid, uuid, id, path + "/" + item.name, 0);
                    String reqString = gson.toJson(request);
                    // This uses encryptForUrl, as getCloudResUrl does, because the result is
                    // appended straight after "?" in the link.
                    final String aesString = AES.encryptForUrl(reqString);
                    String videoUrl = RegionRepository.getInstance().getRegionUrl() + "/videoPlay.php?" + aesString;
                    urls.add(videoUrl);
                }
            }
        }
    }

    /**
     * Unlike the other builders, this one has no null or empty check: a null selectedItems throws,
     * and an empty one yields a DeleteRequest with an empty list. Folders are included along with
     * files, each as path + "/" + name.
     */
    public static DeleteRequest buildBatchRequest(Context context, List<CloudFile> selectedItems, String path, int userId) {
        String uuid = DualaidApkInfoUser.getDeviceUuid(context);
        String token = CloudUserInfoManager.getInstance().getToken(userId);
        int rid = CloudUserInfoManager.getInstance().getCloudRid();
        int id = CloudUserInfoManager.getInstance().getDirId(userId);
        List<String> items = new ArrayList<>();
        for (CloudFile itemData : selectedItems) {
            items.add(path + "/" + itemData.name);
        }
        DeleteRequest request = new DeleteRequest(token, rid, uuid, id, items);
        return request;
    }
}
