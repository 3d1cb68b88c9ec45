/*
 * Pairs a decoded text reply with optional audio bytes; the no-argument constructor leaves both
 * null.
 */
package com.cm.speech.http;

public class HttpResult {
    public String text;
    public byte[] audio;

    public HttpResult() {

    }

    public HttpResult(String text, byte[] audio) {
        this.text = text;
        this.audio = audio;
    }
}
