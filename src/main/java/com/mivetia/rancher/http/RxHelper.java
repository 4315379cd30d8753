/*
 * Wraps an Observable so that its subscription work runs on the I/O scheduler and its results
 * arrive on the Android main thread. When the host is an RxLifecycle fragment or activity, the
 * stream also ends at that host's DESTROY event. Each operate overload applies applySchedulers
 * first and bindToLifecycle second. bindToLifecycle picks the binding from the runtime type of its
 * argument.
 */
package com.mivetia.rancher.http;

import android.content.Context;

import com.trello.rxlifecycle4.android.ActivityEvent;
import com.trello.rxlifecycle4.android.FragmentEvent;
import com.trello.rxlifecycle4.components.RxActivity;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle4.components.support.RxDialogFragment;
import com.trello.rxlifecycle4.components.support.RxFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class RxHelper {
    /**
     * A Context is bound only when it is actually an RxActivity or RxAppCompatActivity instance.
     * Any other Context leaves the stream unbound.
     */
    public static <T> Observable<T> operate(Context context, Observable<T> observable) {
        WeakReference<Context> reference = new WeakReference<>(context);
        return observable
                .compose(applySchedulers())
                .compose(bindToLifecycle(reference.get()));
    }
    public static <T> Observable<T> operate(RxFragment fragment, Observable<T> observable) {
        WeakReference<RxFragment> reference = new WeakReference<>(fragment);
        return observable
                .compose(applySchedulers())
                .compose(bindToLifecycle(reference.get()));
    }
    public static <T> Observable<T> operate(RxDialogFragment fragment, Observable<T> observable) {
        WeakReference<RxDialogFragment> reference = new WeakReference<>(fragment);
        return observable
                .compose(applySchedulers())
                .compose(bindToLifecycle(reference.get()));
    }

    /**
     * The upstream subscribes on the I/O scheduler and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Tries RxFragment, then RxActivity, then RxAppCompatActivity. For null or any other type it
     * falls through to the pass-through transformer.
     */
    public static <T, C> ObservableTransformer<T, T> bindToLifecycle(C source) {
        if (source instanceof RxFragment) {
            return ((RxFragment) source).bindUntilEvent(FragmentEvent.DESTROY);
        } else if (source instanceof RxActivity) {
            return ((RxActivity) source).bindUntilEvent(ActivityEvent.DESTROY);
        } else if (source instanceof RxAppCompatActivity) {
            return ((RxAppCompatActivity) source).bindUntilEvent(ActivityEvent.DESTROY);
        } else {
            // This identity transformer leaves the schedulers in place but ties the stream to no
            // lifecycle.
            return observable -> observable;
        }
    }
}
