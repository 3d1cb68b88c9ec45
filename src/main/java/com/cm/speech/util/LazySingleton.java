/*
 * Uses double-checked locking. The volatile field lets readers skip the lock once an instance is
 * published, and the second null check stops two racing threads from both calling create. If
 * create returns null, nothing is held and the next get calls create again.
 */
package com.cm.speech.util;

/**
 * Holds one instance, made by create on the first get.
 */
public abstract class LazySingleton<T> {
    private volatile T mInstance;

    protected abstract T create();

    public final T get() {
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = create();
                }
            }
        }
        return mInstance;
    }
}
