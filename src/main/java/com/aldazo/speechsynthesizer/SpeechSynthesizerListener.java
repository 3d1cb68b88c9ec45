package com.aldazo.speechsynthesizer;

import com.aldazo.speechsynthesizer.publicutility.SpeechError;

/**
 * 语音合成事件监听
 */
public interface SpeechSynthesizerListener {

    /**
     * 分段播放结束的事件句子的句号，或者逗号了之后的结束事件
     */
    void onSpeechFinish();

    /**
     * 播放开始
     */
    void onSpeechStart();

    /**
     * 合成工作开始
     */
    void onStartWorking();

    /**
     * SDK内部播放器播放进度回调
     */
    void onSpeechProgressChanged(int currentTime);

    /**
     * 合成正常结束，每句合成正常结束都会回调，如果过程中出错，则回调onError，不再回调此接口
     */
    void onSynthesizeFinish();

    /**
     * 播放器产生错误时的回调
     *
     * @param error SpeechError 类型的错误信息
     */
    void onError(SpeechError error);

    /**
     * 播放中断事件
     */
    void onSpeechPause();

    /**
     * 恢复合成播放事件
     */
    void onSpeechResume();

    //缓冲进度回调
    void onBufferProgressChanged(int percent);

    /**
     * SDK内部合成文字到语音数据时产生的音频数据回调
     *
     * @param data: 音频数据
     */
    public void onNewDataArrive(byte[] data, int offset);

    /**
     * 取消合成时的回调
     */
    void onCancel();
}
