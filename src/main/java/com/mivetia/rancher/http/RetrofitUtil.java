package com.mivetia.rancher.http;

import com.mivetia.rancher.App;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    /**
     * Built once in the static block and shared by every create() call.
     */
    private static final Retrofit RETROFIT;

    static {
        // Runs when the class is first used, so App's context must already be available; all
        // clients share CookieManger's static store.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieManger(App.Companion.getAppContext()))
                .addInterceptor(
                        new HttpLoggingInterceptor(new HttpLog()).setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();


        RETROFIT = new Retrofit.Builder().client(client).baseUrl(serverUrl("https://app.host.example/")).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build();
    }

    /**
     * Throws even when called through reflection, so no instance can exist.
     */
    private RetrofitUtil() {
        throw new AssertionError("No instances");
    }

    public static <T> T create(Class<T> clz) {
        return RETROFIT.create(clz);
    }

    /**
     * The one setting that points the app at another server (the stand-in for runs and tests):
     * the system property rancher.server replaces every host the app names; unset, the default
     * stays.
     */
    public static String serverUrl(String defaultUrl) {
        return System.getProperty("rancher.server", defaultUrl);
    }

}
