/*
 * Starts a recognition session with AsrOvsUtil, using an Intent built from the ASR URL, PID,
 * protocol and an optional JSON app_param, and sends audio packets through that same utility.
 * Events come back through dispatchEvent. A final result is split into best text, semantic answer,
 * translation and TTS parameters, and error events are mapped to SpeechResultListener codes. Both
 * listeners receive every result and every error, and each callback reads a listener only once, so
 * a change made meanwhile cannot make it null between the check and the call.
 */
package com.starot.lib_asr_ovs;

import android.content.Intent;
import android.os.Bundle;

import com.cm.speech.ASREventListener;
import com.cm.speech.EnvironmentConfig;
import com.cm.speech.asr.Er;
import com.cm.speech.asr.Protocol;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.sdk.listener.SpeechResultListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recognition of the device's audio through the speech SDK (AsrOvsUtil's engine). Final
 * results go to the listener that is set; errors come with the SpeechResultListener codes.
 */
public class AsrOvsEngine implements ASREventListener {

    private static final String TAG = "AsrOvsEngine";

    /** The study drill's listener. */
    public interface RecordOvsListener {
        void onResult(String sid, String srcText, String seResult, String[] nbest);

        void onError(int errorCode, String sid);
    }

    /** The translate screen's listener. */
    public interface AsrOvsListener {
        void onResult(String requestId, String mtResult, String asrResult, String ttsParams);

        void onError(int errorCode, String requestId);
    }

    /**
     * volatile so that a listener set on one thread is seen by the thread that delivers events.
     */
    private volatile RecordOvsListener recordListener;
    private volatile AsrOvsListener ovsListener;

    public void setOnAsrRecordOvsListener(RecordOvsListener listener) {
        recordListener = listener;
    }

    public void setOnAsrOvsListener(AsrOvsListener listener) {
        ovsListener = listener;
    }

    /** Plain recognition; language 1 Chinese, 2 English. */
    public void startByType(int language) {
        // A null value makes JSONObject.put drop its key, so language 2 gives app_param
        // {"lang":2}.
        start(Protocol.PROTOCOL_RECOGNIZE_WITHOUT_RESOURCE, appParam(language, null, null));
    }

    /** Pronunciation of word, for the server to evaluate. */
    public void startDecord(int audioMode, int language, String word) {
        // Example: startDecord(1, 2, "apple") gives an app_param with lang 2, mode 1 and word
        // "apple".
        start(Protocol.PROTOCOL_RECOGNIZE_WITHOUT_RESOURCE, appParam(language, audioMode, word));
    }

    /** Recognition for translation. */
    public void startTranslate() {
        // Translation sends no app_param.
        start(Protocol.PROTOCOL_TRANSLATOR, null);
    }

    /** index orders the packets; eof marks the utterance's last. */
    public void sendAudio(boolean eof, byte[] data, int index) {
        // The first argument to offer is 2 for the last packet and 1 for every other packet.
        AsrOvsUtil.getInstance().offer(eof ? 2 : 1, index, data);
    }

    private void start(String protocol, String appParam) {
        // The same URL is sent as both url and h2url.
        String url = EnvironmentConfig.AsrConfig.getAsrUrl();
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("h2url", url);
        intent.putExtra("pid", EnvironmentConfig.AsrConfig.PID);
        intent.putExtra("protocol", protocol);
        if (appParam != null) {
            intent.putExtra("app_param", appParam);
        }
        AsrOvsUtil.getInstance().start(intent, this);
    }

    private static String appParam(int language, Integer audioMode, String word) {
        try {
            return new JSONObject().put("lang", language).put("mode", audioMode).put("word", word).toString();
        } catch (JSONException e) {
            // On failure start gets null and sends no app_param.
            return null;
        }
    }

    @Override
    public void dispatchEvent(int eventType, Bundle bundle) {
        String sid = bundle == null ? null : bundle.getString("sid");
        // Event types not listed here are ignored.
        switch (eventType) {
            case Er.EVENT_SPEECH_RESULTS:
                onFinal(sid, bundle);
                break;
            case Er.EVENT_ERROR_TYPE:
                onError(SpeechResultListener.UNKONW_ERROR, sid);
                break;
            case Er.EVENT_NETWORK_DISCONNECT:
                onError(SpeechResultListener.NETWORK_DISCONNECT_ERROR, sid);
                break;
            case Er.EVENT_SPEECH_TIMEOUT:
                onError(SpeechResultListener.NO_SPEECH_ERROR, sid);
                break;
            case Er.EVENT_RESULT_FINAL_TIMEOUT:
                onError(SpeechResultListener.NETWORK_LONG_TIMEOUT_ERROR, sid);
                break;
            default:
                break;
        }
    }

    /**
     * srcText: the best of the n-best list; seResult: the server's semantic answer (asr_content
     * backend) where it sent one, else the text; mtResult and ttsParams: the translation and the
     * synthesis parameters the server added, if any.
     */
    private void onFinal(String sid, Bundle bundle) {
        ArrayList<String> nbest = bundle.getStringArrayList("results_recognition");
        // An empty or missing n-best list gives "" as the text.
        String text = nbest == null || nbest.isEmpty() ? "" : nbest.get(0);
        String semantics = null;
        String mt = null;
        String tts = null;
        try {
            JSONObject result = new JSONObject(bundle.getString("origin_result"));
            JSONObject content = result.getJSONObject("asr_content");
            // optString gives "" when backend is absent, which makes seResult fall back to the
            // text.
            semantics = content.optString("backend");
            mt = content.has("mt") ? content.getString("mt") : null;
            // mt and tts stay null when the server did not send them.
            tts = result.has("tts_param") ? result.getString("tts_param") : null;
        } catch (JSONException e) {
            // A parse failure still delivers the recognised text, with no semantics, translation
            // or TTS parameters.
            CLog.w(TAG, "result: " + e);
        }
        RecordOvsListener record = recordListener;
        if (record != null) {
            // Example: n-best ["hello","hallo"] with no backend gives srcText "hello", seResult
            // "hello" and both entries as nbest.
            record.onResult(sid, text, semantics == null || semantics.isEmpty() ? text : semantics,
                    nbest == null ? new String[0] : nbest.toArray(new String[0]));
        }
        AsrOvsListener ovs = ovsListener;
        if (ovs != null) {
            // mt and tts may be null here.
            ovs.onResult(sid, mt, text, tts);
        }
    }

    private void onError(int code, String sid) {
        // Both listeners get the same code and sid.
        RecordOvsListener record = recordListener;
        if (record != null) {
            record.onError(code, sid);
        }
        AsrOvsListener ovs = ovsListener;
        if (ovs != null) {
            ovs.onError(code, sid);
        }
    }
}
