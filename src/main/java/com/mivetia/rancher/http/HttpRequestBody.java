package com.mivetia.rancher.http;

import com.google.gson.annotations.SerializedName;

/**
 * getTxNo, getTxChannel, getTxTime and getTxCode return token, deviceToken, appVersion and client;
 * signature and request carry no key annotation.
 */
public class HttpRequestBody<T> {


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

    public String getTxChannel() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }


    public String getTxTime() {
        return appVersion;
    }

    public void setAppVersion(String txTime) {
        appVersion = txTime;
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

    public String getTxCode() {
        return client;
    }

    public void setClient(String txCode) {
        client = txCode;
    }

}
