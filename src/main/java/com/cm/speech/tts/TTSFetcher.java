/*
 * Holds one process-wide speech synthesizer, configured once in the private constructor from
 * EnvironmentConfig, and relays its output to one replaceable listener. fetchTTS tells the
 * listener that synthesis is starting, then passes the text to the synthesizer. The synthesizer
 * calls back into onNewDataArrive with audio chunks, which are forwarded with their index, and
 * into onError, which is forwarded as is. Set the listener before calling fetchTTS, or onStartTTS
 * and the early chunks reach nobody. setVolum and setPlayUrl change parameters on the same shared
 * synthesizer.
 */
package com.cm.speech.tts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cm.speech.EnvironmentConfig;
import com.cm.speech.ashmem.log.RuntimeUtil;
import com.cm.speech.util.LogUtil;
import com.aldazo.speechsynthesizer.SpeechSynthesizer;
import com.aldazo.speechsynthesizer.SpeechSynthesizerListener;
import com.aldazo.speechsynthesizer.publicutility.SpeechError;
import com.aldazo.speechsynthesizer.publicutility.SpeechLogger;

public class TTSFetcher implements SpeechSynthesizerListener {
    private static final String TAG = "TTSFetcher";
    /**
     * Static, and assigned only by the constructor, so every instance method works on this one
     * object.
     */
    private static SpeechSynthesizer synthesizer;
    private static TTSFetcher INSTANCE;
    private ITTextToSpeechListener mTTSListener;

    /**
     * RuntimeUtil and EnvironmentConfig must be set up first: newInstance reads the app context
     * back from RuntimeUtil, and setServerParams reads TtsConfig.
     */
    private TTSFetcher(Context context) {
        RuntimeUtil.setAppContext(context);
        EnvironmentConfig.init(context);

        synthesizer = SpeechSynthesizer.newInstance(0,
                RuntimeUtil.getAppContext(), "holder", this);
        synthesizer.setParam("pdt", "1");// 1是播放与合成并发，0是先合成后播放
        synthesizer.setParam("spd", "5"); // 设置语速
        synthesizer.setParam("pit", "50.0");// 设置音调
        synthesizer.setParam("com.aldazo.tts.connection.timeout", "5000");
        setServerParams(synthesizer);
        SpeechLogger.setLogLevel(Log.DEBUG);
    }

    /**
     * Double-checked locking builds the instance once. The context is used only on that first call
     * and is ignored on every later one.
     */
    public static TTSFetcher getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TTSFetcher.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TTSFetcher(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onStartWorking() {
    }

    @Override
    public void onSpeechStart() {
    }

    @Override
    public void onSpeechResume() {
    }

    @Override
    public void onSpeechProgressChanged(int progress) {
    }

    @Override
    public void onSpeechPause() {
    }

    @Override
    public void onSpeechFinish() {

    }

    @Override
    public void onBufferProgressChanged(int progress) {
    }

    @Override
    public void onSynthesizeFinish() {
    }

    @Override
    public void onNewDataArrive(byte[] audioData, int index) {
        if (audioData == null) {
            LogUtil.debug(TAG, "audioData==null");
            return;
        }

        // Zero-length chunks, and chunks that arrive while no listener is set, are logged and then
        // dropped.
        int length = audioData.length;
        LogUtil.debug(TAG, "received opus data index：" + index + " length：" + length + ";mTTSListener:" + mTTSListener);
        if (length > 0) {
            if (mTTSListener != null) {
                mTTSListener.onReceiveTTSData(audioData, index);
            }
        }
    }

    @Override
    public void onCancel() {
        synthesizer.cancel();
    }

    @Override
    public void onError(SpeechError error) {
        if (mTTSListener != null) {
            mTTSListener.onError(error);
        }
    }

    public void setListener(ITTextToSpeechListener ttsListener) {
        this.mTTSListener = ttsListener;
    }

    public void fetchTTS(String text) {
        // Null or empty text does nothing: there is no onStartTTS callback and no synthesis.
        if (!TextUtils.isEmpty(text)) {
            if (mTTSListener != null) {
                mTTSListener.onStartTTS();
            }

            synthesizer.synthesize(text);
        }
    }

    public void setVolum(String level) {
        if (synthesizer != null) {
            // The level string is passed through unchanged, with no range check.
            synthesizer.setParam("vol", level);
        }
    }

    private synchronized void setServerParams(SpeechSynthesizer synthesizer) {
        // The server URL, encoder and sample rate are read from TtsConfig once, at construction.
        // Later config changes reach the synthesizer only through setPlayUrl, and that covers the
        // server alone.
        String tts_server = EnvironmentConfig.TtsConfig.getTtsUrl();
        synthesizer.setParam("server", tts_server);
        synthesizer.setParam("per", "0");

        String defaultAudioType = EnvironmentConfig.TtsConfig.getAudioEncoder();
        Log.d(TAG, "audio type:" + defaultAudioType);
        String encoder = EnvironmentConfig.TtsConfig.getAudioEncoder();
        String audioRate = EnvironmentConfig.TtsConfig.getAudioRate();

        synthesizer.setParam("aue", encoder);
        synthesizer.setParam("rate", audioRate);
        Log.d(TAG, "tts_server: " + tts_server + ",encoder type=" + encoder + ",audioRate=" + audioRate);
    }

    public void setPlayUrl(String url) {
        // Records the URL as the TtsConfig override and, if the synthesizer exists, applies it at
        // once.
        EnvironmentConfig.TtsConfig.setTtsUrlOverride(url);
        if (synthesizer != null) {
            synthesizer.setParam("server", url);
        }
    }
}
