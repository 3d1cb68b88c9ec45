/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString for every field. Only
 * url, aue, pdt and per are read by the shown code.
 */
package com.starot.lib_asr_ovs.tts;

import lombok.Data;

/**
 * Settings of the OVS speech service: its synthesis url and the server parameters (aue audio
 * encoding, pdt product, per speaker) that TtsController sends with each text.
 */
@Data
public class TtsParamsInfo {
    private String clientId;
    private String key;
    private String secret;
    private String url;
    private String tokenUrl;
    private String ttsType;
    private String aue;
    private String eper;
    private String pdt;
    private String per;
}
