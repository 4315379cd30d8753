/*
 * Sends each OkHttp logging line to Logcat at error level under one tag.
 */
package com.mivetia.rancher.http;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLog implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        Log.e("BfNetLog", message);
    }
}
