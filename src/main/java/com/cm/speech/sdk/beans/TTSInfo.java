/*
 * Wraps a single TtsEntity so it can be passed or printed as one object; the entity is null until
 * setTtsEntity is called.
 */
package com.cm.speech.sdk.beans;

public class TTSInfo {

    private TtsEntity ttsEntity;

    public TtsEntity getTtsEntity() {
        return ttsEntity;
    }

    public void setTtsEntity(TtsEntity ttsEntity) {
        this.ttsEntity = ttsEntity;
    }

    @Override
    public String toString() {
        return "TTSInfo{" +
                "ttsEntity=" + ttsEntity +
                '}';
    }
}
