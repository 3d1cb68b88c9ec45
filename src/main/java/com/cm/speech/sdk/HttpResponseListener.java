/*
 * One of the two is called per request, on the thread running InitHttpRunnable.
 */
package com.cm.speech.sdk;

/**
 * Answer of an InitHttpRunnable request: the body of a 200 response, or the failure.
 */
interface HttpResponseListener {
    void onResponse(String apiResponse);

    void onFailed(int what, Exception e);
}
