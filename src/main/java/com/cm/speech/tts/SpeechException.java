/*
 * Carries a numeric error code next to the ordinary exception message, so callers can branch on
 * the code and still show the text.
 */
package com.cm.speech.tts;

/**
 * A synthesis or playback error: the SpeechError code and its description.
 */
public class SpeechException extends Exception {
    private final int mCode;

    public SpeechException(int code, String description) {
        super(description);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
