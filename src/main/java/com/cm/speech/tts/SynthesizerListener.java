/*
 * The callback set for one speech request; every event takes no argument except onError, which
 * gets both the code and the text in a SpeechException.
 */
package com.cm.speech.tts;

/**
 * Events of one startSpeaking call: onStart, then onSpeakBegin when the first audio plays, and
 * onCompleted, onError, or onStop and onCancel when it is stopped.
 */
public interface SynthesizerListener {
    void onStart();

    void onSpeakBegin();

    void onCompleted();

    void onStop();

    void onCancel();

    void onError(SpeechException error);
}
