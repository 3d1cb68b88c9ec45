/*
 * A callback base for synthesis results, plus a static expiry check for bearer tokens.
 */
package com.microsoft.speech.tts;

import android.util.Base64;

import org.json.JSONObject;

/**
 * Result of a synthesis request (d): the audio, or an error (the HTTP status, -1 when the request
 * failed). a(String) tells whether a token is overdue.
 */
public abstract class b {
    /**
     * Tokens are JWTs whose "exp" claim (seconds) ends them; one that ends within the next minute
     * or can't be read counts as overdue.
     */
    public static boolean a(String token) {
        try {
            // The token is split on dots, and the middle segment is URL-safe Base64 JSON; a
            // missing segment, bad Base64 or a missing exp throws and lands in the catch.
            String payload = new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), "utf-8");
            long exp = new JSONObject(payload).getLong("exp");
            // Example: exp 1000 s is 1,000,000 ms; minus the 60,000 ms margin, the token counts as
            // overdue from 940,000 ms on.
            return exp * 1000 - 60 * 1000 <= System.currentTimeMillis();
        } catch (Exception ex) {
            return true;
        }
    }

    public abstract void a(byte[] data);

    public abstract void a(int error);
}
