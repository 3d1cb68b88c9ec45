package com.cm.speech.sdk.listener;

import com.cm.speech.sdk.NaturalLanguageUnderstanding;
import com.cm.speech.sdk.beans.ComUnderstand;

/**
 * Error codes step by 10 from 100 to 170. SPEECH_OTHER_ERROR shares the value 110 with
 * AuthenticationListener.CODE_HTTP_ERROR, so do not merge the two code spaces.
 */
public interface SpeechResultListener {

    //网络连接超时
    public static final int NETWORK_LONG_TIMEOUT_ERROR = 100;
    //其他识别错误
    public static final int SPEECH_OTHER_ERROR = 110;
    //意图识别失败
    public static final int INTENT_INCOMPLETE_FM_ERROR = 120;
    public static final int INTENT_INCOMPLETE_MUSIC_ERROR = 130;
    //后台服务器不可用
    public static final int SERVER_ERROR = 140;
    //未知错误
    public static final int UNKONW_ERROR = 150;
    //无网络
    public static final int NETWORK_DISCONNECT_ERROR = 160;
    //录音时间太短  没有识别到说的话
    public static final int NO_SPEECH_ERROR = 170;

    /**
     * ASR初始化完成
     */
    public void onAsrReady();
    /**
     * 开始识别事件
     *
     * @param errorCode     ERROR CODE
     * @param sdkConfig     sdkConfig
     * @param extra         附加参数
     */
    public void onStartSpeech(int errorCode, String sdkConfig, int extra);

    /**
     * 识别结果（语音识别的最终结果）
     *
     * @param noAiBaseResult NoAiBaseResult
     */
    public void onSpeechResult(NaturalLanguageUnderstanding noAiBaseResult);

    /**
     * NLU counterpart of onSpeechResult. It delivers the final result as a
     * ComUnderstand.
     */
    public void onSpeechResultNlu(ComUnderstand noAiBaseResult);
    /**
     * 实时识别结果
     *
     * @param noAiBaseResult NoAiBaseResult
     */
    public void onSpeechRuningResult(NaturalLanguageUnderstanding noAiBaseResult);

    /**
     * 识别错误回调函数
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    public void onSpeechError(int errorCode, String errorMessage);

    /**
     * 一句话结束事件
     *
     * @param errorCode ERROR CODE
     * @param sessionId 本次会话的ID
     */
    public void onEndSpeech(int errorCode, int sessionId);

}
