/*
 * Uploads a local file to a block-based HTTP upload service in 4 MiB blocks and tracks progress in
 * SharedPreferences. startUpload sends each block through uploadBlock and writeData (actionType 0)
 * as raw bytes to baseUrl/mkblk/<length>. saveResponse appends each returned ctx to a JSON array
 * stored under "ALL_CTX" in the "LOG_UPLOAD_FILE" preferences. Once the stored ctx count equals
 * the block count, makeFile posts the comma-joined ctx list to a mkfile URL (actionType 2); on
 * success the state is cleared and the local file is deleted. The size of the persisted ctx list
 * is also the index of the next block to send, so ctx entries must stay in block order.
 */
package com.android.app.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.network.ssl.CompatSslSocketFactory;
import com.galtenor.kxqp.network.ssl.SslUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件上传类
 */
public class FileUploadManager {
    /**
     * Eagerly created singleton; the private constructor keeps getInstance the only way in.
     */
    private static FileUploadManager sFileUploadManager = new FileUploadManager();

    private FileUploadManager() {
    }

    public static FileUploadManager getInstance() {
        return sFileUploadManager;
    }

    /**
     * Returns true only when every block is stored and the mkfile merge succeeds. A missing or
     * empty file clears the stored ctx list and returns false.
     */
    public boolean startUpload(Context context, UploadInfo uploadInfo, final String filePath, UploadCallback uploadCallback) {
        LogUtil.debug("FileUploadManager", "startUpload filepath: " + filePath);

        File backupFile = new File(filePath);
        if (!backupFile.exists()) {
            //备份文件不存在,清空分块记录
            removeUploadedBlocks(context);
            return false;
        }

        long fileSize = backupFile.length();
        LogUtil.debug("FileUploadManager", "startUpload fileSize: " + fileSize);
        if (fileSize <= 0) {
            removeUploadedBlocks(context);
            return false;
        }

        //已经上传的分块数
        int completedBlockNum = getUploadedBlocks(context).size();
        //总共需要上传的分块数
        long totalBlockNum = fileSize / (4194304L) + (fileSize % (4194304L) > 0 ? 1 : 0);
        // Block count rounds up. Example: a 10 MiB file is 10485760 bytes; 10485760 / 4194304 = 2
        // with remainder 2097152, so there are 3 blocks.
        LogUtil.debug("FileUploadManager", "startUpload completedBlockNum: " + completedBlockNum + " totalBlockNum: " + totalBlockNum);

        // More stored ctx entries than blocks, or exactly as many, means the list is stale or
        // finished; it is dropped and nothing is uploaded.
        if (completedBlockNum >= totalBlockNum) {
            //已经全部上传
            removeUploadedBlocks(context);
            return false;
        } else if (completedBlockNum < totalBlockNum) {
            // Resumes at the first block without a stored ctx. A failed block is only logged;
            // success is judged afterwards by recounting the stored list.
            for (int i = completedBlockNum; i < totalBlockNum; i++) {
                //分块上传
                boolean responseBlock = uploadBlock(context, uploadInfo, filePath, i);
                LogUtil.debug("FileUploadManager", "startUpload response: " + responseBlock + " completedBlockNum: " + getUploadedBlocks(context).size() + " totalBlockNum: " + totalBlockNum);
            }

            completedBlockNum = getUploadedBlocks(context).size();
            LogUtil.debug("FileUploadManager", "startUpload completedBlockNum: " + completedBlockNum);
            //所有块已成功被上传后，调用mkfile接口将已上传的块按顺序合并为原文件
            if (completedBlockNum == totalBlockNum) {
                boolean mkFileSuccess = makeFile(context, uploadInfo, filePath, uploadCallback);
                Log.d("FileUploadManager", "startUpload: mkFileSuccess = " + mkFileSuccess);
                if (mkFileSuccess) {
                    //合并成功,清空上传状态
                    clearUploadState(context);
                    if (backupFile.exists()) {
                        backupFile.delete();
                    }
                    return true;
                }
                //合并失败,清空上传状态
                clearUploadState(context);
            } else {
                //说明没有全部上传，中途失败
                removeUploadedBlocks(context);
            }
        }
        return false;
    }

