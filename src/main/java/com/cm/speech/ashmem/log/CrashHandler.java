/*
 * A singleton installed as the process's default handler. init records the app context and puts
 * itself in place, keeping the previous default so a crash still reaches it after being logged.
 */
package com.cm.speech.ashmem.log;

import android.content.Context;
import android.util.Log;

/**
 * Writes an uncaught exception to the SDK's exception log (CLog.u), then lets the handler that
 * was installed before handle it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        RuntimeUtil.setAppContext(context.getApplicationContext());
        // The check stops a repeated init from saving this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CLog.u("crash", thread.getName() + ": " + Log.getStackTraceString(ex));
        // With no earlier handler the crash is only logged, and the thread then ends.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
