package com.galtenor.kxqp.util.retrofit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Plain requests to a full URL of the app's servers; the answer is read as text.
 */
public interface NetService {

    @GET
    Call<ResponseBody> getUrl(@Url String url);

    /** Posts the text (mostly an encrypted parameter string) as the request's body. */
    @POST
    Call<ResponseBody> postUrl(@Url String url, @Body String body);
}