    /**
     * Reads block blockIndex at offset blockIndex × 4 MiB, up to 4 MiB. The last block is shorter:
     * in the 10 MiB example, block 2 reads 2097152 bytes and posts to .../mkblk/2097152. If
     * opening or reading throws, length stays 0.
     */
    private boolean uploadBlock(Context context, UploadInfo uploadInfo, String filePath, int blockIndex) {
        Log.d("FileUploadManager", "mkBlock: " + uploadInfo.toString());
        String token = uploadInfo.getToken();
        String baseUrl = uploadInfo.getBaseUrl();
        // A fresh 4 MiB buffer is allocated per block; only the first length bytes are sent.
        byte[] buffer = new byte[4194304];
        int length = 0;
        RandomAccessFile backupFileStream;
        try {
            backupFileStream = new RandomAccessFile(new File(filePath), "rwd");
            // The offset is computed as a long, so blocks at 2 GiB and beyond seek correctly.
            backupFileStream.seek(blockIndex * 4194304L);
            length = backupFileStream.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String urlStr = baseUrl + "/mkblk/" + length;
        Log.d("FileUploadManager", "mkBlock: path = " + urlStr);
        try {
            LogUtil.debug("FileUploadManager", "mkBlock length: " + length);
            // actionType 0 makes writeData store the returned ctx through saveResponse.
            return writeData(context, token, urlStr, buffer, length, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false for an empty name or a missing file. The URL carries the file size, then the
     * key, the fixed mime type and the user variable "test", each base64-encoded. If encoding
     * throws, urlStr stays null and writeData fails on new URL, returning false.
     */
    private boolean makeFile(Context context, UploadInfo uploadInfo, String fileName, UploadCallback uploadCallback) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        File backupFile = new File(fileName);
        if (!backupFile.exists()) {
            return false;
        }

        LogUtil.debug("FileUploadManager", "mkFile getToken: " + !TextUtils.isEmpty(uploadInfo.getToken()));

        String token = uploadInfo.getToken();
        String baseUrl = uploadInfo.getBaseUrl();

        String urlStr = null;
        try {
            String base64Keycode = toBase64(uploadInfo.getKey());
            String mineType = toBase64("application/vnd.android.package-archive");
            String logKind = "test";
            String extraVar = toBase64(logKind);
            LogUtil.debug("FileUploadManager", "mkFile keyCode: " + base64Keycode +
                    " mimeType: " + mineType + " extraVar: " + extraVar);
            urlStr = baseUrl + "/mkfile/" + backupFile.length() + "/key/" + base64Keycode + "/mimeType/" + mineType + "/x:user-var/" + extraVar;
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.debug("FileUploadManager", "mkFile path: " + urlStr);
        // The body is the stored ctx values joined with commas in stored order, e.g. "c0,c1,c2",
        // which the service merges in that sequence.
        List<String> uploadedBlocks = getUploadedBlocks(context);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < uploadedBlocks.size(); i++) {
            sb.append(uploadedBlocks.get(i));
            if (i < uploadedBlocks.size() - 1) {
                sb.append(",");
            }
        }

        String data = sb.toString();
        LogUtil.debug("FileUploadManager", "mkFile data: " + data);
        byte[] datas = data.getBytes();

        boolean writeData = writeData(context, token, urlStr, datas, datas.length, 2, uploadCallback);
        LogUtil.debug("FileUploadManager", "mkFile writeData: " + writeData);
        return writeData;
    }

    /**
     * actionType 2 is the mkfile call and is sent as text/plain. Every other value sends an
     * octet-stream block, and only 0 and 1 have their response stored as a ctx. The token goes in
     * an "UpToken" Authorization header.
     */
    private boolean writeData(Context context, String token, String urlPath, byte[] data, int length, int actionType, UploadCallback uploadCallback) {
        try {
            final URL url = new URL(urlPath);
            HttpURLConnection httpUrlConnection;
            // Replaces the process-wide default factory on older releases before any connection is
            // opened; HTTPS connections additionally get SslUtil's factory each time.
            installSslSocketFactory();
            httpUrlConnection = (HttpURLConnection) url.openConnection();

            if (httpUrlConnection instanceof HttpsURLConnection) {
                SSLSocketFactory sslSocketFactory = SslUtil.getSslSocketFactory();
                ((HttpsURLConnection) httpUrlConnection).setSSLSocketFactory(sslSocketFactory);
            }

            httpUrlConnection.setRequestMethod("POST");
            // Connect and read timeouts are 60 seconds each, long enough for a full 4 MiB block.
            httpUrlConnection.setConnectTimeout(60 * 1000);
            httpUrlConnection.setReadTimeout(60 * 1000);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(length));
            httpUrlConnection.setRequestProperty("Authorization", "UpToken " + token);
            if (actionType == 2) {
                httpUrlConnection.setRequestProperty("Content-Type", "text/plain");
                httpUrlConnection.setRequestProperty("Charsert", "UTF-8");
            } else {
                httpUrlConnection.setRequestProperty("Content-Type", "application/octet-stream");
            }
            httpUrlConnection.connect();

            OutputStream outputStream = httpUrlConnection.getOutputStream();

            if (actionType == 2) {
                outputStream.write(data, 0, length);
                outputStream.flush();
            } else {
                DataOutputStream dos = new DataOutputStream(outputStream);
                dos.write(data, 0, length);
                dos.flush();
            }

            String report = getResponseString(httpUrlConnection);
            LogUtil.debug("FileUploadManager", "writeData response： " + report + ", type: " + actionType);

            // An empty or whitespace-only response, which getResponseString returns for any
            // non-200 status, counts as failure.
            if (TextUtils.isEmpty(report) || TextUtils.isEmpty(report.trim())) return false;
            if (actionType == 0 || actionType == 1) {
                //处理分块返回结果
                boolean saveResponse = saveResponse(context, report);
                LogUtil.debug("FileUploadManager", "writeData saveResponse: " + saveResponse);
                return saveResponse;
            } else {
                //合并分块操作
                LogUtil.debug("FileUploadManager", "writeData: " + report);
                // A literal "200" body counts as a merge success without invoking the callback.
                if (TextUtils.equals("200", report)) return true;
                // Otherwise the body must be JSON. optString yields an empty string for absent
                // fields, so success needs a non-empty hash or key. The callback receives key,
                // which can be empty when only hash is present.
                JSONObject jsonObject = new JSONObject(report);
                //hash与key任意一个有都表示成功
                String hash = jsonObject.optString("hash");
                String key = jsonObject.optString("key");

                if (TextUtils.isEmpty(hash) && TextUtils.isEmpty(key)) {
                    //异常
                    return false;
                } else {
                    //合并成功
                    if (uploadCallback != null) {
                        uploadCallback.onUploadSuccess(key);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Only a 200 status returns a body. For 200 and 400 the error stream, if present, is read and
     * logged only; any other code returns "".
     */
    private String getResponseString(HttpURLConnection httpUrlConnection) throws IOException {
        byte[] buffer = new byte[8192];
        int responsCode = httpUrlConnection.getResponseCode();
        LogUtil.debug("FileUploadManager", "getResponseString responseCode: " + responsCode);

        if (responsCode == 200 || responsCode == 400) {
            int temp;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = httpUrlConnection.getErrorStream();
            LogUtil.debug("FileUploadManager", "getResponseString: " + is);
            if (is != null) {
                BufferedInputStream bis = new BufferedInputStream(is);
                while ((temp = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, temp);
                    baos.flush();
                }
                String bql = new String(baos.toByteArray(), Charset.forName("UTF-8"));
                LogUtil.debug("FileUploadManager", "getResponseString rest: " + bql);
            }
        }

        if (responsCode == 200) {
            int temp;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                // Reads the whole response into memory and decodes it as UTF-8; a read failure
                // yields "".
                InputStream is = httpUrlConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                while ((temp = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, temp);
                    baos.flush();
                }
                byte[] content = baos.toByteArray();
                if (content != null) {
                    LogUtil.debug("FileUploadManager", "getResponseString: " + content.length);
                }

                String bql = new String(content, Charset.forName("UTF-8"));
                LogUtil.debug("FileUploadManager", "mkBlock rest: " + bql);
                return bql;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Only ctx is used from the block response; the other fields are parsed but not stored. A
     * response without ctx appends an empty string, and invalid JSON returns false without saving.
     */
    private boolean saveResponse(Context context, String response) {
        Log.d("FileUploadManager", "saveResponse: " + response);
        if (TextUtils.isEmpty(response)) return false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String checksum = jsonObject.optString("checksum");
            String host = jsonObject.optString("host");
            String ctx = jsonObject.optString("ctx");
            long expiredAt = jsonObject.optLong("expired_at");
            int offset = jsonObject.optInt("offset");
            int crc32 = jsonObject.optInt("crc32");

            // Appending to the freshly read list keeps entries in upload order, because
            // startUpload sends blocks one at a time in index order.
            List<String> allCtx = getUploadedBlocks(context);
            allCtx.add(ctx);
            LogUtil.debug("FileUploadManager", "saveResponse: " + allCtx);
            LogUtil.debug("FileUploadManager", "saveResponse ctx: " + ctx);
            boolean saveUploadBlockPro = saveUploadedBlocks(context, allCtx);
            LogUtil.debug("FileUploadManager", "saveResponse saveUploadBlockPro: " + saveUploadBlockPro);
            return saveUploadBlockPro;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取上传成功的分块ctx，mkfile时按顺序使用这些ctx合并文件
     */
    private List<String> getUploadedBlocks(Context context) {
        // Returns a new list on each call. A missing value, or one JSONArray cannot parse, yields
        // an empty list.
        List<String> result = new ArrayList<>();
        String ctx = context.getSharedPreferences("LOG_UPLOAD_FILE", Context.MODE_PRIVATE).getString("ALL_CTX", "");

        if (!TextUtils.isEmpty(ctx)) {
            try {
                JSONArray jsonArray = new JSONArray(ctx);
                int length = jsonArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        result.add(jsonArray.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null or empty list is not written and returns false, so this method never clears the
     * stored value. apply() updates the in-memory preferences at once, so the next
     * getUploadedBlocks sees the new list.
     */
    private boolean saveUploadedBlocks(Context context, List<String> allCxt) {
        boolean result = false;
        if (allCxt != null && allCxt.size() > 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("LOG_UPLOAD_FILE", Context.MODE_PRIVATE);
            JSONArray jsonArray = new JSONArray();
            LogUtil.debug("FileUploadManager", "saveUploadBlockPro list.size: " + allCxt.size());
            for (String value : allCxt) {
                jsonArray.put(value);
            }

            String value = jsonArray.toString();
            LogUtil.debug("FileUploadManager", "saveUploadBlockPro value: " + value);
            sharedPreferences.edit().putString("ALL_CTX", value).apply();
            result = true;
        }
        return result;
    }

    /**
     * 清除已上传的分块
     */
    private void removeUploadedBlocks(Context context) {
        // Removes only the ctx list; clearUploadState below removes every key in the same
        // preferences file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("LOG_UPLOAD_FILE", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("ALL_CTX").apply();
    }

    private void clearUploadState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LOG_UPLOAD_FILE", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Only on API 22 and below. The instanceof check keeps an already installed
     * CompatSslSocketFactory from being replaced again.
     */
    private static void installSslSocketFactory() {
        // API 22 及以下替换默认的 SSLSocketFactory
        if (Build.VERSION.SDK_INT <= 22) {
            SSLSocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            if (!(socketFactory instanceof CompatSslSocketFactory)){
                HttpsURLConnection.setDefaultSSLSocketFactory(new CompatSslSocketFactory());
            }
        }
    }

    /**
     * Returns null if encoding throws, including when s is null, because the resulting exception
     * is caught.
     */
    public static String toBase64(final String s) {
        String result = null;
        try {
            result = encodeBase64(s.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encodeBase64(byte[] b) {
        // NO_WRAP keeps the output on one line, and URL_SAFE uses '-' and '_' instead of '+' and
        // '/', so the result fits in a URL path segment.
        return Base64.encodeToString(b, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Invoked only after a mkfile response containing a hash or a key, and receives the key field.
     */
    public interface UploadCallback {
        void onUploadSuccess(String keyCode);
    }
}
