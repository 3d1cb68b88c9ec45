/*
 * Pairs feedback states with integer statuses from -6 to 2 and a label; no lookup by status exists
 * here, so callers compare getStatus() themselves.
 */
package com.mivolor.etoolc.enums;

/**
 *    Description:反馈枚举
 */
public enum FeedbackEnum {
    NONE(0, "默认"),
    Translator(1, "翻译"),
    ExpandList(2, "expand"),
    /**
     * Negative statuses start at -2; -1 is not used by any constant.
     */
    STATUS_LISTENER(-2,"UI 聆听"),
    STATUS_LOADING(-3, "翻译中"),
    STATUS_NO_SEARCH(-4, "未找到相关释义"),
    STATUS_ERROR(-5, "错误"),
    Translator_model(-6, "翻译");
    private int status;
    private String info;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    FeedbackEnum(int status, String info) {
        this.status = status;
        this.info = info;
    }
}
