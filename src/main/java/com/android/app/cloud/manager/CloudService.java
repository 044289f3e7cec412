package com.android.app.cloud.manager;

import com.android.app.cloud.data.AppRegion;
import com.android.app.cloud.data.DirUsedResult;
import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.data.Region;
import com.android.app.cloud.data.RequestEngineInfo;
import com.android.app.cloud.data.request.RequestRegionPingResult;
import com.galtenor.kxqp.model.ResponseData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The cloud phone's engine and region server. */
public interface CloudService {

    /**
     * This path starts with "/", so it resolves from the host root and drops any path of the base
     * URL. "inner/checkupdate" below keeps the base path.
     */
    @POST("/inner/getport")
    Call<ResponseData<EngineInfo>> queryEngineInfo(@Body RequestEngineInfo request);

    @POST("inner/checkupdate")
    Call<ResponseData<EngineInfo>> checkUpdate(@Body RequestEngineInfo request);

    @POST("/goapi/spaces/getDirUsedRealTime")
    Call<ResponseData<DirUsedResult>> getDirUsed(@Body RequestEngineInfo request);

    @POST("/goapi/spaces/reset")
    Call<ResponseData<String>> resetEngine(@Body RequestEngineInfo request);

    /**
     * The Gson converter writes the String as a JSON string literal, so it goes out quoted.
     */
    @POST("/inner/getregion")
    Call<ResponseData<List<AppRegion>>> pullRegionList(@Body String request);

    @POST("/inner/firstsetregion")
    Call<ResponseData<Region>> reportRegionPingResult(@Body RequestRegionPingResult request);
}
