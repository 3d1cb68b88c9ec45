/*
 * Static facade over the Logger library. init adds a console adapter and a disk adapter whose CSV
 * lines go through FileLogWriter on a dedicated HandlerThread. The log methods forward only while
 * enabled is true, and it starts false. fileName is the CSV tag and also the file prefix and Prefs
 * key that FileLogWriter uses.
 */
package com.welnonix.lib_base.logging;

import android.content.Context;
import android.os.HandlerThread;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.File;

public class Logger2
{
    public static String fileName = "logs";

    public static void setEnabled(boolean enabled)
    {
        Logger2.enabled = enabled;
    }

    public interface LogListener
    {
        void onLog(String format, Object... args);
    }

    public static LogListener listener;
    public static boolean enabled = false;

    public static void init(Context context, String logDir, int maxSize, int maxFiles)
    {
        Logger.addLogAdapter(new AndroidLogAdapter());

        File dir = new File(logDir);
        if (!dir.exists())
        {
            dir.mkdir();
        }

        // Each init call starts another thread and registers both adapters again.
        HandlerThread handlerThread = new HandlerThread("AndroidFileLogger." + logDir);
        handlerThread.start();

        // maxSize is scaled by 1024 * 1000, so maxSize 5 gives a roll-over size of 5,120,000
        // bytes.
        FileLogWriter.LogWriteHandler logWriteHandler = new FileLogWriter.LogWriteHandler(
                handlerThread.getLooper(), context, logDir, maxSize * 1024 * 1000, maxFiles);
        FileLogWriter diskLogAdapter = new FileLogWriter(logWriteHandler);

        CsvFormatStrategy formatStrategy = CsvFormatStrategy.newBuilder().tag(fileName).logStrategy(diskLogAdapter).build();

        Logger.addLogAdapter(new DiskLogAdapter(formatStrategy));
    }

    /**
     * The listener receives the raw format and args, and only when logging is enabled.
     */
    public static void logInfo(String format, Object... args)
    {
        if (enabled)
        {
            Logger.i(format, args);
            if (listener != null)
            {
                listener.onLog(format, args);
            }
        }
    }

    public static void logObject(Object object)
    {
        if (enabled)
        {
            Logger.d(object);
        }
    }

    public static void logWarn(String format, Object... args)
    {
        if (enabled)
        {
            Logger.w(format, args);
        }
    }

    public static void logError(String format, Object... args)
    {
        if (enabled)
        {
            Logger.e(format, args);
        }
        // Unlike logInfo, this calls the listener even when enabled is false.
        if (listener != null)
        {
            listener.onLog(format, args);
        }
    }

    public static void info(String format, Object... args)
    {
        logInfo(format, args);
    }

    public static void error(String format, Object... args)
    {
        logError(format, args);
    }

    public static void setLogListener(LogListener listener)
    {
        Logger2.listener = listener;
    }
}
