/*
 * Static speech settings in nested classes. init binds the private preferences file and loads any
 * stored TTS URL. A setTtsUrlOverride made before init changes only memory and is not saved. The
 * ASR values are constants and getters that return fixed strings.
 */
package com.cm.speech;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Speech service settings. The TTS and ASR servers are named hosts (config/hosts maps them); a URL
 * set with setTtsUrlOverride is kept in the app's preferences and read back by init.
 */
public class EnvironmentConfig {
    private static final String PREFS = "speech_environment";
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        // Uses the application context so the preferences object holds no Activity; MODE_PRIVATE
        // keeps the file to this app.
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key gives null, which makes getTtsUrl fall back to DEFAULT_TTS_URL.
        TtsConfig.sUrlOverride = sPrefs.getString(TtsConfig.KEY_URL, null);
    }

    public static class TtsConfig {
        public static final String DEFAULT_TTS_URL = "http://tts.example:18003/text2audio";
        private static final String KEY_URL = "tts_url";
        private static String sUrlOverride;

        public static String getTtsUrl() {
            return sUrlOverride != null ? sUrlOverride : DEFAULT_TTS_URL;
        }

        public static void setTtsUrlOverride(String url) {
            sUrlOverride = url;
            if (sPrefs != null) {
                // apply writes in the background. A null url clears the stored key, because
                // SharedPreferences treats putString with null like remove.
                sPrefs.edit().putString(KEY_URL, url).apply();
            }
        }

        /**
         * "6": wav, whose 16 kHz 16-bit mono samples the fetcher's listener takes as pcm.
         */
        public static String getAudioEncoder() {
            return "6";
        }

        public static String getAudioRate() {
            return "0";
        }
    }

    /**
     * Recognition settings the SDK fronts start the engine with: the argument defaults of
     * asr.ASRConfig, and the recognition server, a named host (config/hosts maps it).
     */
    public static class AsrConfig {
        public static final String WAKEUP_WORDS = "";
        public static final String WAKEUP_RES_FILE = "armeabi://libcm_easr_merge_dat.so";
        public static final String LICENSE_FILE = "";
        public static final String VAD_RES_FILE = "armeabi://libcm_easr_merge_dat.so";
        public static final String PID = "10000";
        public static final String PROTOCOL = "0";

        public static String getAsrUrl() {
            return "http://asr.example:18001/asr";
        }

        /** No wake-up word server is configured. */
        public static String getWakeupUrl() {
            return null;
        }

        /** Audio comes from the caller, not from a test file. */
        public static String getInputFile() {
            return null;
        }
    }
}
