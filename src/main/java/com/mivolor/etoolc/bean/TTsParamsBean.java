/*
 * Holds the settings for a text-to-speech request; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.mivolor.etoolc.bean;

import lombok.Data;

@Data
public class TTsParamsBean {
    private String key;
    private String tokenUrl;// token请求地址
    private String ttsType;// tts的类型
    private String url;// 请求tts服务的url
    private String clientId;
    private String ovsTTSAue;
    private String ovsTTSEper;
    private String ovsTTSPdt;
    private String ovsTTSPer;
    private String secret;
    /**
     * Primitive int, so it reads 0 until set.
     */
    private int toLanguage;
}
