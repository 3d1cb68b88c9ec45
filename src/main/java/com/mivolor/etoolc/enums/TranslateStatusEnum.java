/*
 * Numbers the stages of a translation round with consecutive statuses, 0 for the default and 1 to
 * 6 for listening, translating, sending, TTS, retry and recording, each with a label.
 */
package com.mivolor.etoolc.enums;

/**
 *    Description:翻译枚举
 */
public enum TranslateStatusEnum {
    TRANSLATE_NONE(0, "默认"),
    TRANSLATE_LISTENER(1, "聆听中"),
    TRANSLATE_ASR(2, "翻译中"),
    TRANSLATE_SEND(3, "数据发送中"),
    TRANSLATE_TTS(4, "TTS"),
    TRANSLATE_RETRY(5, "冲新识别"),
    TRANSLATE_RECORD(6, "录音中"),
    ;
    private int status;
    private String info;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    TranslateStatusEnum(int status, String info) {
        this.status = status;
        this.info = info;
    }
}
