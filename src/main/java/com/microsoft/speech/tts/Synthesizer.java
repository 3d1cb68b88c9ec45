/*
 * Holds the service's output-format value in a static field that every synthesis request reads
 * when it builds its headers.
 */
package com.microsoft.speech.tts;

/**
 * The speech service client: a holds the audio format that every synthesis request (d) asks for.
 * The subscription key itself goes with the token request (e).
 */
public class Synthesizer {
    public static String a;

    public Synthesizer(String subscriptionKey) {
    }
}
