// Stand-in for the orhanobut logger library (com.orhanobut.logger), which no registry serves:
// only the members lib_base's Logger2 calls.
package com.orhanobut.logger;

/** Receives each log line that Logger hands out. */
public interface LogAdapter {
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
