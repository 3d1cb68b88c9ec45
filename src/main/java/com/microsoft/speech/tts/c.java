/*
 * A two-outcome callback for a token request; each outcome also carries which token source
 * answered.
 */
package com.microsoft.speech.tts;

import com.TTSBingImpl;

/**
 * Result of a token request (e): the token, or why there is none.
 */
public interface c {
    void a(String token, TTSBingImpl.TTSTOKEN type);

    void a(Throwable t, TTSBingImpl.TTSTOKEN type);
}
