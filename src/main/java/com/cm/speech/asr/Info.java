/*
 * Key/value message carried between recognition components, plus the string keys for VAD, wakeup,
 * recognition result, network and timeout events. A message pairs one of these keys with a value
 * of any type, which a reader must cast.
 */
package com.cm.speech.asr;

/**
 * No setters exist, so key and value stay as they were at construction.
 */
public class Info {
    //------------VAD相关消息--------------------------------
    public static final String INFO_ASR_READY = "asr.ready";//录音准备好
    public static final String INFO_ASR_SPEECH_BEGIN = "asr.speech.begin";//检测说话开始
    public static final String INFO_ASR_SPEECH_END = "asr.speech.end";//检测说话结束
    public static final String INFO_ASR_SPEECH_DATA = "asr.speech.data";//压缩数据
    public static final String INFO_ASR_RESULT_PARTIAL = "asr.result.partial";//临时结果
    public static final String INFO_ASR_FINISH = "asr.finish";//音频录音结束
    public static final String INFO_ASR_AUDIO = "asr.audio";//录音数据
    public static final String INFO_ASR_VOLUME="asr.volume";//录音音量
    //------------唤醒相关消息--------------------------------
    public static final String INFO_WAKEUP_ONESHOT = "wakeup.oneshort";//一次识别
    public static final String INFO_WAKEUP_AUDIO = "wakeup.audio";//唤醒音频数据
    public static final String INFO_WAKEUP_RESULT = "wakeup.result";//唤醒结果
    public static final String INFO_WAKEUP_FIRST_LEVEL = "wakeup.result.first.level";//第一层唤醒中间结果
    /**
     * Has no comment of its own; its value extends the key of INFO_WAKEUP_ONESHOT with ".not".
     */
    public static final String INFO_WAKEUP_ONESHOT_NOT = "wakeup.oneshort.not";
    //------------识别相关消息--------------------------------
    public static final String INFO_RESULT_SHORT_TIMEOUT = "result.short.timeout";//识别出错
    public static final String INFO_RESULT_FINAL_TIMEOUT = "result.final.timeout";//识别出错
    public static final String INFO_RESULT_LONG_OTHER = "result.long.other";//识别结果异常
    //------------网络相关消息--------------------------------
    public static final String INFO_NETWORK_DISCONNECT = "network.disconnect";
    //------------VAD 超时异常--------------------------------
    public static final String INFO_SPEECH_TIMEOUT = "speech.timeout";
    public static final String INFO_SILENCE_END = "silence.end";
    public static final String INFO_EXIT = "exit";//退出
    public static final String INFO_ENTER = "enter";//进入
    /**
     * The constructor stores any key, null included, without checking it against the constants
     * above.
     */
    private String key;
    /**
     * Untyped, so its runtime type depends on the key and every reader has to cast it.
     */
    private Object value;

    public Info(String key, Object value) {
        this.key = key;
        this.value = value;
    }


    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
