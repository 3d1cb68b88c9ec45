package com.zhytek;

/**
 * Build switches of the app.
 */
public class AppConfig {
    /** Debug build: update dialogs offer a "DEBUG" way out. */
    public static final boolean DEBUG = false;
    /** Crash reporting runs in debug mode. */
    public static final boolean debugMode = false;
    /** Uncaught exceptions are also written to the log folder. */
    public static final boolean logToFile = true;
}
