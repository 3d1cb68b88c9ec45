// Stand-in for the orhanobut logger library (com.orhanobut.logger): only the members Logger2 calls.
package com.orhanobut.logger;

/** Hands every line to a format strategy that writes to disk. */
public class DiskLogAdapter implements LogAdapter {
    private final FormatStrategy formatStrategy;

    public DiskLogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
