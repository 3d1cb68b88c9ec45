/*
 * Reports an authentication outcome: onSucceed, or onFailed with a code and an error text.
 */
package com.cm.speech.sdk.listener;

public interface AuthenticationListener {

    int CODE_HTTP_ERROR=110;
    int CODE_UNKNOW_ERROR=120;

    void onSucceed();

    void onFailed(int code, String errorInfo);

}
