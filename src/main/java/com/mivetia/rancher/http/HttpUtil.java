/*
 * Static helpers that send GET, form POST and multipart requests through one lazily created
 * Retrofit Api, after merging shared client parameters into the caller's map. Each call is
 * subscribed on the IO scheduler and observed on the Android main thread. It then passes through
 * flatResponse, which turns the HttpResponseBody envelope into one payload, a completion or an
 * ApiException. The typed variants serialize that payload back to JSON and parse it into the
 * requested class or list, putting an empty object or array in place of blank results. When the
 * network is unavailable, they show a toast before returning a stream.
 */
package com.mivetia.rancher.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mivetia.rancher.App;
import com.mivetia.rancher.R;
import com.mivetia.rancher.exception.ApiException;
import com.mivetia.rancher.http.api.Api;
import com.mivetia.rancher.utils.AppInfo;
import com.mivetia.rancher.utils.JsonUtils;
import com.mivetia.rancher.utils.LogUtils;
import com.mivetia.rancher.utils.NetworkUtil;
import com.mivetia.rancher.utils.QueryStringBuilder;
import com.mivetia.rancher.utils.SpUtil;
import com.mivetia.rancher.utils.ToastUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONStringer;


public class HttpUtil {
    private static final String TAG = "HttpUtils";
    /**
     * Replacement text for blank results, so the parser gets an empty JSON object rather than a
     * blank or quoted-empty string.
     */
    private static final String EMPTY_OBJECT = "{}";

    private static Api api;
    /**
     * Created on first use and then reused by every request.
     */
    private static Api getApi(){
        if (api==null){
            api= RetrofitUtil.create(Api.class);
        }
        return api;
    }
    private HttpUtil() {
    }

