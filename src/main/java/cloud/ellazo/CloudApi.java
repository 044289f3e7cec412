/*
 * Declares the Retrofit endpoints the app uses to reach its cloud service. They cover event
 * reporting, engine port and update checks, space usage, reset and deletion, region lookup and
 * first-region setup, storage refresh, upload tokens, user info, and file upload and deletion.
 * Each method returns an unexecuted Call, so nothing is sent until the caller runs execute or
 * enqueue. Paths starting with a slash resolve against the host root, while those without one
 * resolve relative to the base URL's path.
 */
package cloud.ellazo;

import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.data.Region;
import com.android.app.cloud.data.AppRegion;
import com.android.app.cloud.data.RequestEngineInfo;
import com.android.app.cloud.data.DirUsedResult;
import com.android.app.cloud.data.request.DeleteRequest;
import com.android.app.cloud.data.request.GetStorageRequest;
import com.android.app.cloud.data.request.RequestRegionPingResult;
import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.model.UploadTokenInfo;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface CloudApi {

    @POST("/statis/android/event")
    Call<ResponseBody> reportEvent(@Body String uploadEvent);

    @POST("/inner/getport")
    Call<ApiResponse<EngineInfo>> getPort(@Body RequestEngineInfo spaceRequest);

    /**
     * @desc 检测是否需要更新.
     */
    @POST("inner/checkupdate")
    Call<ApiResponse<EngineInfo>> checkUpdate(@Body RequestEngineInfo spaceRequest);

    @POST("/goapi/spaces/getDirUsedRealTime")
    Call<ApiResponse<DirUsedResult>> getSpaceUsage(@Body RequestEngineInfo spaceRequest);

    @POST("/inner/firstsetregion")
    Call<ApiResponse<Region>> setFirstRegion(@Body RequestRegionPingResult firstRegionRequest);

    @POST("user/refresh-storage")
    Call<ApiResponse> refreshStorage(@Body GetStorageRequest refreshStorageRequest);

    /**
     * 重置空间。
     */
    @POST("/goapi/spaces/reset")
    Call<ApiResponse<Object>> resetSpace(@Body RequestEngineInfo spaceRequest);

    @POST("/inner/getuploadtoken")
    Call<ApiResponse<UploadTokenInfo>> getUploadToken(@Body String dirId);

    /**
     * Form-encoded: the three values are sent as fields of an application/x-www-form-urlencoded
     * body rather than as a serialized object.
     */
    @FormUrlEncoded
    @POST("apiservice/user/clouddelspace")
    Call<ApiResponse> deleteSpace(@Field("spaceId") int spaceId, @Field("username") String username, @Field("dirId") int dirId);

    @FormUrlEncoded
    @POST("apiservice/user/clouduserinfo")
    Call<ApiResponse> getUserInfo(@Field("create_space") int createSpace, @Field("username") String username);

    /**
     * 删除文件
     */
    @POST("deleteFile.php")
    Call<ApiResponse> deleteFile(@Body DeleteRequest deleteFileRequest);

    /**
     * Each part in the list becomes one section of a multipart body, and each part carries its own
     * headers and content.
     */
    @Multipart
    @POST("uploadFile.php")
    Call<ApiResponse> uploadFile(@Part List<MultipartBody.Part> file);

    @POST("/inner/getregion")
    Call<ApiResponse<List<AppRegion>>> getRegion(@Body String addinfo);
}
