/*
 * Gson-serializable request envelope that pairs a generic request payload with client details:
 * device token, app version, client name, signature and session token. Each is exposed through a
 * plain getter and setter.
 */
package com.mivetia.rancher.http;

import com.google.gson.annotations.SerializedName;

/**
 * getTxNo returns token, as getToken does; signature and request carry no key annotation.
 */
public class HttpRequestBody<T> {


    /**
     * These SerializedName values equal the field names, so the JSON keys match what Gson would
     * use anyway. Renaming a field keeps its old key only where the annotation is present.
     */
    @SerializedName("deviceToken")
    private String deviceToken;
    @SerializedName("appVersion")
    private String appVersion;
    @SerializedName("client")
    private String client;
    private String signature;
    private T request;
    @SerializedName("token")
    private String token;

    public String getTxNo() {
        return token;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }


    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    public T getRequest() {
        return request;
    }

    public void setRequest(T request) {
        this.request = request;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

}
