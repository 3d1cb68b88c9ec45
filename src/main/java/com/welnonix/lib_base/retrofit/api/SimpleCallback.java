/*
 * Two-way result callback: one success value or one error.
 */
package com.welnonix.lib_base.retrofit.api;

public interface SimpleCallback<T> {

    void onSuccess(T t);

    void onError(java.lang.Throwable e);
}
