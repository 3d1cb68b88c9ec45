/*
 * Maps an android.util.Log priority to the letter that logcat prints for it.
 */
package com.cm.speech.ashmem.log;

import android.util.Log;

/**
 * One-letter names of the log priorities, as logcat shows them.
 */
public class LogLevel {

    public static String getShortLevelName(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                // Unknown priorities fall back to their number, e.g. 9 gives "9", so the result is
                // never null.
                return String.valueOf(priority);
        }
    }
}
