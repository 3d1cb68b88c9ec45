/*
 * Holds the settings for a natural-language-understanding service as plain strings: a client id, a
 * secret, a model, a token host and port, and a service URL. Callers fill it through the setters
 * and read it back through the getters. No field is checked, converted or defaulted, so any field
 * that was never set reads as null.
 */
package com.cm.speech.sdk.beans;

import java.io.Serializable;

/**
 * Implements Serializable with only String fields, so the whole object can be written with Java
 * serialization without extra handling.
 */
public class NluEntity implements Serializable {

    //nlu相关信息
    private String ovsNLUClientId;
    private String ovsNLUSecret;
    private String model;
    private String ovsNLUTokenHost;
    /**
     * The port is kept as a String, not a number, so no range or format check happens here.
     */
    private String ovsNLUTokenPort;
    private String ovsNLUUrl;
    public void setOvsNLUClientId(String ovsNLUClientId) {
        this.ovsNLUClientId = ovsNLUClientId;
    }
    public void setOvsNLUSecret(String ovsNLUSecret) {
        this.ovsNLUSecret = ovsNLUSecret;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public void setOvsNLUTokenHost(String ovsNLUTokenHost) { this.ovsNLUTokenHost = ovsNLUTokenHost;}
    public void setOvsNLUTokenPort(String ovsNLUTokenPort) { this.ovsNLUTokenPort = ovsNLUTokenPort;}
    public String getOvsNLUClientId() {
        return ovsNLUClientId;
    }
    public String getOvsNLUSecret() {
        return ovsNLUSecret;
    }
    public String getModel() {
        return model;
    }
    public void setOvsNLUUrl(String ovsNLUUrl) { this.ovsNLUUrl = ovsNLUUrl;}
    public String getOvsNLUUrl() { return ovsNLUUrl;}
    public String getOvsNLUTokenHost() { return ovsNLUTokenHost;}
    public String getOvsNLUTokenPort() { return ovsNLUTokenPort;}
    @Override
    public String toString() {
        return "NluEntity{" +
                "ovsNLUClientId='" + ovsNLUClientId + '\'' +
                ", ovsNLUSecret='" + ovsNLUSecret + '\'' +
                ", model='" + model + '\'' +
                ", ovsNLUTokenHost='" + ovsNLUTokenHost + '\'' +
                ", ovsNLUTokenPort='" + ovsNLUTokenPort + '\'' +
                '}';
    }
}
