package com.android.app.cloud.manager;

import com.android.app.cloud.data.request.DeleteRequest;
import com.android.app.cloud.data.request.GetStorageRequest;
import com.galtenor.kxqp.model.ResponseData;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The cloud account's spaces and the cloud storage's files. */
public interface CloudUserService {

    /**
     * The fields are sent form-encoded; the answer uses the raw ResponseData type.
     */
    @FormUrlEncoded
    @POST("apiservice/user/clouduserinfo")
    Call<ResponseData> queryCloudPhoneInfo(@Field("create_space") int createSpace, @Field("username") String username);

    @FormUrlEncoded
    @POST("apiservice/user/clouddelspace")
    Call<ResponseData<String>> delCloudSpace(@Field("spaceId") int spaceId, @Field("username") String username,
                                             @Field("dirId") int dirId);

    /**
     * These paths are relative, so they are appended to the base URL's path.
     */
    @POST("user/storage")
    Call<ResponseData<Object>> getStorage(@Body GetStorageRequest request);

    @POST("deleteFile.php")
    Call<ResponseData> deleteFiles(@Body DeleteRequest request);

    /**
     * Each Part carries its own name and headers; the parts go into the multipart body in list
     * order.
     */
    @Multipart
    @POST("uploadFile.php")
    Call<ResponseData> uploadFile(@Part List<MultipartBody.Part> parts);
}
