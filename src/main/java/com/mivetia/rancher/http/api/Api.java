/*
 * Declares Retrofit endpoints whose full address is passed on each call through @Url, each
 * returning an Observable of HttpResponseBody with an untyped Object payload. The overloads cover
 * a plain GET, a POST with a string map as body, and two multipart POSTs.
 */
package com.mivetia.rancher.http.api;

import com.mivetia.rancher.http.HttpResponseBody;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface Api {
    @GET
    Observable<HttpResponseBody<Object>> getData(@Url String url);

    /**
     * Retrofit serializes the map with whatever converter its instance was built with.
     */
    @POST
    Observable<HttpResponseBody<Object>> getData(@Url String url, @Body Map<String, String> body);

    /**
     * 自定义上传
     */
    @POST
    @Multipart
    Observable<HttpResponseBody<Object>> getData(@Url String url, @Part List<MultipartBody.Part> bodyParts);

    @Multipart
    @POST
    Observable<HttpResponseBody<Object>> getDataFile(@Url String url, @Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);
}
