/*
 * Fetches an access token off the main thread: the key goes in a header, the body is empty, and
 * only a 200 answer counts. doInBackground returns either the token String or the caught
 * exception, and onPostExecute routes the result by type to the matching callback, always tagged
 * BING.
 */
package com.microsoft.speech.tts;

import android.os.AsyncTask;

import com.TTSBingImpl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Token request: POSTs the subscription key to the token url and hands the token (the response
 * body) to the callback on the main thread.
 */
public class e extends AsyncTask<Void, Void, Object> {
    private final String key;
    private final String tokenUrl;
    private final c callback;

    public e(String key, String tokenUrl, c callback) {
        this.key = key;
        this.tokenUrl = tokenUrl;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(tokenUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Ocp-Apim-Subscription-Key", key);
            conn.setDoOutput(true);
            // Opening and closing the output stream sends the POST with an empty body before the
            // status is read.
            conn.getOutputStream().close();
            int status = conn.getResponseCode();
            if (status != 200) {
                // A refused request is turned into an exception so that it takes the same failure
                // path as a network error.
                throw new IOException("token request answered " + status);
            }
            // trim drops surrounding whitespace, such as a trailing newline, so the token can go
            // straight into a Bearer header.
            return new String(d.readAll(conn.getInputStream()), "utf-8").trim();
        } catch (Exception ex) {
            return ex;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof String) {
            callback.a((String) result, TTSBingImpl.TTSTOKEN.BING);
        } else {
            callback.a((Throwable) result, TTSBingImpl.TTSTOKEN.BING);
        }
    }
}
