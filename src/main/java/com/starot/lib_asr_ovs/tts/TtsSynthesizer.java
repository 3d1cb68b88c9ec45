/*
 * Passes text to the SDK's TTSFetcher for the given context and registers this object as its
 * listener on every speak call. onStartTTS clears the buffer, each piece is appended, and the
 * piece with serial number 0 or below delivers the whole buffer. The callbacks lock on this
 * object, so a reset never interleaves with a write.
 */
package com.starot.lib_asr_ovs.tts;

import android.content.Context;

import com.aldazo.speechsynthesizer.publicutility.SpeechError;
import com.cm.speech.tts.ITTextToSpeechListener;
import com.cm.speech.tts.TTSFetcher;
import com.starot.lib_base_command.TtsListener;

import java.io.ByteArrayOutputStream;

/**
 * OVS speech through the speech SDK: TTSFetcher synthesizes the text as pcm; the pieces are
 * joined and, with the last, handed to the listener as one audio (type 0).
 */
public class TtsSynthesizer implements ITTextToSpeechListener {
    private static final int TYPE_OVS = 0;
    private TtsListener mListener;
    private final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();

    public void start(TtsListener listener) {
        mListener = listener;
    }

    public void speak(String text, Context context) {
        TTSFetcher fetcher = TTSFetcher.getInstance(context);
        fetcher.setListener(this);
        fetcher.fetchTTS(text);
    }

    @Override
    public synchronized void onStartTTS() {
        // Clears the previous text's audio when the fetcher begins a new one, so each delivery
        // holds only one text.
        mAudio.reset();
    }

    @Override
    public synchronized void onReceiveTTSData(byte[] pcm, int sereialNumbers) {
        mAudio.write(pcm, 0, pcm.length);
        // Pieces with a positive serial number are only buffered. A serial number of 0 or below
        // sends everything since onStartTTS, as index -1.
        if (sereialNumbers <= 0 && mListener != null) {
            byte[] audio = mAudio.toByteArray();
            mListener.onResult(audio, -1, TYPE_OVS);
            mListener.onPlay(audio, -1, TYPE_OVS);
        }
    }

    @Override
    public void onError(SpeechError error) {
        if (mListener != null) {
            mListener.onError(TYPE_OVS, error.code);
        }
    }
}
