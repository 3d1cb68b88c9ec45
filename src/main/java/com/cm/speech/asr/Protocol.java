/*
 * Protocol identifiers kept as numeric strings; the service's setProtocol forwards any non-empty
 * string like these to ASRContext.setQnetProtocol.
 */
package com.cm.speech.asr;

public class Protocol {
    /**
     * 识别协议，不带资源
     */
    public static final String PROTOCOL_RECOGNIZE_WITHOUT_RESOURCE = "0";
    /**
     * 唤醒上传数据协议
     */
    public static final String PROTOCOL_WAKEUP_UPLOAD = "100";

    /**
     * 声纹协议
     */
    public static final String PROTOCOL_VOICEPRINT = "200";

    /**
     * 翻译机对话协议(耦合)
     */
    public static final String PROTOCOL_TRANSLATOR = "400";
    /**
     * 翻译助手对话协议
     */
    public static final String PROTOCOL_TRANSLATOR_ASSISTANT = "402";
    /**
     * 识别协议，带资源
     */
    public static final String PROTOCOL_RECOGNIZE_WITH_RESOURCE = "309";
}
