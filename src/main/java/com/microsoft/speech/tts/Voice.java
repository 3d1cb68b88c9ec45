/*
 * A value holder whose three package-private fields are copied into the SSML wrapper of each
 * synthesis request.
 */
package com.microsoft.speech.tts;

/**
 * A voice of the speech service: its language (e.g. "zh-CN"), full name and gender.
 */
public class Voice {
    final String lang;
    final String name;
    final String gender;

    public Voice(String lang, String name, String gender, boolean isServiceVoice) {
        this.lang = lang;
        this.name = name;
        this.gender = gender;
    }
}
