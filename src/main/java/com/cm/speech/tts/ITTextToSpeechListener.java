package com.cm.speech.tts;

import com.aldazo.speechsynthesizer.publicutility.SpeechError;

/**
 * sereialNumbers orders the pieces of one text's PCM output as they arrive for playback.
 */
@SuppressWarnings("unused")
public interface ITTextToSpeechListener {
    /**
     * 开始播放
     */
    void onStartTTS();

    /**
     * 接收到tts的pcm数据
     *
     * @param pcm            pcm数据
     * @param sereialNumbers 分片序号(同一段文本tts后pcm数据分片播放)
     */
    void onReceiveTTSData(byte[] pcm, int sereialNumbers);

    /**
     * 错误指令
     */
    void onError(SpeechError error);
}
