/*
 * A plain mutable holder filled through setters after construction. Any field may stay null; for
 * example, domain, intent and slots stay null when the server returned no backend answer.
 */
package com.cm.speech.sdk;

import org.json.JSONObject;

/**
 * One recognition result as the SDK hands it to a SpeechResultListener: the recognized text, the
 * session id and, where the server understood it, domain, intent and slots.
 */
public class NaturalLanguageUnderstanding {
    private String text;
    private String domain;
    private String intent;
    private JSONObject slots;
    private String sid;

    public void setText(String text) {
        this.text = text;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setSlots(JSONObject slots) {
        this.slots = slots;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getText() {
        return text;
    }

    public String getDomain() {
        return domain;
    }

    public String getIntent() {
        return intent;
    }

    public JSONObject getSlots() {
        return slots;
    }

    public String getSid() {
        return sid;
    }

    @Override
    public String toString() {
        // slots is left out of the text, and null fields print as the word null.
        return "NaturalLanguageUnderstanding{text='" + getText() + "', domain='" + getDomain()
                + "', intent='" + getIntent() + "', sid='" + getSid() + "'}";
    }
}
