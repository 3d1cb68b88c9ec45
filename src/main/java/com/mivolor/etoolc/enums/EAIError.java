/*
 * Catalogues result and error codes of the speech pipeline (recognition, translation, TTS,
 * network, paid language packs, device state), each with a label and two raw audio resource ids
 * for a spoken prompt. convert turns an integer code back into a constant through a fixed switch,
 * falling back to ERROR for any code without a case.
 */
package com.mivolor.etoolc.enums;

import com.mivolor.etoolc.R;

public enum EAIError {
    /**
     * Entries built with 0, 0 carry no audio prompt; OK, CLEAR and the token and download entries
     * are declared that way.
     */
    OK(0, "成功", 0, 0),
    CLEAR(2, "清除当前数据", 0, 0),
    /**
     * ERROR is also what convert returns for any code it does not map.
     */
    ERROR(1, "失败", R.raw.xbmtq_01, R.raw.xbmtq_01_en),
    //网络超时
    NETWORK_LONG_TIMEOUT_ERROR(100, "网络超时", R.raw.request_timeout, R.raw.request_timeout_en),
    //语义无法识别
    SPEECH_OTHER_ERROR(110, "识别无语义", R.raw.request_timeout, R.raw.request_timeout_en),
    //不完整
    INTENT_INCOMPLETE_FM_ERROR(120, "语义不完整", R.raw.request_timeout, R.raw.request_timeout_en),
    INTENT_INCOMPLETE_MUSIC_ERROR(130, "语义不完整", R.raw.request_timeout, R.raw.request_timeout_en),
    //云端
    SERVER_ERROR(140, "服务器返回错误", R.raw.request_timeout, R.raw.request_timeout_en),
    UNKNOWN_ERROR(150, "未知错误", R.raw.xbmtq_01, R.raw.xbmtq_01_en),
    //网络连接断开
    NETWORK_DISCONNECT_ERROR(160, "网络连接断开", R.raw.request_timeout, R.raw.request_timeout_en),
    //未录到音
    NO_SPEECH_ERROR(170, "唤醒未说话", R.raw.request_timeout, R.raw.request_timeout_en),
    ASR_ERROR(10001, "asr发生错误", R.raw.xbmtq_01, R.raw.xbmtq_01_en),
    ASR_ERROR_RETRY(10003, "asr发生错误", R.raw.xbmtq_01, R.raw.xbmtq_01_en),

    /**
     * Codes 161 through 168 are declared after entries in the 10000 range, so ordinal() and
     * values() order do not follow the numeric codes.
     */
    NETWORK_ERROR(161, "网络连接断开", R.raw.checknetwork, R.raw.checknetwork_en),

    PAY_LANGUAGE_TH_OVER(162, "泰语服务到期", R.raw.th_over, R.raw.th_over_en),

    PAY_LANGUAGE_ES_OVER(163, "西班牙服务到期", R.raw.es_over, R.raw.es_over_en),

    PAY_LANGUAGE_OTHER_OVER(164, "其他语言包到期", R.raw.other_language_over, R.raw.other_language_over_en),

    LANGUAGE_NOT_CAN_USE(165, "请重启手机APP后再使用", R.raw.tw_not_can_use, R.raw.tw_not_can_use_en),

    RECORD_MEMORY_OUT(166, "手机存储空间不足", R.raw.memory_out, R.raw.memory_out_en),

    POWER_NOT_GOOD(167, "设备电量低，请充电", R.raw.power_not_good, R.raw.power_not_good_en),

    /**
     * TEMP passes the same resource for both prompt slots, so resource and resEn hold one id.
     */
    TEMP(168, "嘟嘟", R.raw.temp2, R.raw.temp2),

    TRANSLATOR_ERROR(10002, "翻译发生错误", R.raw.translation_error, R.raw.translation_error_en),
    TTS_OVS_ERROR(10005, "tts OVS 发生错误", R.raw.ttserror, R.raw.ttserror_en),
    TTS_TOKEN_SPARK_ERROR(201, "SPARK TOKEN请求失败", 0, 0),
    TTS_TOKEN_SPARK_RESPONSE(202, "SPARK token 成功，返回错误", 0, 0),
    TTS_TOKEN_BING_ERROR(203, "bing TOKEN请求失败", 0, 0),
    TTS_TOKEN_BING_ERROR_RESPONSE(204, "bing TOKEN请求失败", 0, 0),
    TTS_ERROR(10000, "tts发生错误", R.raw.ttserror, R.raw.ttserror_en),
    BING_CONNECT_FAIL(10100, "bing连接服务器失败", R.raw.checknetwork, R.raw.checknetwork_en),
    INTENT_CONNECT_ERROR(180, "网络连接失败", 0, 0),
    DOWNLOAD_ERROR(190, "下载音频失败", 0, 0);

    /**
     * readyMade is stored as code, speak as resource and speak2 as resEn; wherever a prompt is
     * set, speak2 is the *_en variant, except in TEMP.
     */
    EAIError(int readyMade, String info, int speak, int speak2){
        this.code = readyMade;
        this.info = info;
        this.resource = speak;
        this.resEn = speak2;
    }
    /**
     * Fields are public and boxed as Integer; resource and resEn hold 0 where the entry has no
     * prompt.
     */
    public Integer code;
    public String info;
    public Integer resource;
    public Integer resEn;

    /**
     * Resolves a code with one case per mapped value, so the result is never null; for example,
     * convert(10003) gives ASR_ERROR_RETRY and convert(201) gives TTS_TOKEN_SPARK_ERROR.
     */
    public static EAIError convert(int code){
        EAIError asrError;
        switch (code) {
            case 0:
                asrError = OK;
                break;
            case 1:
                asrError = ERROR;
                break;
            case 2:
                asrError = CLEAR;
                break;
            case 100:
                asrError = NETWORK_DISCONNECT_ERROR;
                break;
            case 110:
                asrError = SPEECH_OTHER_ERROR;
                break;
            case 120:
                asrError = INTENT_INCOMPLETE_FM_ERROR;
                break;
            case 130:
                asrError = INTENT_INCOMPLETE_MUSIC_ERROR;
                break;
            case 140:
                asrError = SERVER_ERROR;
                break;
            case 150:
                asrError = UNKNOWN_ERROR;
                break;
            case 160:
                asrError = NETWORK_DISCONNECT_ERROR;
                break;
            case 161:
                asrError = NETWORK_ERROR;
                break;
            case 170:
                asrError = NO_SPEECH_ERROR;
                break;
            case 180:
                asrError = INTENT_CONNECT_ERROR;
                break;
            case 190:
                asrError = DOWNLOAD_ERROR;
                break;
            case 10001:
                asrError = ASR_ERROR;
                break;
            case 10002:
                asrError = TRANSLATOR_ERROR;
                break;
            case 10100:
                asrError = BING_CONNECT_FAIL;
                break;
            case 10000:
                asrError = TTS_ERROR;
                break;
            case 10003:
                asrError = ASR_ERROR_RETRY;
                break;
            case 10005:
                asrError = TTS_OVS_ERROR;
                break;
            case 201:
                asrError = TTS_TOKEN_SPARK_ERROR;
                break;
            case 202:
                asrError = TTS_TOKEN_SPARK_RESPONSE;
                break;
            case 203:
                asrError = TTS_TOKEN_BING_ERROR;
                break;
            case 204:
                asrError = TTS_TOKEN_BING_ERROR_RESPONSE;
                break;
            // Any code without a case, for example 999 or 162, resolves to ERROR.
            default:
                asrError = ERROR;
                break;
        }
        return asrError;

    }
}
