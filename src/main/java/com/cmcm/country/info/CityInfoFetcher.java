/*
 * Fetches a small JSON document from a fixed HTTPS endpoint on a background thread and reports the
 * body or a failure reason to one callback. fetchAsync stores the callback in a field and starts a
 * thread that runs requestCityInfo. requestCityInfo does a blocking GET and hands the bytes
 * collected by readStream to onSuccess. A non-200 status or any exception goes to onFailure, and
 * both callbacks run on that worker thread, not on the caller's.
 */
package com.cmcm.country.info;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class CityInfoFetcher {
    private final String url = "https://pv.sohu.com/cityjson?ie=utf-8";
    private FetchCallback callback;

    public interface FetchCallback {
        void onSuccess(String json);

        void onFailure(String reason);
    }

    /**
     * Reads to end of stream in 1 KB chunks and decodes with the platform default charset; on any
     * error it logs and returns null, so onSuccess can receive null.
     */
    private static String  readStream(InputStream inputStream) {
        String jsonStr = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len =-1;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer,0,len);
            }
            out.close();
            inputStream.close();
            jsonStr = new String(out.toByteArray());
        } catch (Exception e) {
            Log.e("SpeechSDKTTS", e.toString());
            return null;
        }
        return jsonStr;
    }

    protected final void requestCityInfo() {
        try {
            Log.d("SpeechSDKTTS", "request is :" + this.url);
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.addRequestProperty("Connection", "Keep-Alive");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Only 200 counts as success; a redirect or error status gets the same fixed reason
            // text as an exception.
            if (responseCode == 200) {
                Log.d("SpeechSDKTTS", "response code is:" + String.valueOf(responseCode));
                String json = readStream(conn.getInputStream());
                this.callback.onSuccess(json);
            } else {
                this.callback.onFailure("internet failed");
                Log.d("SpeechSDKTTS", "response code is:" + String.valueOf(responseCode));
            }
            conn.disconnect();

        } catch (Exception e){
            Log.e("SpeechSDKTTS", "Exception error", e);
            // Exceptions thrown by the callback's onSuccess also land here, so a listener can see
            // onSuccess followed by onFailure.
            this.callback.onFailure("internet failed");


        }
    }

    public final void fetchAsync(final FetchCallback callback) {
        // The callback is a shared field, so a second fetch started before the first finishes
        // makes both threads report to the newer callback.
        this.callback = callback;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CityInfoFetcher.this.requestCityInfo();
            }
        });
        try {
            thread.start();
        } catch (Exception e) {
            Log.e("SpeechSDKTTS", "Exception error", e);
        }
    }
}
