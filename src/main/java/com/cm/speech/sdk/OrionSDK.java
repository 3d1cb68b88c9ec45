/*
 * Static entry point with a private constructor, so it is never instantiated. init stores the
 * application context for the logging runtime and, when given a non-empty URL, points both
 * streaming HTTP clients at it through ASRContext.
 */
package com.cm.speech.sdk;

import android.content.Context;

import com.cm.speech.ASRContext;
import com.cm.speech.ashmem.log.RuntimeUtil;
import com.cm.speech.sdk.beans.TTSInfo;

/**
 * The SDK's entry: the recognition server address that the base configuration names, and the
 * callbacks of initialisation, token and TTS-settings requests.
 */
public final class OrionSDK {

    public interface Initlintener {
        void onSuccess(int code, String json);

        void onFailed(String msg);
    }

    public interface TtsTokenlintener {
        void onSccess(String token);

        void onfailed(String msg);
    }

    public interface TTSInfoListener {
        void onSuccess(TTSInfo ttsInfo);

        void onFailed(String message);
    }

    private OrionSDK() {
    }

    /** Recognition from now on goes to asrUrl (when the configuration names one). */
    public static void init(Context context, String asrUrl) {
        RuntimeUtil.setAppContext(context.getApplicationContext());
        // A null or empty URL leaves the previously set server URL in place.
        if (asrUrl != null && !asrUrl.isEmpty()) {
            ASRContext.setServerUrl(asrUrl);
        }
    }

    public static void getTTSInfo(TTSInfoListener listener) {
        // Handled by the CmAsrWrapper singleton, which answers through the listener.
        CmAsrWrapper.getInstance().getTTsInfo(listener);
    }
}
