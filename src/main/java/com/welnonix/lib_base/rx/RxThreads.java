/*
 * Small helpers that run a callback on a chosen RxJava scheduler. The byte variants deliver the
 * given array on an io or computation thread, and main runs on the Android main thread. Each
 * subscription is discarded, so a call can't be cancelled, and a null callback makes it do
 * nothing.
 */
package com.welnonix.lib_base.rx;

import android.annotation.SuppressLint;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxThreads {

    public interface ByteCallback {
        void onNext(byte[] data);
    }

    @SuppressLint("CheckResult")
    public static void subscribeBytesIo(byte[] data, final ByteCallback callback) {
        // In RxJava 2, Observable.just rejects a null item, so data must not be null.
        Observable.just(data)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((Consumer<byte[]>) bytes -> {
                    if (callback != null) {
                        callback.onNext(bytes);
                    }
                });
    }

    @SuppressLint("CheckResult")
    public static void subscribeBytesCompute(byte[] data, final ByteCallback callback) {
        Observable.just(data)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe((Consumer<byte[]>) bytes -> {
                    if (callback != null) {
                        callback.onNext(bytes);
                    }
                });
    }

    public interface UiCallback {
        void onUI();
    }

    @SuppressLint("CheckResult")
    public static void main(final UiCallback callback) {
        // The string only triggers the emission; observeOn posts the callback to the main looper,
        // so it runs on a later pass even when main is called from the main thread.
        Observable.just("1")
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) value -> {
                    if (callback != null) {
                        callback.onUI();
                    }
                });
    }
}