    public static <T> Observable<T> getData(String url, Map<String, String> map, Class<T> clz) {
        // When offline, the no-network toast is shown, and the GET for the same query is still
        // returned without the JSON conversion below.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.INSTANCE.showToast(App.Companion.getAppContext(), App.Companion.getAppContext().getResources().getString(R.string.no_net));
            return getData(url + QueryStringBuilder.Companion.buildQueryString(addPublicParams(map))).map(o -> null);
        }
        return getData(url + QueryStringBuilder.Companion.buildQueryString(addPublicParams(map))).map(o -> {
            // Round-trips the untyped payload through JSON to bind it to clz. An empty-string
            // payload serializes as two quote characters and is swapped for {} before parsing.
            String data = JsonUtils.toJson(o);
            if (TextUtils.isEmpty(data) || data.equals("\"\"") || data.equals("{}")) {
                data = EMPTY_OBJECT;
            }
            return JsonUtils.fromJson(data, clz);
        });
    }

    public static <T> Observable<List<T>> getListData(String url, Map<String, String> map, Class<T> clz) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.INSTANCE.showToast(App.Companion.getAppContext(), App.Companion.getAppContext().getResources().getString(R.string.no_net));
            return getData(url + QueryStringBuilder.Companion.buildQueryString(addPublicParams(map))).map(o -> null);
        }
        return getData(url + QueryStringBuilder.Companion.buildQueryString(addPublicParams(map))).map(o -> {
            String data = JsonUtils.toJson(o);
            // Blank results become an empty JSON array, so the list parse gets an empty array.
            if (TextUtils.isEmpty(data) || data.equals("\"\"") || data.equals("{}")) {
                data = "[]";
            }
            return JsonUtils.fromJsonList(data, clz);
        });
    }

    /**
     * Mutates and returns the caller's map, so the map must be writable; a null map passes through
     * unchanged. appVersion is added only when absent, while the token, client, device and app
     * keys always overwrite existing values. For example, {appVersion=2, token=x} comes back with
     * appVersion=2 and the token replaced by the stored one.
     */
    public static Map<String, String> addPublicParams(Map<String, String> params) {
        if (params != null) {
            if (!params.containsKey("appVersion")) {
                params.put("appVersion", AppInfo.Companion.getAppVersion());
            }
            params.put("token", SpUtil.getInstance().getString(SpUtil.keyUserToken));
            params.put("client", "Android");
            params.put("deviceVersion", "" + Build.VERSION.RELEASE);
            params.put("dataSource", SpUtil.getInstance().getString(SpUtil.keyDatasource1));
            params.put("appName", SpUtil.getInstance().getString(SpUtil.keyAppName));
            // deviceInfo and equipment get the same value: the brand and device name joined with
            // no separator.
            params.put("deviceInfo", Build.BRAND + Build.DEVICE);
            params.put("equipment", Build.BRAND + Build.DEVICE);
        }
        return params;
    }

    public static <T> Observable<T> postData(String url, Map<String, String> map, Class<T> clz) {
        // A null map is not accepted here, because toString is called on it before anything else.
        Log.i("tag9", "请求地址=" + url + "\n请求参数=" + map.toString());
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.INSTANCE.showToast(App.Companion.getAppContext(), App.Companion.getAppContext().getResources().getString(R.string.no_net));
            // When offline, the same toast shows, but the fallback is a GET with the parameters in
            // the query string, not a POST.
            return getData(url + QueryStringBuilder.Companion.buildQueryString(addPublicParams(map))).map(o -> null);
        }
        return post(url, addPublicParams(map)).map(o -> {
            String data = JsonUtils.toJson(o);
            Log.i("tag5", "数据==" + data);
            if (TextUtils.isEmpty(data) || data.equals("\"\"") || data.equals("{}")) {
                data = EMPTY_OBJECT;
            }
            return JsonUtils.fromJson(data, clz);
        });
    }

    public static <T> Observable<T> postDataFile(String url, MultipartBody.Part body, Map<String, RequestBody> params, Class<T> clz) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.INSTANCE.showToast(App.Companion.getAppContext(), App.Companion.getAppContext().getResources().getString(R.string.no_net));
            // The offline fallback is a GET of the bare URL; the multipart body and parameters are
            // not sent.
            return getData(url).map(o -> null);
        }
        return getApi().getDataFile(url, body, params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap((Function<HttpResponseBody<Object>, ObservableSource<Object>>) response -> {
            // A null payload becomes "" so that flatResponse can emit it and call toString on it.
            if (response.getResponse() == null) {
                response.setResponse("");
            }
            return flatResponse(response);
        }).map(o -> {
            String data = JsonUtils.toJson(o);
            if (TextUtils.isEmpty(data) || data.equals("\"\"")) {
                data = EMPTY_OBJECT;
            }
            return JsonUtils.fromJson(data, clz);
        });
    }

    public static <T> Observable<Object> getData(String url) {

        // the session token is not written to the log, as in post
        LogUtils.log("Request: URL_Get = " + url.replaceAll("([?&]token=)[^&]*", "$1***"));
        return getApi().getData(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap((Function<HttpResponseBody<Object>, ObservableSource<? extends Object>>) response -> {
            if (response.getResponse() == null) {
                response.setResponse("");
            }
            return flatResponse(response);
        });
    }

    public static <T> Observable<Object> post(String url, Map<String, String> params) {
        // Builds only the log line. Null entries and empty keys are skipped and pairs are joined
        // with ", ", so {a=1, token=t} logs as a=1, token=***, in the map's iteration order.
        StringBuilder ss = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry == null) {
                    continue;
                }
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (ss.length() > 0) {
                    ss.append(", ");
                }
                // the session token is not written to the log
                ss.append(key).append("=").append("token".equals(key) ? "***" : value);
            }
        }
        LogUtils.log("Request: URL_Post = " + url
                + ", params = [" + ss.toString() + "]");
        // The unmodified map, token included, is what goes to the server.
        return getApi().getData(url, params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap((Function<HttpResponseBody<Object>, ObservableSource<? extends Object>>) response -> {
            if (response.getResponse() == null) {
                response.setResponse("");
            }
            return flatResponse(response);
        });
    }

    public static String getEmptyData() {
        JSONStringer stringer = new JSONStringer();
        // Any JSONException from these stringer calls is printed, and whatever the stringer holds
        // so far is returned.
        try {
            stringer.value("no");
            stringer.key("noData");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringer.toString();
    }

    private static <T> Observable<T> flatResponse(final HttpResponseBody<T> response) {
        return Observable.create((ObservableOnSubscribe<T>) emitter -> {
            // Logs the envelope's code, message and payload on every subscription.
            LogUtils.log("Request: Response = [code = " + response.getCode() + ", msg = " + response.getErrorMessage() + ", data = " + response.getResponse() + "]");
            // On success the payload is emitted as the only item.
            if (response.isSuccess()) {
                emitter.onNext(response.getResponse());
            } else if (!emitter.isDisposed()) {
                // code "2" completes the stream without data
                if ("2".equals(response.getCode())) {

                    emitter.onComplete();
                } else {
                    try {
                        // Any other code fails the stream with an ApiException holding the code,
                        // the message and the payload text; an exception thrown while building it
                        // is caught and printed.
                        emitter.onError(new ApiException(response.getCode(), response.getErrorMessage(), response.getResponse().toString()));
                    } catch (Exception err) {
                        err.printStackTrace();
                    }

                }
            }
        });
    }
}
