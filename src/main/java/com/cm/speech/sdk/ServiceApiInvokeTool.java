/*
 * Builds a JSON string of common request arguments, signed with the current time.
 */
package com.cm.speech.sdk;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.util.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the common arguments sent with each recognition (the user parameters of the first audio
 * packet): access token, client id, optional location and a signature over them and the time.
 */
final class ServiceApiInvokeTool {

    static String getCommentArgumentsBySign(String accessToken, String clientId) {
        return getCommentArgumentsBySign(accessToken, clientId, null, null);
    }

    static String getCommentArgumentsBySign(String accessToken, String clientId, String lat, String lng) {
        // In seconds, not milliseconds; the same value is both sent and signed.
        long timestamp = System.currentTimeMillis() / 1000;
        JSONObject args = new JSONObject();
        try {
            args.put("access_token", accessToken);
            args.put("client_id", clientId);
            // org.json removes a key whose value is null, so the two-argument form sends no lat or
            // lng keys at all.
            args.put("lat", lat);
            args.put("lng", lng);
            args.put("timestamp", timestamp);
            // Example: token "t", client "c" and time 1000 sign the MD5 of "tc1000". A null token
            // or client is joined in as the text "null".
            args.put("sign", Md5Util.md5(accessToken + clientId + timestamp));
        } catch (JSONException e) {
            // A JSON failure is only logged, and the keys put before it are still returned.
            CLog.u("exception", e.getMessage());
        }
        return args.toString();
    }
}
