/*
 * Wraps one SpeechRecognizer and passes every call to it unchanged; the constructor creates the
 * recognizer and attaches a listener. Of the recognizer's callbacks, only onEvent reaches the
 * ASREventListener, so a caller sees only what the recognizer reports through that path. The
 * settings methods pass straight through, so their effect, and whether they must come before
 * startListening, depend on SpeechRecognizer.
 */
package com.cm.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;

import com.cm.speech.asr.SpeechRecognizer;

/**
 * The recognition engine as the SDK fronts use it: a SpeechRecognizer whose events go to an
 * ASREventListener.
 */
public final class ASREngine {

    private final SpeechRecognizer mRecognizer;

    public ASREngine(Context context, final ASREventListener listener) {
        // The recognizer is made once and held in a final field, so this engine cannot replace it
        // later.
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        mRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onEvent(int eventType, Bundle params) {
                // The event type and bundle go to the listener as they are, with no filtering.
                listener.dispatchEvent(eventType, params);
            }

            // This and the callbacks below do nothing, so anything the recognizer reports only
            // through them never reaches the listener.
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
            }

            @Override
            public void onResults(Bundle results) {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }
        });
    }

    public void startListening(Intent intent) {
        mRecognizer.startListening(intent);
    }

    /** type 2 marks the last packet of an utterance; index orders the packets. */
    public void onReceiveData(int type, int index, byte[] data, int length) {
        mRecognizer.onReceiveData(type, index, data, length);
    }

    public void cancel() {
        mRecognizer.cancel();
    }

    public void destroy() {
        // The recognizer field is final, so a destroyed engine cannot get a new one; create a new
        // ASREngine instead.
        mRecognizer.destroy();
    }

    public void setEngineType(ASRContext.EngineType type) {
        mRecognizer.setEngineType(type);
    }

    public void setProtocol(String protocol) {
        mRecognizer.setProtocol(protocol);
    }

    public void setServerUrl(String url) {
        mRecognizer.setServerUrl(url);
    }

    public void setUserParams(String json) {
        mRecognizer.setUserParams(json);
    }

    public void setMT(String mt) {
        mRecognizer.setMT(mt);
    }

    public void setUseH2(boolean use) {
        mRecognizer.setUseH2(use);
    }

    public void setLanguage(int language) {
        mRecognizer.setLanguage(language);
    }

    public void setLogDir(String dir) {
        mRecognizer.setLogDir(dir);
    }

    public void setDecodeParam(String param) {
        mRecognizer.setDecodeParam(param);
    }
}
