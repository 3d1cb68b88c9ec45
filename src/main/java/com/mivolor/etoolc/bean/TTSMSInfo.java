package com.mivolor.etoolc.bean;

import lombok.Data;

/**
 * The default speech service settings (key, synthesis url and token url), used when the server
 * sends no TTS params.
 */
@Data
public class TTSMSInfo {
    private DefaultTtsBean defaultTts;

    @Data
    public static class DefaultTtsBean {
        private String key;
        private String url;
        private String tokenUrl;
    }
}
