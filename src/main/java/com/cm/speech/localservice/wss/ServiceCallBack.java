/*
 * Receives session results with an error code, session failures, closing and teardown.
 */
package com.cm.speech.localservice.wss;

public interface ServiceCallBack {
    void onComplete(int errorCode,String result);
    void onFailed(String sid);
    void onClosed();
    void onDestroy();
}
