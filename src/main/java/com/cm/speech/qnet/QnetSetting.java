/*
 * Configures and starts the native qnet module through Streaming. init keeps the config and builds
 * a JSON config from QnetConfig plus the static clientId and clientSecret. It logs that JSON with
 * the secret masked, passes the unmasked text to qNetModuleInit, then calls qNetOnConnected.
 * clientId and clientSecret must be set before init to be included. The static fields are
 * volatile, process-wide settings shared by any thread.
 */
package com.cm.speech.qnet;

import android.text.TextUtils;
import android.util.Log;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.streaming.Streaming;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * qnet配置
 */
public final class QnetSetting {

    /**
     * volatile makes a write from one thread visible to readers on others. Nothing here locks
     * around updates that span several of these fields.
     */
    public volatile static boolean enabled = true;
    /**
     * qnet的url
     */
    public volatile static String baseUrl;
    public volatile static String appKey;
    public volatile static String appVersion;
    public volatile static String deviceId;
    public volatile static int platform;
    public volatile static String dnsConfig;

    public volatile static String clientId;

    public volatile static String clientSecret;

    private static QnetConfig config;
    private static Pattern urlPattern = Pattern.compile("qnet://(.*):");

    /**
     * 初始化qnet
     */
    public final static void init(QnetConfig qnetConfig) {
        config = qnetConfig;
        String configJson = buildConfigJson(qnetConfig);
        // Only the log gets the masked copy; qNetModuleInit below receives the real secret.
        CLog.i("QnetSetting", "qnet init config = " + maskSecret(configJson));
        Streaming.qNetModuleInit(configJson);
        CLog.i("QnetSetting", "QNetSetLogLevel:1,qnetVersion=" + Streaming.qNetVersion());
        CLog.i("QnetSetting", "QNetOnConnected");
        try {
            // Only this call is guarded, and even Errors are caught and logged so init returns
            // normally. Anything thrown by qNetModuleInit above propagates to the caller.
            Streaming.qNetOnConnected();
        } catch (Throwable throwable) {
            CLog.u("exception", throwable.getMessage());
        }
    }

    /**
     * 日志中隐藏client_secret
     */
    private static String maskSecret(String configJson) {
        // Re-parses the JSON and replaces client_secret with "***". If parsing fails, the input is
        // returned unchanged.
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            if (jsonObject.has("client_secret")) {
                jsonObject.put("client_secret", "***");
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            return configJson;
        }
    }

    private static String buildConfigJson(QnetConfig qnetConfig) {
        // The pid string is parsed before the try block. A non-numeric pid such as "abc" throws
        // NumberFormatException out of buildConfigJson and so out of init.
        int pid = Integer.valueOf(qnetConfig.getPid());
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("pid", pid);
            jsonObject.put("url", qnetConfig.getUrl());
            jsonObject.put("app", qnetConfig.getAppKey());
            jsonObject.put("devid", qnetConfig.getDeviceId());
            jsonObject.put("ver", qnetConfig.getAppVersion());
            jsonObject.put("pfm", qnetConfig.getPlatform());
            Log.d("cmcm", "id和secret分别为！！！！" + clientId + "secret:::" + (TextUtils.isEmpty(clientSecret) ? "" : "***"));

            // The id and secret are added together or not at all: if either is null or empty,
            // neither key is written.
            if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)) {
                jsonObject.put("client_id", clientId);
                jsonObject.put("client_secret", clientSecret);
            }
            // HTTP DNS is always disabled here; the static dnsConfig field is not read by this
            // method.
            jsonObject.put("enable_http_dns", 0);

        } catch (JSONException e) {
            CLog.u("exception", e.getMessage());
        }
        return jsonObject.toString();
    }
}
