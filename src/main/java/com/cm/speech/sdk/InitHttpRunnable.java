/*
 * Performs one blocking GET and reports the outcome to its listener. Because run does network I/O
 * directly, it has to run off the main thread.
 */
package com.cm.speech.sdk;

import com.cm.speech.EnvironmentConfig;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.sdk.utils.PostRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the SDK's base configuration. The request is resolved against the speech server's
 * address, so a path alone asks that server.
 */
final class InitHttpRunnable implements Runnable {
    private static final String TAG = "InitHttpRunnable";
    private final String request;
    private final boolean isAutoInit;
    private final HttpResponseListener listener;

    InitHttpRunnable(String request, boolean isAutoInit, HttpResponseListener listener) {
        this.request = request;
        this.isAutoInit = isAutoInit;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(new URL(EnvironmentConfig.AsrConfig.getAsrUrl()), request);
            CLog.d(TAG, (isAutoInit ? "auto " : "") + "GET " + url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // Connecting waits up to 5 s and each read up to 10 s; a timeout throws an
            // IOException, which is reported with what set to -1.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, for example 204 or 404, fails with that status code
                // as what.
                listener.onFailed(code, new IOException("HTTP " + code + " " + url));
                return;
            }
            listener.onResponse(PostRequest.dealResponseResult(connection.getInputStream()));
        } catch (IOException e) {
            CLog.u("exception", e.getMessage());
            listener.onFailed(-1, e);
        }
    }
}
