/*
 * Holds three String settings, tts_sdk, orion and ms, through plain accessors with no defaults or
 * checks.
 */
package com.mivolor.etoolc.bean;

public class TTSInfo {

    private String tts_sdk;
    private String orion;
    private String ms;

    public String getTts_sdk() {
        return tts_sdk;
    }

    public void setTts_sdk(String tts_sdk) {
        this.tts_sdk = tts_sdk;
    }

    public String getOrion() {
        return orion;
    }

    public void setOrion(String orion) {
        this.orion = orion;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }
}
