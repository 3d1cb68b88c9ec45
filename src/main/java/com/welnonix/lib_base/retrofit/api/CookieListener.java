/*
 * Receives each Set-Cookie value the cookie interceptor finds in a response.
 */
package com.welnonix.lib_base.retrofit.api;

public interface CookieListener {
    /**
     * get cookie
     */
    void onCookie(String cookie);
}
