/*
 * Synthesizes text on a server-side synthesizer. setTtsParams must come before start, because
 * start builds a new synthesizer and reads the encoding, product and speaker from the params.
 * synthesize then sends one text, and the synthesizer's callback appends each piece to mAudio
 * until the final one. mAudio is shared between the caller's thread and the callback's, so both
 * methods lock on this object.
 */
package com.starot.lib_asr_ovs.tts;

import android.text.TextUtils;

import com.aldazo.speechsynthesizer.SpeechSynthesizer;
import com.aldazo.speechsynthesizer.SpeechSynthesizerListener;
import com.aldazo.speechsynthesizer.publicutility.SpeechError;
import com.cm.speech.ashmem.log.RuntimeUtil;
import com.starot.lib_base_command.TtsListener;

import java.io.ByteArrayOutputStream;

/**
 * OVS speech: each text goes through the server synthesizer to the url of the params; the pieces
 * that come back are joined and, with the last, handed to the listener as one audio (type 0).
 * Uses the speech SDK's app context (RuntimeUtil), set when the SDK starts.
 */
public class TtsController implements SpeechSynthesizerListener {
    private static final int TYPE_OVS = 0;
    private TtsParamsInfo mParams;
    private TtsListener mListener;
    private SpeechSynthesizer mSynthesizer;
    /**
     * Holds the audio of the current text only; synthesize resets it, so pieces not yet delivered
     * from an earlier text are dropped.
     */
    private final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();

    public void setTtsParams(TtsParamsInfo info) {
        mParams = info;
    }

    /**
     * Each call replaces the synthesizer. mParams must already be set, or the reads below throw.
     */
    public void start(TtsListener listener) {
        mListener = listener;
        mSynthesizer = SpeechSynthesizer.newInstance(SpeechSynthesizer.SYNTHESIZER_SERVER,
                RuntimeUtil.getAppContext(), "holder", this);
        setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, mParams.getAue());
        setParam(SpeechSynthesizer.PARAM_PRODUCT_ID, mParams.getPdt());
        setParam(SpeechSynthesizer.PARAM_SPEAKER, mParams.getPer());
    }

    private void setParam(String key, String value) {
        // Null or empty values are skipped, so the synthesizer keeps its own default for that
        // setting.
        if (!TextUtils.isEmpty(value)) {
            mSynthesizer.setParam(key, value);
        }
    }

    public synchronized void synthesize(String text) {
        mAudio.reset();
        // The server url is shared by every synthesizer, so it is set again for each text.
        mSynthesizer.setParam("server", mParams.getUrl());
        mSynthesizer.synthesize(text);
    }

    @Override
    public synchronized void onNewDataArrive(byte[] data, int index) {
        mAudio.write(data, 0, data.length);
        // An index of 0 or below marks the last piece. Pieces with index 3, then 2, are only
        // buffered; the piece with 0 delivers all the bytes since synthesize. onResult and onPlay
        // get the same array with index -1, so neither should modify it.
        if (index <= 0 && mListener != null) {
            byte[] audio = mAudio.toByteArray();
            mListener.onResult(audio, -1, TYPE_OVS);
            mListener.onPlay(audio, -1, TYPE_OVS);
        }
    }

    @Override
    public void onError(SpeechError error) {
        if (mListener != null) {
            // The SDK's error code is passed through as the code, with engine type 0.
            mListener.onError(TYPE_OVS, error.code);
        }
    }

    /**
     * The synthesizer's playback and progress callbacks go unused; only data and errors are
     * reported.
     */
    @Override
    public void onStartWorking() {
    }

    @Override
    public void onSpeechStart() {
    }

    @Override
    public void onSpeechFinish() {
    }

    @Override
    public void onSpeechProgressChanged(int currentTime) {
    }

    @Override
    public void onSynthesizeFinish() {
    }

    @Override
    public void onSpeechPause() {
    }

    @Override
    public void onSpeechResume() {
    }

    @Override
    public void onBufferProgressChanged(int percent) {
    }

    @Override
    public void onCancel() {
    }
}
