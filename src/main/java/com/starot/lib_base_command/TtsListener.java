/*
 * Implementers write only the four onTts methods: the defaults send onError to onTtsError,
 * onResult to onTtsData and onPlay to onTtsSuccess, and they drop onCostTime.
 */
package com.starot.lib_base_command;

/**
 * The app's side of a speech engine: audio to save (onTtsData), audio to play (onTtsSuccess) and
 * errors. The engine's own events are turned into these.
 */
public interface TtsListener extends OnOvsTTSListener {
    void onTtsError(int type, int errorCode);

    void onTtsSuccess(byte[] tts, int index, int type);

    void onTtsData(byte[] tts, int index, int type);

    void onTtsSegment(int byteLength);

    @Override
    default void onError(int type, int code) {
        onTtsError(type, code);
    }

    /**
     * Timing reports are ignored unless an implementer overrides this.
     */
    @Override
    default void onCostTime(long download, long encode, long decode, int stage) {
    }

    @Override
    default void onResult(byte[] audio, int index, int type) {
        onTtsData(audio, index, type);
    }

    @Override
    default void onPlay(byte[] audio, int index, int type) {
        onTtsSuccess(audio, index, type);
    }
}
