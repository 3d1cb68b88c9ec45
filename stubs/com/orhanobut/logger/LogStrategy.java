// Stand-in for the orhanobut logger library (com.orhanobut.logger): only the members Logger2 calls.
package com.orhanobut.logger;

/** Where a formatted line finally goes (logcat, a file...). */
public interface LogStrategy {
    void log(int priority, String tag, String message);
}
