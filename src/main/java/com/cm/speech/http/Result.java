/*
 * Turns a server reply into a typed result. parse reads asr_param and sends any err_no other than
 * zero to an ExceptionResult. Speaker packages are handled on their own; all other replies get a
 * subclass chosen by status and end_flag, and status 3 and 5 replies are also scanned for an
 * intent that flags the result. Each JsonResult pulls the common asr_param fields in its
 * constructor and keeps a responseMap that toBundle hands on. Anything written to responseMap
 * after construction, such as status and pkg_type, therefore shows up in the bundle.
 */
package com.cm.speech.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.asr.Er;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result {

    /**
     * Named status codes; the switch in parse also uses the literal codes 0, 2, 4 and 5.
     */
    private static final int STATUS_RUNNING_RESULT = 1;
    private static final int STATUS_SEMANTICS_RESOURCE_TTS_RESULT = 3;
    private static final String TAG = "Result";

    public static JsonResult parse(HttpResult httpResult)
            throws Exception {
        // Audio travels with the text, but only status 3 and 5 replies that carry end_flag attach
        // it as tts_audio.
        return parse(httpResult.text, httpResult.audio);
    }

    public static JsonResult parse(Exception e) throws Exception {
        // There is no JSON here, so the result has a null response, an empty origin_result and
        // errorNo 0.
        return new ExceptionResult(null, e);
    }

    public static JsonResult parse(String response)
            throws Exception {
        return parse(response, null);
    }

    public static JsonResult parse(String response, byte[] audio)
            throws Exception {
        JSONObject json;
        try {
            // Newlines are removed before parsing, including any inside string values.
            response = response.replaceAll("\n", "");
            json = new JSONObject(response);
        } catch (JSONException e) {
            // Wrapped with error code 4, the raw text appended and the JSONException kept as
            // cause. A missing asr_param or err_no below instead throws straight out of parse.
            throw new Exception(Er.setErrorInfo(4, Er.ErDescriptor.ERROR_SERVER_RESPONSE_JSON_PARSE
                    + response), e);
        }
        final JSONObject asrParam = json.getJSONObject("asr_param");
        final int errNo = asrParam.getInt("err_no");
        // optInt yields 0 when status is absent, which leads to StubResult below; optString yields
        // "" for a missing pkg_type.
        final int status = asrParam.optInt("status");
        String pkgType = asrParam.optString("pkg_type");
        if (errNo == 0) {
            JsonResult result;
            // Speaker packages return from this branch without setting status or adding status and
            // pkg_type to responseMap.
            if (asrParam.has("pkg_type") && "speaker".equals(asrParam.getString("pkg_type"))) {
                switch (status) {
                    case 4:
                        result = new SpeakerResult(json);
                        break;
                    case 1:
                        // getInt throws here when end_flag is missing, unlike the optInt used by
                        // JsonResult.
                        if (asrParam.getInt("end_flag") == 1) {
                            result = new SpeakerResult(json);
                        } else {
                            result = new SpeakingResult(json);
                        }
                        break;
                    // Any other speaker status is logged and returned, not thrown, as an
                    // ExceptionResult.
                    default:
                        CLog.e(TAG, asrParam.toString());
                        Exception e = new Exception(Er.setErrorInfo(4, Er.ErDescriptor.ERROR_SERVER_SPEAKER_EXCEPTION));
                        result = new ExceptionResult(null, e);
                        break;
                }
                return result;
            }
            switch (status) {
                case 5:
                case STATUS_SEMANTICS_RESOURCE_TTS_RESULT:
                    // Without end_flag the reply is returned at once as a final result, skipping
                    // the audio, the status and the intent scan.
                    if (asrParam.has("end_flag")) {
                        if (asrParam.getInt("end_flag") == 1) {
                            // Audio, when given, is stored as tts_audio in responseMap through the
                            // two-argument JsonResult constructor.
                            if (audio != null) {
                                result = new FinalResult(json, audio);
                            } else {
                                result = new FinalResult(json);
                            }
                        } else {
                            if (audio != null) {
                                result = new RunningResult(json, audio);
                            } else {
                                result = new RunningResult(json);
                            }
                        }
                    } else {
                        return new FinalResult(json);
                    }
                    result.setStatus(status);
                    result.responseMap.put("status", status);
                    result.responseMap.put("pkg_type", pkgType);
                    // Intent scan: resource is checked first, and backend is read only when
                    // resource gives no intent. Any failure in here is printed, and the result is
                    // still returned with its status set.
                    try {
                        String intent = "";
                        JSONObject intentContent = json.getJSONObject("asr_content");
                        if (intentContent.has("resource")) {
                            String resource = intentContent.getString("resource");
                            if (!TextUtils.isEmpty(resource)) {
                                resource = resource.replace("\n", "");
                                // resource holds JSON as a string, so it is parsed a second time
                                // after newlines are removed.
                                JSONObject resourceObj = new JSONObject(resource);
                                if (resourceObj.has("intent")) {
                                    intent = resourceObj.getString("intent");
                                    CLog.d(TAG, "resource or tts get intent: " + intent);
                                }
                            }
                        }
                        if (TextUtils.isEmpty(intent)) {
                            // getString here, and for english_domain below, throws when the key is
                            // missing. The catch below then leaves both intent flags at their
                            // defaults.
                            String backend = intentContent.getString("backend");
                            if (TextUtils.isEmpty(backend)) {
                                return result;
                            }
                            backend = backend.replace("\n", "");
                            // Only the first backend entry is consulted.
                            JSONArray jsonArray = new JSONArray(backend);
                            if (jsonArray.length() == 0) {
                                return result;
                            }
                            JSONObject object = jsonArray.getJSONObject(0);
                            if (!object.has("intent")) {
                                return result;
                            }
                            intent = object.getString("intent");
                            object.getString("english_domain");
                            if (TextUtils.isEmpty(intent)) {
                                return result;
                            }
                            CLog.d(TAG, "get intent: " + intent);
                        }

                        // An intent such as "weather_incomplete" is recorded as incomplete and
                        // does not set hasIntent. matches() requires the whole intent to fit the
                        // pattern.
                        Pattern p = Pattern.compile("\\w+_incomplete");
                        Matcher m = p.matcher(intent);
                        if (m.matches()) {
                            result.setHasIncompleteIntent(intent);
                        }
                        // hasIntent is set only for an intent that is not other, not single_other
                        // and not incomplete, for example "play_music".
                        if (!("other".equals(intent) || "other".equals(intent) || "single_other".equals(intent) || m.matches())) {
                            result.setHasIntent(true);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    break;
                case 2:
                    result = new SentenceEndResult(json);
                    result.setStatus(status);
                    result.responseMap.put("status", status);
                    result.responseMap.put("pkg_type", pkgType);
                    break;
                case STATUS_RUNNING_RESULT:
                    result = new RunningResult(json);
                    result.setStatus(status);
                    result.responseMap.put("status", status);
                    result.responseMap.put("pkg_type", pkgType);
                    break;
                case 0:
                    result = new StubResult(json);
                    result.setStatus(status);
                    result.responseMap.put("status", status);
                    result.responseMap.put("pkg_type", pkgType);
                    break;
                // Unknown statuses become an ExceptionResult with the raw text appended to the
                // error descriptor.
                default:
                    return parse(new Exception(Er.setErrorInfo(4, Er.ErDescriptor.ERROR_SERVER_RESPONSE_STATUS
                            + response)));
            }
            return result;
        } else {
            CLog.i(TAG, "exp=" + asrParam);
            // getString throws if error is missing, so a failure reply must carry both err_no and
            // error.
            String error = asrParam.getString("error");
            Exception e = new Exception(
                    Er.setErrorInfo(4, errNo + ", " + error));
            // errorNo keeps the server code apart from the message text.
            return new ExceptionResult(null, e, errNo);
        }
    }

    /**
     * Result for status 0; it adds nothing beyond the common fields.
     */
    public static final class StubResult extends JsonResult {
        public StubResult(JSONObject response) throws Exception {
            super(response);
        }
    }

    /**
     * Collects the nbest candidates in server order into results_recognition. It requires sid and
     * pkg_type in asr_param, and a missing one throws.
     */
    public static class RunningResult extends JsonResult {
        public RunningResult(JSONObject response) throws Exception {
            super(response);
            JSONObject asrContent = response.getJSONObject("asr_content");
            ArrayList<String> nbestList = new ArrayList<String>();
            // getString returns any value as text, so this skips only an empty or "null" nbest.
            // getJSONArray then throws if the value is not an array.
            if (!(TextUtils.isEmpty(asrContent.getString("nbest")))) {
                if (!(asrContent.getString("nbest").equals("null"))) {
                    CLog.d(TAG, "nbest is :" + asrContent.getString("nbest"));
                    JSONArray nbestArray = asrContent.getJSONArray("nbest");
                    for (int i = 0; i < nbestArray.length(); i++) {
                        nbestList.add(nbestArray.getString(i));
                    }
                }
            }
            JSONObject asrParam = response.getJSONObject("asr_param");
            String sid = asrParam.getString("sid");
            String pkgType = asrParam.getString("pkg_type");
            responseMap.put("pkg_type", pkgType);
            responseMap.put("sid", sid);
            // An empty list is still stored, so results_recognition always reaches the bundle.
            responseMap.put("results_recognition", nbestList);
        }

        public RunningResult(JSONObject response, byte[] recordBuffer)
                throws Exception {
            // Same as above, but the audio bytes are also stored as tts_audio.
            super(response, recordBuffer);
            JSONObject asrContent = response.getJSONObject("asr_content");
            ArrayList<String> nbestList = new ArrayList<String>();
            if (!(TextUtils.isEmpty(asrContent.getString("nbest")))) {
                if (!(asrContent.getString("nbest").equals("null"))) {
                    JSONArray nbestArray = asrContent.getJSONArray("nbest");
                    for (int i = 0; i < nbestArray.length(); i++) {
                        nbestList.add(nbestArray.getString(i));
                    }
                }
            }
            JSONObject asrParam = response.getJSONObject("asr_param");
            String sid = asrParam.getString("sid");
            String pkgType = asrParam.getString("pkg_type");
            responseMap.put("pkg_type", pkgType);
            responseMap.put("sid", sid);
            responseMap.put("results_recognition", nbestList);
        }

    }

    /**
     * Speaker package with status 1 and an end_flag other than 1.
     */
    public static class SpeakingResult extends JsonResult {
        public SpeakingResult(JSONObject response) throws Exception {
            super(response);
        }
    }

    /**
     * Speaker package with status 4, or with status 1 and end_flag 1.
     */
    public static class SpeakerResult extends JsonResult {
        public SpeakerResult(JSONObject response) throws Exception {
            super(response);
        }
    }

    /**
     * Status 3 or 5 with end_flag 1 or with no end_flag at all; it shares RunningResult's nbest
     * handling.
     */
    public static class FinalResult extends RunningResult {
        public FinalResult(JSONObject response) throws Exception {
            super(response);
        }

        public FinalResult(JSONObject response, byte[] body) throws Exception {
            super(response, body);
        }
    }

    /**
     * Status 2; parsed exactly like a running result but typed apart.
     */
    public static class SentenceEndResult extends RunningResult {
        public SentenceEndResult(JSONObject response) throws Exception {
            super(response);
        }
    }

    public static class JsonResult {
        /**
         * Source of every bundle value; keys written include origin_result, tts_audio,
         * results_recognition, sid, status and pkg_type.
         */
        protected final HashMap<String, Object> responseMap = new HashMap<String, Object>();
        protected final JSONObject response;
        protected String sid;
        protected String pkg_type;
        protected int err_no;
        protected String cpid;
        protected int idx;
        /**
         * end_flag is 0 when absent, and tts_idx stays 0 unless tts_param is present.
         */
        protected int end_flag, tts_idx;

        protected int status;
        /**
         * The defaults mean no intent; parse changes them only for status 3 and 5 replies.
         */
        protected boolean hasIntent = false;
        protected String incompleteIntent = "";

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        protected JsonResult(JSONObject response) throws Exception {
            // sid, idx and err_no are required and throw when absent, while pkg_type, cpid and
            // tts_param are optional. With a null response every field keeps its default and
            // origin_result is empty.
            if (response != null) {
                this.response = response;
                JSONObject asr_param = this.response.getJSONObject("asr_param");

                sid = asr_param.getString("sid");

                if (asr_param.has("pkg_type")) {
                    pkg_type = asr_param.getString("pkg_type");
                }

                idx = asr_param.getInt("idx");
                err_no = asr_param.getInt("err_no");
                end_flag = asr_param.optInt("end_flag");
                if (asr_param.has("cpid")) {
                    cpid = asr_param.getString("cpid");
                }
                if (this.response.has("tts_param")) {
                    JSONObject tts_param = this.response.getJSONObject("tts_param");
                    tts_idx = tts_param.getInt("tts_idx");
                }
                // Pretty-printed with indent 4; setPkgType and clearTTSParams rebuild it the same
                // way after editing the JSON.
                responseMap.put("origin_result", this.response.toString(4));
            } else {
                this.response = null;
                responseMap.put("origin_result", "");
            }
        }

        protected JsonResult(JSONObject response, byte[] body) throws Exception {
            this(response);
            // Runs after the one-argument constructor, so origin_result is already in the map.
            responseMap.put("tts_audio", body);
        }

        public String getSid() {
            return sid;
        }

        public String getCpid() {
            return cpid;
        }

        public String getPkgType() {
            return pkg_type;
        }

        public int getErrno() {
            return err_no;
        }

        public int getIdx() {
            return idx;
        }

        public int getEndflag() {
            return end_flag;
        }

        public int getTTSIdx() {
            return tts_idx;
        }

        public JSONObject getResponse() {
            return response;
        }

        /**
         * Values accepted by clearTTSParams.
         */
        public static final class SourceType {
            public static final String RESOURCE = "resource";
            public static final String SEMANTICS = "semantics";
            public static final String TTS = "tts";
        }

        /**
         * Edits the wrapped JSON in place and refreshes origin_result. The pkg_type field and the
         * pkg_type entry in responseMap are left as they were. It needs a non-null response.
         */
        public void setPkgType(String pkgType) throws Exception {
            JSONObject asr_param = response.getJSONObject("asr_param");
            asr_param.put("pkg_type", pkgType);
            response.put("asr_param", asr_param);
            responseMap.put("origin_result", response.toString(4));
        }

        /**
         * Blanks the tts_param fields and replaces tts_audio with an empty array. RESOURCE clears
         * backend, SEMANTICS clears resource, and TTS or any other value clears neither. The
         * tts_idx field keeps its old value.
         */
        public void clearTTSParams(String sourceType) throws Exception {
            if (response.has("tts_param")) {
                JSONObject json_tts_param = response.getJSONObject("tts_param");
                json_tts_param.put("err_no", 0);
                json_tts_param.put("tts_body", "");
                json_tts_param.put("tts_idx", 0);
                json_tts_param.put("tts_percent", 0);
                json_tts_param.put("tts_sn", "");
                response.put("tts_param", json_tts_param);
            }
            if (response.has("asr_content")) {
                JSONObject jsonAsrContent = response.getJSONObject("asr_content");
                if (sourceType.equals(SourceType.RESOURCE)) {
                    jsonAsrContent.put("backend", "");
                } else if (sourceType.equals(SourceType.SEMANTICS)) {
                    jsonAsrContent.put("resource", "");
                }
                response.put("asr_content", jsonAsrContent);
            }
            responseMap.put("origin_result", response.toString(4));
            responseMap.put("tts_audio", new byte[]{});
        }

        public void setHasIntent(boolean hasIntent) {
            this.hasIntent = hasIntent;
        }

        public void setHasIncompleteIntent(String incompleteIntent) {
            this.incompleteIntent = incompleteIntent;
        }

        public boolean hasIntent() {
            return hasIntent;
        }

        public String hasIncompleteIntent() {
            return incompleteIntent;
        }

        /**
         * Copies responseMap by runtime type, and values of any other type are left out. An
         * ArrayList such as results_recognition is put as a string list.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> entry : responseMap.entrySet()) {
                if (entry.getValue() instanceof String) {
                    bundle.putString(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    bundle.putInt(entry.getKey(), (Integer) entry.getValue());
                } else if (entry.getValue() instanceof Double) {
                    bundle.putDouble(entry.getKey(), (Double) entry.getValue());
                } else if (entry.getValue() instanceof Long) {
                    bundle.putLong(entry.getKey(), (Long) entry.getValue());
                } else if (entry.getValue() instanceof byte[]) {
                    bundle.putByteArray(entry.getKey(), (byte[]) entry.getValue());
                } else if (new ArrayList<String>().getClass().equals(entry.getValue().getClass())) {
                    bundle.putStringArrayList(entry.getKey(), (ArrayList<String>) entry.getValue());
                } else if (new ArrayList<Integer>().getClass().equals(entry.getValue().getClass())) {
                    bundle.putIntegerArrayList(entry.getKey(), (ArrayList<Integer>) entry.getValue());
                }
            }
            return bundle;
        }
    }

    /**
     * Carries a failure in place of a reply. parse always builds it with a null response, so only
     * the exception, errorNo and an empty origin_result are set.
     */
    public static final class ExceptionResult extends JsonResult {
        private Exception except;
        /**
         * Stays 0 unless the three-argument constructor supplies the server code.
         */
        public int errorNo;
        public String sid;

        public ExceptionResult(JSONObject response, Exception except) throws Exception {
            super(response);
            this.except = except;
        }

        public ExceptionResult(JSONObject response, Exception except, int errNo)
                throws Exception {
            this(response, except);
            this.errorNo = errNo;
        }

        public final Exception getException() {
            return this.except;
        }
    }
}
