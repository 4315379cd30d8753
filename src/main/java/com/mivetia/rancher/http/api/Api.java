package com.mivetia.rancher.http.api;

import com.mivetia.rancher.http.HttpResponseBody;

import io.reactivex.rxjava3.core.e;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import unnamed.GetRequest;
import unnamed.MapParam;
import unnamed.MultipartRequest;
import unnamed.PartMapParam;
import unnamed.PartParam;
import unnamed.PostRequest;
import unnamed.UrlParam;

/**
 * Every call returns the same HttpResponseBody<Object> wrapper, and the endpoint comes from the
 * url argument of each call.
 */
public interface Api {
    @GetRequest
    e<HttpResponseBody<Object>> getData(@UrlParam String url);

    /**
     * The map entries are sent as the body of the post.
     */
    @PostRequest
    e<HttpResponseBody<Object>> getData(@UrlParam String url, @MapParam Map<String, String> body);

    /**
     * 自定义上传
     */
    @PostRequest
    @MultipartRequest
    e<HttpResponseBody<Object>> getData(@UrlParam String url, @PartParam List<MultipartBody.Part> bodyParts);

    /**
     * Sends one file part and a set of named parts in the same multipart request.
     */
    @MultipartRequest
    @PostRequest
    e<HttpResponseBody<Object>> getDataFile(@UrlParam String url, @PartParam MultipartBody.Part file, @PartMapParam Map<String, RequestBody> params);
}
