/*
 * Installs one shared uncaught-exception handler that writes the thread name and stack trace to a
 * time-stamped log file. It then passes the exception on to whatever default handler was set
 * before init. init must run first, because uncaughtException builds its folder from the path init
 * stores.
 */
package com.welnonix.lib_base.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception's stack trace to a file in the crash folder, then hands it on to
 * the handler that was installed before.
 */
public class CrashHandler2 implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler2 INSTANCE = new CrashHandler2();

    private String crashDir;
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler2 getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String crashDir) {
        this.crashDir = crashDir;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping a repeat install keeps previous from pointing at this handler, which would make
        // it call itself endlessly.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File dir = new File(crashDir);
        dir.mkdirs();
        // Names carry the time only to the second, and FileWriter overwrites, so two crashes in
        // one second share a file and the later one wins.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException ignored) {
            // nothing more can be done while the process is going down
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
