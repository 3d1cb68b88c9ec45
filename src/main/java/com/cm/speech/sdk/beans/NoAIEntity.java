package com.cm.speech.sdk.beans;

/**
 * Pairs the ASR and TTS settings. Either may be null until its setter is called.
 */
public class NoAIEntity {
    private AsrEntity asr;
    private TtsEntity tts;

    public void setAsr(AsrEntity asr) {
        this.asr = asr;
    }

    public void setTts(TtsEntity tts) {
        this.tts = tts;
    }

    public AsrEntity getAsr() {
        return asr;
    }

    public TtsEntity getTts() {
        return tts;
    }

    @Override
    public String toString() {
        // Calls toString on both members directly, so this throws a NullPointerException if asr or
        // tts was never set.
        return "NoAIEntity{" +
                "asr=" + asr.toString() +
                ", tts=" + tts.toString() +
                '}';
    }
}
