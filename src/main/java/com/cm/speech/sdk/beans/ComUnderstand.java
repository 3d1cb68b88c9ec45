/*
 * Result of language understanding: it overrides the slots, domain, text, intent and sid accessors
 * of NaturalLanguageUnderstanding so they read and write fields declared here, and adds tts, url
 * and token. Values are stored as given, with no checks or copying.
 */
package com.cm.speech.sdk.beans;

import com.cm.speech.sdk.NaturalLanguageUnderstanding;

import org.json.JSONObject;

public class ComUnderstand extends NaturalLanguageUnderstanding {
    private String tts;
    private String domain;
    private String text;
    private String intent;
    /**
     * This is org.json's JSONObject, a different class from the fastjson JSONObject used in
     * BaseConfigBean, so moving data between them requires conversion.
     */
    private JSONObject slots;
    private String url;
    private String sid;
    private String token;

    @Override
    public void setSlots(JSONObject slots) {
        this.slots = slots;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    @Override
    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public JSONObject getSlots() {
        return slots;
    }

    public String getTts() {
        return tts;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getIntent() {
        return intent;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getSid() {
        return sid;
    }

    public String getToken() {
        return token;
    }
}
