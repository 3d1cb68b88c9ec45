/*
 * Holds the fields of one qnet request, set one by one through setters, and turns them into a JSON
 * string in toJson. The setters only store their value, and sid is the only field with a getter.
 * toJson writes every field at once under snake_case keys, plus a fixed "svad" entry.
 */
package com.cm.speech.qnet;

import com.cm.speech.ashmem.log.CLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * qnet请求参数
 */
public final class QnetRequestParams {
    /**
     * 请求协议
     */
    private String protocol;

    /**
     * 请求类型
     */
    private String requestType;

    private String extSn;

    private int extSnDeltaTs;

    private int extSnSeqNum;

    /**
     * TTS参数
     */
    private String ttsParam;

    /**
     * 用户语意
     */
    private String userSemantics;

    private String sid;

    /**
     * audio_auth
     */
    private String audioAuth;

    /**
     * 语种
     */
    private int lang;

    private int retryCount;

    private String mt;

    /**
     * 解码参数
     */
    private String decoderParam;

    public final void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public final void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public final void setExtSn(String extSn) {
        this.extSn = extSn;
    }

    public final void setExtSnDeltaTs(int extSnDeltaTs) {
        this.extSnDeltaTs = extSnDeltaTs;
    }

    public final void setExtSnSeqNum(int extSnSeqNum) {
        this.extSnSeqNum = extSnSeqNum;
    }

    public final void setTtsParam(String ttsParam) {
        this.ttsParam = ttsParam;
    }

    public final void setUserSemantics(String userSemantics) {
        this.userSemantics = userSemantics;
    }

    public final String getSid() {
        return sid;
    }

    public final void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Zeroes retryCount; toJson does not write retryCount, so this has no effect on the JSON.
     */
    public final void resetRetryCount() {
        this.retryCount = 0;
    }

    public final void setMt(String mt) {
        this.mt = mt;
    }

    public final void setLang(int lang) {
        this.lang = lang;
    }

    public final void setDecoderParam(String decoderParam) {
        this.decoderParam = decoderParam;
    }

    /**
     * In org.json, put with a null String value removes the key, so unset String fields are left
     * out of the output. Unset int fields are written as 0.
     */
    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("protocol", protocol);
            json.put("request_type", requestType);
            json.put("ext_sn", extSn);
            json.put("ext_sn_delta_ts", extSnDeltaTs);
            json.put("ext_sn_seq_num", extSnSeqNum);
            json.put("tts_param", ttsParam);
            json.put("user_semantics", userSemantics);
            json.put("sid", sid);
            // Always 0, independent of any field or setter.
            json.put("svad", 0);
            json.put("lang", lang);
            json.put("mt", mt);
            json.put("audio_auth", audioAuth);
            json.put("decoder_param", decoderParam);
        } catch (JSONException e) {
            CLog.w("QnetRequestParams", e.toString());
            CLog.u("exception", e.getMessage());
        }
        return json.toString();
    }


}
