package com.cm.speech.tts;

/**
 * A speaking state is one of the four STATE constants. Idle covers the initial state, after
 * playback finishes and after release.
 */
public interface ISynthesizer {

    // Idle Status (Initial, Playing Finished, After release)
    int STATE_IDLE = 0;
    // Playing Status
    int STATE_SPEAKING = 1;
    // Pausing Status
    int STATE_PAUSED = 2;
    // Error Status
    int STATE_ERROR = 3;

    /**
     * 播放文本
     */
    boolean startSpeaking(String text, SynthesizerListener listener);

    /**
     * 停止播放
     */
    void stopSpeaking();

    /**
     * 不发出声音,静音
     */
    void mute();

    /**
     * 此方法是成对的对方法
     */
    void unmute();

    /**
     * 是否处于播放状态
     */
    int getSpeakingState();

    /**
     * 释放资源
     */
    void release();
}
