/*
 * HTTP client contract. File, multipart, form and JSON uploads and GET requests each take a URL
 * plus a string map or cookie, and fetch returns an HttpResponse.
 */
package app.ads;

import com.bytedance.services.apm.api.HttpResponse;

import java.io.File;
import java.util.Map;

public interface NetworkClient 
{
    void uploadFile(String url, File file, String fileField,String mime, Map<String, String> map);
    void postForm(String url,String ad, String contentType, Map<String, String> map);
    void uploadMultipart(String url, File file, String fileField, Map<String, String> map);
    void postJson(String url, String postData,String contentType, String charset, Map<String, String> map);
    HttpResponse fetch();
    void doGet(String url, String cookie);
}
