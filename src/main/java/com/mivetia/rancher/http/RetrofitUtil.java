package com.mivetia.rancher.http;

import com.mivetia.rancher.App;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import unnamed.zp;

public class RetrofitUtil {
    /**
     * Built once in the static block and shared by every create() call.
     */
    private static final Retrofit RETROFIT;

    static {
        // Runs when the class is first used, so App's context must already be available; all
        // clients share CookieManger's static store.
        OkHttpClient client = new OkHttpClient.Builder().b(20, TimeUnit.SECONDS).c(30, TimeUnit.SECONDS).a(30, TimeUnit.SECONDS)
                .a(new CookieManger(App.companion.getAppContext()))
                .a(
                        new HttpLoggingInterceptor(new HttpLog()).a(HttpLoggingInterceptor.Level.BODY))
                .E();


        RETROFIT = new Retrofit.Builder().a(client).a("https://app.host.example/").a(zp.a()).a(RxJava3CallAdapterFactory.a()).a();
    }

    /**
     * Throws even when called through reflection, so no instance can exist.
     */
    private RetrofitUtil() {
        throw new AssertionError("No instances");
    }

    public static <T> T create(Class<T> clz) {
        return RETROFIT.a(clz);
    }

}
