/*
 * Holds recognition settings as static volatile fields, so every thread sees the latest write.
 * Most setters store nothing here; they write straight into other classes' static parameters, so a
 * change applies from the next request that reads them. The private constructor means the class is
 * only used through its statics.
 */
package com.cm.speech;

import com.cm.speech.http.StreamingGet;
import com.cm.speech.http.StreamingPost;
import com.cm.speech.qnet.QnetSetting;

/**
 * Process-wide recognition settings, set through SpeechRecognitionService's binder. The server
 * settings go straight into the static parameters that StreamingPost, StreamingGet and QnetSetting
 * read for each request.
 */
public final class ASRContext {

    public enum EngineType {
        CONTINUOUS
    }

    public static volatile EngineType engineType = EngineType.CONTINUOUS;
    /** "name|||ip": the server's host name and its last resolved address. */
    public static volatile String host = "";
    public static volatile int language;
    public static volatile boolean enabledFlag;
    public static volatile boolean debugFlag;

    private ASRContext() {
    }

    public static void setHost(String value) {
        host = value;
    }

    public static void setServerUrl(String url) {
        // The POST and GET clients get the same URL, so both streaming paths always point at one
        // server.
        StreamingPost.param_server_url = url;
        StreamingGet.param_server_url = url;
    }

    public static void setServerPtc(String ptc) {
        StreamingPost.param_server_ptc = ptc;
    }

    public static void setUserSemantics(String params) {
        StreamingPost.param_user_semantics = params;
    }

    public static void setQnetMt(String mt) {
        StreamingPost.param_qnet_mt = mt;
    }

    public static void setQnetProtocol(String protocol) {
        StreamingPost.param_qnet_protocol = protocol;
    }

    public static void setQnetUrl(String url) {
        // Goes to QnetSetting, which AsrReq checks first when it picks the h2url for the decoder.
        QnetSetting.baseUrl = url;
    }

    public static void setDecoderParams(String params) {
        // The value is stored as QnetSetting.dnsConfig.
        QnetSetting.dnsConfig = params;
    }

    public static void setLanguage(int value) {
        language = value;
    }

    public static void setEnabledFlag(boolean enable) {
        enabledFlag = enable;
    }

    /**
     * The argument is stored unchanged, so passing true sets debugFlag to true.
     */
    public static void setDebugFlag(boolean disable) {
        debugFlag = disable;
    }
}
