/*
 * Listening states of a recognition session: default, ready, begun, ended.
 */
package com.cm.speech.asr;

public enum SpeechStatus {
    /**
     * 默认状况
     */
    DEFAULT,
    /**
     * 语音识别已准备好
     */
    READY,
    BEGIN,

    /**
     * 用户监听结束
     */
    END

}
