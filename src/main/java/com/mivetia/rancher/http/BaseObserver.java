/*
 * Base RxJava observer for calls that return a BaseResponse. onNext sends code "1" to onSuccess
 * with the payload, and every other code to onFailure(code, message). onError turns transport and
 * parse errors into toast messages. HTTP errors are parsed from the error body as a BaseResponse,
 * so the server's own code and message reach onFailure. Subclasses must implement onSuccess, and
 * may override either onFailure to replace the default toast or to add handling.
 */
package com.mivetia.rancher.http;

import android.net.ParseException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.HttpException;
import retrofit2.Response;

import com.google.gson.reflect.TypeToken;

import com.mivetia.rancher.App;
import com.mivetia.rancher.utils.ToastUtils;

public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {

    private final String networkFailure = "网络不给力，请稍后重试";

    @Override
    public void onSubscribe(Disposable d) {
    }

    //当Observable发射一个数据的时候这个方法就会被执行。
    @Override
    public void onNext(BaseResponse<T> t) {
        //code为"1"表示获取成功返回数据
        if ("1".equals(t.getCode())) {
            onSuccess(t.getData());
        } else {
            //服务器业务错误
            onFailure(t.getCode(), t.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        // The HTTP branch returns early, so from here onFailure(Throwable) runs only when the
        // error body cannot be read or parsed.
        if (e instanceof HttpException) {
            //HTTP错误
            handleHttpException(e);
            return;
        } else if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof ParseException) {
            //解析错误
            showException("解析失败,攻城狮正在修复");
        } else if (e instanceof ConnectException) {
            showException("网络连接失败,请检查网络状态");
        } else if (e instanceof SocketTimeoutException) {
            showException("网络超时,请检查网络状态");
        } else if (e instanceof SocketException) {
            // No toast is shown for socket errors. The error is only logged, and only when its
            // message contains "closed", before onFailure(e) runs.
            handleSocketException(e);
        } else {
            //其他未知错误
            showException(networkFailure);
        }
        onFailure(e);
    }

    protected void showException(String exceptionMes) {
        ToastUtils.INSTANCE.showToast(App.Companion.getAppContext(), exceptionMes);
    }

    private void handleSocketException(Throwable e) {
        String msg = e.getMessage();
        if (msg.contains("closed")) {
            Log.e("tag", "SocketException-----" +e.getMessage());
        }
    }

    private void handleHttpException(Throwable e) {
        HttpException exception = (HttpException) e;

        Response<?> response = exception.response();
        // A missing response or a missing error body gets the generic toast and no onFailure call.
        if (response == null) {
//服务器响应失败，解析失败
            showException(networkFailure);
            return;
        }

        ResponseBody errorBody = response.errorBody();
        if (errorBody == null) {
//服务器响应失败，解析失败
            showException(networkFailure);
            return;
        }
        //解析后台返回的错误信息
        String bodyString = null;
        try {
            bodyString = errorBody.string();
//解析错误信息
            Type type = new TypeToken<BaseResponse<T>>() {
            }.getType();
            BaseResponse<T> baseResponse = new Gson().fromJson(bodyString, type);
            // A body that parses to null ends here, with no toast and no callback.
            if (baseResponse == null) {
                return;
            }
            // A 401 code in the body gets no callback. Any other code goes to onFailure, whose
            // default shows the message as a toast.
            if (!String.valueOf(401).equals(baseResponse.getCode())) {
                onFailure(baseResponse.getCode(), baseResponse.getMsg());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            //解析出错了，同样是服务器响应失败，解析失败
            showException(networkFailure);
            onFailure(e);
        }
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T data);

    /**
     * The default handling of server-side errors only toasts the message; override this to act on
     * the code.
     */
    public void onFailure(String code, String message) {
        showException(message);
    }

    /**
     * No-op hook that runs after the local error toasts; override it to react to the throwable.
     */
    public void onFailure(Throwable e) {

    }

}
