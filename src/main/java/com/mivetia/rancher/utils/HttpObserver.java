/*
 * Base observer that ignores onSubscribe and forwards onComplete to an overridable onFinish hook.
 * Subclasses supply onNext and onError.
 */
package com.mivetia.rancher.utils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class HttpObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public void onFinish() {
    }
}
