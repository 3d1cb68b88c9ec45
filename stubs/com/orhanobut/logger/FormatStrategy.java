// Stand-in for the orhanobut logger library (com.orhanobut.logger): only the members Logger2 calls.
package com.orhanobut.logger;

/** Turns a message into a line and hands it to a LogStrategy. */
public interface FormatStrategy {
    void log(int priority, String tag, String message);
}
