/*
 * Static, process-wide logging switch: every caller shares one threshold, so a change applies to
 * all later log calls from any class.
 */
package com.aldazo.speechsynthesizer.publicutility;

import android.util.Log;

/**
 * Log output of the synthesizer; a message is written when its level is at or above the level
 * set with setLogLevel (android.util.Log levels).
 */
public class SpeechLogger {
    private static final String TAG = "SpeechSynthesizer";
    /**
     * Starts at INFO, so logD is silent until the level drops to DEBUG or VERBOSE. Example: at
     * WARN only logE writes, and at ASSERT nothing does.
     */
    private static int sLogLevel = Log.INFO;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void logD(String msg) {
        if (sLogLevel <= Log.DEBUG) Log.d(TAG, msg);
    }

    public static void logI(String msg) {
        if (sLogLevel <= Log.INFO) Log.i(TAG, msg);
    }

    public static void logE(String msg) {
        if (sLogLevel <= Log.ERROR) Log.e(TAG, msg);
    }
}
