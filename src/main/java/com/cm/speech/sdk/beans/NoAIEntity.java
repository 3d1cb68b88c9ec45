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
        // Concatenates both members directly, so an asr or tts that was never set prints as
        // null.
        return "NoAIEntity{" +
                "asr=" + asr +
                ", tts=" + tts +
                '}';
    }
}
