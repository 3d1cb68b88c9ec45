/*
 * Runs one synthesis request off the main thread and reports back on it. doInBackground returns
 * either the audio bytes or an Integer status, and onPostExecute picks the callback overload by
 * the result's type. readAll drains a response stream and is shared with the token request.
 */
package com.microsoft.speech.tts;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synthesis request: POSTs the text as SSML for the voice, with the token, to the synthesis url,
 * asking for the audio format in Synthesizer.a; the callback gets the audio or the error on the
 * main thread.
 */
public class d extends AsyncTask<Void, Void, Object> {
    private final Voice voice;
    private final String text;
    private final String token;
    private final String url;
    private final b callback;

    public d(Voice voice, String text, String token, String authKey, String url, b callback) {
        this.voice = voice;
        this.text = text;
        this.token = token;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/ssml+xml");
            // Every request asks for the same format, whatever the static field holds when the
            // task runs.
            conn.setRequestProperty("X-Microsoft-OutputFormat", Synthesizer.a);
            conn.setRequestProperty("Authorization", "Bearer " + token);
            conn.setDoOutput(true);
            // Only the spoken text is HTML-escaped, so characters such as < or & in it cannot end
            // the voice element early.
            String ssml = "<speak version='1.0' xml:lang='" + voice.lang + "'><voice xml:lang='" + voice.lang
                    + "' xml:gender='" + voice.gender + "' name='" + voice.name + "'>"
                    + TextUtils.htmlEncode(text) + "</voice></speak>";
            try (OutputStream out = conn.getOutputStream()) {
                out.write(ssml.getBytes("utf-8"));
            }
            int status = conn.getResponseCode();
            // Any status other than 200 becomes the result; for example, a 401 answer reaches the
            // callback as a(401).
            return status == 200 ? readAll(conn.getInputStream()) : (Object) status;
        } catch (IOException ex) {
            // A connection failure, or an error while reading the body, becomes -1, which is never
            // a real HTTP status.
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Anything that is not byte[] is an Integer here, either an HTTP status or -1.
        if (result instanceof byte[]) {
            callback.a((byte[]) result);
        } else {
            callback.a((int) (Integer) result);
        }
    }

    /**
     * Reads 4096-byte chunks until read reports the end, closes the stream and returns all the
     * bytes; e uses it for the token body too.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
