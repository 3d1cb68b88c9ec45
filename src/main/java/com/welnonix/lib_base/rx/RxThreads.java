package com.welnonix.lib_base.rx;

import android.annotation.SuppressLint;

import io.reactivex.d.f;
import io.reactivex.i;

/**
 * Fire-and-forget helpers: results are not kept, so nothing can cancel them once started.
 */
public class RxThreads {

    public interface ByteCallback {
        void onNext(byte[] data);
    }

    @SuppressLint("CheckResult")
    public static void subscribeBytesIo(byte[] data, final ByteCallback callback) {
        // Subscribes and observes on the same scheduler, so the callback runs on that background
        // pool and never on the caller's thread.
        i.a(data)
                .b(io.reactivex.g.a_2.c())
                .c(io.reactivex.g.a_2.c())
                .a((f<byte[]>) bytes -> {
                    if (callback != null) {
                        callback.onNext(bytes);
                    }
                });
    }

    @SuppressLint("CheckResult")
    public static void subscribeBytesCompute(byte[] data, final ByteCallback callback) {
        i.a(data)
                .b(io.reactivex.g.a_2.b())
                .c(io.reactivex.g.a_2.b())
                .a((f<byte[]>) bytes -> {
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
        i.a("1")
                .b(io.reactivex.a.b.a_2.a())
                .c(io.reactivex.a.b.a_2.a())
                .a((f<String>) value -> {
                    if (callback != null) {
                        callback.onUI();
                    }
                });
    }
}
