/*
 * Immutable value object: the constructor fixes all six settings, and only getters follow.
 */
package com.cm.speech.qnet;

/**
 * What QnetSetting.init hands to the native qnet module.
 */
public final class QnetConfig {
    private final String pid;
    private final String url;
    private final String appKey;
    private final String deviceId;
    private final String appVersion;
    private final int platform;

    /**
     * Arguments are stored as given, with no null or format checks, so whatever the caller passes
     * reaches the native module.
     */
    public QnetConfig(String pid, String url, String appKey, String deviceId, String appVersion, int platform) {
        this.pid = pid;
        this.url = url;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.platform = platform;
    }

    public String getPid() {
        return pid;
    }

    public String getUrl() {
        return url;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getPlatform() {
        return platform;
    }
}
