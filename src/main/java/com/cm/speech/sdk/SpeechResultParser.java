/*
 * Both public builders share fill, so the plain result and ComUnderstand are filled by the same
 * rules. fill needs a non-empty "results_recognition" list; otherwise it returns null. Parsing
 * errors in the server answer are logged and leave only text and sid set.
 */
package com.cm.speech.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.sdk.beans.ComUnderstand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a result event's bundle (Result.JsonResult.toBundle) into the understanding the listener
 * gets: the best of the n-best list as text, and domain, intent and slots from the server's first
 * backend answer. No n-best list, no result.
 */
final class SpeechResultParser {

    static NaturalLanguageUnderstanding buildNLUResult(Bundle bundle) {
        return fill(new NaturalLanguageUnderstanding(), bundle);
    }

    static ComUnderstand buildResult(Bundle bundle) {
        return fill(new ComUnderstand(), bundle);
    }

    /**
     * The type bound means ComUnderstand is a NaturalLanguageUnderstanding, so one routine fills
     * both.
     */
    private static <T extends NaturalLanguageUnderstanding> T fill(T nlu, Bundle bundle) {
        ArrayList<String> nbest = bundle == null ? null : bundle.getStringArrayList("results_recognition");
        if (nbest == null || nbest.isEmpty()) {
            return null;
        }
        // Only the first entry of the list becomes the text; the others are ignored.
        nlu.setText(nbest.get(0));
        nlu.setSid(bundle.getString("sid"));
        try {
            // A missing origin_result or asr_content throws, is logged, and leaves domain, intent
            // and slots null, while text and sid stay set.
            JSONObject content = new JSONObject(bundle.getString("origin_result")).getJSONObject("asr_content");
            String backend = content.optString("backend");
            // backend holds a JSON array as a string; an empty string or "[]" leaves the
            // understanding fields unset.
            if (!TextUtils.isEmpty(backend) && new JSONArray(backend).length() > 0) {
                JSONObject answer = new JSONArray(backend).getJSONObject(0);
                // With null as the fallback, a missing key gives null rather than an empty string.
                nlu.setDomain(answer.optString("domain", null));
                nlu.setIntent(answer.optString("intent", null));
                nlu.setSlots(answer.optJSONObject("slots"));
            }
        } catch (Exception e) {
            CLog.u("exception", e.getMessage());
        }
        return nlu;
    }
}
